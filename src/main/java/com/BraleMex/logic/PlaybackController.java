/*
 * Drives playback of recordings with a single MediaPlayer and keeps the list's play marks in step
 * with it. togglePlay and playFirst look records up in the record store and start them through
 * play. pause, resume, stop and the completion callback move between PLAY, PAUSE and STOP. Every
 * move goes through setPlayState, which re-marks the records and refreshes the view. Deleting
 * first stops playback if the playing record is among those removed, then hands the list to the
 * store and tells the view.
 */
package com.BraleMex.logic;

import android.content.Context;
import android.media.MediaPlayer;

import com.CRFree.R;
import com.BraleMex.contract.Player;
import com.BraleMex.contract.RecordListView;
import com.BraleMex.contract.Recording;

import java.util.ArrayList;

/**
 * Plays the records with one MediaPlayer and deletes them through the record store. Every change
 * of the play state marks the record and asks the view to refresh.
 */
public class PlaybackController implements MediaPlayer.OnCompletionListener {
    private final Context context;
    private final RecordListView view;
    private final RecordManager recordManager;
    private final MediaPlayer player = new MediaPlayer();
    private Recording current;
    private Player.PlaybackState playState = Player.PlaybackState.STOP;

    public PlaybackController(Context context, RecordListView view, RecordManager recordManager) {
        this.context = context;
        this.view = view;
        this.recordManager = recordManager;
        player.setOnCompletionListener(this);
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public Player.PlaybackState getPlayState() {
        return playState;
    }

    /**
     * The old record goes back to STOP before current changes, so at most one record shows a play
     * mark. Passing null clears the mark.
     */
    private void setPlayState(Recording record, Player.PlaybackState state) {
        if (current != null)
            current.setPlaybackState(Player.PlaybackState.STOP);
        current = record;
        playState = state;
        if (current != null)
            current.setPlaybackState(state);
        view.refresh();
    }

    private void play(Recording record) {
        try {
            // reset returns the player to the idle state that setDataSource needs after an earlier
            // file or error. prepare loads the file synchronously on the calling thread.
            player.reset();
            player.setDataSource(record.getPath());
            player.prepare();
            player.start();
        } catch (Exception e) {
            // Any failure leaves the player reset and nothing marked, then reports the failure
            // through onRecordsDeleted.
            player.reset();
            setPlayState(null, Player.PlaybackState.STOP);
            // With no record deleted, the view shows only the message.
            view.onRecordsDeleted(new ArrayList<Recording>(), context.getString(R.string.msg_cannot_play_record, record.getFileName()));
            return;
        }
        setPlayState(record, Player.PlaybackState.PLAY);
    }

    /**
     * The playing record pauses, a paused one resumes, any other starts.
     */
    public void togglePlay(int recordId) {
        Recording record = recordManager.getPlayer().getRecording(recordId);
        if (record == null)
            return;
        // Records are compared by reference with the one last started, so a different object with
        // the same id starts anew.
        if (record == current && playState == Player.PlaybackState.PLAY)
            pause();
        else if (record == current && playState == Player.PlaybackState.PAUSE)
            resume();
        else
            play(record);
    }

    /**
     * Plays the first record of the tab the view shows.
     */
    public void playFirst() {
        Recording first;
        switch (view.getFilterType()) {
            case INC:
                first = recordManager.getPlayer().getFirstIncoming();
                break;
            case OUT:
                first = recordManager.getPlayer().getFirstOutgoing();
                break;
            case FAV:
                first = recordManager.getPlayer().getFirstFavorite();
                break;
            default:
                first = recordManager.getPlayer().getFirstRecord();
                break;
        }
        if (first != null)
            play(first);
    }

    public void pause() {
        // Pausing only from PLAY, and resuming only from PAUSE, keeps the stored state in step
        // with the player.
        if (playState == Player.PlaybackState.PLAY) {
            player.pause();
            setPlayState(current, Player.PlaybackState.PAUSE);
        }
    }

    public void resume() {
        if (playState == Player.PlaybackState.PAUSE) {
            player.start();
            setPlayState(current, Player.PlaybackState.PLAY);
        }
    }

    public void stop() {
        if (playState != Player.PlaybackState.STOP) {
            player.stop();
            setPlayState(null, Player.PlaybackState.STOP);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When a file ends, the record is unmarked and current becomes null. The next togglePlay
        // on that record therefore starts it from the beginning.
        stop();
    }

    /**
     * Unmarks the record without refreshing the view. After release the MediaPlayer cannot be used
     * again, so this controller must not play afterwards.
     */
    public void release() {
        if (current != null)
            current.setPlaybackState(Player.PlaybackState.STOP);
        current = null;
        playState = Player.PlaybackState.STOP;
        player.release();
    }

    public void deleteRecord(Recording record) {
        if (record == null)
            return;
        ArrayList<Recording> records = new ArrayList<>();
        records.add(record);
        delete(records, false);
    }

    /**
     * Deletes the checked records.
     */
    public void deleteSelected(Boolean saveChanges) {
        ArrayList<Recording> records = new ArrayList<>();
        for (Recording record : recordManager.getPlayer().getRecordings()) {
            if (record.isChecked())
                records.add(record);
        }
        delete(records, saveChanges);
    }

    /**
     * deleteRecords marks the records deleted, and saveChanges deletes their rows and files.
     */
    private void delete(ArrayList<Recording> records, Boolean saveChanges) {
        // Playback stops before the records are handed over, so it does not go on after its record
        // is deleted.
        if (records.contains(current))
            stop();
        recordManager.getPlayer().deleteRecords(records, saveChanges);
        recordManager.getPlayer().saveChanges(true);
        view.onRecordsDeleted(records, "");
    }
}
