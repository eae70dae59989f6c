/*
 * Drives the media export channel of a started activity. Each call goes through the Dart executor,
 * and the main looper is spun until the reply arrives; the first gallery insert's output stream is
 * captured in memory. Plain MP4 export and gallery save must copy the bytes unchanged and insert
 * one row. Each must also report rising progress that ends at 1.0 under its own method name. A
 * missing input fails both methods with their own error codes, and a forced DASH export is driven
 * to each point where its remux stops.
 */
package app.media

import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import com.example.qingcheng.MainActivity
import io.flutter.embedding.engine.dart.DartExecutor
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** com.app/media_export through the stand-in engine of a started MainActivity. */
@RunWith(RobolectricTestRunner::class)
class MediaExporterTest {
    private lateinit var activity: MainActivity
    private lateinit var dart: DartExecutor
    /**
     * Collects what the exporter writes to the first gallery entry, so the copied bytes can be
     * compared with the input.
     */
    private val stored = ByteArrayOutputStream()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        dart = activity.flutterEngine!!.dartExecutor
        // No MediaStore provider here: the first insert is answered as .../media/1; keep what is written there.
        shadowOf(activity.applicationContext.contentResolver).registerOutputStream(galleryUri(), stored)
    }

    private fun galleryUri() = Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString() + "/1")

    /** Plays Dart: calls the channel, then runs the main looper until the export thread's answer arrives. */
    private fun call(method: String, args: Map<String, Any?>): DartExecutor.Reply {
        val reply = dart.call("com.app/media_export", method, args)
        // Polls for up to 20 seconds, idling the looper every 5 ms. A reply that is still not done
        // is returned anyway, and the caller's asserts fail on it.
        val deadline = System.currentTimeMillis() + 20_000
        while (!reply.done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return reply
    }

    /**
     * The progress values sent back to Dart for one method, in send order. Each must be a Double
     * under "progress" or the cast throws.
     */
    private fun progress(method: String): List<Double> =
        dart.sent().filter { it.channel == "com.app/media_export" && it.method == method }
            .map { (it.arguments as Map<*, *>)["progress"] as Double }

    /**
     * Needs more than 3 values, a last value of exactly 1.0, and no drop between neighbours; e.g.
     * 0.1, 0.5, 0.5, 1.0 passes.
     */
    private fun assertRisesToOne(values: List<Double>) {
        assertTrue(values.toString(), values.size > 3 && values.last() == 1.0)
        assertTrue(values.toString(), values.zipWithNext().all { (a, b) -> b >= a })
    }

    /**
     * 50,000 bytes where byte i is i*7 truncated to a byte, so a copy that is cut short or
     * reordered does not match.
     */
    private fun mp4(): File = File(activity.filesDir, "clip.mp4").apply { writeBytes(ByteArray(50_000) { (it * 7).toByte() }) }

    @Test
    fun exportVideoCopiesMp4ToGalleryWithProgress() {
        val input = mp4()
        val reply = call("exportVideo", mapOf("path" to input.path, "title" to "clip", "force1080p" to false, "requestId" to "r1"))
        assertEquals(reply.toString(), galleryUri().toString(), reply.value)
        assertArrayEquals(input.readBytes(), stored.toByteArray())
        assertRisesToOne(progress("exportProgress"))
        assertTrue(dart.sent().filter { it.method == "exportProgress" }.all { (it.arguments as Map<*, *>)["requestId"] == "r1" })
        // Exactly one insert must have run, and it sets both the relative path and the MIME type.
        val values = shadowOf(activity.contentResolver).insertStatements.single().contentValues
        assertEquals("Movies/Sunshine", values.getAsString("relative_path"))
        assertEquals("video/mp4", values.getAsString("mime_type"))
    }

    @Test
    fun saveToGalleryCopiesWithSaveProgress() {
        val input = mp4()
        val reply = call("saveToGallery", mapOf("path" to input.path, "title" to "shot", "asGallery" to false, "mimeType" to "video/mp4"))
        assertEquals(reply.toString(), galleryUri().toString(), reply.value)
        assertArrayEquals(input.readBytes(), stored.toByteArray())
        assertRisesToOne(progress("saveProgress"))
        assertTrue(dart.sent().filter { it.method == "saveProgress" }.all { (it.arguments as Map<*, *>)["mimeType"] == "video/mp4" })
        // Saving must not send any exportProgress.
        assertTrue(progress("exportProgress").isEmpty())
    }

    @Test
    fun missingInputFailsOnBothMethods() {
        val missing = File(activity.filesDir, "gone.mp4").path
        val export = call("exportVideo", mapOf("path" to missing, "title" to "x", "force1080p" to false, "requestId" to "r2"))
        assertEquals("DOWNLOAD_EXPORT_FAILED", export.errorCode)
        assertEquals("input file missing", export.errorMessage)
        val save = call("saveToGallery", mapOf("path" to missing, "title" to "x", "asGallery" to false, "mimeType" to "video/mp4"))
        assertEquals("save_failed", save.errorCode)
        assertEquals("input file missing", save.errorMessage)
        // Neither failure reports progress, so the missing input is found before any progress is
        // sent.
        assertTrue(progress("exportProgress").isEmpty() && progress("saveProgress").isEmpty())
    }

    /**
     * Builds an MP4 box: a 4-byte big-endian size that counts the 8-byte header, the 4-letter
     * type, then the joined content. E.g. box("stbl") is 8 bytes holding size 8.
     */
    private fun box(type: String, vararg content: ByteArray): ByteArray {
        val body = content.fold(ByteArray(0)) { acc, part -> acc + part }
        val size = body.size + 8
        return byteArrayOf((size ushr 24).toByte(), (size ushr 16).toByte(), (size ushr 8).toByte(), size.toByte()) +
            type.toByteArray() + body
    }

    /**
     * A forced export of a DASH manifest is remuxed to Matroska. The timecode pattern and the
     * handler and table box names in MediaExporter are blank literals: without a Period duration
     * the blank pattern matches the empty duration and has no group 1; with both durations no
     * trak ever matches and the remux stops at "dash track metadata missing". A segment that is
     * not on disk stops it before.
     */
    @Test
    fun dashRemuxStopsWhereTheCodeSays() {
        val dir = File(activity.filesDir, "dash").apply { mkdirs() }
        // The payload puts "vide" after 8 zero bytes (version/flags and pre-defined), where the
        // handler type sits in an hdlr box.
        val hdlr = box("hdlr", ByteArray(8), "vide".toByteArray(), ByteArray(12))
        // An init segment holding one video trak, and a media segment holding one fragment with 64
        // bytes of sample data.
        File(dir, "init.mp4").writeBytes(box("ftyp", "isom".toByteArray(), ByteArray(4)) +
            box("moov", box("trak", box("tkhd", ByteArray(84)), box("mdia", hdlr, box("minf", box("stbl"))))))
        File(dir, "seg1.m4s").writeBytes(box("moof", box("mfhd", ByteArray(8))) + box("mdat", ByteArray(64)))
        // Rewrites the same manifest on each call. rootBase sits before the Period and repBase
        // inside the Representation, so each export can vary the Period duration, the segment name
        // and the BaseURLs.
        fun export(period: String, segment: String, rootBase: String = "", repBase: String = ""): DartExecutor.Reply {
            val manifest = File(dir, "v.mpd")
            manifest.writeText(
                """<MPD mediaPresentationDuration="PT2S">$rootBase<Period $period><AdaptationSet contentType="video">
                <Representation id="v" codecs="avc1.64001f" bandwidth="1000">$repBase<SegmentList timescale="1000" duration="2000">
                <Initialization sourceURL="init.mp4"/><SegmentURL media="$segment"/></SegmentList></Representation>
                </AdaptationSet></Period></MPD>""",
            )
            return call("exportVideo", mapOf("path" to manifest.path, "title" to "d", "force1080p" to true, "requestId" to "d"))
        }

        val stopped = export("duration=\"PT2S\"", "seg1.m4s")
        assertEquals("DOWNLOAD_EXPORT_FAILED", stopped.errorCode)
        assertEquals("dash track metadata missing", stopped.errorMessage)
        // This run got as far as 0.1 before stopping. Later exports append their values to the
        // same list.
        assertEquals(listOf(0.02, 0.06, 0.1), progress("exportProgress"))
        // The temporary .mkv is removed when the remux fails, and nothing reaches the gallery.
        assertEquals(0, File(activity.cacheDir, "download_export").listFiles()!!.size)
        assertEquals(0, stored.size())

        assertEquals("No group 1", export("", "seg1.m4s").errorMessage)
        assertEquals("dash segment missing: seg2.m4s", export("duration=\"PT2S\"", "seg2.m4s").errorMessage)
        // Each of the two later failures reports only 0.02, so both stop earlier than the metadata
        // check.
        assertEquals(listOf(0.02, 0.06, 0.1, 0.02, 0.02), progress("exportProgress"))

        // A representation BaseURL naming a file keeps the root BaseURL's directory.
        val media = File(dir, "media").apply { mkdirs() }
        // The files are copied under media/, with the segment renamed seg2.m4s. Ending at the
        // metadata failure rather than "segment missing" shows seg2.m4s was found in that
        // directory.
        File(dir, "init.mp4").copyTo(File(media, "init.mp4"))
        File(dir, "seg1.m4s").copyTo(File(media, "seg2.m4s"))
        val based = export("duration=\"PT2S\"", "seg2.m4s", "<BaseURL>media/</BaseURL>", "<BaseURL>v.mp4</BaseURL>")
        assertEquals("dash track metadata missing", based.errorMessage)
    }
}
