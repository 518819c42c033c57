package com.BraleMex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.BraleMex.logic.CRApplication;
import com.BraleMex.logic.RecordManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/** Shared set-up for the Robolectric tests. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Robolectric keeps static fields between tests, so the record manager of an earlier test
     * would still point at that test's files: start each test with the one of this application.
     */
    public static RecordManager freshRepository() {
        try {
            Field instance = RecordManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        CRApplication.repository = RecordManager.getInstance(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(NoContacts.class, ContactsContract.AUTHORITY);
        return CRApplication.repository;
    }

    public static File writeFile(String dir, String name, byte[] data) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** A contacts provider with an empty address book, as on a phone with no contacts. */
    public static class NoContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
