// Stand-in for the billing-availability check of a library that cannot be had here (kept under the
// name the app calls): billing is available only while a test has opened the billing stand-in's
// store.
package e.b.a.a.a;

import android.content.Context;

import com.android.billingclient.api.TestStore;

public final class b {
    private b() {
    }

    public static boolean b(Context context) {
        return TestStore.isOpen();
    }
}
