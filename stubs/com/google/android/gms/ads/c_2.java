// Stand-in for the ads SDK's ad listener (the ads SDK cannot be had here), under the names AdManager
// calls. The stand-in shows no ad, so it never calls back.
package com.google.android.gms.ads;

public abstract class c_2 {
    /** Called when a shown ad is closed. */
    public void a() {
    }
}
