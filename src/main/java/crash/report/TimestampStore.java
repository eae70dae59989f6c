package crash.report;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps one row per crash: its timestamp and the comma separated SDKs that still have to report
 * it.
 */
public final class TimestampStore extends SQLiteOpenHelper {

    public TimestampStore(Context context) {
        super(context, "crash_timestamps.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE crash_timestamps (timestamp INTEGER PRIMARY KEY, pending_sdks TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The pending list stored for this timestamp, or null when there is no such row. */
    public String getPendingSdks(long timestamp) {
        Cursor cursor = getReadableDatabase().query("crash_timestamps", new String[]{"pending_sdks"},
                "timestamp=?", new String[]{String.valueOf(timestamp)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
