/*
 * Covers the secondary screens under Robolectric: the exceptions list with its editor, the record
 * editor saving on exit, and the error screen filling its views from intent extras. Each test
 * starts from a fresh repository and checks both what the screen shows and what was stored. The
 * stored result is read either through CallUtils.getContactRecordMode or through a reloaded
 * RecordManager.
 */
package com.BraleMex;

import static com.BraleMex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.BraleMex.contract.Recording;
import com.BraleMex.logic.CallUtils;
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


@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Context context;
    private RecordManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // This manager is what CallUtils.getContactRecordMode is given to look up the stored
        // exceptions.
        manager = TestSupport.freshRepository();
    }


    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void exceptionAddedInTheEditorIsListedAppliesAndIsRemoved() throws Exception {
        ActivityController<ExceptionsActivity> controller = Robolectric.buildActivity(ExceptionsActivity.class).setup();
        ExceptionsActivity activity = controller.get();
        ListExceptionsFragment fragment = (ListExceptionsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.ea_fragment);
        String noExceptions = activity.getString(R.string.exceptions_count, 0);
        // The list loads after setup, so the test waits for the subtitle to show zero exceptions
        // before it adds one.
        waitFor(() -> noExceptions.equals(String.valueOf(activity.getSupportActionBar().getSubtitle())));

        shadowOf(activity).clickMenuItem(R.id.emAdd);
        // The add action starts the editor; the test builds that editor from the started intent.
        Intent open = shadowOf(activity).getNextStartedActivity();
        EditExceptionActivity editor = Robolectric.buildActivity(EditExceptionActivity.class, open).setup().get();
        type(editor, R.id.eea_etTitle, "Boss");
        type(editor, R.id.eea_etPhone, "+15550007");
        editor.findViewById(R.id.eea_rbNever).performClick();
        shadowOf(editor).clickMenuItem(R.id.remOk);
        assertTrue(editor.isFinishing());
        // Right after OK, the Never choice gives this number a mode of 0; after the deletion
        // below, the lookup gives -1, as for a number with no exception.
        assertEquals(0, CallUtils.getContactRecordMode(context, manager, "+15550007"));

        // Cycles the activity through restart so the list reloads and picks up the exception the
        // editor saved.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> fragment.getAdapter().getCount() == 1);
        assertEquals(activity.getString(R.string.exceptions_count, 1), activity.getSupportActionBar().getSubtitle());
        ListView list = fragment.getListView();
        View row = fragment.getAdapter().getView(0, null, list);
        // A row shows the title followed by the number in parentheses.
        assertEquals("Boss (+15550007)", ((TextView) row.findViewById(R.id.ie_tv_Item)).getText().toString());

        // A tapped exception opens in the editor with its values.
        list.performItemClick(row, 0, 0);
        // The tapped row's intent opens an editor that is already filled with the stored number
        // and action.
        EditExceptionActivity again = Robolectric.buildActivity(EditExceptionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("+15550007", text(again, R.id.eea_etPhone));
        assertEquals(R.id.eea_rbNever, ((android.widget.RadioGroup) again.findViewById(R.id.eea_rgAction)).getCheckedRadioButtonId());

        // Ticks the row's box and then deletes; the count is checked without waiting, so the list
        // must update at once.
        row.findViewById(R.id.ie_cb_Check).performClick();
        shadowOf(activity).clickMenuItem(R.id.emDelete);
        assertEquals(0, fragment.getAdapter().getCount());
        assertEquals(-1, CallUtils.getContactRecordMode(context, manager, "+15550007"));
    }

    @Test
    public void editedRecordIsSavedWhenLeavingTheScreen() throws Exception {
        TestSupport.writeFile(new Settings2(context).getIncomingDirectory(), "[Anna]_[+15550001]_[15-03-2024]_[10-20-30].amr", new byte[]{1});
        // Loads the new file into the repository so that it has an id to pass to the editor.
        manager.getPlayer().loadRecords(true);
        int id = manager.getPlayer().getRecordings().get(0).getId();

        ActivityController<RecordEditActivity> controller = Robolectric.buildActivity(RecordEditActivity.class,
                new Intent(context, RecordEditActivity.class).putExtra("EXT_RECORD_ID", id)).setup();
        RecordEditActivity activity = controller.get();
        assertEquals("Anna", text(activity, R.id.name_subscr));
        type(activity, R.id.name_subscr, "Anna Berg");
        type(activity, R.id.rea_etNumberSubscrider, "+15550009");
        type(activity, R.id.comment, "call back");
        // OK is never tapped: the edits must be saved by the pause, stop and destroy path alone.
        controller.pause().stop().destroy();

        RecordManager reloaded = TestSupport.freshRepository();
        reloaded.getPlayer().loadRecords(false);
        Recording saved = reloaded.getPlayer().getRecording(id);
        assertEquals("Anna Berg", saved.getName());
        assertEquals("+15550009", saved.getPhoneNumber());
        assertEquals("call back", saved.getComment());
    }

    /** The extras as the error notification puts them in its intent. */
    @Test
    public void errorScreenShowsTheTextsOfTheErrorIntent() {
        // The four extras map one to one onto the four text views checked below.
        Intent intent = new Intent(context, ErrorActivity.class)
                .putExtra("EXT_MESSAGE", "Cannot create the folder")
                .putExtra("EXT_COMMENT", "Check the storage path")
                .putExtra("EXT_PATH_REPORT", "report.txt")
                .putExtra("EXT_TEXT_REPORT", "API 35");
        ErrorActivity activity = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();

        assertEquals("Cannot create the folder", text(activity, R.id.er_tvMessage));
        assertEquals("Check the storage path", text(activity, R.id.er_tvComment));
        assertEquals("API 35", text(activity, R.id.er_tvReport));
        assertEquals("report.txt", text(activity, R.id.er_tvPathReport));
    }
}
