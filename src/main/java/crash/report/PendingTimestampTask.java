/*
 * Runs one deferred job chosen by kind, carrying its arguments in three untyped fields plus a long
 * timestamp. Kind 0 inserts an anr_timestamps row holding the timestamp, a comma-separated
 * pending_sdks list and a source. Kinds 1 and 2 remove one SDK name from that list in
 * anr_timestamps or crash_timestamps and, once the list is empty, have the recorder delete the
 * files for that timestamp. Kind 3 hands its fields to CameraX.e, and every other kind, including
 * the 4 set by the last constructor, goes to DeferrableSurfaces.b. Failures inside the try blocks
 * of kinds 0 to 2 are caught and logged only when DebugFlags.enabled is set.
 */
package crash.report;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import androidx.camera.core.CameraX;
import androidx.camera.core.impl.DeferrableSurfaces;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.varbto.utils.anr.LoggingAnrRecorder;
import com.varbto.utils.crash.LoggingCrashRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.media.DebugFlags;

import app.support.SyncOperation;

import cleanup.DeleteCallback;

public final class PendingTimestampTask implements Runnable {

    /**
     * Row key matched against the timestamp column in both tables; it is also the millis argument
     * for kind 3 and the last argument for kind 4.
     */
    public final long timestamp;
    /**
     * Selects the branch in run(); any value other than 0 to 3 ends up in the default branch.
     */
    public final int kind;

    /**
     * Holds the database helper, TimestampStore, CameraX or Executor depending on kind, and run()
     * casts it back to that type.
     */
    public final Object target;
    /**
     * For kind 0 the pending_sdks list, for kinds 1 and 2 the name of the SDK that reported, for
     * kind 3 an Executor, otherwise a SyncOperation.
     */
    public final Object payload;
    /**
     * The source string for kind 0, a DeleteCallback for kinds 1 and 2, and a Completer for kinds
     * 3 and 4.
     */
    public final Object callback;

    /**
     * Kind comes from the caller: 0 expects a String in callback, 1 and 2 a DeleteCallback, and 2 a
     * TimestampStore as the helper.
     */
    public PendingTimestampTask(SQLiteOpenHelper dbHelper, long timestamp, String report, Object callback, int kind) {
        this.kind = kind;
        target = dbHelper;
        this.timestamp = timestamp;
        payload = report;
        this.callback = callback;
    }

    /**
     * Fixes kind to 3 so run() forwards these four values to CameraX.e in this same order.
     */
    public PendingTimestampTask(CameraX camera, Executor executor, long millis, CallbackToFutureAdapter.Completer completer) {
        kind = 3;
        target = camera;
        payload = executor;
        timestamp = millis;
        callback = completer;
    }

    /**
     * Fixes kind to 4, which run() reaches through its default branch.
     */
    public PendingTimestampTask(Executor executor, SyncOperation operation, CallbackToFutureAdapter.Completer completer, long ms) {
        kind = 4;
        target = executor;
        payload = operation;
        this.callback = completer;
        timestamp = ms;
    }

