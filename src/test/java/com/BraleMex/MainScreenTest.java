/*
 * Drives the main recordings screen end to end under Robolectric. setUp writes three one-byte
 * record files, two in the incoming directory and one in the outgoing directory, with names in the
 * [name]_[number]_[date]_[time] pattern. It registers their media info, builds the activity and
 * waits until the list shows all three. The helpers switch tabs, tick row check boxes and fire
 * action-mode items. The tests then check titles, playback, search, sorting, deletion, favourites,
 * sharing, editing, the migration dialog, and the call and contact intents. Where a change must
 * persist, a second repository is loaded and checked.
 */
package com.BraleMex;

import static com.BraleMex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.BraleMex.contract.Player;
import com.BraleMex.contract.Recording;
import com.BraleMex.logic.CallRecordAdapter;
import com.BraleMex.logic.RecordManager;
import com.BraleMex.logic.Settings2;
import com.CRFree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Context context;
    private RecordManager manager;
    private File anna, boris, clara;
    private MainActivity2 activity;

    /** Three recordings: two incoming (Anna today), one outgoing. */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        manager = TestSupport.freshRepository();
        Settings2 settings = new Settings2(context);
        // Only the first incoming record carries today's date, so the subtitle's today count is 1;
        // the other two have fixed past dates.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        anna = TestSupport.writeFile(settings.getIncomingDirectory(), "[Anna]_[+15550001]_[" + today + "]_[00-00-01].amr", new byte[]{1});
        boris = TestSupport.writeFile(settings.getIncomingDirectory(), "[Boris]_[+15550002]_[01-02-2024]_[09-00-00].amr", new byte[]{1});
        clara = TestSupport.writeFile(settings.getOutgoingDirectory(), "[Clara]_[+15550003]_[02-02-2024]_[09-00-00].amr", new byte[]{1});
        // Gives the shadow player a known source for each file, with a duration of 5000 ms and no
        // preparation delay, so playback in the tests can start.
        for (File file : new File[]{anna, boris, clara})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The list fills after setup() returns, so the tests begin only once the first tab's
        // adapter holds all three records.
        waitFor(() -> adapter().getCount() == 3);
    }


    private CallRecordAdapter adapter() {
        // Always reads the fragment that is currently shown, so after showTab it returns the new
        // tab's adapter.
        return activity.getCurrentFragment().getRecordAdapter();
    }

    private ArrayList<String> names() {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < adapter().getCount(); i++)
            names.add(adapter().getItem(i).getName());
        return names;
    }

    private String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /**
     * Idles the main looper so that the page change and the title update have run before the test
     * reads them.
     */
    private void showTab(int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks a row's check box, as a tap on it does. */
    private void check(int position) {
        ListView list = activity.getCurrentFragment().getListView();
        // Builds a new row view for the position and clicks its check box, which changes the
        // adapter's selection, as countSelected() then shows.
        adapter().getView(position, null, list).findViewById(R.id.ir_cbCheck).performClick();
    }

    private void action(int id, int title) {
        RoboMenuItem item = new RoboMenuItem(id);
        item.setTitle(context.getString(title));
        // Calls the action handler directly with a null mode. The title is set because one id
        // serves both add and remove favourite, and only the title tells them apart.
        activity.onActionItemClicked(null, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordingsAreListedUnderTheirTabsWithCounts() throws Exception {
        assertEquals(context.getString(R.string.title_total_count, 3), title());
        assertEquals(context.getString(R.string.today_count, 1), activity.getSupportActionBar().getSubtitle());
        // Tab 0 lists all records, tab 1 the incoming ones, tab 2 the outgoing ones and tab 3 the
        // favourites.
        showTab(1);
        waitFor(() -> adapter().getCount() == 2);
        assertTrue(names().contains("Anna") && names().contains("Boris"));
        assertEquals(context.getString(R.string.title_inc_count, 2), title());
        showTab(2);
        waitFor(() -> adapter().getCount() == 1);
        assertEquals("Clara", names().get(0));
        assertEquals(context.getString(R.string.title_out_count, 1), title());
    }

    @Test
    public void tappingARowPlaysItAndTheButtonPausesAndResumes() {
        ListView list = activity.getCurrentFragment().getListView();
        // A click on the row built for position 0 plays the first listed record, both in the
        // Player state and in the underlying MediaPlayer.
        list.performItemClick(adapter().getView(0, null, list), 0, 0);
        assertEquals(Player.PlaybackState.PLAY, activity.player.getPlayState());
        assertTrue(activity.player.getPlayer().isPlaying());

        // The one play button toggles between pause and play.
        activity.findViewById(R.id.ma_ibPlay).performClick();
        assertEquals(Player.PlaybackState.PAUSE, activity.player.getPlayState());
        activity.findViewById(R.id.ma_ibPlay).performClick();
        assertEquals(Player.PlaybackState.PLAY, activity.player.getPlayState());
    }

    @Test
    public void searchFiltersTheList() throws Exception {
        SearchView search = (SearchView) activity.optionsMenu.findItem(R.id.mmSearch).getActionView();
        // A query with part of one record's number leaves only that record. Passing false does not
        // submit, so filtering follows the text change alone.
        search.setQuery("5550002", false);
        waitFor(() -> adapter().getCount() == 1);
        assertEquals("Boris", names().get(0));
    }

    @Test
    public void sortDialogReordersTheList() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.mmSort);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The expected orders show that item 1, once confirmed, sorts by name ascending; the
        // neutral button of the reopened dialog gives the reverse.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> names().toString().equals("[Anna, Boris, Clara]"));

        shadowOf(activity).clickMenuItem(R.id.mmSort);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> names().toString().equals("[Clara, Boris, Anna]"));
    }

    @Test
    public void selectedRecordsAreDeletedAfterConfirmation() throws Exception {
        check(0);
        assertEquals(1, adapter().countSelected());
        // Check-all selects every row of the current tab, which is 3 on tab 0.
        action(R.id.mcmCheckAll, R.string.action_check_all);
        assertEquals(3, adapter().countSelected());
        // Delete asks first; only the positive button of the confirmation removes the records.
        action(R.id.mcmDelete, R.string.button_remove);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, adapter().getCount());
        assertFalse(anna.exists() || boris.exists() || clara.exists());
        // A second repository reads the stored state again, so these checks prove that the
        // deletion was saved and not only shown.
        RecordManager reloaded = TestSupport.freshRepository();
        reloaded.getPlayer().loadRecords(false);
        assertEquals(0, reloaded.getPlayer().getRecordings().size());
    }

    @Test
    public void favouritesMoveInAndOutOfTheFavouritesTab() throws Exception {
        // The row is found by name, since the list's order is not the order the files were written
        // in.
        check(names().indexOf("Clara"));
        action(R.id.mcmAddFavorite, R.string.action_add_to_favorite);
        showTab(3);
        waitFor(() -> adapter().getCount() == 1);
        assertEquals("Clara", names().get(0));
        assertEquals(context.getString(R.string.title_fav_count, 1), title());

        check(0);
        // The same id with the remove title takes the record out of favourites, and the favourites
        // tab empties without a wait.
        action(R.id.mcmAddFavorite, R.string.action_remove_from_favorite);
        assertEquals(0, adapter().getCount());
        RecordManager reloaded = TestSupport.freshRepository();
        reloaded.getPlayer().loadRecords(false);
        for (Recording record : reloaded.getPlayer().getRecordings())
            assertFalse(record.isFavorite());
    }

    @Test
    public void shareSendsTheSelectedFilesAsContentUris() {
        check(names().indexOf("Anna"));
        check(names().indexOf("Boris"));
        action(R.id.mcmShare, R.string.share_record);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started activity is a chooser that wraps the send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            assertEquals("content", uri.getScheme());
            // Each file goes out as a content URI under the app's package authority, not as a file
            // path.
            assertEquals("com.CRFree", uri.getAuthority());
        }
        // Uri.encode escapes the brackets in the file name, so the check compares against the
        // encoded form.
        assertTrue(String.valueOf(uris).contains(Uri.encode(boris.getName())));
    }

    @Test
    public void editedRecordUpdatesItsRow() throws Exception {
        check(names().indexOf("Boris"));
        action(R.id.mcmEdit, R.string.action_edit);
        // The editor receives the record id as the EXT_RECORD_ID extra, which is read again below
        // to look the stored record up.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        RecordEditActivity editor = Robolectric.buildActivity(RecordEditActivity.class, edit).setup().get();
        ((android.widget.EditText) editor.findViewById(R.id.name_subscr)).setText("Boris Lee");
        shadowOf(editor).clickMenuItem(R.id.remOk);
        // Passes the editor's result intent to the main activity as a returned result, which
        // updates the row without reloading the list.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        assertTrue(names().contains("Boris Lee"));
        RecordManager reloaded = TestSupport.freshRepository();
        reloaded.getPlayer().loadRecords(false);
        assertEquals("Boris Lee", reloaded.getPlayer().getRecording(edit.getIntExtra("EXT_RECORD_ID", 0)).getName());

        // Cancel discards the edits, also when the screen then pauses on its way out.
        ActivityController<RecordEditActivity> cancelled = Robolectric.buildActivity(RecordEditActivity.class, edit).setup();
        ((android.widget.EditText) cancelled.get().findViewById(R.id.name_subscr)).setText("Bob");
        shadowOf(cancelled.get()).clickMenuItem(R.id.eemCancel);
        // Runs the same exit path that saves in editedRecordIsSavedWhenLeavingTheScreen, here
        // after a cancel, so the stored name must remain the first edit's.
        cancelled.pause().stop().destroy();
        reloaded = TestSupport.freshRepository();
        reloaded.getPlayer().loadRecords(false);
        assertEquals("Boris Lee", reloaded.getPlayer().getRecording(edit.getIntExtra("EXT_RECORD_ID", 0)).getName());
    }

    @Test
    public void migrationQuestionIsAskedInOneDialog() {
        // The flag is set before the activity is built so that the question comes up during its
        // setup.
        new Settings2(context).setNeedMigration(true);
        // Dialogs from earlier activities are counted first, so the check is for exactly one more,
        // and not two when the question is raised twice.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity2.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(context.getString(R.string.msg_NeedMigrationAppDataToAppSpecificStorage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void callBackAndContactActionsSendTheirIntents() {
        check(names().indexOf("Clara"));
        action(R.id.mcmCall, R.string.action_call);
        // Call back opens the dialer with a tel: URI of the record's number, not a direct call.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+15550003"), dial.getData());

        action(R.id.mcmAddInContacts, R.string.action_add_to_contacts);
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertNotNull(contact);
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        // The insert intent carries the record's number as the new contact's phone extra.
        assertEquals("+15550003", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }
}
