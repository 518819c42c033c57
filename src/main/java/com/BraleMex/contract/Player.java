/*
 * Declares the operations of a store of Recording objects: lookup by id or by the first entry of a
 * kind, loading with a cancel flag, and adding, updating and deleting, where most changes take a
 * saveChanges flag.
 */
package com.BraleMex.contract;

import java.util.ArrayList;
import java.util.Date;

public interface Player {
	ArrayList<Recording> getRecordings();

	Recording getRecording(int id);

	Boolean isLoading();

	ArrayList<Recording> deleteRecordsBefore(Date date, Boolean saveChanges);

	int saveNewRecord(Recording record);

	Boolean isLoadCancelled();

	void deleteRecord(Recording record, Boolean saveChanges);

	void setLoadCancelled(Boolean cancelled);

	Recording getFirstIncoming();

	void saveChanges(Boolean closeDatabase);

	void deleteRecords(ArrayList<Recording> records, Boolean saveChanges);

	void addRecord(Recording record, Boolean saveChanges);

	void removeRecord(int id, Boolean saveChanges);

	void updateRecord(Recording record, Boolean saveChanges);

	Recording getFirstRecord();

	void loadRecords(Boolean rescanFolders);

	Recording getFirstOutgoing();

	int getPositionInGroup(int id, int group);

	Recording getFirstFavorite();

	/**
	 * States a recording can be in, kept on each Recording through setPlaybackState.
	 */
	enum PlaybackState {
		PLAY, PAUSE, STOP
	}
}
