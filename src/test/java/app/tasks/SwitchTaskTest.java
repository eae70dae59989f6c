/*
 * Checks SwitchTask against a real anr_timestamps table created by AnrTimestampDbHelper. The task
 * adds to the given set each timestamp whose comma-separated pending_sdks list contains the given
 * name. It counts the latch down when it ends, including when the query fails, so a thread waiting
 * on the latch is released either way.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import crash.report.AnrTimestampDbHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwitchTaskTest {

    @Test
    public void kind1CollectsTimestampsPendingForSdk() {
        AnrTimestampDbHelper helper = new AnrTimestampDbHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Row 1 matches b despite the space after the comma and row 2 matches b alone. Row 3 does
        // not match, because bb is a different name, and the empty and null lists match nothing.
        Object[][] rows = {{1L, "a, b"}, {2L, "b"}, {3L, "c,bb"}, {4L, ""}, {5L, null}};
        for (Object[] row : rows) {
            ContentValues v = new ContentValues();
            v.put("timestamp", (Long) row[0]);
            v.put("pending_sdks", (String) row[1]);
            db.insert("anr_timestamps", null, v);
        }
        HashSet<Long> found = new HashSet<>();
        CountDownLatch latch = new CountDownLatch(1);
        new SwitchTask(helper, "b", found, latch).run();
        assertEquals(Set.of(1L, 2L), found);
        assertEquals(0, latch.getCount());
    }

    @Test
    public void kind1CountsDownWhenQueryFails() {
        AnrTimestampDbHelper helper = new AnrTimestampDbHelper(RuntimeEnvironment.getApplication());
        // Dropping the table makes the query fail inside the task; run must not throw, the set
        // stays empty, and the latch is still released.
        helper.getWritableDatabase().execSQL("DROP TABLE anr_timestamps");
        HashSet<Long> found = new HashSet<>();
        CountDownLatch latch = new CountDownLatch(1);
        new SwitchTask(helper, "b", found, latch).run();
        assertEquals(Set.of(), found);
        assertEquals(0, latch.getCount());
    }
}
