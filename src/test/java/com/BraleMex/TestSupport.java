/*
 * Holds the helpers the Robolectric tests share: resetting process-wide state so each test sees
 * only its own files, waiting on background work, writing fixture files, and an empty contacts
 * provider. Call freshRepository in set-up before any activity or record manager is used, since it
 * replaces both static caches and the contacts provider they rely on.
 */
package com.BraleMex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import androidx.core.content.FileProvider;

import com.BraleMex.logic.CRApplication;
import com.BraleMex.logic.RecordManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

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
            // The singleton field is cleared first, so the getInstance call below builds a new
            // manager for this application instead of returning the old one.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing field means the class no longer has this shape; failing the test is
            // clearer than running on stale state.
            throw new AssertionError(e);
        }
        CRApplication.repository = RecordManager.getInstance(RuntimeEnvironment.getApplication());
        // FileProvider keeps the roots it read (the earlier test's folders) in a static cache too.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((HashMap<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Registers the empty provider under the contacts authority, so name lookups find nothing
        // instead of failing.
        Robolectric.setupContentProvider(NoContacts.class, ContactsContract.AUTHORITY);
        return CRApplication.repository;
    }

    /**
     * Loaders, filters and workers run on background threads and hand their results to the main
     * looper; time passes on the main looper as it does here.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; the condition is checked before each
        // wait, so one that is already true returns at once.
        for (int i = 0; i < 500; i++) {
            if (done.getAsBoolean())
                return;
            Thread.sleep(10);
            // Advances the looper clock by the same 10 ms, so delayed posts come due as real time
            // passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        fail("timed out");
    }

    public static File writeFile(String dir, String name, byte[] data) throws IOException {
        File file = new File(dir, name);
        // Missing folders are created first; an existing file of that name is overwritten.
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
            // The empty cursor keeps the caller's columns, so code that reads columns by name
            // finds them; with no projection it has only an id column.
            return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }

        @Override
        public String getType(Uri uri) {
            // Writes and type lookups are ignored: null and zero report that nothing happened.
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
