/*
 * Exercises VideoPreloader against a real HttpServer on a loopback port, whose handler lets each
 * test hold a response at a chosen point. Per-path latches coordinate the two sides: arrived is
 * counted down when an HLS segment request comes in, released lets a held response go on, and
 * finished marks a closed exchange. The tests then check the disk cache and the buffered-position
 * estimates at each stage, covering headers and redirects, cancellation by a newer preloader,
 * MediaItem input and seek-ordered HLS segments.
 */
package io.flutter.plugins.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.cache.Cache;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoPreloaderTest {
    /**
     * With 100_000 of the 200_000 bytes downloaded, the tests expect
     * estimateBufferedPositionMs(DURATION_MS, 0) to give 60_000 / 2 = 30_000.
     */
    private static final int SIZE = 200_000;
    private static final long DURATION_MS = 60_000;

    /**
     * A cached pool gives each busy handler its own thread, so a response held on a latch does not
     * stall other requests; shutdownNow interrupts any still waiting.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Latches keyed by request path, each created with count 1 by latch() on first use from either
     * the test or a server thread.
     */
    private final Map<String, CountDownLatch> arrived = new ConcurrentHashMap<>();
    private final Map<String, CountDownLatch> released = new ConcurrentHashMap<>();
    private final Map<String, CountDownLatch> finished = new ConcurrentHashMap<>();
    /**
     * Written on server threads and read by the test thread, in arrival order.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Filled only by /redirect; String.valueOf turns a missing header into the text null, since
     * ConcurrentHashMap rejects null values.
     */
    private final Map<String, String> seenHeaders = new ConcurrentHashMap<>();
    private final byte[] body = new byte[SIZE];
    private HttpServer server;
    private String base;
    private Context context;
    private Cache cache;

    @Before
    public void setUp() throws IOException {
        // A non-constant pattern, so the byte-for-byte comparison in the first test checks real
        // content rather than zeros.
        for (int i = 0; i < SIZE; i++) {
            body[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        context = RuntimeEnvironment.getApplication();
        cache = VideoDiskCache.getInstance(context);
    }

    @After
    public void tearDown() {
        // Order matters: cancel so no new requests start, open every existing released latch so
        // held handlers finish now instead of after 10 s, then stop the server; handlers that
        // create a latch later are interrupted by shutdownNow.
        VideoPreloader.cancelActive();
        for (CountDownLatch latch : released.values()) {
            latch.countDown();
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * /redirect answers 302 to /video. /gated/* bodies stop halfway until released; /hls/seg*
     * segments wait before answering until released.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Recorded before routing, so a test can assert that a path was never requested.
        requests.add(path);
        try {
            if (path.equals("/redirect")) {
                seenHeaders.put("agent", String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")));
                seenHeaders.put("token", String.valueOf(exchange.getRequestHeaders().getFirst("X-Token")));
                // The relative Location resolves to base + /video; -1 sends the 302 with no body.
                exchange.getResponseHeaders().add("Location", "/video");
                exchange.sendResponseHeaders(302, -1);
            } else if (path.equals("/hls/index.m3u8")) {
                // A finished playlist of three 4 s segments, seg0.ts to seg2.ts, covering 0 to 12
                // s; the relative names resolve under /hls/.
                StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:4\n");
                for (int i = 0; i < 3; i++) {
                    playlist.append("#EXTINF:4.0,\nseg").append(i).append(".ts\n");
                }
                send(exchange, playlist.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8), false);
            } else if (path.startsWith("/hls/seg")) {
                // Arrival is signalled before blocking, so a test can see a segment request in
                // flight that has no bytes yet.
                latch(arrived, path).countDown();
                latch(released, path).await(10, TimeUnit.SECONDS);
                send(exchange, path.getBytes(StandardCharsets.UTF_8), false);
            } else {
                send(exchange, body, path.startsWith("/gated"));
            }
        } catch (InterruptedException | IOException e) {
            // The client went away or the test ended.
        } finally {
            // Runs on every outcome, so finished marks the end of the exchange even when the
            // client dropped it.
            exchange.close();
            latch(finished, path).countDown();
        }
    }

    private void send(HttpExchange exchange, byte[] bytes, boolean gated) throws IOException, InterruptedException {
        // The full length goes in the headers, so the client sees Content-Length 200_000 while a
        // gated response has sent only 100_000 bytes.
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        int half = gated ? bytes.length / 2 : bytes.length;
        out.write(bytes, 0, half);
        out.flush();
        if (gated) {
            // At most 10 s; the await result is ignored, so the rest is sent on timeout too, and
            // an interrupt lands in the handler's catch.
            latch(released, exchange.getRequestURI().getPath()).await(10, TimeUnit.SECONDS);
            out.write(bytes, half, bytes.length - half);
        }
        out.close();
    }

    private static CountDownLatch latch(Map<String, CountDownLatch> latches, String path) {
        // computeIfAbsent is atomic on ConcurrentHashMap, so both threads get the same latch
        // whichever asks first.
        return latches.computeIfAbsent(path, p -> new CountDownLatch(1));
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void progressivePreloadFillsCacheInProportionAndCleanupRemovesIt() throws Exception {
        String url = base + "/gated/video.mp4";
        VideoPreloader preloader = new VideoPreloader(context, url, null, null);
        preloader.start();
        waitFor("half the bytes", () -> preloader.estimateBufferedPositionMs(DURATION_MS, 0) == DURATION_MS / 2);
        // Half the data has arrived, yet the test expects no cached file for the URL until it is
        // complete.
        assertNull(cache.getCachedFile(url));

        latch(released, "/gated/video.mp4").countDown();
        waitFor("the whole file", () -> cache.getCachedFile(url) != null);
        assertArrayEquals(body, Files.readAllBytes(cache.getCachedFile(url).toPath()));
        assertEquals(DURATION_MS, preloader.estimateBufferedPositionMs(0, 0));

        preloader.cleanup();
        assertFalse(cache.getKeys().contains(url));
    }

    @Test
    public void upstreamSendsHeadersAndFollowsRedirects() throws Exception {
        String url = base + "/redirect";
        // Only /redirect records the headers; the cached file is then checked under the original
        // URL with the redirected body's length.
        new VideoPreloader(context, url, Collections.singletonMap("X-Token", "t1"), "TestAgent/1").start();
        waitFor("the redirected file", () -> cache.getCachedFile(url) != null);
        assertEquals("TestAgent/1", seenHeaders.get("agent"));
        assertEquals("t1", seenHeaders.get("token"));
        assertEquals(SIZE, cache.getCachedFile(url).length());
    }

    @Test
    public void secondPreloaderCancelsTheFirst() throws Exception {
        String first = base + "/gated/first.mp4";
        String second = base + "/second.mp4";
        VideoPreloader firstPreloader = new VideoPreloader(context, first, null, null);
        firstPreloader.start();
        waitFor("half of the first", () -> firstPreloader.estimateBufferedPositionMs(DURATION_MS, 0) == DURATION_MS / 2);

        new VideoPreloader(context, second, null, null).start();
        // Released only after the second preloader started, so the rest of the first body reaches
        // a download the test expects to be cancelled.
        latch(released, "/gated/first.mp4").countDown();
        waitFor("the second", () -> cache.getCachedFile(second) != null);
        assertTrue(latch(finished, "/gated/first.mp4").await(10, TimeUnit.SECONDS));
        // A short pause lets any late write from the first download show up before its absence is
        // asserted.
        Thread.sleep(300);

        assertNull(cache.getCachedFile(first));
        assertEquals(DURATION_MS / 2, firstPreloader.estimateBufferedPositionMs(DURATION_MS, 0));
    }

    @Test
    public void mediaItemPreloadGoesThroughSessionWriter() throws Exception {
        String url = base + "/item.mp4";
        VideoPreloader preloader = new VideoPreloader(context, url, null, null, false, MediaItem.fromUri(url));
        preloader.start();
        waitFor("the item", () -> preloader.estimateBufferedPositionMs(DURATION_MS, 0) == DURATION_MS);
        assertEquals(SIZE, cache.getCachedFile(url).length());

        preloader.cleanup();
        assertFalse(cache.getKeys().contains(url));
    }

    @Test
    public void hlsSegmentsAreCachedOneByOneFromTheSeekTarget() throws Exception {
        String url = base + "/hls/index.m3u8";
        VideoPreloader preloader = new VideoPreloader(context, url, null, null);
        preloader.start();
        assertTrue(latch(arrived, "/hls/seg0.ts").await(10, TimeUnit.SECONDS));
        // Segment 0 is still held, so nothing is cached and the test expects -1.
        assertEquals(-1, preloader.estimateBufferedPositionMs(12_000, 0));
        // Seek while seg0 is in flight: 8_000 ms falls in segment 2, which covers 8 to 12 s at 4 s
        // per segment.
        preloader.seekTo(8_000);

        latch(released, "/hls/seg0.ts").countDown();
        waitFor("segment 0", () -> preloader.estimateBufferedPositionMs(12_000, 0) == 4_000);
        // After the seek, the segment at 8 s comes before segment 1.
        assertTrue(latch(arrived, "/hls/seg2.ts").await(10, TimeUnit.SECONDS));
        assertFalse(requests.contains("/hls/seg1.ts"));

        latch(released, "/hls/seg2.ts").countDown();
        // From 9_000 ms, segment 2 reaches the 12_000 ms end, while from 0 the missing segment 1
        // still stops the estimate at 4_000.
        waitFor("segment 2", () -> preloader.estimateBufferedPositionMs(12_000, 9_000) == 12_000);
        assertEquals(4_000, preloader.estimateBufferedPositionMs(12_000, 0));

        // Opened before seg1 is requested, so the handler's latch() finds it counted down and
        // answers at once.
        latch(released, "/hls/seg1.ts").countDown();
        waitFor("segment 1", () -> preloader.estimateBufferedPositionMs(12_000, 0) == 12_000);
        assertTrue(cache.getKeys().contains(url));

        // The worker may still be looking for an uncached segment; cancelled, it fetches none
        // that cleanup has just removed.
        preloader.cancel();
        preloader.cleanup();
        assertTrue(cache.getKeys().stream().noneMatch(k -> k.startsWith(url)));
    }
}
