/*
 * Turns phone-state broadcasts into start and stop requests to CallRecAccessibilityService,
 * carrying the number and call direction. The settings hold the number and the outgoing flag
 * across broadcasts, because the off-hook step reads them from there rather than from its own
 * intent.
 */
package com.BraleMex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.BraleMex.logic.CallUtils;
import com.BraleMex.logic.Settings2;
import com.BraleMex.services.CallRecAccessibilityService;

import io.evsavia.services.processing.ProcessingBase;
import io.evsavia.services.processing.ServiceProcessing;

/**
 * Starts the recording when a call goes off-hook and stops it when the line is idle again. The
 * number is kept in the settings between the broadcasts: an outgoing call gives it with
 * NEW_OUTGOING_CALL (and marks the call outgoing), an incoming one when it rings.
 */
public class CallStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Settings2 settings = new Settings2(context);
        // An outgoing-call broadcast only stores the number and direction, then returns. Recording
        // waits for the off-hook state that follows.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            settings.setIncNumber(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
            settings.setNewOutCallEnabled(true);
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        Intent service = new Intent(context, CallRecAccessibilityService.class);
        // Ringing means an incoming call, so the outgoing flag is cleared and the caller's number
        // is stored.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            settings.setIncNumber(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            settings.setNewOutCallEnabled(false);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            service.putExtra(ServiceProcessing.EXTRA_PHONE_NUMBER, settings.getIncNumber());
            // The direction comes from the flag left by an earlier broadcast: set by an outgoing
            // call, cleared by ringing or idle.
            service.putExtra(ServiceProcessing.EXTRA_CALL_DIRECTION, settings.isNewOutCallEnabled()
                    ? ProcessingBase.CallDirection.OUTGOING : ProcessingBase.CallDirection.INCOMING);
            CallUtils.startServiceCompat(context, service);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // Idle clears the stored number and flag before the stop request, so the next call
            // does not inherit them.
            settings.setIncNumber("");
            settings.setNewOutCallEnabled(false);
            // As RecordingProcessor.stopRecording asks the service to end the recording.
            service.putExtra("stopp", true);
            CallUtils.startServiceCompat(context, service);
        }
    }
}
