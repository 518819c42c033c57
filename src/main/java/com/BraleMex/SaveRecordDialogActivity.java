/*
 * Shows a yes/no dialog about keeping the record whose id and list position arrive as intent
 * extras, and reports the choice when the activity is destroyed. Choosing no removes the record
 * through the repository's player, saves the changes and clears saveOnDestroy. Choosing yes,
 * cancelling or leaving the screen keeps the flag set, so onDestroy broadcasts the new-record
 * action with the id and position.
 */
package com.BraleMex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.CRFree.R;
import com.BraleMex.logic.CRApplication;
import com.BraleMex.logic.RecordManager;

public class SaveRecordDialogActivity extends Activity
{
	private int recordId = 0;
	private int listPosition = 0;
	private Context appContext;
	/**
	 * Stays TRUE unless the no button is pressed; onDestroy reads it to decide whether to send the
	 * broadcast.
	 */
	private Boolean saveOnDestroy = Boolean.TRUE;
	private RecordManager recordManager;
	private CRApplication app;

	int getDialogTheme() {
		return AlertDialog.THEME_HOLO_LIGHT;
	}

	@TargetApi(11)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		appContext = getApplicationContext();
		app = (CRApplication) getApplication();
		recordManager = CRApplication.repository;

		// Both extras fall back to 0 when the intent lacks them.
		recordId = getIntent().getIntExtra("EXT_RECORD_ID", 0);
		listPosition = getIntent().getIntExtra("EXT_POS_RECORD_IN_ALL_LIST", 0);

		AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
		builder.setTitle(R.string.app_name);
		builder.setIcon(R.drawable.ic_app);
		builder.setMessage(appContext.getString(R.string.msg_save_record));
		builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SaveRecordDialogActivity.this.finish();
			}

		});
		builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Запись не сохраняем: broadcast при закрытии не отправляется
				recordManager.getPlayer().removeRecord(recordId, Boolean.FALSE);
				recordManager.getPlayer().saveChanges(Boolean.TRUE);
				// Clearing the flag before finish() matters, because onDestroy runs after finish()
				// and would otherwise still broadcast the removed record.
				saveOnDestroy = Boolean.FALSE;
				SaveRecordDialogActivity.this.finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog)
			{
				SaveRecordDialogActivity.this.finish();

			}
		});
		builder.show();
	}

	@Override
	protected void onDestroy()
	{
		if (saveOnDestroy) {
			Intent saveAction = new Intent(MainActivity2.newRecordAction());
			saveAction.putExtra("EXT_RECORD_ID", recordId);
			saveAction.putExtra("EXT_POS_RECORD_ALL_LIST", listPosition);
			sendBroadcast(saveAction);
		}

		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Leaving the screen ends the activity, so the broadcast goes out as if yes had been
		// chosen.
		this.finish();

	}

}
