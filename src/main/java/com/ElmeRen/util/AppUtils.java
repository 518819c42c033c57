/*
 * Holds static helpers for the free build's upsell: a dialog that sends the user to the licence
 * screen, and a shortcut to the store page.
 */
package com.ElmeRen.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.CRFree.R;
import com.BraleMex.license.LicenseActivity;
import com.BraleMex.logic.CallUtils;

public final class AppUtils {

	private AppUtils() {
	}

	/**
	 * Tells that the feature is in the full version only; the buy button opens the licence screen.
	 */
	public static void showBuyDialog(final Activity activity, String featureText) {
		// The feature text is inserted into the full-version message. Close has no listener, so it
		// only dismisses the dialog.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.dialog_title_buy_app)
				.setMessage(activity.getString(R.string.msg_feature_in_full_version, featureText))
				.setPositiveButton(R.string.btn_label_buy, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						activity.startActivity(new Intent(activity, LicenseActivity.class));
					}
				})
				.setNegativeButton(R.string.button_close, null)
				.show();
	}

	/** Opens this free app's page in the store. */
	public static void openFreeAppPage(Activity activity) {
		// Hands the whole job to CallUtils.openMarketApp.
		CallUtils.openMarketApp(activity);
	}
}
