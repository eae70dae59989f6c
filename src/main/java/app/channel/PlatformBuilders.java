/*
 * Static one-call wrappers around ContentInfo, PictureInPictureParams, Font and text-shaping APIs,
 * each passing its arguments straight to a single platform method. Keeping each newer API
 * reference inside its own method lets callers reach it only after an SDK level check, since
 * calling one on a platform that lacks that class or method fails at runtime. The ContentInfo
 * helpers let a caller create a builder fresh or from an existing ContentInfo and then set source,
 * clip, flags, link URI and extras step by step.
 */
package app.channel;

import android.app.PictureInPictureParams;
import android.content.ClipData;
import android.graphics.Paint;
import android.graphics.fonts.Font;
import android.graphics.text.PositionedGlyphs;
import android.graphics.text.TextRunShaper;
import android.net.Uri;
import android.os.Bundle;
import android.os.OutcomeReceiver;
import android.view.ContentInfo;

/** Static wrappers around newer platform builder and text APIs. */
public abstract class PlatformBuilders {

    /** {@code PictureInPictureParams.Builder.setSeamlessResizeEnabled(boolean)}. */
    public static void applySeamlessResize(PictureInPictureParams.Builder builder, boolean enabled) {
        builder.setSeamlessResizeEnabled(enabled);
    }

    /** {@code ContentInfo.Builder.setFlags(int)}. */
    public static void applyFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    /** {@code PictureInPictureParams.Builder.setAutoEnterEnabled(false)}. */
    public static PictureInPictureParams.Builder disableAutoEnter(PictureInPictureParams.Builder builder) {
        // Unlike enableAutoEnter, this returns the builder so the call can be chained.
        return builder.setAutoEnterEnabled(false);
    }

    /** {@code Font.Builder.<init>(Font)}. */
    public static Font.Builder createFontBuilder(Font base) {
        return new Font.Builder(base);
    }

    /** {@code PositionedGlyphs.getFont(int)} at index 0. */
    public static Font fontOf(PositionedGlyphs glyphs) {
        // Only the first glyph's font is returned, so any other fonts used further along the run
        // are ignored.
        return glyphs.getFont(0);
    }

    /** Shapes a single space with the given paint. */
    public static PositionedGlyphs shapeBlankRun(Paint paint) {
        // The single space serves as both the run and its context (start 0, count 1), laid out
        // left to right from origin 0,0; passing the result to fontOf gives the font the paint
        // resolves for a space.
        return TextRunShaper.shapeTextRun(" ", 0, 1, 0, 1, 0.0f, 0.0f, false, paint);
    }

    /** Casts an object to {@code OutcomeReceiver}. */
    public static OutcomeReceiver asOutcomeReceiver(Object o) {
        // Unchecked cast: an argument that is not an OutcomeReceiver throws ClassCastException
        // here rather than at its later use.
        return (OutcomeReceiver) o;
    }

    /** A fresh {@code ContentInfo.Builder(ClipData, int)}. */
    public static ContentInfo.Builder createContentInfoBuilder(ClipData clip, int source) {
        // source is one of the ContentInfo SOURCE_ constants, telling the receiver where the
        // content came from, such as a paste.
        return new ContentInfo.Builder(clip, source);
    }

    /** A fresh {@code ContentInfo.Builder(ContentInfo)}. */
    public static ContentInfo.Builder wrapContentInfoBuilder(ContentInfo prefill) {
        // The new builder starts with every field of prefill, so only the fields that differ need
        // setting afterwards.
        return new ContentInfo.Builder(prefill);
    }

    /** {@code ContentInfo.Builder.setSource(int)}. */
    public static void applySource(ContentInfo.Builder builder, int source) {
        builder.setSource(source);
    }

    /** {@code ContentInfo.Builder.setClip(ClipData)}. */
    public static void applyClip(ContentInfo.Builder builder, ClipData clip) {
        builder.setClip(clip);
    }

    /** {@code ContentInfo.Builder.setLinkUri(Uri)}. */
    public static void applyLinkUri(ContentInfo.Builder builder, Uri linkUri) {
        builder.setLinkUri(linkUri);
    }

    /** {@code ContentInfo.Builder.setExtras(Bundle)}. */
    public static void applyExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }

    /** Does nothing. */
    public static void noop() {}

    /** {@code PictureInPictureParams.Builder.setAutoEnterEnabled(boolean)}. */
    public static void enableAutoEnter(PictureInPictureParams.Builder builder, boolean enabled) {
        // Void counterpart of disableAutoEnter that also accepts true.
        builder.setAutoEnterEnabled(enabled);
    }
}
