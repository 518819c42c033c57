// Part of the Play billing stand-in (the library cannot be had here): a paid purchase the store
// owns. Only a test makes one and hands it to TestStore.own.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    final String type;
    private final String sku;
    private final String purchaseToken;
    boolean acknowledged;

    public Purchase(String type, String sku, String purchaseToken, boolean acknowledged) {
        this.type = type;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    /** 1: paid. */
    public int getPurchaseState() {
        // This is fixed at 1, while the library reads the state from the purchase data and can
        // give 2, pending.
        return 1;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
