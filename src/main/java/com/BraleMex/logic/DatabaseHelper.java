/*
 * Opens the SQLite file CallRecord.db at schema version 6 and, only when the file is new, creates
 * two tables. RECORDS stores recording files. EXCEPTION has Title, Phone, Type and Action columns
 * that match the fields of CallRecordItem.
 */
package com.BraleMex.logic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        super(context, "CallRecord.db", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // GroupRecords and Favorite are required integers, so inserts must supply them;
        // NameSubscr, DurationRec and Comment may be null.
        db.execSQL("CREATE TABLE RECORDS (_id integer primary key autoincrement, "
                + "NameFile text not null, "
                + "PathFile text not null, "
                + "PhoneSubscr text not null, "
                + "NameSubscr text, "
                + "DurationRec integer, "
                + "DateTimeRec integer not null, "
                + "GroupRecords integer not null, "
                + "Favorite integer not null, "
                + "Comment text);");
        db.execSQL("CREATE TABLE EXCEPTION (_id integer primary key autoincrement, "
                + "Title text not null, "
                + "Phone text, "
                + "Type integer not null, "
                + "Action integer not null);");
    }

    /**
     * Upgrading from an older version runs no migration, so existing databases keep whatever
     * tables and columns they already had.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Do nothing
    }
 
}
