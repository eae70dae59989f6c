/*
 * Packs a deferred call into a Runnable with a kind number, a target and three untyped value
 * slots, and run() casts the slots to the types the selected kind needs. Kind 1 scans an ANR
 * timestamp table for rows still pending a given SDK and signals a latch when done. Kinds 2 to 4
 * forward to static camera processing and media preload methods, and kind 0 calls a method with a
 * WebView and two strings. Every other kind, including the 5 set by the error constructor, reports
 * an error through a method result.
 */
package app.tasks;

import android.database.Cursor;
import android.util.Log;
import android.webkit.WebView;

import androidx.camera.core.DynamicRange;
import androidx.camera.core.processing.DefaultSurfaceProcessor;
import androidx.camera.core.processing.ShaderProvider;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.preload.BasePreloadManager;
import androidx.media3.exoplayer.source.preload.PreloadException;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import app.media.DebugFlags;

import crash.report.AnrTimestampDbHelper;

import plugin.MethodResultWrapper;

import t1.m;

/**
 * Runs one of several calls on a captured target and up to three captured
 * values; the kind number selects which.
 */
public final class SwitchTask implements Runnable {
    /**
     * Kinds 0 to 4 have their own branches; any other value runs the error-reporting default.
     */
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Callers must fill the slots in their kind's layout: for kind 0 the WebView goes in first and
     * the two strings in second and third.
     */
    public SwitchTask(int kind, Object target, Object first, Object second, Object third) {
        this.target = target;
        this.first = first;
        this.kind = kind;
        this.second = second;
        this.third = third;
    }

    /**
     * Fixes kind 1; the SDK name goes in second, the result set in first and the latch in third,
     * matching the casts in the scan branch.
     */
    public SwitchTask(AnrTimestampDbHelper owner,
                  String sdkName,
                  HashSet pendingTimestamps,
                  CountDownLatch latch) {
        this.kind = 1;
        this.target = owner;
        this.second = sdkName;
        this.first = pendingTimestamps;
        this.third = latch;
    }

    /**
     * Uses kind 5, which has no case of its own and so reaches the default branch; details travel
     * in first, code in second, message in third.
     */
    public SwitchTask(MethodResultWrapper owner, String errorCode, String errorMessage, Object errorDetails) {
        this.kind = 5;
        this.target = owner;
        this.second = errorCode;
        this.third = errorMessage;
        this.first = errorDetails;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0 -> {
                String firstText = (String) this.second;
                String secondText = (String) this.third;
                ((com.belrenor.a3.a_2) this.target).b((WebView) this.first, firstText, secondText);
                return;
            }
            case 1 -> {
                // Collects the timestamps whose pending SDK list contains the given SDK name.
                CountDownLatch latch = (CountDownLatch) this.third;
                // The latch is counted down exactly once on every path: after a normal scan, or in
                // the outer finally when opening, querying, reading or closing fails, so a waiting
                // thread is not left blocked.
                AnrTimestampDbHelper helper = (AnrTimestampDbHelper) this.target;
                try {
                    android.database.sqlite.SQLiteDatabase db = helper.getReadableDatabase();
                    Cursor cursor = db.rawQuery(
                            "SELECT timestamp,pending_sdks FROM anr_timestamps",
                            null);
                    try {
                        if (DebugFlags.enabled) {
                            Log.d("AnrTimestampDbHelper",
                                    "getTimestampsPendingFor: sdkName=" + (String) this.second);
                        }
                        while (cursor.moveToNext()) {
                            long timestamp = cursor.getLong(0);
                            String pending = cursor.getString(1);
                            if (DebugFlags.enabled) {
                                Log.d("AnrTimestampDbHelper",
                                        "getTimestampsPendingFor: ts=" + timestamp
                                                + " pending=" + pending);
                            }
                            // Rows with a null or empty pending list cannot match and are skipped.
                            if (pending == null || pending.isEmpty()) {
                                continue;
                            }
                            // Entries are compared after trimming, with exact case-sensitive
                            // equality: for pending " a, b " and SDK name "b", the pieces " a" and
                            // " b " trim to "a" and "b", so the row's timestamp is added.
                            for (String entry : pending.split(",")) {
                                String trimmed = entry.trim();
                                if (trimmed.equals((String) this.second)) {
                                    ((Set) this.first).add(timestamp);
                                    if (DebugFlags.enabled) {
                                        Log.d("AnrTimestampDbHelper",
                                                "getTimestampsPendingFor: matched ts=" + timestamp);
                                    }
                                    // Stops at the first match, so a row adds its timestamp at
                                    // most once.
                                    break;
                                }
                            }
                        }
                    } catch (Throwable readFailure) {
                        // The cursor is still closed, any close failure is attached as suppressed,
                        // and the original throwable goes on to the outer handler.
                        try {
                            cursor.close();
                        } catch (Throwable closeFailure) {
                            readFailure.addSuppressed(closeFailure);
                        }
                        throw readFailure;
                    }
                    cursor.close();
                } catch (Throwable failure) {
                    // Failures end the scan without propagating; timestamps already added stay in
                    // the set.
                    try {
                        if (DebugFlags.enabled) {
                            Log.e("AnrTimestampDbHelper",
                                    "getTimestampsPendingFor failed", failure);
                        }
                    } finally {
                        latch.countDown();
                    }
                    return;
                }
                latch.countDown();
                return;
            }
            case 2 -> {
                DefaultSurfaceProcessor processor = (DefaultSurfaceProcessor) this.target;
                DynamicRange dynamicRange = (DynamicRange) this.first;
                ShaderProvider shaderProvider = (ShaderProvider) this.second;
                CallbackToFutureAdapter.Completer completer =
                        (CallbackToFutureAdapter.Completer) this.third;
                DefaultSurfaceProcessor.i(
                        processor, dynamicRange, shaderProvider, completer);
                return;
            }
            case 3 -> {
                BasePreloadManager preloadManager = (BasePreloadManager) this.target;
                MediaItem mediaItem = (MediaItem) this.first;
                m value = (m) this.second;
                PreloadException preloadException = (PreloadException) this.third;
                BasePreloadManager.i(
                        preloadManager, mediaItem, value, preloadException);
                return;
            }
            case 4 -> {
                BasePreloadManager preloadManager = (BasePreloadManager) this.target;
                MediaSource mediaSource = (MediaSource) this.first;
                m value = (m) this.second;
                PreloadException preloadException = (PreloadException) this.third;
                BasePreloadManager.j(preloadManager, mediaSource, value, preloadException);
                return;
            }
            default -> {
                MethodResultWrapper wrapper = (MethodResultWrapper) this.target;
                String errorCode = (String) this.second;
                String errorMessage = (String) this.third;
                Object errorDetails = this.first;
                wrapper.methodResult.error(errorCode, errorMessage, errorDetails);
                return;
            }
        }
    }
}
