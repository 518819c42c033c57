package com.BraleMex.contract;

import java.util.ArrayList;
import java.util.Date;

/**
 * Flags are passed and returned as Boolean wrappers, so null must be handled before unboxing.
 */
public interface Player {
	ArrayList<Recording> getRecordings();

	Recording getRecording(int position);

	Boolean isPlaying();

	ArrayList<Recording> findRecordingsByDate(Date date, Boolean includeHidden);

	int indexOf(Recording source);

	Boolean isShuffled();

	void play(Recording source, Boolean enqueue);

	void setPaused(Boolean paused);

	Recording getCurrent();

	void setLooping(Boolean loop);

	void setRecordings(ArrayList<Recording> sources, Boolean insert);

	void enqueue(Recording source, Boolean play);

	void seekTo(int position, Boolean play);

	void insert(Recording source, Boolean select);

	Recording getPrevious();

	void setShuffle(Boolean shuffle);

	Recording getFirst();

	int clamp(int position, int recordingsSize);

	Recording getNext();

	/**
	 * There are only these three states, with no separate buffering or error state.
	 */
	enum PlaybackState {
		PLAY, PAUSE, STOP
	}
}
