package com.BraleMex.contract;

import java.util.ArrayList;

/**
 * Lists are passed as ArrayList, and hasChanges returns a Boolean that may be null.
 */
public interface RecordRepository {
	ArrayList<RecordItem> getAll();

	RecordItem getAt(int position);

	Boolean hasChanges();

	RecordItem findByName(String fileName);

	RecordItem findById(int id);

	void add(RecordItem notes);

	void clear();

	ArrayList<RecordItem> findAllByName(String name);

	void setAll(ArrayList<RecordItem> inserts);

	void remove(RecordItem record);

	void refresh();
}
