package com.BraleMex.contract;

import com.BraleMex.logic.RecordManager;

/**
 * Boolean wrapper results may be null, so callers must check before unboxing.
 */
public interface RecordItem {
	String getLabel();

	String getTitle();

	void setPosition(int position);

	int getSize();

	Boolean isFavorite();

	void setSize(int size);

	void setDuration(String duration);

	int getId();

	void setId(int id);

	RecordManager.ChangeType getState();

	void setState(RecordManager.ChangeType state);

	void setDeleted(Boolean delete);

	void setFileName(String fileName);

	int getDepth();
}
