/*
 * Builds the ongoing notification shown while a conversation is being recorded; tapping it brings
 * up MainActivity2. Only the context is stored, and each build call makes a new notification.
 */
package com.BraleMex.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.CRFree.R;
import com.BraleMex.MainActivity2;
import com.BraleMex.NotificationHelper;

import io.evsavia.notifications.NotificationBuilder;
import io.evsavia.services.processing.ProcessingBase;

public final class RecordingNotification implements NotificationBuilder<ProcessingBase> {
    private final Context context;
    
    public RecordingNotification(final Context context) {
        this.context = context;
    }

    @Override
    public Notification build() {
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NotificationHelper.INSTANCE.getChannelId(context));
        String title = context.getString(R.string.app_name);
        String text = context.getString(R.string.msg_notification_conversation_recording);

        // Ongoing stops the user from swiping it away during recording, while auto-cancel still
        // removes it once it is tapped.
        mBuilder.setOngoing(true);
        mBuilder.setAutoCancel(true);             
        
        //для пользовательского интефейса
        Intent resultIntent = new Intent(context, MainActivity2.class);
        // SINGLE_TOP reuses the main screen when it is already on top instead of stacking another
        // copy.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 does not clash with the error notification's pending intent, because the
        // two intents target different activities.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        mBuilder.setSmallIcon(R.drawable.ic_stat_notify_rec_ok);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text);
        mBuilder.setContentIntent(contentIntent);
            
        return mBuilder.build();   
    }
}
