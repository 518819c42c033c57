/*
 * Reinitializes the LicenseHelper singleton with the given context on every broadcast, whatever
 * the intent's action.
 */
package com.BraleMex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.BraleMex.license.LicenseHelper;

public class AppPackageReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        LicenseHelper.INSTANCE.initialize(context);
    }
}
