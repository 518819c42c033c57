package com.BraleMex.contract;

import com.BraleMex.logic.CallFilterType;

import java.util.ArrayList;

public interface RecordListView {
	/**
	 * Receives the records that were deleted, together with a message to show.
	 */
	void onRecordsDeleted(ArrayList<Recording> records, String message);

	CallFilterType getFilterType();

	void refresh();
}
