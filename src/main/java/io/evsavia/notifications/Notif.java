package io.evsavia.notifications;

/**
 * Thin static bridge to native code; holds no Java state.
 */
public class Notif {

   // Makes sure the native library is loaded before any native method is called.
   static {
      NotifLoader.ensureLoaded();
   }

   public static native int load();

   public static native int stt(int start);

   public static native int stp();

}
