/*
 * Screen for editing one call recording's file name, phone number, contact name, favorite flag and
 * comment. initViews fetches the recording from the shared repository by the "EXT_RECORD_ID"
 * extra, or creates a new CallRecord when the ID is 0 or less, fills the fields and wires the
 * favorite button. saveRecord copies the fields back, then updates or adds the recording and saves
 * the player's changes. The result sent back to the caller carries the recording ID and whether
 * the favorite button was pressed. Path and duration are displayed but never written back.
 */
package com.BraleMex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.CRFree.R;
import com.BraleMex.contract.Recording;
import com.BraleMex.logic.CRApplication;
import com.BraleMex.logic.CallRecord;
import com.BraleMex.logic.RecordManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class RecordEditActivity extends AppCompatActivity {
	
	private Recording record;

	private EditText fileNameEdit;
	private EditText pathEdit;
	private EditText numberEdit;
	private EditText nameEdit;
	private TextView durationText;
	private FloatingActionButton favoriteButton;
	private EditText commentEdit;
	
	/**
	 * Becomes true on any press of the favorite button, even if a second press restores the
	 * original state.
	 */
	private Boolean favoriteChanged = false;
	/**
	 * Unsaved favorite state; initViews copies it from the recording, and only saveRecord writes
	 * it back.
	 */
	private Boolean favorite;
	/**
	 * Set by Cancel, so that onPause does not write the edits that Cancel discards.
	 */
	private Boolean cancelled = false;
  private ActionBar actionBar;
  public RecordManager recordManager;

  /**
   * onPause calls this as well as OK, so leaving the screen by any route but Cancel writes the
   * record.
   */
  private void saveRecord() {
		this.record.setFileName(fileNameEdit.getText().toString());
		this.record.setPhoneNumber(numberEdit.getText().toString());
		this.record.setName(nameEdit.getText().toString());
		this.record.setFavorite(favorite);
		this.record.setComment(commentEdit.getText().toString());

		// A positive ID means the recording already exists and is updated; otherwise it is added.
		// Either way, saveChanges follows.
		if (this.record.getId() > 0)
      recordManager.getPlayer().updateRecord(this.record, true);
    else
      recordManager.getPlayer().addRecord(this.record, true);
		recordManager.getPlayer().saveChanges(true);
	}
	
	private void initViews(Bundle savedInstanceState) {
	    fileNameEdit = (EditText) findViewById(R.id.rea_etFileName);
	    pathEdit = (EditText) findViewById(R.id.rea_etPath);
	    numberEdit = (EditText) findViewById(R.id.rea_etNumberSubscrider);
	    nameEdit = (EditText) findViewById(R.id.name_subscr);
	    durationText = (TextView) findViewById(R.id.rea_tvDuration);
	    favoriteButton = (FloatingActionButton) findViewById(R.id.fab_favorite);
	    commentEdit = (EditText) findViewById(R.id.comment);

	    recordManager = CRApplication.repository;	    
	    
	    int recID = getIntent().getIntExtra("EXT_RECORD_ID", 0);
	    // After recreation the saved ID overrides the intent's extra, and the list is reloaded if
	    // it is empty and not already loading.
	    if (savedInstanceState != null) {
	    	recID = savedInstanceState.getInt("EXT_RECORD_ID");
	    	if ((!recordManager.getPlayer().isLoading()) && (recordManager.getPlayer().getRecordings().size() == 0))
	    		recordManager.getPlayer().loadRecords(false);  //list null restore	    	
	    }
	    
	    if (recID > 0)
	    	record = recordManager.getPlayer().getRecording(recID);
	    else
	    	record = new CallRecord();
	    
	    
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_1);
	    setSupportActionBar(toolbar);	    		    
		actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
	    		
	    this.fileNameEdit.setText(record.getFileName());        
	    this.pathEdit.setText(record.getPath()); 
	    this.numberEdit.setText(record.getPhoneNumber());
	    this.nameEdit.setText(record.getName());
	    durationText.setText(record.getDuration());

	    // The icon reflects the stored flag; the click handler flips favorite and swaps the icon
	    // to match.
	    this.favoriteButton.setImageResource(record.isFavorite() ? R.drawable.ic_menu_favorit_color : R.drawable.ic_menu_favorit_gray);
	    this.favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				favorite = !favorite;
				((ImageView) v).setImageResource(favorite ? R.drawable.ic_menu_favorit_color : R.drawable.ic_menu_favorit_gray);
				favoriteChanged = true;
			} 
		});
	    // Runs after the listener is attached, but before any click can reach it.
	    favorite = record.isFavorite();
	    this.commentEdit.setText(record.getComment());
	}
	
	private void returnResult(Intent answerIntent) {
	    // Reports the recording's ID and whether the favorite was pressed, with RESULT_OK.
	    answerIntent.putExtra("EXT_RECORD_ID", record.getId());
	    answerIntent.putExtra("EXT_RESULT_CHANGE_FAVORITE", favoriteChanged);
	    setResult(Activity.RESULT_OK, answerIntent);
	}
	
	@Override
	public void onBackPressed() {
	    // Back also reports RESULT_OK, and onPause then saves the edits.
	    Intent answerIntent = new Intent();
	    returnResult(answerIntent);	    
	    super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_edit_activity);		
	    
	    initViews(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		  getMenuInflater().inflate(R.menu.record_edit_menu, menu);
		  return true;
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
	   
	    Intent answer = new Intent();
	    
	    if (menuItem.getItemId() == R.id.remOk) {	      	
	    	// OK saves here, and onPause saves a second time as the activity finishes.
	    	saveRecord();
	    	returnResult(answer);
	    }
	    else if (menuItem.getItemId() == R.id.eemCancel) {	    	
	    	setResult(Activity.RESULT_CANCELED, answer);
	    	// The flag must be set before finish() so that onPause skips saving.
	    	cancelled = true;
	    }
    
	    // Every item finishes the activity, and onPause then runs saveRecord for any item but
	    // Cancel.
	    finish();
	    
	    return super.onOptionsItemSelected(menuItem);
	}
	
	@Override
	protected void onPause() {
      super.onPause();
      // Any route away from the screen except Cancel writes the record, including leaving the app
      // without finishing.
      if (!cancelled)
        saveRecord();
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState); 
      // Stored so initViews can find the same recording after recreation.
      outState.putInt("EXT_RECORD_ID", record.getId());      
      
    }

}
