/*
 * Static wrappers that each make one Android platform call. They cover starting a foreground
 * service, creating notification channels, building vibration effects, registering receivers as
 * not exported, and setting WebView and picture-in-picture options. Each wrapper passes its
 * arguments on unchanged, and doNothing and noOpHook have empty bodies.
 */
package app.channel;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.VibrationEffect;
import android.view.View;
import android.webkit.WebSettings;

import com.example.qingcheng.MainActivity;

import io.flutter.embedding.android.FlutterView;

public abstract class WindowCompat {
    /**
     * By platform rules, a service started this way must call startForeground soon after it
     * starts.
     */
    public static void startForegroundServiceCompat(MainActivity mainActivity, Intent intent) {
        mainActivity.startForegroundService(intent);
    }

    public static void excludeFromAutofill(FlutterView flutterView) {
        // Tells the autofill framework to skip this view.
        flutterView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
    }

    public static void doNothing() {
    }

    public static NotificationChannel findChannel(NotificationManager notificationManager) {
        // Looks up the fixed id that createDefaultChannel uses; the result is null if no channel
        // with that id exists.
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    /**
     * Uses high importance, while createNamedChannel uses default importance for an id the caller
     * chooses.
     */
    public static NotificationChannel createDefaultChannel(String name) {
        return new NotificationChannel("com.google.android.gms.availability", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel createNamedChannel(String id, CharSequence name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static VibrationEffect oneShotVibration() {
        // Vibrates once for 1000 ms at the device's default amplitude.
        return VibrationEffect.createOneShot(1000L, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static VibrationEffect waveformVibration(long[] timings, int[] amplitudes) {
        // Repeat index -1 plays the waveform once, without looping.
        return VibrationEffect.createWaveform(timings, amplitudes, -1);
    }

    public static void noOpHook() {
    }

    public static void registerNotExported(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app or the system.
        context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void setPipSourceRect(PictureInPictureParams.Builder builder, Rect rect) {
        builder.setSourceRectHint(rect);
    }

    public static void registerNotExportedReceiver(Context context, com.belrenor.m.a_2 receiver, IntentFilter intentFilter) {
        // Same as registerNotExported, for a receiver of the a_2 type.
        context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void clipOutRect(Canvas canvas, RectF rectF) {
        // Removes the rectangle from the canvas clip, so later drawing skips that area.
        canvas.clipOutRect(rectF);
    }

    public static void requestAudioFocus(AudioManager audioManager, AudioFocusRequest audioFocusRequest) {
        // The requestAudioFocus result is discarded, so callers cannot tell whether focus was
        // granted.
        audioManager.requestAudioFocus(audioFocusRequest);
    }

    public static void disableSafeBrowsing(WebSettings webSettings) {
        webSettings.setSafeBrowsingEnabled(false);
    }
}
