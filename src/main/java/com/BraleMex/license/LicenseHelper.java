/*
 * Tracks the app's entitlement from two sources: a license fetched from its own server and Google
 * Play purchases. initialize stores the context and cache, reloads the cached SelfServerLicense,
 * then asks the server for a fresh one; the reply comes back through LicenseSaver into
 * saveLicense. refreshLicense clears the message list held by CRApplication, re-adds the
 * self-server marker when the license passes its check, and then queries in-app and subscription
 * purchases. Paid purchases are acknowledged if needed and their SKUs are added the same way. It
 * also does install-time arithmetic for a 12-hour reminder and a one-week period.
 */
package com.BraleMex.license;

import android.content.Context;

import com.BraleMex.logic.CRApplication;
import com.BraleMex.logic.Settings2;
import com.BraleMex.AppUtils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import e.b.a.a.a.b;

import license.server.client.model.SelfServerLicense;

import java.util.Calendar;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class LicenseHelper {
    /**
     * Single shared instance; all state lives in static fields, so every caller sees the same
     * license and cache.
     */
    public static final LicenseHelper INSTANCE = new LicenseHelper();
    private static final String PURCHASE_SELF_SERVER = "purchase_from_self_server";
    private static final String PURCHASE_LIFELONG = "purchase_lifelong";
    private static final String PURCHASE_LIFELONG_SALE = "purchase_lifelong_sale_three_1";
    private static final String SUBSCRIPTION_3 = "subscription_3";
    private static final String SUBSCRIPTION_2 = "subscription_2";
    private static final String SUBSCRIPTION_1 = "subscription_1";
    /**
     * Set by checkLicense and saveLicense and read by refreshLicense; it stays null until
     * initialize has run.
     */
    private static SelfServerLicense license;
    private static Settings2 licenseCache;
    private static Context appContext;
    private static final String TAG = "LicenseHelper";
    /**
     * The durations fit in int: a week is 604,800,000 ms, well below Integer.MAX_VALUE; they widen
     * to long when mixed with timestamps.
     */
    private static final int HALF_DAY_MS = 12 * 60 * 60 * 1000;
    private static final int DAY_MS = 24 * 60 * 60 * 1000;
    private static final int REMIND_DELAY_MS = HALF_DAY_MS;
    private static final int WEEK_MS = 7 * DAY_MS;

    private LicenseHelper() {

    }

    /**
     * Counts down to 36 hours (DAY_MS + HALF_DAY_MS = 129,600,000 ms) after install: installed 10
     * hours ago gives 26 hours left. Past 36 hours the result is negative.
     */
    public final long getRemainingReminderTime(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long firstInstallTime = AppUtils.INSTANCE.getInstallTime(context);
        long millis = currentTime - firstInstallTime;
        return DAY_MS + HALF_DAY_MS - millis;
    }

    /**
     * Absolute epoch-millisecond timestamps, not durations: install time plus seven days here and
     * plus twelve hours below.
     */
    public final long getWeekEndTime(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        long firstInstallTime = AppUtils.INSTANCE.getInstallTime(context);
        return firstInstallTime + WEEK_MS;
    }

    public final long getReminderTime(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        long firstInstallTime = AppUtils.INSTANCE.getInstallTime(context);
        return firstInstallTime + REMIND_DELAY_MS;
    }

    public final String getPurchaseLifelong() {
        return PURCHASE_LIFELONG;
    }

    public final String getPurchaseSelfServer() {
        return PURCHASE_SELF_SERVER;
    }

    public final String getPurchaseLifelongSale() {
        return PURCHASE_LIFELONG_SALE;
    }

    public final String getSubscription3() {
        return SUBSCRIPTION_3;
    }

    public final String getSubscription2() {
        return SUBSCRIPTION_2;
    }

    public final String getSubscription1() {
        return SUBSCRIPTION_1;
    }

    /**
     * Must run before refreshLicense and before any server request. licenseCache has to exist
     * before checkLicense reads it, and appContext has to be set or requestLicenseFromServer fails
     * its non-null check.
     */
    public final void initialize(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.stringPlus("Инициализация класса ", LicenseHelper.class.getSimpleName());
        appContext = context;
        licenseCache = new Settings2(context);
        checkLicense();
    }

    /**
     * Any exception from the check is reported as billing unavailable instead of being thrown to
     * the caller.
     */
    public final boolean isBillingAvailable(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            return b.b(context);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Static bridge that lets LicenseSaver reach the private saveLicense.
     */
    public static final void storeLicense(LicenseHelper helper, SelfServerLicense license) {
        helper.saveLicense(license);
    }

    private final void checkLicense() {
        Settings2 settings = licenseCache;
        // Reloads the in-memory license from the cache; with no cache it becomes null.
        license = settings == null ? null : settings.getLicenseSelfServer();

        Intrinsics.stringPlus("Лицензия из кэша: ", license);
        SelfServerLicense license = LicenseHelper.license;
        if (license != null) {
            Intrinsics.stringPlus("Лицензия найдена: ", license);
            SelfServerLicense cached = LicenseHelper.license;
            Intrinsics.checkNotNull(cached);

            if (cached.b())
                Intrinsics.stringPlus("Лицензия валидна: ", LicenseHelper.license);
            else
                Intrinsics.stringPlus("Лицензия не валидна: ", LicenseHelper.license);

        } else {
            Intrinsics.stringPlus("Лицензия не найдена: ", license);
        }

        // The server is asked every time, whether or not a cached license was found or passed its
        // check.
        requestLicenseFromServer();
    }

    /**
     * Обработка покупок
     */
    private final void processPurchases(BillingClient billingClient, List<Purchase> purchasesList, Function0<Unit> callback) {
        String tag = TAG;
        StringBuilder sb = new StringBuilder();
        sb.append("processPurchases: ");
        sb.append(purchasesList == null ? null : purchasesList.size());
        sb.append(" purchase(s)");
        sb.toString();

        // A null list does nothing, so the callback is not invoked in that case.
        if (purchasesList != null) {
            for (Purchase purchase : purchasesList) {
            }
            handlePurchases(billingClient, purchasesList, callback);
        }
    }

    /**
     * Strictly greater than seven days: at exactly 604,800,000 ms elapsed this still returns
     * false.
     */
    public final boolean isWeekPassed(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long firstInstallTime = AppUtils.INSTANCE.getInstallTime(context);
        long millis = currentTime - firstInstallTime;
        return millis > WEEK_MS;
    }

    public final boolean isInReminderWindow(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long firstInstallTime = AppUtils.INSTANCE.getInstallTime(context);
        long millis = currentTime - firstInstallTime;
        // Both bounds are exclusive, so the window opens just after 12 hours and closes just
        // before 7 days; at exactly 12 hours it returns false.
        return (millis > REMIND_DELAY_MS) && (millis < WEEK_MS);
    }

    private final void requestLicenseFromServer() {
        Intrinsics.stringPlus("Запустили процесс получения лицензии с сервера для пользователя ", "");
        Context context = appContext;
        // Throws if initialize has not stored a context yet.
        Intrinsics.checkNotNull(context);
        String packageName = context.getPackageName();
        Intrinsics.checkNotNullExpressionValue(packageName, "context!!.packageName");
        // LicenseSaver.INSTANCE is passed as the Function1 that receives a SelfServerLicense,
        // which ends in saveLicense.
        h.a.a.b.a.a_4.b(true, "", packageName, LicenseSaver.INSTANCE);
    }

    /**
     * Only purchases in state 1 count. Already acknowledged ones are recorded immediately, while
     * new ones are recorded only once acknowledgement succeeds. So with two new purchases the
     * callback can run twice, and with none it never runs.
     */
    private final void handlePurchases(BillingClient billingClient, List<Purchase> purchasesList, Function0<Unit> callback) {
        for (Purchase purchase : purchasesList) {
            // 1 - покупка оплачена
            if (purchase.getPurchaseState() == 1) {
                if (!purchase.isAcknowledged()) {
                    String purchaseToken = purchase.getPurchaseToken();
                    // A purchase without a token cannot be acknowledged and is skipped without
                    // being recorded.
                    if (purchaseToken == null) continue;
                    String sku = purchase.getSku();
                    Intrinsics.checkNotNullExpressionValue(sku, "purchase.sku");
                    INSTANCE.acknowledgePurchase(billingClient, purchaseToken, sku, callback);
                } else {
                    CRApplication.addMessage(purchase.getSku());
                }
            }
        }
    }

    /**
     * Asynchronous: the SKU is added only when the result code is 0. The callback runs whatever
     * the result, so a caller refreshing UI is called even after a failed acknowledgement.
     */
    private final void acknowledgePurchase(BillingClient billingClient, String ackToken, String sku, Function0<Unit> callback) {
        String tag = TAG;
        com.android.billingclient.api.AcknowledgePurchaseParams.Builder build = com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder();
        build.setPurchaseToken(ackToken);
        com.android.billingclient.api.AcknowledgePurchaseParams.Builder params = build;
        (billingClient).acknowledgePurchase(params.build(), (BillingResult billingResult) -> {
            Intrinsics.checkNotNullParameter(sku, "$sku");
            Intrinsics.checkNotNullParameter(billingResult, "billingResult");
            int respCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            String resultTag = TAG;
            String message = "acknowledgePurchase: " + respCode + ' ' + debugMessage;
            switch (respCode) {
                case 0:
                    CRApplication.addMessage(sku);
                    String acknowledgedTag = TAG;
                    break;
            }
            if (callback != null)
                callback.invoke();
        });
    }

    /**
     * Rebuilds the SKU list from scratch on every call, so entitlements that have lapsed
     * disappear. Call after initialize, otherwise the self-server license is still null.
     */
    public final void refreshLicense(BillingClient billingClient) {
        Intrinsics.checkNotNullParameter(billingClient, "billingClient");
        CRApplication.clearMessages();
        if (license != null && license.b()) {
            CRApplication.addMessage(PURCHASE_SELF_SERVER);
            Intrinsics.stringPlus("Активирована лицензия до: ", license == null ? null : license.a());
        }

        // In-app products and subscriptions are queried separately, each with its own SKU type
        // string.
        queryPurchases(billingClient, "inapp");
        queryPurchases(billingClient, "subs");
    }

    private final void queryPurchases(BillingClient billingClient, String skuType) {

        if (!billingClient.isReady()) {
            String logger = TAG;
        }

        String tag = TAG;
        // Returns its result directly rather than through a listener; the null cases below all
        // reach processPurchases with a null list and therefore record nothing.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
        if (purchasesResult == null) {
            String nullTag = TAG;
            processPurchases(billingClient, null, null);
        } else if (purchasesResult.getPurchasesList() != null) {
            processPurchases(billingClient, purchasesResult.getPurchasesList(), null);
        } else {
            String logger = TAG;
            processPurchases(billingClient, null, null);
        }
    }

    /**
     * Only response code 0 processes purchases. Codes 1, 5 and 7 (user cancelled, developer error,
     * item already owned in the billing library) and any others leave the SKU list unchanged and
     * never invoke the callback.
     */
    public final void onPurchasesUpdated(BillingClient billingClient, BillingResult billingResult, List<Purchase> purchaseList, Function0<Unit> callback) {
        Intrinsics.checkNotNullParameter(billingClient, "billingClient");
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        Intrinsics.checkNotNullParameter(callback, "callback");
        String tag = TAG;
        int respCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        String message = "onPurchasesUpdated: " + respCode + ' ' + debugMessage;
        switch (respCode) {
            case 0:
                if (purchaseList == null) {
                    String emptyTag = TAG;
                    processPurchases(billingClient, null, callback);
                } else {
                    processPurchases(billingClient, purchaseList, callback);
                }
                break;
            case 1:
                String canceledTag = TAG;
                break;
            case 5:
                String developerErrorTag = TAG;
                break;
            case 7:
                String ownedTag = TAG;
                break;
        }
    }

    /**
     * Writes the license and then reads it back from the cache, so the in-memory copy always
     * matches whatever Settings2 returns. If initialize has not run, nothing is stored and the
     * field becomes null.
     */
    private final void saveLicense(SelfServerLicense license) {
        Settings2 settings = licenseCache;
        if (settings != null) {
            settings.setLicenseSelfServer(license);
        }

        Settings2 settings2 = licenseCache;
        LicenseHelper.license = settings2 == null ? null : settings2.getLicenseSelfServer();

        Intrinsics.stringPlus("Сохранили лицензию в кэш: ", license);
    }
}
