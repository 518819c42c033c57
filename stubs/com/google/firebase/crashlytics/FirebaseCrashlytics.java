// Stand-in for Firebase Crashlytics (crash reporting cannot be had here): it logs each exception it
// is given.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        // Only logs, where Crashlytics sends it as a non-fatal report.
        Log.e("Crashlytics", "Recorded exception", throwable);
    }
}
