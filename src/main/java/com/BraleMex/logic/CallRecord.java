/*
 * Models one call recording. The constructor parses the contact name, number and timestamp out of
 * the file name, and can also ask CallUtils for the audio length. The setters let a stored row
 * fill the same fields. Text setters turn null into empty strings, so the text getters and
 * getDisplayName never return null. The state field carries the record's pending
 * RecordManager.ChangeType, and playbackState carries the mark that PlaybackController sets.
 */
package com.BraleMex.logic;

import android.content.Context;

import com.BraleMex.contract.Player;
import com.BraleMex.contract.Recording;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A recording and its row in RECORDS. The duration is in ms, the group is 1 incoming or
 * 2 outgoing, and the check mark is the list's selection, which is not stored.
 */
public class CallRecord implements Recording {

    // [name]_[number]_[dd-MM-yyyy]_[HH-mm-ss].ext, as RecordingProcessor names its files
    private static final Pattern FILE_NAME = Pattern.compile(
            "^\\[(.*)\\]_\\[(.*)\\]_(\\[\\d{2}-\\d{2}-\\d{4}\\]_\\[\\d{2}-\\d{2}-\\d{2}\\])\\.[^.]+$");

    private int id = 0;
    private String fileName = "";
    private String path = "";
    private String name = "";
    private String phone = "";
    private String comment = "";
    private int duration = 0;
    private int group = 1;
    /**
     * A new Date is the current time. A record made with the empty constructor is dated when it
     * was built until setDate replaces it.
     */
    private Date date = new Date();
    private Boolean favorite = false;
    private Boolean checked = false;
    private RecordManager.ChangeType state = RecordManager.ChangeType.NOT_CHANGED;
    private Player.PlaybackState playbackState = Player.PlaybackState.STOP;

    public CallRecord() {
    }

    /**
     * Reads name, number and date from the file's name; the duration is read from the file only
     * when asked, as it means opening it.
     */
    public CallRecord(Context context, int id, String path, int group, Boolean needsDuration) throws ParseException {
        this.id = id;
        this.path = path;
        this.group = group;
        this.fileName = CallUtils.getFileName(path);
        // The match must cover the whole name. Group 1 is the name, group 2 the number and group 3
        // the bracketed date and time. The extension after the last dot is left out.
        Matcher matcher = FILE_NAME.matcher(fileName);
        // A name of any other shape ends construction with a ParseException at offset 0. As the
        // exception is checked, every caller has to handle the skipped file.
        if (!matcher.matches()) {
            throw new ParseException("Not a recording's file name: " + fileName, 0);
        }
        this.name = matcher.group(1);
        this.phone = matcher.group(2);
        // Group 3 keeps its brackets and underscore, so the format string repeats them as literal
        // characters to match.
        this.date = new SimpleDateFormat("[dd-MM-yyyy]_[HH-mm-ss]").parse(matcher.group(3));
        // Without needsDuration the duration stays 0, and getDuration formats 0 until
        // setDurationMs fills it.
        if (needsDuration) {
            this.duration = CallUtils.getAudioDuration(path);
        }
    }

    // The text columns may hold null; RecordDao trims every string it writes.
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = nonNull(fileName);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = nonNull(path);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = nonNull(name);
    }

    @Override
    public String getPhoneNumber() {
        return phone;
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        phone = nonNull(phoneNumber);
    }

    @Override
    public String getDisplayName() {
        // A name of only spaces counts as empty, so such records show their number. Otherwise the
        // untrimmed name is returned.
        return name.trim().isEmpty() ? phone : name;
    }

    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public void setComment(String comment) {
        this.comment = nonNull(comment);
    }

    @Override
    public int getDurationMs() {
        return duration;
    }

    @Override
    public void setDurationMs(int durationMs) {
        duration = durationMs;
    }

    @Override
    public String getDuration() {
        return CallUtils.formatDuration(duration);
    }

    @Override
    public int getGroup() {
        return group;
    }

    @Override
    public void setGroup(int group) {
        this.group = group;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public Boolean isFavorite() {
        return favorite;
    }

    @Override
    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public Boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(Boolean checked) {
        // The list selection reads this flag: getSelected and PlaybackController.deleteSelected
        // collect the records whose flag is set.
        this.checked = checked;
    }

    @Override
    public RecordManager.ChangeType getState() {
        return state;
    }

    @Override
    public void setState(RecordManager.ChangeType state) {
        this.state = state;
    }

    @Override
    public Player.PlaybackState getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlaybackState(Player.PlaybackState state) {
        playbackState = state;
    }
}
