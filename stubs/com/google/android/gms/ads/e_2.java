// Stand-in for the ads SDK's ad request and its builder (the ads SDK cannot be had here), under the
// names AdManager calls: a request that carries nothing.
package com.google.android.gms.ads;

public final class e_2 {
    private e_2() {
    }

    /** Builds a request. */
    public static final class a {
        public e_2 d() {
            return new e_2();
        }
    }
}
