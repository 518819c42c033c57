/*
 * Free-edition main screen built on MainActivity2. It checks a paid flag before certain actions,
 * manages banner and other ads, and connects to Google Play Billing. onCreate starts billing
 * before setting up ads. Billing setup, disconnection, purchase updates and returns from the
 * license or settings screens all call updateAdsAndMenu, which shows or hides the buy menu item
 * and the ads according to isPaid. When unpaid, sharing, exception editing and exception removal
 * show a purchase dialog instead.
 */
package com.ElmeRen;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.view.ActionMode;

import com.ElmeRen.ads.Ad;
import com.ElmeRen.ads.AdFactory;
import com.ElmeRen.ads.AdManager;
import com.ElmeRen.ads.AdMobInitializer;
import com.ElmeRen.util.AppUtils;
import com.BraleMex.license.LicenseActivity;
import com.BraleMex.license.LicenseHelper;
import com.BraleMex.logic.CRApplication;
import com.BraleMex.contract.Recording;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class MainActivity extends com.BraleMex.MainActivity2
        implements BillingClientStateListener, PurchasesUpdatedListener {

    private AdManager adManager;
    private Ad ad;
    private BillingClient billingClient;
    /**
     * The same id is used to add, find and handle the buy item, so it must stay distinct from the
     * base menu's item ids.
     */
    private int buyMenuItemId = 1;

    /**
     * Each gate calls this fresh instead of caching, so a status change takes effect on the next
     * check.
     */
    private boolean isPaid() {
        return CRApplication.hasMessages();
    }

    private void showPurchaseDialog(final String featureText) {
        AppUtils.showBuyDialog(this, featureText);
    }

    private void refreshState() {
        isPaid();
    }

    private void openLicenseActivity() {
        Intent intent = new Intent(this, LicenseActivity.class);
        // Request code 118 is matched in onActivityResult to refresh ads and menu on return.
        startActivityForResult(intent, 118);
    }

    /**
     * optionsMenu can still be null before the menu is built, and the buy item exists only if the
     * menu was built while unpaid, so buyMenuItem may stay null in either branch.
     */
    private void updateAdsAndMenu() {
        MenuItem buyMenuItem = null;
        if (optionsMenu != null) {
            buyMenuItem = optionsMenu.findItem(buyMenuItemId);
        }
        if (isPaid()) {
            if (buyMenuItem != null) {
                buyMenuItem.setVisible(false);
            }
            adManager.hideAds();
            AdMobInitializer.INSTANCE.setPreloadOnly(true);
        } else {
            if (buyMenuItem != null) {
                buyMenuItem.setVisible(true);
            }
            adManager.showAds();
            AdMobInitializer.INSTANCE.setPreloadOnly(false);
            // The ad is recreated only if it is missing, so switching back to unpaid does not
            // build a second one.
            if (ad == null) {
                ad = AdFactory.INSTANCE.createAd(this);
            }
        }
        // runAll is called on both branches, after preload-only has been set to match the current
        // paid state.
        AdMobInitializer.INSTANCE.runAll();
    }

    @Override
    public void onRecordsDeleted(ArrayList<Recording> records, String message) {
        super.onRecordsDeleted(records, message);
        refreshState(); 
    } 

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, android.view.MenuItem menuItem) {
        // Returning false before calling super stops the base share action for unpaid users.
        if (!isPaid() && (menuItem.getItemId() == com.CRFree.R.id.mcmShare)) {
            showPurchaseDialog(getString(com.CRFree.R.string.share_record));
            return false;
        }
        return super.onActionItemClicked(actionMode, menuItem);
    }

    @Override
    public void onBillingServiceDisconnected() {
        // After a disconnect the UI is redrawn from whatever isPaid reports now.
        updateAdsAndMenu();
    }

    @Override
    public void openExceptionEditor(String contact, String phoneNumber, int typeEx) {
        if (isPaid()) {
            super.openExceptionEditor(contact, phoneNumber, typeEx);
        } else {
            showPurchaseDialog(getString(com.CRFree.R.string.action_add_to_exceptions));
        }
    }

    @Override
    public void openStorePage() {
        AppUtils.openFreeAppPage(this);
    }

    @Override
    public void removeFromFavorites(ArrayList<Recording> records, Boolean needSave) {
        super.removeFromFavorites(records, needSave);
        refreshState();
    }

    @Override
    public void openSettings() {
        Intent preferencesIntent = new Intent();
        // Paid users get the base settings screen; unpaid users get this package's
        // SettingsActivity, which locks some preferences. Request code 1001 triggers a refresh on
        // return.
        Class settingsType = isPaid() ? com.BraleMex.SettingsActivity.class : SettingsActivity.class; 
        preferencesIntent.setClass(context, settingsType);
        startActivityForResult(preferencesIntent, 1001);
    }

    public void initBilling() {
        // The client and LicenseHelper are set up once; later calls only reconnect the existing
        // client.
        if (billingClient == null) {
            BillingClient.Builder builder = BillingClient.newBuilder(this);
            builder.setListener(this);
            builder.enablePendingPurchases();
            billingClient = builder.build();
            LicenseHelper.INSTANCE.initialize(this);
        }
        // The connection result arrives through onBillingSetupFinished or
        // onBillingServiceDisconnected on this activity.
        billingClient.startConnection(this);
    }

    @Override
    public void addToFavorites(ArrayList<Recording> records, Boolean needSave) {
        super.addToFavorites(records, needSave);
        refreshState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // back from the license screen or the settings screen
        if (requestCode == 118 || requestCode == 1001) {
            updateAdsAndMenu();
        }
        refreshState();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        refreshState(); 
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        if (!isPaid() && (menuItem.getItemId() == com.CRFree.R.id.mcmShare_1)) {
            showPurchaseDialog(getString(com.CRFree.R.string.share_record));
            return false;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBilling();
        adManager = new AdManager(this);
        // Banner setup is skipped when paid, but the ad object is still created below, because
        // onPause, onResume and onDestroy call it without a null check.
        if (!isPaid()) {
            adManager.setupAds();
        }
        // Initialization comes before setPreloadOnly, which is given the paid state at creation
        // time.
        AdMobInitializer.INSTANCE.initialize(this);
        AdMobInitializer.INSTANCE.setPreloadOnly(isPaid());
        ad = AdFactory.INSTANCE.createAd(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (!isPaid()) {
            // Order 2 positions the buy item among the base menu's items, and
            // SHOW_AS_ACTION_ALWAYS keeps it in the action bar.
            menu.add(0, buyMenuItemId, 2, getString(com.CRFree.R.string.dialog_title_buy_app))
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
                    .setIcon(com.CRFree.R.drawable.ic_shop_white_24dp);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Ads are torn down before super.onDestroy; billing is ended only if a client was ever
        // built.
        adManager.destroyBanner();
        ad.destroy();
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }

    @Override
    public void onItemCheck(View v) {
        super.onItemCheck(v);
        refreshState();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        refreshState();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem menuItem) {
        // The buy item opens the license screen, but the event still goes to super as well.
        if (menuItem.getItemId() == buyMenuItemId) {
            openLicenseActivity();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        adManager.pauseBanner();
        ad.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adManager.resumeBanner();
        ad.resume();
    }

    @Override
    public void removeException(int exceptionId) {
        if (isPaid()) {
            super.removeException(exceptionId);
        } else {
            showPurchaseDialog(getString(com.CRFree.R.string.action_delete_from_exceptions));
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // LicenseHelper processes the purchases and calls this callback, which refreshes ads and
        // menu; the Kotlin Unit return is satisfied with null.
        LicenseHelper.INSTANCE.onPurchasesUpdated(billingClient, billingResult, purchases, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                updateAdsAndMenu();
                return null;
            }
        });
    }

    @Override
    public void openEditRecord(int recordId) {
        android.content.Intent intent = new android.content.Intent();
        intent.setClass(context, com.BraleMex.RecordEditActivity.class);
        // The record id travels in the EXT_RECORD_ID extra, and the screen is started with request
        // code 1.
        intent.putExtra("EXT_RECORD_ID", recordId);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Response code 0 is the billing library's OK code; on any other code the license and UI
        // are left as they are.
        if (billingResult.getResponseCode() == 0) {
            LicenseHelper.INSTANCE.refreshLicense(billingClient);
            updateAdsAndMenu();
        }
    }
}
