// Stand-in for the ads SDK's interstitial ad (the ads SDK cannot be had here), under the names
// AdManager calls: loads do nothing and no ad is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public class l {
    public l(Context context) {
    }

    /** Sets the ad unit id. */
    public void e(String adUnitId) {
    }

    /** Loads an ad for the request. */
    public void b(e_2 request) {
    }

    /** Sets the listener told when the ad closes. */
    public void c(c_2 listener) {
    }
}
