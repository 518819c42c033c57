package com.BraleMex.logic;

import android.content.Context;

import com.BraleMex.contract.Player;
import com.BraleMex.contract.Recording;

import io.evsavia.services.processing.ProcessingBase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Keeps the loaded recordings in memory and queues edits. Rows change in the database only when
 * saveChanges passes them to RecordDao.saveRecords. Deleted entries are keyed by id, so deleting
 * the same id twice leaves one entry.
 */
public class RecordStore2 implements Player {

    private ArrayList<Recording> records = new ArrayList<>();
    private HashMap<Integer, Recording> deletedRecords = new HashMap<>();
    private Boolean cancelled = false;
    private Boolean loading = false;
    private RecordDao dao;

    public RecordStore2(RecordDao dao) {
        this.dao = dao;
    }

    public static Recording newRecord() {
        return new CallRecord();
    }

    public static Recording createRecord(Context context, int id, String path, int group, Boolean needsDuration) throws ParseException {
        return new CallRecord(context, id, path, group, needsDuration);
    }

    @Override
    public synchronized void loadRecords(Boolean rescanFolders) {
        // The loading flag is what isLoading reports. If setLoadCancelled(true) is called during the
        // load, loadRecords clears the flag and returns an empty list, which then replaces records
        // here.
        try {
            loading = true;
            records = dao.loadRecords(rescanFolders, null, this);
            deletedRecords.clear();
        } finally {
            loading = false;
        }
    }

    @Override
    public int getPositionInGroup(int id, int groupBy) {
        // The database is closed even on success, so callers must not rely on it staying open.
        try {
            dao.ensureOpen();
            return dao.indexOf(id, groupBy);
        } finally {
            dao.close();
        }
    }

    @Override
    public Recording getFirstRecord() {
        // Returns the first record in list order, or null when the list is empty.
        if (records != null) {
            for (Recording record : records) {
                return record;
            }
        }
        return null;
    }

    @Override
    public void setLoadCancelled(Boolean value) {
        this.cancelled = value;
    }

    @Override
    public Recording getFirstOutgoing() {
        if (records != null) {
            for (Recording record : records) {
                // The group is read from the GroupRecords column; this returns the first record
                // stored with value 2.
                if (record.getGroup() == ProcessingBase.CallDirection.OUTGOING) {
                    return record;
                }
            }
        }
        return null;
    }

    @Override
    public void deleteRecords(ArrayList<Recording> list, Boolean saveChanges) {
        if (list != null) {
            for (Recording record : list) {
                record.setState(RecordManager.ChangeType.DELETED);
                records.remove(record);
                deletedRecords.put(record.getId(), record);
            }
        }
    }

    @Override
    public void removeRecord(int id, Boolean saveChanges) {
        Recording record = getRecording(id);
        if(record!=null){
            record.setState(RecordManager.ChangeType.DELETED);
            records.remove(record);
            deletedRecords.put(record.getId(), record);
        }
    }

    @Override
    public ArrayList<Recording> getRecordings() {
        if (records != null) {
            return records;
        }
        return null;
    }

    @Override
    public Recording getRecording(int id) {
        // Ids of zero or less never match and return null without scanning.
        if (id > 0) {
            for (Recording record : records) {
                if (record.getId() == id) {
                    return record;
                }
            }
        }
        return null;
    }

    @Override
    public void saveChanges(Boolean closeDatabase) {
        try {
            dao.ensureOpen();
            dao.saveRecords(records, new ArrayList<>(deletedRecords.values()));
        } finally {
            // saveNewRecord calls this with false so the database stays open for its next query.
            if (closeDatabase) {
                dao.close();
            }
        }
    }

    @Override
    public ArrayList<Recording> deleteRecordsBefore(Date dateTime,Boolean saveChanges) {
        Boolean needClose = false;
        try {
            // True means the database was already open, so it is closed here only if this call
            // opened it.
            needClose = !dao.ensureOpen();
            // A cutoff whose getTime() is 1000 gives the filter "DateTimeRec < 1000". loadRecords
            // closes the database itself before returning.
            ArrayList<Recording> olderRecords =  dao.loadRecords(false, "DateTimeRec < " + dateTime.getTime(), this);
            for (Recording recording : olderRecords) {
                Recording original = getRecording(recording.getId());
                if (original != null) {
                        // Favourite records are kept. The rest are queued for deletion
                        // whether or not they are in memory.
                        if (!original.isFavorite()) {
                            deleteRecord(original,false);
                        }
                } else {
                    if (!recording.isFavorite()) {
                        recording.setState(RecordManager.ChangeType.DELETED);
                        deletedRecords.put(recording.getId(), recording);
                    }
                }
            }
        } finally {
            if (needClose) {
                dao.close();
            }
        }
        // Returns every pending deletion, including ones queued before this call.
        return new ArrayList<>(deletedRecords.values());
    }

    @Override
    public void updateRecord(Recording record, Boolean saveChanges) {
        // Only marks the record; its row is updated on the next saveChanges.
        record.setState(RecordManager.ChangeType.CHANGED);
    }

    @Override
    public Boolean isLoadCancelled() {
        return cancelled;
    }

    @Override
    public int saveNewRecord(Recording record) {
        int index;

        try {
            dao.ensureOpen();
            // The insert comes first so the record has its database id before its position is
            // looked up.
            dao.insertRecord(record);
            saveChanges(false);
            // This is the position across all groups in the current sort order. A position past
            // the end of the list appends instead.
            index = dao.indexOf(record.getId(), -1);
            if(index<=records.size()){records.add(index,record);}else{records.add(record);}
        } finally {
            dao.close();
        }
        return index;
    }

    @Override
    public void addRecord(Recording record, Boolean saveChanges) {
        // The row is inserted on the next saveChanges, which also assigns its id.
        record.setState(RecordManager.ChangeType.ADDED);
        records.add(record);
    }

    @Override
    public void deleteRecord(Recording record, Boolean saveChanges) {
        record.setState(RecordManager.ChangeType.DELETED);
        records.remove(record);
        deletedRecords.put(record.getId(), record);
    }

    @Override
    public Recording getFirstIncoming() {
        if (records != null) {
            for (Recording record : records) {
                // Returns the first record stored with GroupRecords value 1.
                if (record.getGroup() == ProcessingBase.CallDirection.INCOMING) {
                    return record;
                }
            }
        }
        return null;
    }

    @Override
    public Recording getFirstFavorite() {
        if (records != null) {
            for (Recording record : records) {
                if (record.isFavorite()) {
                    return record;
                }
            }
        }
        return null;
    }

    @Override
    public Boolean isLoading() {
        return loading;

    }
}
