// Stand-in for the ads SDK's banner view (the ads SDK cannot be had here), under the names
// AdManager calls: a plain, empty view; loading, pausing, resuming and destroying do nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class h_2 extends FrameLayout {
    public h_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(f_2 adSize) {
    }

    /** Destroys the banner. */
    public void a() {
    }

    /** Loads an ad for the request. */
    public void b(e_2 request) {
    }

    /** Pauses the banner. */
    public void c() {
    }

    /** Resumes the banner. */
    public void d() {
    }
}
