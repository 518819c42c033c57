// Stand-in for the Play billing library's client (the library cannot be had here). It answers as a
// device with no store: setup reports BILLING_UNAVAILABLE and nothing is owned. Only a test's own
// call to TestStore opens a store that lists products and owns purchases. Results come back on the
// main thread, after the call returns, as from the store's service.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // Builds even with no listener set, where the Play library's build throws.
            return new BillingClient(listener);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here, while the library uses it to bind to the store's service.
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        // onBillingServiceDisconnected is never called here, whereas the library calls it when its
        // service connection drops.
        handler.post(() -> {
            ready = TestStore.open;
            listener.onBillingSetupFinished(new BillingResult(ready ? BillingResponseCode.OK
                    : BillingResponseCode.BILLING_UNAVAILABLE, ready ? "" : "No store on this device"));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        handler.post(() -> {
            if (!ready) {
                listener.onSkuDetailsResponse(disconnected(), null);
                return;
            }
            List<SkuDetails> found = new ArrayList<>();
            for (SkuDetails details : TestStore.products) {
                if (details.getType().equals(params.type) && params.skus.contains(details.getSku()))
                    found.add(details);
            }
            listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
        });
    }

    /** There is no purchase screen here, so a started flow ends as if the user closed it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready)
            return disconnected();
        handler.post(() -> purchasesListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "No purchase screen"), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready)
            return new Purchase.PurchasesResult(null);
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : TestStore.owned) {
            if (purchase.type.equals(skuType))
                owned.add(purchase);
        }
        return new Purchase.PurchasesResult(owned);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        handler.post(() -> {
            if (!ready) {
                listener.onAcknowledgePurchaseResponse(disconnected());
                return;
            }
            for (Purchase purchase : TestStore.owned) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                    listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
                    return;
                }
            }
            listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, ""));
        });
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }
}
