package com.BraleMex.contract;

import com.BraleMex.logic.CallFilterType;

import java.util.ArrayList;

public interface RecordListView {
	/**
	 * Receives the recordings to display, together with a phone string.
	 */
	void showRecordings(ArrayList<Recording> sources, String callPhone);

	CallFilterType getRecorder();

	void refresh();
}
