/*
 * Free-edition settings screen that extends the base settings activity and locks a set of
 * preferences. Attempts to change them are rejected, and clicking them shows a buy dialog named
 * after the preference's title. The buy-full-version preference opens the license screen, and the
 * rating preference opens the store page. Click listeners are registered in onCreate so these
 * clicks reach onPreferenceClick here.
 */
package com.ElmeRen;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;

import com.ElmeRen.util.AppUtils;

public class SettingsActivity extends com.BraleMex.SettingsActivity {

	private void showBuyDialog(String featureName) {
		AppUtils.showBuyDialog(this, featureName);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	// The preference fields used below belong to the base class and are used only after
    	// super.onCreate has run.
    	super.onCreate(savedInstanceState);
    	
    	// for disabled prefs
    	exceptPref.setOnPreferenceClickListener(this);
    	durationPref.setOnPreferenceClickListener(this);
    	actionIncPref.setOnPreferenceClickListener(this);
    	actionOutPref.setOnPreferenceClickListener(this);
        autoClearDayPref.setOnPreferenceClickListener(this);
        showDlgSaveRecordPref.setOnPreferenceClickListener(this);
        // On API levels below 11 the buy preference gets no listener from here, so its clicks do
        // not reach onPreferenceClick.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
        	buyFullVersionPref.setOnPreferenceClickListener(this);        	
        }
    }

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false rejects the new value, so these stored settings keep their current
        // values; exceptPref is absent here and is locked only through its click.
        if (preference.getKey().equals(autoClearDayPref.getKey())||
    		preference.getKey().equals(actionIncPref.getKey()) ||
    		preference.getKey().equals(actionOutPref.getKey()) ||
    		preference.getKey().equals(durationPref.getKey()) ||
    		preference.getKey().equals(showDlgSaveRecordPref.getKey())) {
        	return false;
        }
        return super.onPreferenceChange(preference, newValue);
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Buy full version
        if (preference.getKey().equals(buyFullVersionPref.getKey())) {
        	Intent intent = new Intent(this, com.BraleMex.license.LicenseActivity.class);
        	startActivity(intent);
        	return true;
        }

        // rate our app
        if (preference.getKey().equals(ratingPref.getKey())) {
        	AppUtils.openFreeAppPage(this);
        	return true;
        }
        
        // else for Disabled prefs
        if (preference.getKey().equals(exceptPref.getKey()) ||
    		preference.getKey().equals(durationPref.getKey()) ||
    		preference.getKey().equals(actionIncPref.getKey()) ||
    		preference.getKey().equals(actionOutPref.getKey()) ||
            preference.getKey().equals(autoClearDayPref.getKey()) ||
            preference.getKey().equals(showDlgSaveRecordPref.getKey())) {
        	// The preference's title becomes the feature name shown in the buy dialog.
        	showBuyDialog(preference.getTitle().toString());
        	return true;
        }
        
        // Preferences not matched above keep the base class's click behaviour.
        return super.onPreferenceClick(preference);
	}
}
