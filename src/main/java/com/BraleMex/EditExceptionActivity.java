/*
 * The edit screen for one exception entry. onCreate gets the store, looks the number up, and
 * either edits the stored item or builds a new CallRecordItem from the extras, then copies its
 * values into the fields. saveException copies the fields back and picks add or updateItem by
 * isNew, which is fixed in onCreate. The options menu saves only for the OK item, and every item
 * closes the screen.
 */
package com.BraleMex;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.CRFree.R;
import com.BraleMex.contract.RecordItem;
import com.BraleMex.logic.CRApplication;
import com.BraleMex.logic.CallRecordItem;
import com.BraleMex.logic.RecordStore;

/**
 * Edits the exception of the number in EXT_PHONE_NUMBER, or a new one filled from the extras:
 * its title, number, type (1 number, 2 group) and action (1 never, 2 always record).
 */
public class EditExceptionActivity extends AppCompatActivity {

    private EditText titleEdit;
    private EditText phoneEdit;
    private RadioGroup typeGroup;
    private RadioGroup actionGroup;
    private RecordStore exceptions;
    private RecordItem exception;
    private Boolean isNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_exception_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        titleEdit = (EditText) findViewById(R.id.eea_etTitle);
        phoneEdit = (EditText) findViewById(R.id.eea_etPhone);
        typeGroup = (RadioGroup) findViewById(R.id.eea_rgType);
        actionGroup = (RadioGroup) findViewById(R.id.eea_rgAction);

        exceptions = CRApplication.repository.getHelper();
        // Loads the store only while it is empty, so a list already in memory is not read again.
        if (exceptions.getAll().size() < 1)
            exceptions.loadItems();

        String phone = getIntent().getStringExtra("EXT_PHONE_NUMBER");
        // Without the number extra, no lookup is made and a new item is built. ExceptionsActivity
        // passes an empty string when adding, so the lookup then runs with "".
        exception = (phone == null) ? null : exceptions.findByPhoneNumber(phone);
        isNew = (exception == null);
        if (isNew) {
            exception = new CallRecordItem();
            exception.setTitle(getIntent().getStringExtra("EXT_TITLE"));
            exception.setPhoneNumber(phone);
            // The action is not taken from the extras. The check below selects Never for any
            // action value other than 2.
            exception.setType(getIntent().getIntExtra("EXT_TYPE_EXCEPTION", 1));
        }

        titleEdit.setText(exception.getTitle());
        phoneEdit.setText(exception.getPhoneNumber());
        typeGroup.check(exception.getType() == 2 ? R.id.eea_rbGroup : R.id.eea_rbNumber);
        actionGroup.check(exception.getAction() == 2 ? R.id.eea_rbAlways : R.id.eea_rbNever);
    }

    private void saveException() {
        exception.setTitle(titleEdit.getText().toString());
        exception.setPhoneNumber(phoneEdit.getText().toString());
        // Any checked state other than the group button, including no selection, is saved as type
        // 1. Likewise the action is saved as 1 unless Always is checked.
        exception.setType(typeGroup.getCheckedRadioButtonId() == R.id.eea_rbGroup ? 2 : 1);
        exception.setAction(actionGroup.getCheckedRadioButtonId() == R.id.eea_rbAlways ? 2 : 1);

        // add marks a new item ADDED; updateItem marks a stored one CHANGED; saveChanges() writes both.
        if (isNew)
            exceptions.add(exception);
        else
            exceptions.updateItem(exception);
        exceptions.saveChanges();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.record_edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.remOk)
            saveException();
        // finish runs for every menu item, so leaving through any item other than OK discards the
        // edits.
        finish();
        return super.onOptionsItemSelected(menuItem);
    }
}
