package io.evsavia.notifications;

/**
 * Native entry points; the static block loads their library before the first call.
 */
public class CallRecFix {

    public static native int load();

    public static native int startFix(int pid);

    public static native int startFix7();

    public static native int stopFix();

    static {
        NotifLoader.ensureLoaded();
    }
}
