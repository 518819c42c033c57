/*
 * Deletes recordings older than the configured number of days and keeps a daily alarm aimed at
 * ClearRecordsReceiver. When the auto-clear setting is positive, each intent re-arms the alarm,
 * removes records dated before now minus that many days, saves the change, and broadcasts the
 * removed ids under EXT_ARRAY_RECORD_ID. When the setting is zero or less, the alarm is cancelled
 * and nothing is deleted.
 */
package com.BraleMex.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.BraleMex.MainActivity2;
import com.BraleMex.contract.Recording;
import com.BraleMex.logic.Settings2;
import com.BraleMex.logic.CRApplication;
import com.BraleMex.receiver.ClearRecordsReceiver;

import java.util.ArrayList;
import java.util.Calendar;

public class ClearRecordsService extends IntentService
{
    private Settings2 settings;
    /**
     * Set at the start of onHandleIntent; setClearAlarm depends on it.
     */
    private Context context;

    public ClearRecordsService()
    {
        super("ClearRecordsService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        context = getApplicationContext();
        settings = new Settings2(context);

        int daysToStore = settings.getAutoClearDay();
        if (daysToStore > 0)
        {
            setClearAlarm(true);

            Calendar cal = Calendar.getInstance();
            // The cut-off is this exact moment minus the days, not midnight. With 7, it is the
            // same time one week ago.
            cal.add(Calendar.DAY_OF_MONTH, -daysToStore);
            ArrayList<Integer> arrayIdOfRecordsToDelete = new ArrayList<Integer>();
            ArrayList<Recording> arrayRecords = CRApplication.repository.getPlayer().deleteRecordsBefore(cal.getTime(), false);
            CRApplication.repository.getPlayer().saveChanges(true);
            for (int i = 0, s = arrayRecords.size(); i < s; i++)
                arrayIdOfRecordsToDelete.add(arrayRecords.get(i).getId());

            // рассылка id удалённых записей
            Intent deletedRecordsIntent = new Intent(MainActivity2.autoClearAction());
            deletedRecordsIntent.putIntegerArrayListExtra("EXT_ARRAY_RECORD_ID", arrayIdOfRecordsToDelete);

            sendBroadcast(deletedRecordsIntent);
        }
        else
            setClearAlarm(false);
    }

    private void setClearAlarm(Boolean enable)
    {
        AlarmManager amClearRecords = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent intentUpdate = new Intent(context, ClearRecordsReceiver.class);
        // Built the same way on every call, with request code 0 and the same receiver, so cancel
        // matches the alarm an earlier call registered.
        PendingIntent pIntentClearRecords = PendingIntent.getBroadcast(context, 0, intentUpdate, PendingIntent.FLAG_CANCEL_CURRENT);

        if (!enable)
            amClearRecords.cancel(pIntentClearRecords);
        else
        {
            // Cancelling first leaves a single repeating alarm instead of adding one per run.
            amClearRecords.cancel(pIntentClearRecords);

            // The first trigger is tomorrow at 00:02:00, then every day. A run at 15:00 today sets
            // 00:02 tomorrow.
            Calendar updateStartRecords = Calendar.getInstance();
            updateStartRecords.add(Calendar.DAY_OF_MONTH, 1);
            updateStartRecords.set(Calendar.HOUR_OF_DAY, 0);
            updateStartRecords.set(Calendar.MINUTE, 2);
            updateStartRecords.set(Calendar.SECOND, 0);

            amClearRecords.setRepeating(AlarmManager.RTC_WAKEUP, updateStartRecords.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pIntentClearRecords);
        }
    }
}
