// Part of the Play billing stand-in: the store that only a test's own call sets up. Nothing in the
// app calls it, so the store stays closed: billing is unavailable and nothing is owned.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class TestStore {
    static boolean open;
    static final List<SkuDetails> products = new ArrayList<>();
    static final List<Purchase> owned = new ArrayList<>();

    private TestStore() {
    }

    /** Opens the store with the products it lists. */
    public static void open(SkuDetails... listed) {
        open = true;
        for (SkuDetails details : listed)
            products.add(details);
    }

    public static boolean isOpen() {
        return open;
    }

    public static void own(Purchase purchase) {
        owned.add(purchase);
    }

    /** Back to a device with no store. */
    public static void close() {
        open = false;
        products.clear();
        owned.clear();
    }
}
