/*
 * Tests PendingTimestampTask, a Runnable whose last constructor argument selects its job. Kind 0
 * inserts a row of timestamp, pending SDK list and source into an AnrTimestampDbHelper's
 * anr_timestamps table. Kind 1 works on that table and kind 2 on a TimestampStore's
 * crash_timestamps table; each removes one SDK name from the comma-separated pending_sdks of the
 * row with the given timestamp. Once that list is empty, each calls the DeleteCallback, whose
 * recorder's deleteFiles receives the timestamp. The tests read the Robolectric SQLite databases
 * back after each run.
 */
package crash.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cleanup.DeleteCallback;

import com.varbto.utils.anr.LoggingAnrRecorder;
import com.varbto.utils.crash.LoggingCrashRecorder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PendingTimestampTaskTest {

    /**
     * Timestamps passed to the overridden deleteFiles methods, in call order.
     */
    private final List<Long> deleted = new ArrayList<>();

    /**
     * Returns pending_sdks for one timestamp, or null when no row matches; the table name is
     * concatenated because SQL cannot bind identifiers, while the timestamp is bound as a string.
     */
    private static String pending(SQLiteDatabase db, String table, long ts) {
        try (Cursor c = db.rawQuery("SELECT pending_sdks FROM " + table + " WHERE timestamp=?", new String[]{String.valueOf(ts)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Writes rows directly, using the same two columns that the task reads and updates.
     */
    private static void insert(SQLiteDatabase db, String table, long ts, String sdks) {
        ContentValues v = new ContentValues();
        v.put("timestamp", ts);
        v.put("pending_sdks", sdks);
        db.insert(table, null, v);
    }

    @Test
    public void kind0InsertsRow() {
        AnrTimestampDbHelper helper = new AnrTimestampDbHelper(RuntimeEnvironment.getApplication());
        // The arguments are the helper, timestamp 1000, pending list "a,b", source "main" and kind
        // 0.
        new PendingTimestampTask(helper, 1000L, "a,b", "main", 0).run();
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT timestamp, pending_sdks, source FROM anr_timestamps", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(1000L, c.getLong(0));
            assertEquals("a,b", c.getString(1));
            assertEquals("main", c.getString(2));
        }
    }

    @Test
    public void kind1RemovesSdkAndDeletesFilesWhenListEmpties() {
        AnrTimestampDbHelper helper = new AnrTimestampDbHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // The duplicate "a" shows that removing "a" takes out every occurrence, leaving "b".
        insert(db, "anr_timestamps", 1L, "a,b,a");
        insert(db, "anr_timestamps", 2L, "a");
        DeleteCallback callback = new DeleteCallback(new LoggingAnrRecorder() {
            @Override
            public void deleteFiles(long timestamp) {
                deleted.add(timestamp);
            }
        });

        new PendingTimestampTask(helper, 1L, "a", callback, 1).run();
        assertEquals("b", pending(db, "anr_timestamps", 1L));
        // Rows are matched by timestamp, so row 2 keeps its own "a".
        assertEquals("a", pending(db, "anr_timestamps", 2L));
        // "b" is still pending for row 1, so no files are deleted yet.
        assertEquals(List.of(), deleted);

        new PendingTimestampTask(helper, 1L, "b", callback, 1).run();
        // Removing the last name leaves an empty string in a row that still exists, and
        // deleteFiles runs once with timestamp 1.
        assertEquals("", pending(db, "anr_timestamps", 1L));
        assertEquals(List.of(1L), deleted);

        // No row for the timestamp: nothing changes and nothing is deleted.
        new PendingTimestampTask(helper, 3L, "a", callback, 1).run();
        assertEquals(List.of(1L), deleted);
        assertEquals("a", pending(db, "anr_timestamps", 2L));
    }

    @Test
    public void kind2RemovesSdkOnCrashTable() {
        TimestampStore store = new TimestampStore(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = store.getWritableDatabase();
        insert(db, "crash_timestamps", 5L, "x,y");
        insert(db, "crash_timestamps", 6L, "x");
        DeleteCallback callback = new DeleteCallback(new LoggingCrashRecorder() {
            @Override
            public void deleteFiles(long timestamp) {
                deleted.add(timestamp);
            }
        });

        new PendingTimestampTask(store, 5L, "x", callback, 2).run();
        // getPendingSdks reads pending_sdks from crash_timestamps for the given timestamp.
        assertEquals("y", store.getPendingSdks(5L));
        assertEquals(List.of(), deleted);
        new PendingTimestampTask(store, 5L, "y", callback, 2).run();
        assertEquals("", store.getPendingSdks(5L));
        // As with the ANR table, files are deleted only once the list for timestamp 5 is empty.
        assertEquals(List.of(5L), deleted);
        assertEquals("x", store.getPendingSdks(6L));
        // A timestamp with no row gives null.
        assertNull(store.getPendingSdks(7L));
    }
}
