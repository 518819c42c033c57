/*
 * Runs one call recording for the life of the service. onStartCommand starts a CallRecorder for
 * the subscriber and group from the intent and shows a foreground or plain notification, as the
 * settings choose. A RecordingException instead shows an error notification that opens
 * ErrorActivity, and the service stops. onDestroy saves only if the start succeeded. It stops the
 * recorder and stores the file as a Record, then deletes it if too short, opens
 * SaveRecordDialogActivity, or broadcasts the new record id.
 */
package com.BraleMex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.CRFree.R;
import com.ElmeRen.util.LocaleHelper;
import com.BraleMex.ErrorActivity;
import com.BraleMex.MainActivity;
import com.BraleMex.SaveRecordDialogActivity;
import com.BraleMex.logic.AppSettings;
import com.BraleMex.logic.CRApplication;
import com.BraleMex.logic.CallRecorder;
import com.BraleMex.logic.Record;
import com.BraleMex.logic.RecordingException;

import java.text.ParseException;
import java.util.concurrent.TimeUnit;

public class RecorderService extends Service
{
    private AppSettings settings;
    private Context context;
    /**
     * Created fresh on each first start. onDestroy reads its file path, start date and subscriber.
     */
    private CallRecorder recorder;
    //флаг для корректного выхода
    private boolean recording = false;

    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        context = getApplicationContext();
        getApplication();
        settings = new AppSettings(context);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);

        //повторный старт не запускает новую запись
        if (startId > 1)
            return START_NOT_STICKY;

        LocaleHelper.applyLocale(getBaseContext(), settings.getLocale());

        // A missing or empty subscriber is stored as the hidden-number string. A missing group
        // gives -1.
        String subscriber = intent.getStringExtra("PHONE_SUBSCRIDER");
        int key_groups = intent.getIntExtra("GROUP_RECORDS", -1);

        if (subscriber == null || subscriber.equals(""))
            subscriber = getString(R.string.hidden_number);

        recorder = new CallRecorder(context);

        try
        {
            // recording is set only after startRecording returns, so a failed start leaves
            // onDestroy nothing to save.
            recorder.startRecording(subscriber, key_groups);
            recording = true;

            if (settings.isForegroundNotification())
                startForeground(1, buildNotification(1, null));
            else if (settings.isShowNotification())
                showNotification(1, null);

            // If the process is killed, the system restarts the service with this same intent.
            return START_REDELIVER_INTENT;
        }
        catch (RecordingException error)
        {
            recording = false;

            showNotification(2, error);

            // Stops this service after the error. onDestroy then skips saving because recording is
            // false.
            stopService(new Intent(new Intent(context, RecorderService.class)));
        }

        return START_NOT_STICKY;
    }

    /**
     * Mode 2 builds the error notification; any other value builds the active-recording one.
     */
    private Notification buildNotification(int mode, RecordingException error)
    {
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);

        String title, status;
        int iconId;
        Intent intent = null;
        switch (mode)
        {
            case 2: // ERROR
                iconId = R.drawable.ic_stat_notify_rec_error;
                title = context.getString(R.string.title_notification_recording_error);
                status = context.getString(R.string.msg_notification_recording_error);
                builder.setAutoCancel(true);

                intent = new Intent(context, ErrorActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // With a null error, ErrorActivity opens with no message extras. The report extras
                // are added only when a report exists.
                if (error != null)
                {
                    intent.putExtra("EXT_MESSAGE", error.getMessage());
                    intent.putExtra("EXT_COMMENT", error.getComment());
                    if (error.getReport() != null)
                    {
                        intent.putExtra("EXT_PATH_REPORT", error.getReport().getPath());
                        intent.putExtra("EXT_TEXT_REPORT", error.getReport().getText());
                    }
                }
                break;

            default: // ACTIVE
                iconId = R.drawable.ic_stat_notify_rec_ok;
                title = context.getString(R.string.app_name);
                status = context.getString(R.string.msg_notification_conversation_recording);
                // Ongoing keeps the user from swiping the notification away while recording.
                builder.setOngoing(true);
                builder.setAutoCancel(true);

                intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the newest intent's.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(status)
                .setContentIntent(pIntent);

        return builder.build();
    }

    private void showNotification(int mode, RecordingException error)
    {
        // Uses id 1, the same id as the foreground notification, so each new notice replaces the
        // earlier one.
        notificationManager.notify(1, buildNotification(mode, error));
    }

    @Override
    public void onDestroy()
    {
        if (!recording)
            recording = false;
        else
        {
            notificationManager.cancelAll();

            recorder.stopRecording();

            Record newRecord = null;
            try
            {
                // If the start date cannot be parsed, the file is neither stored nor announced.
                newRecord = new Record(context, 0, recorder.getFilePath(), recorder.getStartDate(), true);
            }
            catch (ParseException e)
            { recording = false; super.onDestroy(); return; }

            newRecord.setSubscriber(recorder.getSubscriber());

            // The value returned by addRecord is passed on as the record's position in the full
            // list.
            int pos_record_in_all_list = CRApplication.instance.getDatabase().addRecord(newRecord);

            int maxSecond = settings.getMinRecordDuration();

            // Проверка на минимальную допустимую длительность записи, меньше которой запись удаляется
            long durationRecord = TimeUnit.MILLISECONDS.toSeconds(newRecord.getDuration());

            // A setting of 0 or less turns this check off. With 5, a record of 5 seconds or less
            // is deleted and 6 seconds is kept.
            if (maxSecond > 0 && durationRecord <= maxSecond)
            {
                CRApplication.instance.getDatabase().deleteRecord(newRecord);
                CRApplication.instance.getDatabase().notifyChanged(true);
            }
            else if (settings.isShowSaveDialog())
            {
                // NEW_TASK is required to start an activity from a service. The id and position
                // let the dialog find the record.
                Intent intentSaveRecordDialogAcivity = new Intent(this, SaveRecordDialogActivity.class);
                intentSaveRecordDialogAcivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentSaveRecordDialogAcivity.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intentSaveRecordDialogAcivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intentSaveRecordDialogAcivity.addFlags(Intent.FLAG_FROM_BACKGROUND);
                intentSaveRecordDialogAcivity.putExtra("EXT_RECORD_ID", newRecord.getId());
                intentSaveRecordDialogAcivity.putExtra("EXT_POS_RECORD_IN_ALL_LIST", pos_record_in_all_list);
                startActivity(intentSaveRecordDialogAcivity);
            }
            else
            {
                int newRecordId = newRecord.getId();

                // The position key here is EXT_POS_RECORD_ALL_LIST, not the dialog's
                // EXT_POS_RECORD_IN_ALL_LIST, so receivers must read this name.
                Intent intent = new Intent(MainActivity.getActionRecordAdded());
                intent.putExtra("EXT_RECORD_ID", newRecordId);
                intent.putExtra("EXT_POS_RECORD_ALL_LIST", pos_record_in_all_list);

                sendBroadcast(intent);
            }

            recording = false;

            super.onDestroy();
        }
    }
}
