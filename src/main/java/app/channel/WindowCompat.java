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
import android.webkit.WebSettings;

import com.example.qingcheng.MainActivity;

import io.flutter.embedding.android.FlutterView;

public abstract class WindowCompat {
    public static void startForegroundServiceCompat(MainActivity mainActivity, Intent intent) {
        mainActivity.startForegroundService(intent);
    }

    public static void disableAutofillExclusion(FlutterView flutterView) {
        // Value 2 is IMPORTANT_FOR_AUTOFILL_NO, which excludes the view from autofill.
        flutterView.setImportantForAutofill(2);
    }

    public static void doNothing() {
    }

    public static NotificationChannel findChannel(NotificationManager notificationManager) {
        // Uses the same id as createDefaultChannel and returns null if that channel does not
        // exist.
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel createDefaultChannel(String str) {
        // Importance 4 is IMPORTANCE_HIGH.
        return new NotificationChannel("com.google.android.gms.availability", str, 4);
    }

    public static NotificationChannel createNamedChannel(String str, CharSequence charSequence) {
        // Importance 3 is IMPORTANCE_DEFAULT.
        return new NotificationChannel(str, charSequence, 3);
    }

    public static VibrationEffect oneShotVibration() {
        // Plays 1000 ms at amplitude -1, which is DEFAULT_AMPLITUDE.
        return VibrationEffect.createOneShot(1000L, -1);
    }

    public static VibrationEffect waveformVibration(long[] jArr, int[] iArr) {
        // Repeat index -1 plays the waveform once. The timing and amplitude arrays must be the
        // same length, or the call throws.
        return VibrationEffect.createWaveform(jArr, iArr, -1);
    }

    public static void noOpHook() {
    }

    public static void registerExported(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // Flag 4 is Context.RECEIVER_NOT_EXPORTED.
        context.registerReceiver(broadcastReceiver, intentFilter, 4);
    }

    public static void setPipSourceRect(PictureInPictureParams.Builder builder, Rect rect) {
        builder.setSourceRectHint(rect);
    }

    public static void registerExportedReceiver(Context context, com.belrenor.m.a_2 receiver, IntentFilter intentFilter) {
        // Flag 4 is Context.RECEIVER_NOT_EXPORTED.
        context.registerReceiver(receiver, intentFilter, 4);
    }

    public static void clipOutRect(Canvas canvas, RectF rectF) {
        canvas.clipOutRect(rectF);
    }

    public static void requestAudioFocus(AudioManager audioManager, AudioFocusRequest audioFocusRequest) {
        // The request's result code is not returned to the caller.
        audioManager.requestAudioFocus(audioFocusRequest);
    }

    public static void disableSafeBrowsing(WebSettings webSettings) {
        webSettings.setSafeBrowsingEnabled(false);
    }
}