    @Override
    public final void run() {
        switch (kind) {

            case 0: {
                long timestamp = this.timestamp;
                String source = (String) callback;
                String pendingSdks = (String) payload;
                // Kind 0 needs an AnrTimestampDbHelper even though the constructor accepts any
                // SQLiteOpenHelper; another helper type throws ClassCastException here, outside
                // the try, so it leaves run().
                SQLiteOpenHelper dbHelper = (AnrTimestampDbHelper) target;
                // A null target throws NullPointerException here, also before the try, so neither
                // failure reaches the handler below.
                dbHelper.getClass();

                try {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();

                    // 插入数据：timestamp, pending_sdks, source
                    ContentValues values = new ContentValues();
                    values.put("timestamp", timestamp);
                    values.put("pending_sdks", pendingSdks);
                    values.put("source", source);
                    // A row that insert rejects yields -1 rather than an exception, so it does not
                    // reach the catch below.
                    db.insert("anr_timestamps", null, values);

                    if (DebugFlags.enabled) {
                        Log.d("AnrTimestampDbHelper", "ANR timestamp inserted, source: " + source + ", pending SDKs: " + pendingSdks);
                    }
                } catch (Throwable t) {
                    if (DebugFlags.enabled) {
                        Log.e("AnrTimestampDbHelper", "insertTimestamp failed", t);
                    }
                }
                break;
            }

            case 1: {
                long timestamp = this.timestamp;
                String reportedSdk = (String) payload;
                SQLiteOpenHelper dbHelper = (AnrTimestampDbHelper) target;

                dbHelper.getClass();

                try {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // The read, rewrite and commit of pending_sdks share one transaction;
                    // endTransaction in the finally commits only if setTransactionSuccessful was
                    // reached, and rolls back otherwise.
                    db.beginTransaction();
                    try {
                        // 查询当前时间戳的pending_sdks
                        String sql = "SELECT pending_sdks FROM anr_timestamps WHERE timestamp=?";
                        // The timestamp is bound as its decimal string, so 12345 matches the text
                        // "12345"; if several rows share it, only the first row's list is read.
                        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(timestamp)});
                        String pendingSdks = null;
                        try {
                            if (cursor.moveToFirst()) {
                                pendingSdks = cursor.getString(0);
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        // 如果存在pending_sdks，更新数据
                        if (pendingSdks != null && !pendingSdks.isEmpty()) {
                            List<String> updatedSdks = new ArrayList<>();
                            // Every entry equal to reportedSdk is removed: "a,b,a" with "a" leaves
                            // "b". If reportedSdk is absent the row is rewritten unchanged.
                            String[] sdkArray = pendingSdks.split(",");
                            // split drops trailing empty strings, so "a,b," gives two entries and
                            // the rewritten list loses the trailing comma.
                            int length = sdkArray.length;
                            for (int i = 0; i < length; i++) {
                                String currentSdk = sdkArray[i];
                                if (!currentSdk.equals(reportedSdk)) {
                                    updatedSdks.add(currentSdk);
                                }
                            }

                            ContentValues values = new ContentValues();
                            // Joining an empty list gives "", so a fully reported row keeps its
                            // timestamp with pending_sdks set to "" instead of being deleted.
                            values.put("pending_sdks", TextUtils.join(",", updatedSdks));
                            db.update("anr_timestamps", values, "timestamp=?", new String[]{String.valueOf(timestamp)});

                            // Marked successful before the callback, so a failing deleteFiles
                            // cannot roll back the update; the commit still waits for
                            // endTransaction, after the files are deleted.
                            db.setTransactionSuccessful();

                            // 如果所有SDK都报告完成，触发删除回调
                            if (updatedSdks.isEmpty()) {
                                // The callback is cast only once the list is empty, and a null
                                // callback skips file deletion without error.
                                DeleteCallback deleteCallback = (DeleteCallback) callback;
                                if (deleteCallback != null) {
                                    if (DebugFlags.enabled) {
                                        Log.d("AnrTimestampDbHelper", "All SDKs reported, triggering file delete callback");
                                    }
                                    // Errors from deleteFiles are caught here so they are logged
                                    // as an onDelete failure and never reach the outer markAsSent
                                    // handler.
                                    try {
                                        ((LoggingAnrRecorder) deleteCallback.recorder).deleteFiles(timestamp);
                                    } catch (Throwable t) {
                                        if (DebugFlags.enabled) {
                                            Log.e("AnrTimestampDbHelper", "onDelete callback failed", t);
                                        }
                                    }
                                }
                            }
                        } else {
                            // A missing row or an empty pending_sdks changes nothing; marking the
                            // transaction successful makes endTransaction commit instead of roll
                            // back.
                            db.setTransactionSuccessful();
                        }
                    } finally {
                        db.endTransaction();
                    }
                } catch (Throwable t) {
                    if (DebugFlags.enabled) {
                        Log.e("AnrTimestampDbHelper", "markAsSent failed", t);
                    }
                }
                break;
            }

            case 2: {
                // 处理Crash相关时间戳
                long timestamp = this.timestamp;
                String reportedSdk = (String) payload;
                // target must be a TimestampStore; a wrong type or a null throws on this or the
                // next line, outside the try.
                TimestampStore crashTimestampDao = (TimestampStore) target;

                crashTimestampDao.getClass();

                try {
                    // 获取当前待上报的SDK列表
                    String pendingSdks = crashTimestampDao.getPendingSdks(timestamp);
                    if (pendingSdks == null || pendingSdks.isEmpty()) {
                        // This break leaves the whole switch, so a missing or already empty row is
                        // left untouched and no files are deleted.
                        break;
                    }

                    // 移除当前SDK
                    List<String> remainingSdks = new ArrayList<>();
                    // For example, "b,c" with reportedSdk "c" leaves ["b"], which is stored back
                    // as "b".
                    for (String sdk : pendingSdks.split(",")) {
                        if (!sdk.equals(reportedSdk)) {
                            remainingSdks.add(sdk);
                        }
                    }

                    // 更新数据库
                    SQLiteDatabase db = crashTimestampDao.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("pending_sdks", TextUtils.join(",", remainingSdks));
                    // As in kind 1, an empty list is stored as "" and the row itself remains.
                    db.update("crash_timestamps", values, "timestamp=?", new String[]{String.valueOf(timestamp)});

                    // 如果所有SDK都报告完成，触发删除回调
                    if (remainingSdks.isEmpty()) {
                        DeleteCallback deleteCallback = (DeleteCallback) callback;
                        if (DebugFlags.enabled) {
                            Log.d("CrashTimestampDbHelper", "All Crash SDKs reported, triggering file delete callback");
                        }
                        // A null callback throws NullPointerException inside this try, so it is
                        // logged as an onDelete failure after the update has already been written.
                        try {
                            ((LoggingCrashRecorder) deleteCallback.recorder).deleteFiles(timestamp);
                        } catch (Throwable t) {
                            if (DebugFlags.enabled) {
                                Log.e("CrashTimestampDbHelper", "onDelete callback failed", t);
                            }
                        }
                    }
                } catch (Throwable t) {
                    if (DebugFlags.enabled) {
                        Log.e("CrashTimestampDbHelper", "markAsSent failed", t);
                    }
                }
                break;
            }

            case 3: {
                // Arguments go in the order the kind 3 constructor received them.
                CameraX.e((CameraX) target, (Executor) payload, timestamp, (CallbackToFutureAdapter.Completer) callback);
                break;
            }

            default: {
                // Reached by kind 4 and by any other unhandled kind; the arguments keep the kind 4
                // constructor's order.
                DeferrableSurfaces.b((Executor) target, (SyncOperation) payload, (CallbackToFutureAdapter.Completer) callback, timestamp);
                break;
            }
        }
    }
}
