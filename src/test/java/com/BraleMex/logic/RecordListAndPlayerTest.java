/*
 * Exercises the record list adapter and the playback controller against the repository from
 * TestSupport. Each recording is written into the incoming or outgoing folder from Settings2, with
 * a play length registered with Robolectric's shadow MediaPlayer. The player's list is then
 * reloaded, and recordings are looked up by display name. Adapters are filtered and awaited before
 * their rows are read. A small RecordListView stub records deletions, reports a chosen tab and
 * counts refresh calls, so the controller's side effects can be checked. Every test relies on
 * loadRecords running after its files are on disk.
 */
package com.BraleMex.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.BraleMex.TestSupport;
import com.BraleMex.contract.Player.PlaybackState;
import com.BraleMex.contract.RecordListView;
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
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecordListAndPlayerTest {
    private Context context;
    private RecordManager manager;
    private Settings2 settings;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        manager = TestSupport.freshRepository();
        settings = new Settings2(context);
    }

    /** A recording file that the (shadowed) MediaPlayer plays for the given time. */
    private File record(String dir, String name, int durationMs) throws Exception {
        // The three bytes are only filler. The play length comes from the media info registered
        // next, keyed by the file's path, so the shadow player reports durationMs for this file.
        File file = TestSupport.writeFile(dir, name, new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    private void threeRecords() throws Exception {
        // Two incoming files and one outgoing file, so the INC tab holds two rows and the OUT tab
        // one. Each file plays 3000 ms.
        record(settings.getIncomingDirectory(), "[Anna]_[+15550001]_[15-03-2024]_[10-20-30].amr", 3000);
        record(settings.getOutgoingDirectory(), "[Boris]_[+15550002]_[16-03-2024]_[11-00-05].amr", 3000);
        record(settings.getIncomingDirectory(), "[Carl]_[+15550003]_[17-03-2024]_[12-00-00].amr", 3000);
        // The player sees files only after this load, so byName and the adapters depend on this
        // call.
        manager.getPlayer().loadRecords(true);
    }

    /**
     * Linear search over the player's current list. It returns null when no recording has that
     * name, and callers then fail on the first method call.
     */
    private Recording byName(String name) {
        for (Recording r : manager.getPlayer().getRecordings()) {
            if (r.getName().equals(name)) return r;
        }
        return null;
    }

    /**
     * Stub handed to PlaybackController. type decides which tab the controller treats as current,
     * deleted collects what onRecordsDeleted reports, and refreshes counts refresh calls.
     */
    private static class ListView implements RecordListView {
        CallFilterType type = CallFilterType.ALL;
        ArrayList<Recording> deleted = new ArrayList<>();
        int refreshes;

        @Override
        public void onRecordsDeleted(ArrayList<Recording> records, String message) {
            deleted.addAll(records);
        }

        @Override
        public CallFilterType getFilterType() {
            return type;
        }

        @Override
        public void refresh() {
            refreshes++;
        }
    }

    /** Filters run on a worker thread and publish on the main looper; the count listener tells when. */
    private CallRecordAdapter filtered(Activity host, CallFilterType type, String text) throws InterruptedException {
        CallRecordAdapter adapter = new CallRecordAdapter(host, manager, type);
        // One-element array so the lambda can store the reported tab. null means the filter has
        // not published yet.
        CallFilterType[] reported = {null};
        adapter.setCountListener((count, listType) -> reported[0] = listType);
        adapter.getFilter().filter(text);
        // Up to 500 rounds of 10 ms, about five seconds in all. Each round idles the main looper
        // so a result posted from the worker thread is delivered.
        for (int i = 0; i < 500 && reported[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the listener never fired within the limit, or if it reported a tab other than
        // the one requested.
        assertEquals(type, reported[0]);
        return adapter;
    }

    @Test
    public void adapterFiltersByTabAndTextAndCountsTheSelection() throws Exception {
        threeRecords();
        // Only this record is a favourite, so FAV returns exactly this one row.
        byName("Anna").setFavorite(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // ALL gives all three rows, INC two and OUT only the outgoing one. The text BOR still
        // finds Boris, so name matching ignores case.
        assertEquals(3, filtered(host, CallFilterType.ALL, "").getCount());
        assertEquals(2, filtered(host, CallFilterType.INC, "").getCount());
        assertEquals("Boris", filtered(host, CallFilterType.OUT, "").getItem(0).getName());
        assertEquals("Anna", filtered(host, CallFilterType.FAV, "").getItem(0).getName());
        assertEquals("Boris", filtered(host, CallFilterType.ALL, "BOR").getItem(0).getName());
        // Text also matches the phone number: 0003 occurs only in the third file's number.
        CallRecordAdapter byNumber = filtered(host, CallFilterType.INC, "0003");
        assertEquals(1, byNumber.getCount());
        assertEquals("Carl", byNumber.getItem(0).getName());

        CallRecordAdapter all = filtered(host, CallFilterType.ALL, "");
        all.selectAll();
        assertEquals(3, all.countSelected());
        // selectedType behaves as a bit set, as the later checks show: 1 with only incoming rows
        // checked, 2 with only outgoing rows, 3 with both.
        assertEquals(3, all.selectedType());
        all.deselectAll();
        assertEquals(0, all.countSelected());

        int[] checks = {0};
        all.setItemCheckListener(v -> checks[0]++);
        FrameLayout parent = new FrameLayout(host);
        // Clicking the row's checkbox view is what checks the record and fires the item check
        // listener, counted once here.
        all.getView(all.getPosition(byName("Anna")), null, parent).findViewById(R.id.ir_cbCheck).performClick();
        assertEquals(1, checks[0]);
        assertSame(byName("Anna"), all.firstSelected());
        // With only the incoming Anna record checked, the value is 1. Adding the outgoing Boris
        // record makes it 3.
        assertEquals(1, all.selectedType());
        all.getView(all.getPosition(byName("Boris")), null, parent).findViewById(R.id.ir_cbCheck).performClick();
        assertEquals(3, all.selectedType());
        // Unchecking the recording itself, not the view, already changes the adapter's counts, so
        // they are read from the recordings' checked state.
        byName("Anna").setChecked(false);
        assertEquals(2, all.selectedType());
        assertEquals(1, all.countSelected());
    }

    @Test
    public void playerPlaysPausesResumesAndStopsAtTheEnd() throws Exception {
        record(settings.getIncomingDirectory(), "[Anna]_[+15550001]_[15-03-2024]_[10-20-30].amr", 3000);
        manager.getPlayer().loadRecords(true);
        Recording anna = byName("Anna");
        ListView view = new ListView();
        PlaybackController player = new PlaybackController(context, view, manager);

        // Toggling an idle record starts it. Toggling it again while it plays pauses it, and
        // resume continues from the pause.
        player.togglePlay(anna.getId());
        assertEquals(PlaybackState.PLAY, player.getPlayState());
        assertEquals(PlaybackState.PLAY, anna.getPlaybackState());
        assertTrue(player.getPlayer().isPlaying());
        player.togglePlay(anna.getId());
        assertEquals(PlaybackState.PAUSE, player.getPlayState());
        assertFalse(player.getPlayer().isPlaying());
        player.resume();
        assertEquals(PlaybackState.PLAY, player.getPlayState());

        // Idling four seconds passes the 3000 ms play length, so the shadow player completes,
        // which puts both the controller and the recording back in STOP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(PlaybackState.STOP, player.getPlayState());
        assertEquals(PlaybackState.STOP, anna.getPlaybackState());
        // The four state changes (play, pause, resume and completion) must add up to exactly 4
        // refreshes. A missing or extra refresh fails here.
        assertEquals(4, view.refreshes);
    }

    @Test
    public void deletingRemovesRowsAndFiles() throws Exception {
        threeRecords();
        ListView view = new ListView();
        view.type = CallFilterType.OUT;
        PlaybackController player = new PlaybackController(context, view, manager);
        // With the OUT tab current, playFirst starts the only outgoing record.
        player.playFirst();
        assertEquals(PlaybackState.PLAY, byName("Boris").getPlaybackState());

        String annaPath = byName("Anna").getPath();
        String borisPath = byName("Boris").getPath();
        String carlPath = byName("Carl").getPath();
        byName("Boris").setChecked(true);
        byName("Carl").setChecked(true);
        // The playing record is among the checked ones, so deleting them also stops playback.
        player.deleteSelected(false);

        assertEquals(PlaybackState.STOP, player.getPlayState());
        assertEquals(2, view.deleted.size());
        assertFalse(new File(borisPath).exists());
        assertFalse(new File(carlPath).exists());
        // The unchecked record keeps its file.
        assertTrue(new File(annaPath).exists());

        player.deleteRecord(byName("Anna"));
        assertFalse(new File(annaPath).exists());
        // A second repository loads from storage, showing that the deletions reached the persisted
        // rows and not only the in-memory list.
        RecordManager reloaded = TestSupport.freshRepository();
        reloaded.getPlayer().loadRecords(false);
        assertTrue(reloaded.getPlayer().getRecordings().isEmpty());
    }
}
