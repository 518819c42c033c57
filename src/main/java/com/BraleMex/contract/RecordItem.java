/*
 * Declares a record entry with id, title, phone number, type, action, a checked flag and a
 * RecordManager.ChangeType state, each read and set through paired accessors.
 */
package com.BraleMex.contract;

import com.BraleMex.logic.RecordManager;

public interface RecordItem {
	String getPhoneNumber();

	String getTitle();

	void setType(int type);

	int getAction();

	Boolean isChecked();

	void setAction(int action);

	void setPhoneNumber(String phoneNumber);

	int getId();

	void setId(int id);

	RecordManager.ChangeType getState();

	void setState(RecordManager.ChangeType state);

	void setChecked(Boolean checked);

	void setTitle(String title);

	int getType();
}
