package com.BraleMex.license;

import android.content.Context;

import com.BraleMex.logic.CRApplication;
import com.BraleMex.logic.Settings2;
import com.BraleMex.utils.AppUtils;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;

import e.b.a.a.a.b;

import h.a.a.b.d_2;

import java.util.Calendar;
import java.util.List;

import kotlin.i_2;
import kotlin.n.b.a;
import kotlin.n.c.f_2;

public final class LicenseHelper {
    public static final LicenseHelper INSTANCE = new LicenseHelper();
    private static final String PURCHASE_SELF_SERVER = "purchase_from_self_server";
    private static final String PURCHASE_LIFELONG = "purchase_lifelong";
    private static final String PURCHASE_LIFELONG_SALE = "purchase_lifelong_sale_three_1";
    private static final String SUBSCRIPTION_3 = "subscription_3";
    private static final String SUBSCRIPTION_2 = "subscription_2";
    private static final String SUBSCRIPTION_1 = "subscription_1";
    private static d_2 license;
    private static Settings2 licenseCache;
    private static Context appContext;
    private static final String TAG = "LicenseHelper";
    private static final int HALF_DAY_MS = 12 * 60 * 60 * 1000;
    private static final int DAY_MS = 24 * 60 * 60 * 1000;
    private static final int REMIND_DELAY_MS = HALF_DAY_MS;
    private static final int WEEK_MS = 7 * DAY_MS;

    private LicenseHelper() {

    }

    public final long getRemainingReminderTime(Context context) {
        f_2.e(context, "context");
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long firstInstallTime = AppUtils.getInstallTime(context);
        long millis = currentTime - firstInstallTime;
        return DAY_MS + HALF_DAY_MS - millis;
    }

    public final long getWeekEndTime(Context context) {
        f_2.e(context, "context");
        long firstInstallTime = AppUtils.getInstallTime(context);
        return firstInstallTime + WEEK_MS;
    }

