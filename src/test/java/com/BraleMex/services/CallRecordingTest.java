/*
 * Drives a whole phone call through the app. phoneState hands ACTION_PHONE_STATE_CHANGED to every
 * receiver the manifest declares. It then feeds each queued start of CallRecAccessibilityService
 * to one controller and destroys the service once it stops itself. call() rings, goes off-hook,
 * waits for the WAV file to hold all the bytes the fake microphone yields, and then goes idle. The
 * service field, shared by the helpers and the asserts, is non-null exactly while a service is
 * running.
 */
package com.BraleMex.services;

import static com.BraleMex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.BraleMex.ErrorActivity;
import com.BraleMex.MainActivity2;
import com.BraleMex.RecordListFragment;
import com.BraleMex.SaveRecordDialogActivity;
import com.BraleMex.TestSupport;
import com.BraleMex.logic.CallFilterType;
import com.BraleMex.logic.CallRecordAdapter;
import com.BraleMex.logic.CallRecordItem;
import com.BraleMex.logic.RecordManager;
import com.BraleMex.logic.Settings2;
import com.CRFree.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;

/** A call, told by the phone-state broadcasts, runs through the receiver, the service and its processing. */
@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {
    /**
     * The incoming number. The first test expects both leading bracketed fields of the file name
     * to be this number.
     */
    private static final String NUMBER = "+15550123";
    /**
     * Total bytes the fake microphone gives. call() waits until the file holds at least this many.
     */
    private static final int SAMPLES_SIZE = 16000;

    private Application context;
    private RecordManager manager;
    private Settings2 settings;
    /**
     * Null whenever no recording service is running. phoneState clears it once the service stops
     * itself.
     */
    private ServiceController<CallRecAccessibilityService> service;
    /**
     * Keeps growing across all starts, so each startCommand gets a new start id.
     */
    private int startId;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = TestSupport.freshRepository();
        settings = new Settings2(context);
        // WAV is chosen because the tests look for files ending in .wav and for a RIFF header.
        settings.setFileType(context.getString(R.string.svTF_WAV_k));
        // The microphone gives SAMPLES_SIZE bytes, then nothing more; every recording plays 3 s.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int given;

            @Override
            public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Gives what is asked, up to the remaining budget, then 0 on every later read.
                // With size 4096 the reads return 4096 three times, then 3712, then 0. The data
                // array is never written.
                int count = Math.min(size, SAMPLES_SIZE - given);
                given += count;
                return count;
            }
        });
        // Every source reports 3000 ms, whatever file it is.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        // The source is static, so it is cleared to keep this counter out of later tests.
        ShadowAudioRecord.clearSource();
    }


    /**
     * The broadcast goes to the receivers the manifest registers for it, and each service start
     * to the one running service, as the system delivers them; a service that keeps starting
     * itself again is cut off after ten starts.
     */
    private void phoneState(String state, String number) throws Exception {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        // Receivers are instantiated and called directly, in the order the package manager lists
        // them, instead of going through sendBroadcast.
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(context, intent);
        }
        Intent start;
        // Handles at most ten starts per broadcast, so a service that keeps restarting itself
        // cannot hang the test. Starts beyond that stay queued.
        for (int i = 0; i < 10 && (start = shadowOf(context).getNextStartedService()) != null; i++) {
            // Starts of other services are skipped and dropped from the queue.
            if (!CallRecAccessibilityService.class.getName().equals(start.getComponent().getClassName()))
                continue;
            // The first start creates the service, and later starts go to the same instance, as
            // they would for a running service.
            if (service == null) {
                service = Robolectric.buildService(CallRecAccessibilityService.class, start).create();
            }
            service.withIntent(start).startCommand(0, ++startId);
            // Idles the main looper so the work the start posted runs before the stopped-by-self
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            // A service that stopped itself is destroyed and forgotten, so the next start builds a
            // new one.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
        }
    }

    /** Rings, answers, records a while and hangs up; gives the file that was recorded. */
    private File call() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        File[] recorded = {null};
        // Skipped when no service is running, since no file can appear. recorded then stays null.
        if (service != null) {
            waitFor(() -> {
                // Exactly one .wav in the incoming folder is expected. With none, or more than
                // one, it keeps polling.
                File[] files = new File(settings.getIncomingDirectory()).listFiles((dir, name) -> name.endsWith(".wav"));
                recorded[0] = files.length == 1 ? files[0] : null;
                // The length check waits until every microphone byte is written, not merely until
                // the file exists.
                return recorded[0] != null && recorded[0].length() >= SAMPLES_SIZE;
            });
        }
        // Going idle ends the call. The returned file is the one seen while recording, whatever
        // the processing afterwards does to it.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        return recorded[0];
    }

    /**
     * Finds the fragment for the given tab among the activity's fragments. Returns null until that
     * fragment is attached.
     */
    private static CallRecordAdapter list(MainActivity2 activity, CallFilterType type) {
        for (Object fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecordListFragment && ((RecordListFragment) fragment).listType == type)
                return ((RecordListFragment) fragment).getRecordAdapter();
        }
        return null;
    }

    @Test
    public void callIsRecordedAndAppearsInTheOpenList() throws Exception {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        waitFor(() -> list(activity, CallFilterType.ALL) != null);
        assertEquals(0, list(activity, CallFilterType.ALL).getCount());

        File file = call();

        byte[] header = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            // The first four bytes must read RIFF, the start of a WAV header.
            assertEquals(4, in.read(header));
        }
        assertEquals("RIFF", new String(header, StandardCharsets.US_ASCII));
        assertTrue(file.getName().startsWith("[" + NUMBER + "]_[" + NUMBER + "]_"));
        CallRecordAdapter all = list(activity, CallFilterType.ALL);
        assertEquals(1, all.getCount());
        assertEquals(file.getPath(), all.getItem(0).getPath());
        // 3000 is the duration the media-info provider in setUp reports for every file.
        assertEquals(3000, all.getItem(0).getDurationMs());
    }

    @Test
    public void saveDialogNoRemovesTheRecord() throws Exception {
        // Turns on the question, asked after each call, whether to keep the record.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.svShowDlgSaveRecord_k), true).commit();

        File file = call();

        // The dialog activity is only queued when the call ends, so it is started here by hand
        // from the queued intent.
        Intent ask = shadowOf(context).getNextStartedActivity();
        assertEquals(SaveRecordDialogActivity.class.getName(), ask.getComponent().getClassName());
        // The record exists until the answer. The negative button then removes both the file and
        // the row.
        assertEquals(1, manager.getPlayer().getRecordings().size());
        Robolectric.buildActivity(SaveRecordDialogActivity.class, ask).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.msg_save_record), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file.exists());
        assertTrue(manager.getPlayer().getRecordings().isEmpty());
    }

    /** Neither a number whose exception says never record, nor any call with recording off, is recorded. */
    @Test
    public void callsNotToRecordAreNotRecorded() throws Exception {
        // Exception entry for NUMBER, saved through the helper before the call so the call
        // handling can find it.
        CallRecordItem never = new CallRecordItem();
        never.setPhoneNumber(NUMBER);
        never.setTitle("Boss");
        never.setType(1);
        never.setAction(1);
        manager.getHelper().add(never);
        manager.getHelper().saveChanges();
        call();
        assertCallEndedUnrecorded();

        // Second half: recording is switched off globally and the exception removed, so only the
        // switch can stop this call being recorded.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.svPower_k), false).commit();
        manager.getHelper().removeItem(never.getId());
        manager.getHelper().saveChanges();
        call();
        assertCallEndedUnrecorded();
    }

    private void assertCallEndedUnrecorded() {
        // No .wav file and no record may exist, no service may be running and no start of any
        // service may be queued.
        assertEquals(0, new File(settings.getIncomingDirectory()).listFiles((dir, name) -> name.endsWith(".wav")).length);
        assertTrue(manager.getPlayer().getRecordings().isEmpty());
        assertNull(service);
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void tooShortRecordingIsDeleted() throws Exception {
        // Minimum duration set to 3. The recorded file plays 3000 ms and must be deleted together
        // with its row.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.svDurationRecordForDel_k), 3).commit();

        File file = call();

        assertFalse(file.exists());
        assertTrue(manager.getPlayer().getRecordings().isEmpty());
        // Reloading from storage shows the row is gone there too, not only from the in-memory
        // list.
        RecordManager reloaded = TestSupport.freshRepository();
        reloaded.getPlayer().loadRecords(false);
        assertTrue(reloaded.getPlayer().getRecordings().isEmpty());
    }

    /**
     * A file name that CallRecord cannot read (here a date in Persian digits, which its pattern
     * does not take) gives no record, but the call ends cleanly and its file stays.
     */
    @Test
    public void recordingWhoseNameCannotBeReadEndsCleanly() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale is global to the JVM, so it is restored in finally to keep it from
        // leaking into later tests.
        Locale.setDefault(Locale.forLanguageTag("fa"));
        try {
            File file = call();
            assertTrue(file.exists());
            // The service stopped itself despite the unreadable name.
            assertNull(service);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void folderThatCannotBeMadeEndsInTheErrorScreen() throws Exception {
        // A plain file where a folder is needed makes creating the save folder beneath it fail.
        File blocker = TestSupport.writeFile(context.getFilesDir().getPath(), "blocker", new byte[]{1});
        settings.setFolderSave(blocker.getPath() + "/calls");

        call();

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The error notification is looked up by id 2.
        Notification error = shadowOf(notifications).getNotification(2);
        assertNotNull(error);
        // Sending its content intent must open ErrorActivity, which shows the path it could not
        // create.
        error.contentIntent.send();
        Intent open = shadowOf(context).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), open.getComponent().getClassName());
        ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, open).setup().get();
        // The expected path adds the incoming subfolder under the blocked save folder.
        String dir = blocker.getPath() + "/calls/Входящие";
        assertEquals(context.getString(R.string.warning_error_creating_directory, dir),
                ((TextView) screen.findViewById(R.id.er_tvMessage)).getText().toString());
    }
}
