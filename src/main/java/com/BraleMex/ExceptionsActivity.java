/*
 * The list screen for the exceptions. The fragment shows the rows and reports checks and count
 * changes through the listener methods here, while this activity owns the menu and opens the
 * editor. Delete takes the checked rows out of the adapter, marks them deleted in the store and
 * saves. Add and a tap on a row both open EditExceptionActivity with the title, number and type as
 * extras.
 */
package com.BraleMex;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.CRFree.R;
import com.BraleMex.contract.RecordItem;
import com.BraleMex.logic.CRApplication;
import com.BraleMex.logic.RecordManager;

/**
 * Lists the exceptions (numbers or groups that are always or never recorded): a tap opens one in
 * the editor, the checked ones can be deleted.
 */
public class ExceptionsActivity extends AppCompatActivity
        implements ListExceptionsFragment.OnExceptionListListener, AdapterView.OnItemClickListener {

    public RecordManager exceptionManager;

    private ListExceptionsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment reads it when it is attached, which can happen inside super.onCreate.
        exceptionManager = CRApplication.repository;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exceptions_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        fragment = (ListExceptionsFragment) getSupportFragmentManager().findFragmentById(R.id.ea_fragment);
    }

    /**
     * Back from the editor: the list is loaded again with what it saved.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        fragment.loadExceptions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.exceptions_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The delete item shows only while the adapter exists and has at least one checked row.
        // onItemCheck calls invalidateOptionsMenu, so this runs again after each check.
        menu.findItem(R.id.emDelete).setVisible(fragment.getAdapter() != null && fragment.getAdapter().countSelected() > 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.emAdd) {
            // An empty title and number with type 1 are the starting values the editor uses when
            // no stored entry matches.
            openEditor("", "", 1);
        } else if (item.getItemId() == R.id.emDelete) {
            // Marks the removed rows deleted, and saveChanges() writes the changes.
            exceptionManager.getHelper().deleteItems(fragment.getAdapter().removeSelected());
            exceptionManager.getHelper().saveChanges();
            // The subtitle is refreshed from the adapter count after removal, and the menu is
            // rebuilt so the delete item hides once no row is checked.
            onCountChanged(fragment.getAdapter().getCount());
            invalidateOptionsMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecordItem item = fragment.getAdapter().getItem(position);
        // The editor looks the entry up by this number, so a tapped row opens the stored item when
        // the number is found.
        openEditor(item.getTitle(), item.getPhoneNumber(), item.getType());
    }

    @Override
    public void onItemCheck(View v) {
        invalidateOptionsMenu();
    }

    @Override
    public void onCountChanged(int count) {
        getSupportActionBar().setSubtitle(getString(R.string.exceptions_count, count));
    }

    private void openEditor(String title, String phoneNumber, int type) {
        Intent intent = new Intent(this, EditExceptionActivity.class);
        intent.putExtra("EXT_TITLE", title);
        intent.putExtra("EXT_PHONE_NUMBER", phoneNumber);
        intent.putExtra("EXT_TYPE_EXCEPTION", type);
        startActivity(intent);
    }
}
