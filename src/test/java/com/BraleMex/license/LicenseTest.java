/*
 * Exercises the premium screen, the licence check and the sale reminders against a scripted
 * billing store. TestStore stands in for the store: open lists products, own adds a purchase and
 * close takes everything away. Set-up closes it, so each test opens and owns what it needs. The
 * install time, set through the package manager shadow, decides which offer and which reminder is
 * due, and the tests read the paid state from CRApplication's messages. Store answers and service
 * callbacks arrive on the main looper, so most steps idle it before checking.
 */
package com.BraleMex.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.BraleMex.logic.CRApplication;
import com.BraleMex.logic.Settings2;
import com.CRFree.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.TestStore;

import license.server.client.model.SelfServerLicense;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    /**
     * Times are in milliseconds: an hour is 3,600,000 and a day is 86,400,000.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Closing the store and clearing messages keeps a store or a paid state from an earlier
        // test out of this one.
        TestStore.close();
        CRApplication.clearMessages();
    }

    @After
    public void tearDown() {
        TestStore.close();
    }

    /**
     * Moves the first install time back by the given span and returns it, so expected alarm times
     * can be computed from it.
     */
    private long installedAgo(long millis) {
        long installed = System.currentTimeMillis() - millis;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = installed;
        return installed;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void openStoreWithProducts() {
        // Prices are in micro-units, so 4,990,000 is 4.99 USD. The three subscriptions and two
        // one-time products give the screen every offer it can show.
        TestStore.open(
                new SkuDetails("purchase_lifelong", "inapp", 9_990_000L, "USD"),
                new SkuDetails("purchase_lifelong_sale_three_1", "inapp", 5_990_000L, "USD"),
                new SkuDetails("subscription_3", "subs", 4_990_000L, "USD"),
                new SkuDetails("subscription_2", "subs", 24_000_000L, "USD"),
                new SkuDetails("subscription_1", "subs", 36_000_000L, "USD"));
    }

    private LicenseActivity openScreen() {
        // Idling after setup lets the store connection and price queries finish before the test
        // reads the views.
        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        idle();
        return activity;
    }

    private static String text(LicenseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(LicenseActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private BillingClient connectedClient() {
        // The purchase listener is empty because only the connection matters here.
        BillingClient client = BillingClient.newBuilder(app).setListener((result, purchases) -> { }).build();
        client.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // Idling delivers the setup callback, so the client is connected when it is returned.
        idle();
        return client;
    }

    @Test
    public void withoutStoreTheScreenOffersSubscriptionsAndATapOnlyWarnsAndReconnects() {
        installedAgo(HOUR);
        LicenseActivity activity = openScreen();

        assertEquals("Activate premium", activity.getCollapsingToolbar().getTitle().toString());
        assertTrue(shown(activity, R.id.subscription1));
        assertFalse(shown(activity, R.id.purchase));

        activity.findViewById(R.id.subscription1).performClick();
        // Exactly one toast: without a store the tap does not attempt a purchase.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.msg_iab_service_unavailable), ShadowToast.getTextOfLatestToast());

        // The tap reconnected: once a store answers, its prices fill the screen
        openStoreWithProducts();
        idle();
        // The prices arrive after the screen was built, so the screen updates whenever the store
        // answers, not only when it is created.
        assertEquals("4.99 USD a month", text(activity, R.id.titleSubscription1));
    }

    @Test
    public void beforeTheReminderWindowTheStorePricesShowAsSubscriptions() {
        installedAgo(HOUR);
        openStoreWithProducts();
        LicenseActivity activity = openScreen();

        // The first button sells subscription_3 and the third subscription_1 (crossed keys)
        assertEquals("4.99 USD a month", text(activity, R.id.titleSubscription1));
        assertEquals("1 month for 4.99 USD", text(activity, R.id.subscription1));
        // Monthly figures divide the total by the months: 24,000,000 micros over 6 months is 4.00
        // USD, and 36,000,000 over 12 is 3.00 USD.
        assertEquals("4.00 USD a month", text(activity, R.id.titleSubscription2));
        assertEquals("6 months for 24.0 USD", text(activity, R.id.subscription2));
        assertEquals("3.00 USD a month", text(activity, R.id.titleSubscription3));
        assertEquals("12 months for 36.0 USD", text(activity, R.id.subscription3));
        assertFalse(shown(activity, R.id.title_sale));
        assertFalse(shown(activity, R.id.purchase));
    }

    @Test
    public void inTheReminderWindowAndAfterAWeekTheSaleShows() {
        // Two days after install falls inside the reminder window, so the screen swaps the
        // subscriptions for the one-time sale.
        installedAgo(2 * DAY);
        openStoreWithProducts();
        LicenseActivity activity = openScreen();
        assertTrue(shown(activity, R.id.title_sale));
        assertEquals("Sale", text(activity, R.id.title_sale));
        assertEquals("9.99 USD once, for good", text(activity, R.id.title_purchase));
        // The crossed-out old price equals the 36 USD total of the twelve-month subscription.
        assertEquals("36.00 USD", text(activity, R.id.title_purchase_old));
        // No tag means the regular lifelong product is the one sold.
        assertNull(activity.findViewById(R.id.purchase).getTag());
        assertFalse(shown(activity, R.id.subscription1));

        // After eight days the cheaper sale_three product replaces it; the screen is reopened to
        // pick up the new install time.
        installedAgo(8 * DAY);
        activity = openScreen();
        assertTrue(shown(activity, R.id.title_sale));
        assertEquals("5.99 USD once, for good", text(activity, R.id.title_purchase));
        assertEquals("sale_three", activity.findViewById(R.id.purchase).getTag());
    }

    @Test
    public void aPaidUserSeesNoOffers() {
        installedAgo(HOUR);
        openStoreWithProducts();
        // An acknowledged subscription makes the user paid, so every offer and the premium info
        // are hidden.
        TestStore.own(new Purchase("subs", "subscription_2", "token", true));
        LicenseActivity activity = openScreen();

        assertEquals("Premium activated", activity.getCollapsingToolbar().getTitle().toString());
        assertFalse(shown(activity, R.id.infoPremium));
        assertFalse(shown(activity, R.id.subscription1));
        assertFalse(shown(activity, R.id.subscription2));
        assertFalse(shown(activity, R.id.purchase));
    }

    @Test
    public void anOwnedPurchaseMarksThePurchaseAfterRefreshAndAcknowledgement() {
        openStoreWithProducts();
        TestStore.own(new Purchase("inapp", "purchase_lifelong", "paid", true));
        BillingClient client = connectedClient();
        LicenseHelper.INSTANCE.initialize(app);
        // An owned, acknowledged purchase gives the paid state as soon as the refresh returns.
        LicenseHelper.INSTANCE.refreshLicense(client);
        assertTrue(CRApplication.hasMessages());

        // Not yet acknowledged: paid once the store confirms the acknowledgement
        TestStore.close();
        openStoreWithProducts();
        // This purchase is not yet acknowledged: the refresh sends the acknowledgement, and the
        // paid state follows only when the answer is delivered on the looper.
        TestStore.own(new Purchase("subs", "subscription_1", "pending", false));
        client = connectedClient();
        LicenseHelper.INSTANCE.refreshLicense(client);
        assertFalse(CRApplication.hasMessages());
        idle();
        assertTrue(CRApplication.hasMessages());
    }

    @Test
    public void withoutAnOwnedPurchaseTheLicenceStaysUnpaid() {
        openStoreWithProducts();
        LicenseHelper.INSTANCE.initialize(app);
        // A store with no owned purchase leaves the user unpaid.
        LicenseHelper.INSTANCE.refreshLicense(connectedClient());
        assertFalse(CRApplication.hasMessages());

        TestStore.close();
        // With the store gone the refresh finds nothing either, and billing reports itself
        // unavailable.
        LicenseHelper.INSTANCE.refreshLicense(connectedClient());
        idle();
        assertFalse(CRApplication.hasMessages());
        assertFalse(LicenseHelper.INSTANCE.isBillingAvailable(app));
    }

    /** Delivers the event to the receiver the manifest registers for it. */
    private void packageEvent(String action, String packageName) throws ReflectiveOperationException {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        // Takes the first receiver the manifest registers for the action; if there is none, get(0)
        // throws.
        ResolveInfo info = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0);
        ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
    }

    @Test
    public void aPackageEventRunsTheLicenceCheckOnTheCachedLicence() throws ReflectiveOperationException {
        // A cached self-server licence that is valid for another day and has its flag set to true.
        new Settings2(app).setLicenseSelfServer(new SelfServerLicense(System.currentTimeMillis() + DAY, true));
        // After a replace event for this app, the refresh reports paid from the cached licence.
        packageEvent(Intent.ACTION_PACKAGE_REPLACED, app.getPackageName());
        LicenseHelper.INSTANCE.refreshLicense(connectedClient());
        assertTrue(CRApplication.hasMessages());

        new Settings2(app).setLicenseSelfServer(new SelfServerLicense(System.currentTimeMillis() + DAY, false));
        // With the cached flag false the same path leaves the user unpaid; this time the event
        // names another package.
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "other.app");
        LicenseHelper.INSTANCE.refreshLicense(connectedClient());
        assertFalse(CRApplication.hasMessages());
    }

    /** As on a device, the start command comes before the store's answer to the connection. */
    private void runService(Intent intent) {
        // The service is only built, so onCreate and onStartCommand are called by hand in the
        // device's order, and idling afterwards lets the store answer.
        LicenseService service = Robolectric.buildService(LicenseService.class, intent).get();
        service.onCreate();
        service.onStartCommand(intent, 0, 1);
        idle();
    }

    private Intent startedIntent() {
        LicenseService.Companion.start(app);
        // Returns the intent the start call recorded instead of running it; each call consumes one
        // recorded intent.
        return shadowOf(app).getNextStartedService();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void theServiceSchedulesTheSaleWhoseAlarmNotifiesOnce() {
        long installed = installedAgo(HOUR);
        runService(startedIntent());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // One hour after install, the next sale reminder is set for twelve hours after install and
        // carries DISCOUNT_TWO in its intent.
        assertEquals(installed + 12 * HOUR, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("DISCOUNT_TWO", fired.getStringExtra("EXTRA_DISCOUNT"));

        // Running the service with the fired intent posts the sale notification under id 10 and
        // clears the flag for that discount.
        runService(fired);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Sale", shadowOf(manager).getNotification(10).extras.getString(Notification.EXTRA_TITLE));
        assertFalse(new Settings2(app).isPushDiscountTwo());

        // That discount's flag is cleared: no second alarm for it
        runService(startedIntent());
        // No alarm remains, so the reminder fires only once.
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void afterAWeekTheLastDiscountIsDueAtOnceButNotForAPaidUser() {
        installedAgo(8 * DAY);
        long before = System.currentTimeMillis();
        runService(startedIntent());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // Eight days in, the last discount is already due, so its trigger time lies between the
        // clock readings taken before and after the run.
        assertTrue(alarm.getTriggerAtMs() >= before && alarm.getTriggerAtMs() <= System.currentTimeMillis());
        assertEquals("DISCOUNT_THREE", shadowOf(alarm.operation).getSavedIntent().getStringExtra("EXTRA_DISCOUNT"));

        // Once the user is marked paid, the service schedules no reminder.
        CRApplication.addMessage("purchase_lifelong");
        runService(startedIntent());
        assertNull(alarms().getNextScheduledAlarm());
    }
}
