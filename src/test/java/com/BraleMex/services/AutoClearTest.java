/*
 * Runs the automatic clean-up end to end. Three recordings are on disk: two with an old date, one
 * of them a favourite, and one dated today. The clean-up age is set through the settings screen's
 * preference, and the scheduled work must then start ClearRecordsService. The service is created
 * and driven by hand. The open list in MainActivity2 must then drop to two rows, with only the old
 * non-favourite file gone.
 */
package com.BraleMex.services;

import static com.BraleMex.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.startup.InitializationProvider;

import com.BraleMex.MainActivity2;
import com.BraleMex.SettingsActivity;
import com.BraleMex.TestSupport;
import com.BraleMex.contract.Recording;
import com.BraleMex.logic.RecordManager;
import com.BraleMex.logic.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AutoClearTest {

    /**
     * Drains the started-service queue until an intent for the given class appears. Starts of
     * other services are consumed and lost, and null means none was queued.
     */
    private static Intent nextStarted(Application app, Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName()))
                return intent;
        }
        return null;
    }

    @Test
    public void cleanupDeletesOldRecordsButFavouritesAndTheirRowsLeaveTheOpenList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets up androidx startup's InitializationProvider so its initializers run before any
        // work is scheduled.
        Robolectric.setupContentProvider(InitializationProvider.class);
        RecordManager manager = TestSupport.freshRepository();
        Settings2 settings = new Settings2(app);
        // Today's date in the same dd-MM-yyyy form the file names use keeps the third file inside
        // any age limit.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        File old = TestSupport.writeFile(settings.getIncomingDirectory(), "[Anna]_[+15550001]_[01-02-2020]_[09-00-00].amr", new byte[]{1});
        File oldFavourite = TestSupport.writeFile(settings.getIncomingDirectory(), "[Boris]_[+15550002]_[01-02-2020]_[09-00-00].amr", new byte[]{1});
        File recent = TestSupport.writeFile(settings.getOutgoingDirectory(), "[Clara]_[+15550003]_[" + today + "]_[00-00-01].amr", new byte[]{1});

        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        waitFor(() -> main.getCurrentFragment().getRecordAdapter().getCount() == 3);
        for (Recording record : manager.getPlayer().getRecordings()) {
            if (record.getName().equals("Boris")) {
                record.setFavorite(true);
                // The favourite flag is set on the record and written through updateRecord, and
                // saveChanges then stores it.
                manager.getPlayer().updateRecord(record, true);
            }
        }
        manager.getPlayer().saveChanges(true);

        SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The change listener must accept 30 before setText stores it. Calling it by hand runs the
        // same check that a user's edit would.
        assertTrue(settingsScreen.autoClearDayPref.getOnPreferenceChangeListener().onPreferenceChange(settingsScreen.autoClearDayPref, "30"));
        settingsScreen.autoClearDayPref.setText("30");

        // The scheduled work starts the clean-up service.
        Intent[] started = new Intent[1];
        // Polls until the scheduled work has queued a start for ClearRecordsService.
        waitFor(() -> (started[0] = nextStarted(app, ClearRecordsService.class)) != null);
        ClearRecordsService service = Robolectric.buildService(ClearRecordsService.class, started[0]).create().get();
        // onHandleIntent is called directly, so the clean-up runs synchronously on the test
        // thread.
        service.onHandleIntent(started[0]);

        // The open list refreshing to two rows shows the deletion reached the screen, not only the
        // files.
        waitFor(() -> main.getCurrentFragment().getRecordAdapter().getCount() == 2);
        assertFalse(old.exists());
        assertTrue(oldFavourite.exists() && recent.exists());
    }
}
