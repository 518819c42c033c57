package com.BraleMex.contract;

import com.BraleMex.logic.RecordManager;

import java.util.Date;

/**
 * State uses RecordManager.ChangeType and playback uses Player.PlaybackState. Boolean results are
 * wrappers and can be null, so check before unboxing.
 */
public interface Recording {
	String getLabel();

	void setPosition(int position);

	void setSynced(Boolean synced);

	Boolean isFavorite();

	String getFolder();

	void setState(RecordManager.ChangeType state);

	String getDisplayName();

	void setDuration(String duration);

	void setDate(Date date);

	void setPlaybackState(Player.PlaybackState state);

	void setChannels(int channels);

	void setNote(String note);

	RecordManager.ChangeType getState();

	int getPosition();

	void setTitle(String title);

	void setDeleted(Boolean delete);

	void setFileName(String fileName);

	String getDuration();

	String getFileName();

	int getId();

	void setPath(String path);

	Boolean isSelected();

	int getChannels();

	void setIndex(int index);

	String getMimeType();

	String getPath();

	Date getDate();

	Player.PlaybackState getPlaybackState();
}
