package crash.report;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps one row per ANR: its timestamp, the comma separated SDKs that still have to report it,
 * and where it came from. PendingTimestampTask and SwitchTask read and write the table.
 */
public final class AnrTimestampDbHelper extends SQLiteOpenHelper {

    public AnrTimestampDbHelper(Context context) {
        super(context, "anr_timestamps.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE anr_timestamps (timestamp INTEGER PRIMARY KEY, pending_sdks TEXT, source TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
