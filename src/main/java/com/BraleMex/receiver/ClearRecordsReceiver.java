/*
 * Only forwards the alarm: every broadcast it gets, whatever its intent, starts
 * ClearRecordsService with a fresh explicit intent.
 */
package com.BraleMex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.BraleMex.services.ClearRecordsService;

/**
 * The nightly alarm that ClearRecordsService sets: it runs the service again.
 */
public class ClearRecordsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, ClearRecordsService.class));
    }
}
