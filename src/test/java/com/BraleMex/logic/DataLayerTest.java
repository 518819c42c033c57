/*
 * Checks the data layer behind the record manager: finding recording files by their names, saving
 * per-record changes, sort order, per-number exceptions, and the audio settings derived from the
 * file type. Recordings go through the manager's player, which loads from the incoming and
 * outgoing folders and a database. Exceptions go through the manager's helper and CallUtils. Each
 * test starts from a fresh record manager, so it sees only the files it wrote.
 */
package com.BraleMex.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.BraleMex.TestSupport;
import com.BraleMex.contract.RecordItem;
import com.BraleMex.contract.Recording;
import com.CRFree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context context;
    private RecordManager manager;
    private Settings2 settings;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = TestSupport.freshRepository();
        settings = new Settings2(context);
    }

    private Recording byName(String name) {
        // A linear search over the loaded list; returns null when no recording has that name.
        for (Recording r : manager.getPlayer().getRecordings()) {
            if (r.getName().equals(name)) return r;
        }
        return null;
    }

    @Test
    public void recordingFilesAreFoundSavedAndDeleted() throws Exception {
        // File names carry name, number, date and time in brackets. A file without that pattern is
        // ignored, which is why three files give two recordings.
        File in = TestSupport.writeFile(settings.getIncomingDirectory(), "[Anna]_[+15550001]_[15-03-2024]_[10-20-30].amr", new byte[]{1});
        TestSupport.writeFile(settings.getOutgoingDirectory(), "[Boris]_[+15550002]_[16-03-2024]_[11-00-05].wav", new byte[]{1});
        TestSupport.writeFile(settings.getOutgoingDirectory(), "notes.txt", new byte[]{1});

        manager.getPlayer().loadRecords(true);

        assertEquals(2, manager.getPlayer().getRecordings().size());
        Recording anna = byName("Anna");
        assertEquals("+15550001", anna.getPhoneNumber());
        // The group comes from the folder: 1 for incoming and 2 for outgoing.
        assertEquals(1, anna.getGroup());
        assertEquals(in.getPath(), anna.getPath());
        assertEquals(in.getName(), anna.getFileName());
        // The date is parsed from the last two brackets as day-month-year and
        // hours-minutes-seconds.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse("15-03-2024 10:20:30"), anna.getDate());
        assertEquals(2, byName("Boris").getGroup());

        anna.setFavorite(true);
        anna.setComment("call me back");
        // The change is held in memory and written only by saveChanges; the reload with false then
        // reads it back with a database id assigned.
        manager.getPlayer().updateRecord(anna, true);
        manager.getPlayer().saveChanges(true);
        manager.getPlayer().loadRecords(false);
        anna = byName("Anna");
        assertTrue(anna.isFavorite());
        assertEquals("call me back", anna.getComment());
        assertTrue(anna.getId() > 0);

        // Deleting also removes the file from disk once the changes are saved.
        manager.getPlayer().deleteRecord(anna, false);
        manager.getPlayer().saveChanges(true);
        manager.getPlayer().loadRecords(true);
        assertFalse(in.exists());
        assertNull(byName("Anna"));
        assertEquals(1, manager.getPlayer().getRecordings().size());
    }

    @Test
    public void sortSettingOrdersTheLoad() throws Exception {
        TestSupport.writeFile(settings.getIncomingDirectory(), "[Bella]_[1]_[01-01-2024]_[10-00-00].amr", new byte[]{1});
        TestSupport.writeFile(settings.getIncomingDirectory(), "[Alan]_[2]_[02-01-2024]_[10-00-00].amr", new byte[]{1});

        manager.getPlayer().loadRecords(true);
        // With the default sort settings, the file whose name carries the later date comes first.
        assertEquals("Alan", manager.getPlayer().getRecordings().get(0).getName());

        settings.setSortField("NameSubscr");
        settings.setSortType(context.getString(R.string.svSortAsc_k));
        // A new manager is built before each reload, so nothing from the earlier load carries
        // over.
        manager = TestSupport.freshRepository();
        manager.getPlayer().loadRecords(false);
        assertEquals("Alan", manager.getPlayer().getRecordings().get(0).getName());
        settings.setSortType(context.getString(R.string.svSortDesc_k));
        manager = TestSupport.freshRepository();
        manager.getPlayer().loadRecords(false);
        assertEquals("Bella", manager.getPlayer().getRecordings().get(0).getName());
    }

    private static RecordItem rule(String phone, int type, int action) {
        // Builds an exception rule for one number; type and action are stored as given.
        CallRecordItem item = new CallRecordItem();
        item.setPhoneNumber(phone);
        item.setTitle("rule " + phone);
        item.setType(type);
        item.setAction(action);
        return item;
    }

    @Test
    public void exceptionsAreSavedAndDecideTheRecordMode() {
        // The same number, once written with spaces and brackets and once as digits only.
        String number = "+1 (555) 0100";
        String network = "+15550100";
        // -1 means no exception matches.
        assertEquals(-1, CallUtils.getContactRecordMode(context, manager, number));

        manager.getHelper().add(rule(network, 2, 2));
        manager.getHelper().saveChanges();
        manager.getHelper().loadItems();
        ArrayList<RecordItem> saved = manager.getHelper().getAll();
        assertEquals(1, saved.size());
        assertEquals(network, saved.get(0).getPhoneNumber());
        // A rule stored in the digits-only form still matches the formatted number, and type 2
        // with action 2 gives mode 1.
        assertEquals(1, CallUtils.getContactRecordMode(context, manager, number));

        manager.getHelper().add(rule(number, 1, 1));
        manager.getHelper().saveChanges();
        // Once a rule for the formatted form also exists, that rule decides, giving mode 0.
        assertEquals(0, CallUtils.getContactRecordMode(context, manager, number));

        // Removing the rule by the formatted number's id leaves only the digits-only rule, and an
        // unrelated number still matches nothing.
        manager.getHelper().removeItem(manager.getHelper().findByPhoneNumber(number).getId());
        manager.getHelper().saveChanges();
        manager.getHelper().loadItems();
        assertEquals(1, manager.getHelper().getAll().size());
        assertEquals(-1, CallUtils.getContactRecordMode(context, manager, "+15559999"));
    }

    /** The exception store closes the database when it opened it, and only then. */
    @Test
    public void exceptionStoreClosesOnlyTheDatabaseItOpened() {
        RecordDao dao = new RecordDao(context);
        RecordStore exceptions = new RecordStore(dao);
        exceptions.saveChanges();
        // After saving, ensureOpen answers false; after a query it answers true. These two answers
        // pin down when the store opens and closes the database, and the final close releases it
        // after the test's own calls.
        assertFalse(dao.ensureOpen());
        exceptions.queryItems("Phone in (\"1\")");
        assertTrue(dao.ensureOpen());
        dao.close();
    }

    /** Reading a record's duration or a contact's name leaves no player or cursor open. */
    @Test
    public void durationAndContactLookupsReleaseWhatTheyOpen() throws Exception {
        ArrayList<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every player created, so the test can count them and check their
        // state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        File file = TestSupport.writeFile(settings.getIncomingDirectory(), "a.amr", new byte[]{1});
        // Registers 5000 ms as the duration the fake player reports for this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        assertEquals(5000, CallUtils.getAudioDuration(file.getPath()));
        assertEquals(1, players.size());
        // Exactly one player exists and it has ended, so the lookup released it after reading the
        // duration.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // Replaces the empty provider from set-up with one that always answers.
        Robolectric.setupContentProvider(OneContact.class, ContactsContract.AUTHORITY);
        assertEquals("Anna", CallUtils.getContactName(context, "+15550001", "+15550001"));
        assertTrue(OneContact.given.isClosed());
    }

    /** An address book whose every lookup finds Anna. */
    public static class OneContact extends TestSupport.NoContacts {
        /**
         * Holds the last cursor handed out, so the test can check that it was closed; each query
         * replaces it.
         */
        static MatrixCursor given;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The caller's projection supplies the columns, so the name lands in the first column
            // asked for.
            given = new MatrixCursor(projection);
            given.newRow().add("Anna");
            return given;
        }
    }

    @Test
    public void recordingParametersFollowTheFileType() {
        settings.setFileType(context.getString(R.string.svTF_AMR_k));
        // AMR gives 8000 Hz, 24000 bit/s, encoder 1 and a channel count of 2.
        assertEquals(8000, settings.getSampleRate());
        assertEquals(24000, settings.getBitRate());
        assertEquals(1, settings.getAudioEncoder());
        assertEquals(2, settings.getChannelCount());

        settings.setFileType(context.getString(R.string.svTF_AAC_k));
        // AAC at the default quality uses 44100 Hz and 64000 bit/s; low quality drops these to
        // 16000 and 24000.
        assertEquals(44100, settings.getSampleRate());
        assertEquals(64000, settings.getBitRate());
        settings.setQualityAAC(context.getString(R.string.svQAAC_Low_k));
        assertEquals(16000, settings.getSampleRate());
        assertEquals(24000, settings.getBitRate());
        // The variant called with true gives 36000 for the same low quality.
        assertEquals(36000, settings.getAacBitRateFor(settings.getFileType(), settings.getQualityAAC(), true));
        assertEquals(3, settings.getAudioEncoder());
        assertEquals(2, settings.getChannelCount());

        settings.setFileType(context.getString(R.string.svTF_WAV_k));
        assertEquals(44100, settings.getSampleRate());
        // For WAV the quality value is the sample rate itself, and the encoder and channel count
        // both read 0.
        settings.setQualityWAV("8000");
        assertEquals(8000, settings.getSampleRate());
        assertEquals(24000, settings.getBitRate());
        assertEquals(0, settings.getAudioEncoder());
        assertEquals(0, settings.getChannelCount());
    }
}
