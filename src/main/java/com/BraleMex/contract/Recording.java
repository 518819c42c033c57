/*
 * Declares a recording entry: name, display name, file name and path, phone number, date,
 * duration, group, comment, favorite and checked flags, plus change and playback state.
 */
package com.BraleMex.contract;

import com.BraleMex.logic.RecordManager;

import java.util.Date;

public interface Recording {
	String getName();

	void setDurationMs(int durationMs);

	void setFavorite(Boolean favorite);

	Boolean isChecked();

	String getComment();

	void setState(RecordManager.ChangeType state);

	String getDisplayName();

	void setFileName(String fileName);

	void setDate(Date date);

	void setPlaybackState(Player.PlaybackState state);

	void setGroup(int group);

	void setPhoneNumber(String phoneNumber);

	RecordManager.ChangeType getState();

	int getDurationMs();

	void setName(String name);

	void setChecked(Boolean checked);

	void setPath(String path);

	/**
	 * Like getDisplayName, this has no setter; duration is written only through setDurationMs.
	 */
	String getDuration();

	String getFileName();

	int getId();

	void setComment(String comment);

	Boolean isFavorite();

	int getGroup();

	void setId(int id);

	String getPhoneNumber();

	String getPath();

	Date getDate();

	Player.PlaybackState getPlaybackState();
}
