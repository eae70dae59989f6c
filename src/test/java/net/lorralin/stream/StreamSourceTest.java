/*
 * Checks the read side of a MultiplexStream with id 3 on a MultiplexConnection whose outgoing
 * frames land in an okio Buffer. feed() plays the network, appending bytes to the stream's read
 * buffer and setting its finished flag under the stream's lock, then waking waiting threads with
 * notifyAll; frame() decodes one written frame. The tests cover flow-control credit, a reset after
 * buffered data, a read timeout and closing early.
 */
package net.lorralin.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import org.junit.Test;

public class StreamSourceTest {
    private final Buffer frames = new Buffer();
    private final CountDownLatch written = new CountDownLatch(1);
    /**
     * The last argument receives Runnables; this one runs each under the frames lock, so frame()
     * does not interleave with a write made through it, then counts down written.
     */
    private final MultiplexConnection connection = new MultiplexConnection(frames, new MultiplexSettings(16), r -> {
        synchronized (frames) {
            r.run();
        }
        written.countDown();
    });
    private final MultiplexStream stream = new MultiplexStream(3, connection);

    private void feed(String text, boolean finished) {
        synchronized (stream) {
            stream.source.readBuffer.writeUtf8(text);
            stream.source.finished = finished;
            stream.notifyAll();
        }
    }

    // Reads one frame: header (length 4), then the 4-byte payload; returns {type, streamId, payload}.
    private int[] frame() throws IOException {
        synchronized (frames) {
            // A 24-bit big-endian length, then a type byte and a flags byte that is skipped; each
            // frame these tests expect has a 4-byte payload.
            assertEquals(4, (frames.readByte() << 16) | (frames.readByte() << 8) | frames.readByte());
            int type = frames.readByte();
            frames.readByte();
            return new int[] {type, frames.readInt(), frames.readInt()};
        }
    }

    private void assertFrame(int type, int streamId, int payload) throws IOException {
        int[] f = frame();
        assertEquals(type, f[0]);
        assertEquals(streamId, f[1]);
        assertEquals(payload, f[2]);
    }

    @Test
    public void readsFedBytesCreditsHalfWindowAndEnds() throws IOException {
        feed("0123456789", false);
        Buffer sink = new Buffer();
        assertEquals(4, stream.source.read(sink, 4));
        // 4 of 16 bytes consumed is below half the window, so no credit is sent yet.
        assertEquals(0, frames.size());
        // 8 bytes read is half the window of 16: stream credit, then connection credit.
        assertEquals(4, stream.source.read(sink, 4));
        assertFrame(MultiplexConnection.TYPE_WINDOW_UPDATE, 3, 8);
        assertFrame(MultiplexConnection.TYPE_WINDOW_UPDATE, 0, 8);
        assertEquals(0, frames.size());
        // An empty feed only sets finished; the 2 bytes left are returned, then -1.
        feed("", true);
        assertEquals(2, stream.source.read(sink, 100));
        assertEquals(-1, stream.source.read(sink, 100));
        assertEquals("0123456789", sink.readUtf8());
    }

    @Test
    public void resetSurfacesAfterBufferedData() throws IOException {
        feed("abc", false);
        // The first close records CANCEL and returns true; a repeat returns false.
        assertTrue(stream.closeInternal(ErrorCode.CANCEL));
        assertFalse(stream.closeInternal(ErrorCode.CANCEL));
        Buffer sink = new Buffer();
        assertEquals(3, stream.source.read(sink, 100));
        try {
            stream.source.read(sink, 100);
            fail();
        } catch (StreamResetException e) {
            assertEquals(ErrorCode.CANCEL, e.errorCode);
        }
        // No credit is sent once the stream has an error.
        assertEquals(0, frames.size());
    }

    @Test
    public void deadlineThrowsTimeoutAndWritesCancelReset() throws Exception {
        // Nothing is fed, so the read blocks until this 100 ms deadline passes.
        stream.readTimeout.timeout(100, TimeUnit.MILLISECONDS);
        try {
            stream.source.read(new Buffer(), 10);
            fail();
        } catch (SocketTimeoutException expected) {
        }
        // The reset goes out through the connection's Runnable, so the test waits for it before
        // reading frames.
        assertTrue(written.await(5, TimeUnit.SECONDS));
        assertFrame(MultiplexConnection.TYPE_RST_STREAM, 3, ErrorCode.CANCEL.code);
        assertEquals(ErrorCode.CANCEL, stream.errorCode);
    }

    @Test
    public void closeBeforeFinishCancelsStreamAndCreditsDiscardedBytes() throws IOException {
        feed("0123456789", false);
        stream.source.close();
        // The 10 unread bytes are credited on the connection (stream 0) only, then the stream is
        // reset with CANCEL.
        assertFrame(MultiplexConnection.TYPE_WINDOW_UPDATE, 0, 10);
        assertFrame(MultiplexConnection.TYPE_RST_STREAM, 3, ErrorCode.CANCEL.code);
        try {
            stream.source.read(new Buffer(), 1);
            fail();
        } catch (IOException e) {
            assertEquals("stream closed", e.getMessage());
        }
    }
}
