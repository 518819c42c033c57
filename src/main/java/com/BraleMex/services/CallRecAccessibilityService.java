package com.BraleMex.services;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.BraleMex.notifications.RecordingNotification;

import com.BraleMex.services.recording.RecordingProcessor;

import io.evsavia.services.processing.CallProcessing;

/**
 * Accessibility events are ignored. The service only hosts call processing driven through
 * onStartCommand.
 */
public final class CallRecAccessibilityService extends AccessibilityService {

    private CallProcessing processor;
    private final String logTag = "CallRecAccessibility";

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onInterrupt() {
        Log.d(logTag, "onInterrupt");
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        Log.d(logTag, "onServiceConnected");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A service ended while a call is processed ends that processing too.
        if (processor != null) {
            processor.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(logTag, "onStartCommand: flags:" + flags + ", startId:" + startId);

        super.onStartCommand(intent, flags, startId);

        // The processing is created on the first start and runs in the foreground.
        if (processor == null) {
            processor = new RecordingProcessor(this);
            final Context applicationContext = getApplicationContext();
            Notification notification = new RecordingNotification(applicationContext).build();
            // The service goes foreground before the processor's onCreate runs.
            // stopForeground(true) below takes down this notification (id 1).
            startForeground(1, notification);
            if (processor != null) {
                processor.onCreate();
            }
            Log.d(logTag, "onStartCommand: processing?.onCreate()");
            processor.onStartCommand(intent, flags, 1);
        }
        // The "stopp" extra asks the service to shut the processing down.
        if (intent.getBooleanExtra("stopp", false)) {
            if (processor != null) {
                processor.onDestroy();
            }
            stopForeground(true);
            // Clearing the field lets a later start build a fresh RecordingProcessor through the
            // null check above.
            processor = null;
            Log.d(logTag, "onStartCommand: processing = null");

            // stopSelf(startId) stops the service only if no newer start request has arrived since
            // this one.
            stopSelf(startId);
            Log.d(logTag, "onStartCommand: stopSelf(" + startId + ")");

            return Service.START_NOT_STICKY;
        }

        Log.d(logTag, "onStartCommand: stopSelf(" + startId + ")");
        // START_NOT_STICKY means the system does not recreate the service after killing it until
        // it is started explicitly again.
        return Service.START_NOT_STICKY;
    }
}
