/*
 * Checks the free build's MainActivity with and without a purchase in the billing test store.
 * Unpaid, the bar offers a buy item and an ad banner shows. Share, exceptions and locked settings
 * then bring up a buy dialog instead of acting. With a lifelong purchase owned, buy and ads
 * disappear, sharing sends the file and settings open the full screen. Every test starts with one
 * incoming recording, and both the store and the CRApplication messages are reset before and after
 * each test. launch waits for that single row, and checkAll finds the action-mode menu by walking
 * the view tree.
 */
package com.ElmeRen;

import static com.BraleMex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;

import com.BraleMex.TestSupport;
import com.BraleMex.license.LicenseActivity;
import com.BraleMex.logic.CRApplication;
import com.BraleMex.logic.CallRecordItem;
import com.BraleMex.logic.RecordManager;
import com.BraleMex.logic.Settings2;
import com.CRFree.R;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class FreeBuildTest {
    /**
     * The one recording every test starts with. The paid test expects its name as the shared URI's
     * last path segment.
     */
    private static final String FILE = "[Anna]_[+15550001]_[15-03-2024]_[10-20-30].amr";
    private RecordManager manager;

    @Before
    public void setUp() throws Exception {
        manager = TestSupport.freshRepository();
        // TestStore and the CRApplication messages are static, so they are reset here and again in
        // tearDown.
        TestStore.close();
        CRApplication.clearMessages();
        TestSupport.writeFile(new Settings2(RuntimeEnvironment.getApplication()).getIncomingDirectory(), FILE, new byte[]{1});
    }

    @After
    public void tearDown() {
        TestStore.close();
        CRApplication.clearMessages();
    }


    /** Starts the launcher and waits for its list; drops what the start itself opened. */
    private static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.getCurrentFragment() != null && activity.getCurrentFragment().getRecordAdapter() != null
                && activity.getCurrentFragment().getRecordAdapter().getCount() == 1);
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        return activity;
    }

    /** Checks all rows and returns the menu of the action mode that opens, as the bar shows it. */
    private static Menu checkAll(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.mmCheckAll);
        // The action-mode menu is taken from the bar's own view, found by walking the window's
        // views.
        return find(activity.getWindow().getDecorView()).getMenu();
    }

    private static ActionMenuView find(View view) {
        // Counts only an ActionMenuView whose parent class is named ActionBarContextView, which
        // skips the ordinary toolbar's menu view. Depth-first; the first match wins and null means
        // none was found.
        if (view instanceof ActionMenuView && view.getParent().getClass().getSimpleName().equals("ActionBarContextView"))
            return (ActionMenuView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActionMenuView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** The buy dialog shown last, after checking that it names the feature. */
    private static AlertDialog buyDialogNaming(String feature) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // String.valueOf turns a missing message into the text null, so the check fails instead of
        // throwing.
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains(feature));
        return dialog;
    }

    private static String startedClass(MainActivity activity) {
        // Throws NullPointerException when nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void unpaidBarShowsTheBuyItemWhichOpensTheLicenceScreen() throws Exception {
        MainActivity activity = launch();

        // Item 1 is the one whose click opens LicenseActivity.
        assertTrue(activity.optionsMenu.findItem(1).isVisible());
        shadowOf(activity).clickMenuItem(1);
        assertEquals(LicenseActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void unpaidAdContainerHoldsTheBanner() throws Exception {
        ViewGroup ads = launch().findViewById(R.id.sl_llPlaceADView);

        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    @Test
    public void unpaidShareAndExceptionsShowTheBuyDialogInsteadOfActing() throws Exception {
        MainActivity activity = launch();
        Menu menu = checkAll(activity);

        // The action-mode share and the row's context share must both show the dialog and start
        // nothing. The context handler returns false.
        menu.performIdentifierAction(R.id.mcmShare, 0);
        buyDialogNaming(activity.getString(R.string.share_record));
        assertFalse(activity.onContextItemSelected(new RoboMenuItem(R.id.mcmShare_1)));
        buyDialogNaming(activity.getString(R.string.share_record));
        assertNull(shadowOf(activity).getNextStartedActivity());

        menu.performIdentifierAction(R.id.mcmAddInException, 0);
        buyDialogNaming(activity.getString(R.string.action_add_to_exceptions));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After an exception is added for the recording's number, reopening the action mode
        // switches the item to the delete-from-exceptions title.
        CallRecordItem exception = new CallRecordItem();
        exception.setPhoneNumber("+15550001");
        exception.setTitle("Anna");
        manager.getHelper().add(exception);
        manager.getHelper().saveChanges();
        menu = checkAll(activity);
        assertEquals(activity.getString(R.string.action_delete_from_exceptions), menu.findItem(R.id.mcmAddInException).getTitle());
        menu.performIdentifierAction(R.id.mcmAddInException, 0);
        AlertDialog dialog = buyDialogNaming(activity.getString(R.string.action_delete_from_exceptions));
        // Reloads from storage to show the refused delete left the exception saved.
        manager.getHelper().loadItems();
        assertNotNull(manager.getHelper().findByPhoneNumber("+15550001"));

        // The dialog's buy button opens the licence screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LicenseActivity.class.getName(), startedClass(activity));
    }

    /** What a preference asks before it stores a new value. */
    private static boolean change(Preference preference, Object value) {
        // Calls the change listener directly. false means the value would be refused and not
        // stored.
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    @Test
    public void freeSettingsRefuseLockedPreferencesAndOfferTheFullVersion() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.mmSettings);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();

        // Incoming action and auto-clear refuse new values in the free build, while the power
        // switch accepts them.
        assertFalse(change(settings.actionIncPref, activity.getString(R.string.svActionCallNoRecAll_k)));
        assertFalse(change(settings.autoClearDayPref, "7"));
        assertTrue(change(settings.powerPref, false));

        // The click is consumed, returning true, but it only shows the buy dialog named by the
        // preference's title and starts nothing.
        assertTrue(settings.durationPref.getOnPreferenceClickListener().onPreferenceClick(settings.durationPref));
        buyDialogNaming(settings.durationPref.getTitle().toString());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void paidLauncherHidesBuyAndAdsSharesTheFilesAndOpensFullSettings() throws Exception {
        // Opening the store and owning a lifelong purchase before launch makes the activity treat
        // the build as paid.
        TestStore.open();
        TestStore.own(new Purchase("inapp", "purchase_lifelong", "paid", true));
        MainActivity activity = launch();

        // CRApplication must hold messages once the purchase is found.
        assertTrue(CRApplication.hasMessages());
        // The menu may be built after the purchase was found, and then gets no buy item at all.
        MenuItem buy = activity.optionsMenu.findItem(1);
        assertTrue(buy == null || !buy.isVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.sl_llPlaceADView).getVisibility());

        checkAll(activity).performIdentifierAction(R.id.mcmShare, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND whose stream URI ends in the recording's file name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(FILE, ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        shadowOf(activity).clickMenuItem(R.id.mmSettings);
        // Paid settings open com.BraleMex.SettingsActivity, not the SettingsActivity in this
        // package that the free test opens.
        assertEquals(com.BraleMex.SettingsActivity.class.getName(), startedClass(activity));
    }
}
