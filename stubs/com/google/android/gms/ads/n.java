// Stand-in for the ads SDK's start-up entry (the ads SDK cannot be had here), under the name
// AdManager calls: starting it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class n {
    private n() {
    }

    /** Starts the SDK for the given app id. */
    public static void a(Context context, String appId) {
    }
}
