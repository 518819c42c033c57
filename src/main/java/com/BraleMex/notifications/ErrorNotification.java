/*
 * Builds the notification shown when a recording fails; tapping it opens ErrorActivity with the
 * message, comment and optional report passed as extras. The constructor only stores its
 * arguments, and build reads the context from the processing object each time it runs.
 */
package com.BraleMex.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.CRFree.R;
import com.BraleMex.ErrorActivity;
import com.BraleMex.NotificationHelper;
import com.BraleMex.report.ReportBuilder;

import io.evsavia.notifications.NotificationBuilder;
import io.evsavia.services.processing.ProcessingBase;

public final class ErrorNotification implements NotificationBuilder<ProcessingBase> {
    private final ProcessingBase processing;
    
    private final String message;
    private final String comment;
    private final ReportBuilder.ReportResult report;
    
    public ErrorNotification(final ProcessingBase processing, final String message, final String comment, final ReportBuilder.ReportResult report) {
        this.processing = processing;
        
        this.message = message;
        this.comment = comment;
        this.report = report;
    }

    @Override
    public Notification build() {
        
        final String title = processing.getContext().getString(R.string.title_notification_recording_error);
        final String text = processing.getContext().getString(R.string.msg_notification_recording_error);
        
        final Intent intent = new Intent(processing.getContext(), ErrorActivity.class);
        intent.putExtra("EXT_MESSAGE", message);
        intent.putExtra("EXT_COMMENT", comment);
        // Without a report the activity receives only the message and comment. The report footer
        // is sent under the path key.
        if (report != null) {
            intent.putExtra("EXT_PATH_REPORT", report.getFooter());
            intent.putExtra("EXT_TEXT_REPORT", report.getText());
        }
        // NEW_TASK lets the activity start from outside an activity, and CLEAR_TASK clears that
        // task first so the error screen opens on its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later error notification replaces the
        // extras of an earlier pending intent instead of adding a second one.
        final PendingIntent pi = PendingIntent.getActivity(processing.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(processing.getContext(), NotificationHelper.INSTANCE.getChannelId(processing.getContext()));
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_stat_notify_rec_error);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(pi);
        return builder.build();
    }
}