    public final long getReminderTime(Context context) {
        f_2.e(context, "context");
        long firstInstallTime = AppUtils.getInstallTime(context);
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

    public final void initialize(Context context) {
        f_2.e(context, "context");
        f_2.k("Инициализация класса ", LicenseHelper.class.getSimpleName());
        appContext = context;
        licenseCache = new Settings2(context);
        checkLicense();
    }

    public final boolean isBillingAvailable(Context context) {
        f_2.e(context, "context");
        try {
            return b.b(context);
        } catch (Exception e) {
            return false;
        }
    }

    public static final void storeLicense(LicenseHelper helper, d_2 license) {
        helper.saveLicense(license);
    }

    private final void checkLicense() {
        Settings2 settings = licenseCache;
        license = settings == null ? null : settings.getLicenseSelfServer();

        f_2.k("Лицензия из кэша: ", license);
        d_2 license = LicenseHelper.license;
        if (license != null) {
            f_2.k("Лицензия найдена: ", license);
            d_2 cached = LicenseHelper.license;
            f_2.c(cached);

            if (cached.b())
                f_2.k("Лицензия валидна: ", LicenseHelper.license);
            else
                f_2.k("Лицензия не валидна: ", LicenseHelper.license);

        } else {
            f_2.k("Лицензия не найдена: ", license);
        }

        requestLicenseFromServer();
    }

    /**
     * Обработка покупок
     */
    private final void processPurchases(c_2 billingClient, List<h_2> purchasesList, a<i_2> callback) {
        String tag = TAG;
        StringBuilder sb = new StringBuilder();
        sb.append("processPurchases: ");
        sb.append(purchasesList == null ? null : purchasesList.size());
        sb.append(" purchase(s)");
        sb.toString();

        if (purchasesList != null) {
            for (h_2 purchase : purchasesList) {
            }
            handlePurchases(billingClient, purchasesList, callback);
        }
    }

    public final boolean isWeekPassed(Context context) {
        f_2.e(context, "context");
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long firstInstallTime = AppUtils.getInstallTime(context);
        long millis = currentTime - firstInstallTime;
        return millis > WEEK_MS;
    }

    public final boolean isInReminderWindow(Context context) {
        f_2.e(context, "context");
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long firstInstallTime = AppUtils.getInstallTime(context);
        long millis = currentTime - firstInstallTime;
        return (millis > REMIND_DELAY_MS) && (millis < WEEK_MS);
    }

    private final void requestLicenseFromServer() {
        f_2.k("Запустили процесс получения лицензии с сервера для пользователя ", "");
        Context context = appContext;
        f_2.c(context);
        String packageName = context.getPackageName();
        f_2.d(packageName, "context!!.packageName");
        h.a.a.b.a.a_4.b(true, "", packageName, LicenseSaver.INSTANCE);
    }

    private final void handlePurchases(c_2 billingClient, List<h_2> purchasesList, a<i_2> callback) {
        for (h_2 purchase : purchasesList) {
            // 1 - покупка оплачена
            if (purchase.b() == 1) {
                if (!purchase.f()) {
                    String purchaseToken = purchase.c();
                    if (purchaseToken == null) continue;
                    String sku = purchase.e();
                    f_2.d(sku, "purchase.sku");
                    INSTANCE.acknowledgePurchase(billingClient, purchaseToken, sku, callback);
                } else {
                    CRApplication.addPurchase(purchase.e());
                }
            }
        }
    }

    private final void acknowledgePurchase(c_2 billingClient, String ackToken, String sku, a<i_2> callback) {
        String tag = TAG;
        com.android.billingclient.api.a.a_2 build = com.android.billingclient.api.a.b();
        build.b(ackToken);
        com.android.billingclient.api.a.a_2 params = build;
        (billingClient).a(params.a(), (g_2 billingResult) -> {
            f_2.e(sku, "$sku");
            f_2.e(billingResult, "billingResult");
            int respCode = billingResult.b();
            String debugMessage = billingResult.a();
            String resultTag = TAG;
            String message = "acknowledgePurchase: " + respCode + ' ' + debugMessage;
            switch (respCode) {
                case 0:
                    CRApplication.addPurchase(sku);
                    String acknowledgedTag = TAG;
                    break;
            }
            if (callback != null)
                callback.a();
        });
    }

    public final void refreshLicense(c_2 billingClient) {
        f_2.e(billingClient, "billingClient");
        CRApplication.clearPurchases();
        if (license != null && license.b()) {
            CRApplication.addPurchase(PURCHASE_SELF_SERVER);
            f_2.k("Активирована лицензия до: ", license == null ? null : license.a());
        }

        queryPurchases(billingClient, "inapp");
        queryPurchases(billingClient, "subs");
    }

    private final void queryPurchases(c_2 billingClient, String skuType) {

        if (!billingClient.c()) {
            String logger = TAG;
        }

        String tag = TAG;
        h_2.a purchasesResult = billingClient.f(skuType);
        if (purchasesResult == null) {
            String nullTag = TAG;
            processPurchases(billingClient, null, null);
        } else if (purchasesResult.a() != null) {
            processPurchases(billingClient, purchasesResult.a(), null);
        } else {
            String logger = TAG;
            processPurchases(billingClient, null, null);
        }
    }

    public final void onPurchasesUpdated(c_2 billingClient, g_2 billingResult, List<h_2> purchaseList, a<i_2> callback) {
        f_2.e(billingClient, "billingClient");
        f_2.e(billingResult, "billingResult");
        f_2.e(callback, "callback");
        String tag = TAG;
        int respCode = billingResult.b();
        String debugMessage = billingResult.a();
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

    private final void saveLicense(d_2 license) {
        Settings2 settings = licenseCache;
        if (settings != null) {
            settings.setLicenseSelfServer(license);
        }

        Settings2 settings2 = licenseCache;
        LicenseHelper.license = settings2 == null ? null : settings2.getLicenseSelfServer();

        f_2.k("Сохранили лицензию в кэш: ", license);
    }
}
