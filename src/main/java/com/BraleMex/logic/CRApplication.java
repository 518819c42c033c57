/*
 * Sets up process-wide state when the app starts. onCreate builds the shared Settings2, checks
 * whether the recordings-folder migration should run, applies the saved language, publishes the
 * singleton, creates the shared RecordManager and then installs the crash handler. Static members
 * expose this state to the rest of the app. An in-memory message list is mirrored into the
 * settings license flag whenever it changes, and configuration changes reapply the saved language.
 */
package com.BraleMex.logic;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CRApplication extends Application {
    private static CRApplication instance;
    private static Settings2 settings;
	/**
	 * Kept only in memory. Every add or clear copies whether the list is non-empty into the
	 * settings license flag, so settings must already exist when those methods are called.
	 */
	private static List<String> messages = new ArrayList<String>();
	
	public static RecordManager repository = null;
	
	public static void addMessage(String text) {
		messages.add(text);
		updateSettings();
	}
	
	public static void clearMessages() {
		messages.clear();
		updateSettings();
	}
	
	public static CRApplication getInstance() {
		return instance;
	}
	
	public static boolean hasMessages() {
		if (messages.size()>0) return true;
		return false;
	}
	
    /**
     * Creates Settings2 lazily on first use; onCreate replaces it with one built from the base
     * context.
     */
    public static Settings2 getSettings(Context ctx) {
    	if (settings == null) {
    		settings = new Settings2(ctx);
    	}
    	return settings;
    }
    public static void checkInstallState(Context ctx) {
    	resetIfReinstalled(ctx);
    }
	@Override
    protected void attachBaseContext(Context base) { 
         super.attachBaseContext(base);

        androidx.multidex.MultiDex.install(this);
    }

    private static void updateSettings() {
    	settings.setLicensePurchased(CRApplication.hasMessages());
    }

    private static void resetIfReinstalled(Context ctx) {
    	try {
    		PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
    		Date updatedTime = new Date(pi.lastUpdateTime);
    		Date installedTime = new Date(pi.firstInstallTime);
    		// Formatting both times with the same pattern compares them to the whole second, so
    		// they match only when no update has been recorded since install.
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    		String updated = sdf.format(updatedTime);
    		String installed = sdf.format(installedTime);
    		// миграция папки только при свежей установке (время обновления совпадает со временем установки)
    		if (getSettings(ctx).isNeedMigration() && updated.equals(installed)
    				&& android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    			String internalRecordingsDir = CallUtils.getRecordingsDir(ctx, true);

     			getSettings(ctx).setFolderSave(internalRecordingsDir);
     			// Clearing the flag stops later starts from redirecting the save folder again.
     			getSettings(ctx).setNeedMigration(false);
    		}
    		
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    String language = getSettings(getBaseContext()).getLanguage();
	    CallUtils.setAppLocale(getBaseContext(), language);
	}
	
	@Override
	public void onCreate() {
		// Settings must exist before checkInstallState and the locale call, which both read it.
		// The singleton is published only afterwards, so getInstance returns null until then.
		settings = new Settings2(this.getBaseContext());
		
		checkInstallState(this.getBaseContext());

		String lang = settings.getLanguage();
		CallUtils.setAppLocale(getBaseContext(), lang);
    	
		instance = this;

        
        if (repository == null) {
        	repository = RecordManager.getInstance(this.getApplicationContext());
        }

		// The handler captures the previous default handler in its constructor, which runs before
		// this call replaces it, so uncaught exceptions still reach the earlier handler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(getApplicationContext()));
		
		super.onCreate();
		
	}
}
