/*
 * Maps call recordings and exception entries between in-memory objects and the RECORDS and
 * EXCEPTION tables of a SQLite database. ensureOpen creates the helper and opens a writable handle
 * held in a field shared by every query, insert, update and delete here. Only loadRecords opens it
 * itself; the other methods expect it to be open already, and close releases it. loadRecords can
 * first import the audio files found in the incoming and outgoing directories, then reads rows
 * back in the configured sort order while polling the Player for cancellation. The save methods
 * apply each item's change state as an update, insert or delete, then reset the state to
 * NOT_CHANGED.
 */
package com.BraleMex.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.BraleMex.contract.Player;
import com.BraleMex.contract.RecordItem;
import com.BraleMex.contract.Recording;

import io.evsavia.services.processing.ProcessingBase;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordDao {

    /**
     * Set by ensureOpen and released by close; it stays null until the first ensureOpen.
     */
    private SQLiteDatabase database;
    private Settings2 settings;
    private Context context;
    /**
     * Created on the first ensureOpen and reused by later calls.
     */
    private DatabaseHelper openHelper = null;

    public RecordDao(Context context) {
        this.context = context;
        settings = new Settings2(context);
    }

    /**
     * Builds the full column set for a RECORDS row. Strings are trimmed, the date is stored as
     * epoch milliseconds and favourite as 1 or 0, which is how loadRecords reads them back. The id
     * is left out, so the same values serve both insert and update.
     */
    private ContentValues toRecordValues(Recording item) {
        ContentValues values = new ContentValues();
        values.put("NameFile", item.getFileName().trim());
        values.put("PathFile", item.getPath().trim());
        values.put("NameSubscr", item.getName().trim());
        values.put("PhoneSubscr", item.getPhoneNumber().trim());
        values.put("GroupRecords", item.getGroup());
        values.put("DurationRec", item.getDurationMs());
        values.put("DateTimeRec", item.getDate().getTime());
        values.put("Favorite", item.isFavorite() ? 1 : 0);
        values.put("Comment", item.getComment().trim());
        return values;
    }

    private ContentValues toExceptionValues(RecordItem item) {
        ContentValues values = new ContentValues();
        values.put("Action", item.getAction());
        values.put("Phone", item.getPhoneNumber().trim());
        values.put("Title", item.getTitle().trim());
        values.put("Type", item.getType());
        return values;
    }

    /**
     * Joins the item ids into an SQL list: ids 4, 7 and 9 with delimiter "," give "in (4,7,9)". A
     * null list gives an empty string.
     */
    private String buildExceptionInClause(List<RecordItem> toDelete, String delimiter) {

        if (toDelete == null) {
            return "";
        }

        String sql = "in (";
        RecordItem item;
        int N = toDelete.size();
        for (int i = 0; i < N; i++) {
            if (i != 0) {
                sql += delimiter;
            }
            item = toDelete.get(i);
            sql += item.getId();
        }
        sql += ")";
        return sql;
    }

    /**
     * Builds the same list as buildExceptionInClause but from recording ids; deleteRecords puts
     * "_id " in front of the result.
     */
    private String buildRecordInClause(List<Recording> toDelete, String delimiter) {
        if (toDelete == null) {
            return "";
        }

        String sql = "in (";
        Recording item;
        int N = toDelete.size();
        for (int i = 0; i < N; i++) {
            if (i != 0) {
                sql += delimiter;
            }
            item = toDelete.get(i);
            sql += item.getId();
        }
        sql += ")";
        return sql;
    }


    /**
     * Returns the zero-based position of the row with this id among records in the current sort
     * order. When groupBy is zero or more, only rows of that group are counted. Rows ordered with
     * ids 12, 5, 9 give index 1 for id 5; an absent id gives -1. The database must already be
     * open.
     */
    public int indexOf(int id, int groupBy) {
        Cursor cursor = null;
        try {
            // queryRecords turns the empty string into null, so with no group every row is
            // scanned.
            cursor = queryRecords(groupBy > -1 ? "GroupRecords="+groupBy :"");
            int index = 0;
            int idColumnIndex = cursor.getColumnIndex( "_id");
            while (cursor.moveToNext()) {
                if (cursor.getInt(idColumnIndex) == id)return index;
                index++;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Reads EXCEPTION rows into CallRecordItem objects. A null or blank filter selects all rows;
     * any other filter is passed as the raw WHERE clause.
     */
    public synchronized ArrayList<RecordItem> loadExceptions(String filter) {
        Cursor cursor = null;
        ArrayList<RecordItem> items = new ArrayList<>();
        try {
            if (filter == null || filter.trim().isEmpty()) {
                cursor = queryAllExceptions();
            } else {
                cursor = queryExceptions(filter);
            }
            final int idColumnIndex = cursor.getColumnIndex("_id");
            final int actionColumnIndex = cursor.getColumnIndex("Action");
            final int phoneColumnIndex = cursor.getColumnIndex("Phone");
            final int titleColumnIndex = cursor.getColumnIndex("Title");
            final int typeColumnIndex = cursor.getColumnIndex("Type");
            RecordItem item;
            while (cursor.moveToNext()) {
                item = new CallRecordItem();
                item.setId(cursor.getInt(idColumnIndex));
                item.setAction(cursor.getInt(actionColumnIndex));
                item.setPhoneNumber(cursor.getString(phoneColumnIndex));
                item.setTitle(cursor.getString(titleColumnIndex));
                item.setType(cursor.getInt(typeColumnIndex));

                items.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Optionally brings RECORDS in line with the files on disk, then loads the rows that match
     * filter. When store reports a cancellation, the flag is cleared and an empty list is
     * returned. The database is opened at the start and closed in the finally block, so a caller
     * that goes on querying must reopen it.
     */
    public ArrayList<Recording> loadRecords(Boolean scanSource, String filter, Player store) {
        Cursor cursor = null;
        ArrayList<Recording> items = new ArrayList<>();
        try {
            ensureOpen();
            // Listings are taken before the scan check. File.list returns null for a missing or
            // unreadable directory, and the null checks below skip that case.
            String[] incoming = listFiles(ProcessingBase.CallDirection.INCOMING);
            String[] outgoing = listFiles(ProcessingBase.CallDirection.OUTGOING);
            int N;
            if (scanSource) {

                ContentResolver resolver = context.getContentResolver();
                final Uri uri = MediaStore.Audio.Media.getContentUriForPath(settings.getRecordingDirectory());

                if (incoming != null) {
                    N = incoming.length;
                    for (int i = 0; i < N; i++) {
                        // loading was cancelled
                        if (store.isLoadCancelled()) {
                            // Resetting the flag lets the next load start normally; rows already
                            // imported in this pass stay in the table.
                            store.setLoadCancelled(false);
                            return new ArrayList<>();
                        }
                        importFile(incoming[i], settings.getIncomingDirectory(), ProcessingBase.CallDirection.INCOMING, resolver, uri);
                    }
                }

                if (outgoing != null) {
                    N = outgoing.length;
                    for (int i = 0; i < N; i++) {
                        if (store.isLoadCancelled()) {
                            store.setLoadCancelled(false);
                            return new ArrayList<>();
                        }
                        importFile(outgoing[i], settings.getOutgoingDirectory(), ProcessingBase.CallDirection.OUTGOING, resolver, uri);
                    }
                }
                // keep only the first row for each file name
                database.delete("RECORDS", "_id not in  (select min(_id) from RECORDS group by NameFile)", null );
            }

            // A null or blank filter selects every row.
            if (filter == null || filter.trim().isEmpty()) {
                cursor = queryAllRecords();
            } else {
                cursor = queryRecords(filter);
            }

            final int idColumnIndex = cursor.getColumnIndex("_id");
            final int fileNameColumnIndex = cursor.getColumnIndex("NameFile");
            final int pathColumnIndex = cursor.getColumnIndex("PathFile");
            final int dateColumnIndex = cursor.getColumnIndex("DateTimeRec");
            final int nameColumnIndex = cursor.getColumnIndex("NameSubscr");
            final int phoneColumnIndex = cursor.getColumnIndex("PhoneSubscr");
            final int durationColumnIndex = cursor.getColumnIndex("DurationRec");
            final int groupColumnIndex = cursor.getColumnIndex("GroupRecords");
            final int favoriteColumnIndex = cursor.getColumnIndex("Favorite");
            final int commentColumnIndex = cursor.getColumnIndex("Comment");

            Recording item;

            while (cursor.moveToNext()) {

                // Cancellation is also checked for each row, so a long result can be abandoned
                // part way through.
                if (store.isLoadCancelled()) {
                    store.setLoadCancelled(false);
                    return new ArrayList<>();
                }
                item = RecordStore2.newRecord();
                item.setId(cursor.getInt(idColumnIndex));
                item.setFileName(cursor.getString(fileNameColumnIndex));
                item.setPath(cursor.getString(pathColumnIndex));
                try {
                    // DateTimeRec holds epoch milliseconds written by toRecordValues or
                    // importFile; if reading it fails, the item keeps its default date.
                    item.setDate(new Date(cursor.getLong(dateColumnIndex)));
                } catch (Exception ignored) {
                }
                item.setName(cursor.getString(nameColumnIndex));
                item.setPhoneNumber(cursor.getString(phoneColumnIndex));
                item.setDurationMs(cursor.getInt(durationColumnIndex));
                item.setGroup(cursor.getInt(groupColumnIndex));
                // Only a stored 1 counts as favourite, matching the 1 or 0 written by
                // toRecordValues.
                item.setFavorite(cursor.getInt(favoriteColumnIndex) == 1);
                item.setComment(cursor.getString(commentColumnIndex));
                items.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs on every exit path, including the early returns for cancellation.
            close();
        }
        return items;
    }

    /**
     * Does not open the database, so ensureOpen must have been called first. The new row id is
     * narrowed to int and written back to the item. SQLiteDatabase.insert returns -1 on failure,
     * and that value is then stored as the id.
     */
    public long insertRecord(Recording item) {
        ContentValues values = toRecordValues(item);
        long id = database.insert("RECORDS", null, values);
        item.setId((int) id);
        return id;
    }

    /**
     * Returns bare file names for the given direction, or null for any value not handled. The
     * names carry no parent path, so importFile joins them with the directory string.
     */
    private String[] listFiles(int group) {
        Settings2 config = new Settings2(context);
        switch (group) {
            case ProcessingBase.CallDirection.INCOMING:
                return new File(config.getIncomingDirectory()).list();
            case ProcessingBase.CallDirection.OUTGOING:
                return new File(config.getOutgoingDirectory()).list();
            case 3:
                return new File(config.getDialerDirectory()).list();
            default:
                return null;
        }
    }

    /**
     * Returns true only when the helper and an open handle both existed already, meaning nothing
     * had to be opened. deleteRecordsBefore treats false as a sign that it must close the database
     * afterwards.
     */
    public Boolean ensureOpen() {

        Boolean needOpen = false;
        if (openHelper == null) {
            openHelper = new DatabaseHelper(context);
            needOpen = true;
        }

        if (database == null || !database.isOpen()) {
            this.database = openHelper.getWritableDatabase();
            needOpen = true;
        }

        return !needOpen;
    }

    public void close() {
        if (database != null) {
            database.close();
        }
    }

    /**
     * Finds the file's RECORDS row by name. If a row exists, its path, subscriber, group and date
     * are refreshed from the file, and the duration is recomputed only when the stored one is zero
     * or negative. Otherwise a new row is inserted with a computed duration. A ParseException from
     * createRecord skips the file silently, and on the insert path any other exception is skipped
     * too.
     */
    private void importFile(String file, String parent, int groupBy, ContentResolver resolver, Uri uri) {

        String[] projection = new String[]{"_id", "PathFile", "NameSubscr", "PhoneSubscr", "GroupRecords", "DurationRec", "DateTimeRec", "Comment"};
        Cursor cursor = null;
        try {
            cursor = database.query("RECORDS", projection, "NameFile=?",
                    new String[]{file}, null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Only the first matching row is used; loadRecords later deletes extra rows that
                // share a file name.
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                int duration = cursor.getInt(cursor.getColumnIndex("DurationRec"));
                // The cursor is closed before the record is built and set to null so the finally
                // block does not close it again.
                cursor.close();
                cursor = null;
                try {
                    // The path is the directory string and the file name joined directly, with no
                    // separator inserted.
                    Recording item = RecordStore2.createRecord(context, id, parent + file, groupBy, duration <= 0);

                    // NameFile, Favorite and Comment are not in these values, so their stored
                    // contents survive a rescan.
                    ContentValues values = new ContentValues();
                    values.put("PathFile", item.getPath().trim());
                    values.put("NameSubscr", item.getName().trim());
                    values.put("PhoneSubscr", item.getPhoneNumber().trim());
                    values.put("GroupRecords", item.getGroup());
                    if (duration <= 0) {
                        values.put("DurationRec", item.getDurationMs());
                    }
                    values.put("DateTimeRec", item.getDate().getTime());
                    updateRecord(id, values);
                } catch (ParseException e) {

                }
            } else {
                try {
                    Recording item = RecordStore2.createRecord(context, 0, parent + file, groupBy, true);
                    insertRecord(item);
                } catch (ParseException e) {
                } catch (Exception e) {
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

    }

    /**
     * Returns the number of rows changed, which is 0 when no row has that id.
     */
    private int updateRecord(long id, ContentValues values) {
        return database.update("RECORDS", values, "_id=?",
                new String[]{String.valueOf(id)});
    }

    private Cursor queryAllRecords() {
        return queryRecords(null);
    }

    /**
     * Orders by the configured sort field and direction and adds newest date first as a
     * tie-breaker, unless the sort is already on the date. If that query throws, for example on an
     * unknown column name, it is run again ordered by date descending only.
     */
    private Cursor queryRecords(String filter) {

        String[] projection = new String[]{"_id", "NameFile", "PathFile", "NameSubscr", "PhoneSubscr", "GroupRecords",
                "DurationRec", "DateTimeRec", "Favorite", "Comment"};
        // A blank filter becomes null, so SQLite gets no WHERE clause.
        if (filter != null && filter.trim().isEmpty()) filter = null;
        Cursor cursor = null;
        try {
            String orderBy = settings.getSortField() + " " + settings.getSortType();
            if (!settings.getSortField().equals("DateTimeRec")) {
                orderBy += ", DateTimeRec DESC";
            }
            cursor = database.query("RECORDS", projection, filter, null, null, null, orderBy);
        } catch (Exception e) {
            cursor = database.query("RECORDS", projection, filter, null, null, null, "DateTimeRec DESC");
        }
        return cursor;
    }

    /**
     * Deletes all the rows by id in one statement, then deletes each recording's file from storage
     * without checking the result. Returns the number of rows deleted.
     */
    public int deleteRecords(List<Recording> items) {
        int affected = database.delete("RECORDS", "_id " + buildRecordInClause(items, ","), null);
        int N = items.size();
        Recording item;
        for (int i = 0; i < N; i++) {
            item = items.get(i);
            File file = new File(item.getPath());
            file.delete();
        }
        return affected;
    }

    /**
     * Applies each item's pending state: a CHANGED item rewrites its whole row, and an ADDED item
     * is inserted and receives its id. Every item, unchanged ones included, is then reset to
     * NOT_CHANGED. Afterwards the deleted list is removed from the table and from disk, and then
     * cleared, which also empties the caller's list.
     */
    public synchronized void saveRecords(List<Recording> items, List<Recording> deleted) {
        Recording item;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            switch (item.getState()) {
                case CHANGED:
                    updateRecord(item.getId(), toRecordValues(item));
                    break;
                case ADDED:
                    insertRecord(item);
                    break;
            }
            item.setState(RecordManager.ChangeType.NOT_CHANGED);
        }
        deleteRecords(deleted);

        deleted.clear();
    }

    /**
     * Works like insertRecord but on the EXCEPTION table, writing the new id back into the item.
     */
    public long insertException(RecordItem item) {
        ContentValues values = toExceptionValues(item);
        long id = database.insert("EXCEPTION", null, values);
        item.setId((int) id);
        return id;
    }

    private int updateException(long id, ContentValues values) {
        return database.update("EXCEPTION", values, "_id=?",
                new String[]{String.valueOf(id)});
    }

    /**
     * There is no ORDER BY, so rows come back in SQLite's default order.
     */
    private Cursor queryExceptions(String filter) {
        String[] projection = new String[]{"_id", "Action", "Phone", "Title", "Type"};
        if (filter != null && filter.trim().isEmpty()) filter = null;
        return database.query("EXCEPTION", projection, filter, null, null, null, null);
    }

    private Cursor queryAllExceptions() {
        return queryExceptions(null);
    }

    public int deleteExceptions(List<RecordItem> items) {

        return database.delete("EXCEPTION", "_id " + buildExceptionInClause(items, ","), null);
    }

    /**
     * Unlike saveRecords, deletions come from items marked DELETED in this same list. They are
     * removed from the table and then from items, so afterwards the list holds only live entries.
     */
    public synchronized void saveExceptions(List<RecordItem> items) {
        RecordItem item;
        int N = items.size();
        List<RecordItem> deleted = new ArrayList<>();
        for (int i = 0; i < N; i++) {
            item = items.get(i);
            switch (item.getState()) {
                case CHANGED:
                    updateException(item.getId(), toExceptionValues(item));
                    break;
                case ADDED:
                    insertException(item);
                    break;
                case DELETED:
                    deleted.add(item);
                    break;
                default:
                    break;
            }

            item.setState(RecordManager.ChangeType.NOT_CHANGED);
        }
        deleteExceptions(deleted);

        items.removeAll(deleted);
    }
}
