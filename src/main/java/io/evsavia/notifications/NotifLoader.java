package io.evsavia.notifications;

public class NotifLoader {

  private static boolean loaded = false;

  /**
   * Loads the library once; the class lock makes concurrent callers wait for the first load.
   */
  public static void ensureLoaded() {
    synchronized (NotifLoader.class) {
      synchronized (NotifLoader.class) {
        if (!loaded) {
          // If loading throws, loaded stays false and a later call tries again.
          System.loadLibrary("notif");
          loaded = true;
        }
      }
    }
  }
}
