// Stand-in for the ads SDK's banner size (the ads SDK cannot be had here), under the name AdManager
// calls: only the banner size it picks.
package com.google.android.gms.ads;

public final class f_2 {
    /** The banner size AdManager sets. */
    public static final f_2 g = new f_2();

    private f_2() {
    }
}
