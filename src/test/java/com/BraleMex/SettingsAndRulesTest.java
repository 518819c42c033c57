/*
 * Drives the settings screen and the first-launch rules dialog under Robolectric and checks what
 * each one shows and stores. Each test starts from a fresh record manager from TestSupport. It
 * reads results back through a Settings2 on the application context, so the values asserted are
 * the ones the screens wrote. The rules test idles the main looper after every launch and click,
 * because the dialog and what follows from it are posted there.
 */
package com.BraleMex;

import static com.BraleMex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;

import com.BraleMex.logic.Settings2;
import com.CRFree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndRulesTest {
    private Context context;
    private Settings2 settings;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Must run before any activity is built, so the activities list this test's folders rather
        // than an earlier test's.
        TestSupport.freshRepository();
        settings = new Settings2(context);
    }

    /** What the framework does when the user picks a value. */
    private static boolean choose(Preference preference, Object value) {
        // Calling the listener directly skips the preference's own persisting step; the return
        // value is whether the listener accepted the value.
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    @Test
    public void settingsShowSummariesAndTheFileTypeTogglesTheQualities() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(context.getString(R.string.file_format_amr), activity.fileTypePref.getSummary());
        assertEquals(context.getString(R.string.summary_auto_clear_day), activity.autoClearDayPref.getSummary());
        assertEquals(settings.getRecordingDirectory(), activity.folderSavePref.getSummary());
        // With the default AMR type neither quality setting applies, so both start disabled.
        assertFalse(activity.qualityWavPref.isEnabled());
        assertFalse(activity.qualityAacPref.isEnabled());

        // Picking WAV enables only the WAV quality, updates the summary and opens a warning dialog
        // whose message is checked below.
        assertTrue(choose(activity.fileTypePref, context.getString(R.string.svTF_WAV_k)));
        assertTrue(activity.qualityWavPref.isEnabled());
        assertFalse(activity.qualityAacPref.isEnabled());
        assertEquals(context.getString(R.string.file_format_wav), activity.fileTypePref.getSummary());
        assertEquals(context.getString(R.string.msg_warning_when_select_wav_format), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        assertTrue(choose(activity.fileTypePref, context.getString(R.string.svTF_AAC_k)));
        assertFalse(activity.qualityWavPref.isEnabled());
        assertTrue(activity.qualityAacPref.isEnabled());
    }

    @Test
    public void rulesDialogOnTheInstallDayIsAcceptedOrDeclined() throws Exception {
        // Setting the first install time to now makes this the install day, the case in which the
        // rules dialog appears.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).firstInstallTime = System.currentTimeMillis();
        // One recording on disk gives the list something to load once the rules are accepted.
        TestSupport.writeFile(settings.getIncomingDirectory(), "[Anna]_[+15550001]_[01-02-2024]_[09-00-00].amr", new byte[]{1});

        MainActivity2 declined = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The dialog is posted, so the looper must run before the dialog can be fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.title_rules), shadowOf(rules).getTitle());
        rules.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining closes the screen and leaves the flag unset, so the next launch asks again.
        assertTrue(declined.isFinishing());
        assertFalse(settings.isRulesAccepted());

        MainActivity2 accepted = Robolectric.buildActivity(MainActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Before acceptance the list stays empty even though a file exists.
        assertEquals(0, accepted.getCurrentFragment().getRecordAdapter().getCount());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isRulesAccepted());
        // Loading runs in the background, so the row count is polled rather than read once.
        waitFor(() -> accepted.getCurrentFragment().getRecordAdapter().getCount() == 1);
    }
}
