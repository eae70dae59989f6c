/*
 * Drives MultiVideoPlayer, which plays a playlist of three sources of 5, 3 and 4 seconds (12000 ms
 * in all) through one inner VideoPlayer as a single video. The inner player is a dynamic proxy
 * that logs setDataSource (as the playlist index), start and seek, and it captures the listener
 * the outer player registers. The tests fire inner events through that listener, idle the main
 * looper, and then check the outer listener events, the global position and the inner calls. The
 * expected global position is the sum of the finished segments' durations plus the inner offset.
 */
package com.lorradex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorradex.video.DataSource;
import com.lorradex.video.LocalDataSource;
import com.lorradex.video.PlayerError;
import com.lorradex.video.VideoInfo;
import com.lorradex.video.VideoPlayer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiVideoPlayerTest {
    /**
     * Playlist order defines the segment index; locals maps each source to its LocalDataSource for
     * the player.
     */
    private final List<DataSource> playlist = new ArrayList<>();
    private final List<String> inner = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private VideoPlayer fake;
    private VideoPlayer.Listener proxy;
    private MultiVideoPlayer player;

    @Before
    public void setUp() {
        Map<DataSource, LocalDataSource> locals = new HashMap<>();
        // Segments start at 0, 5000 and 8000 ms, so a global position of 6200 falls in segment 1
        // at offset 1200.
        for (double seconds : new double[] {5, 3, 4}) {
            DataSource source = () -> new VideoInfo(seconds);
            playlist.add(source);
            locals.put(source, new LocalDataSource() { });
        }
        // The inner player records what it is told and hands its listener to the test.
        fake = (VideoPlayer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {VideoPlayer.class},
                (p, m, args) -> {
                    String name = m.getName();
                    if (name.equals("addListener")) {
                        proxy = (VideoPlayer.Listener) args[0];
                    } else if (name.equals("setDataSource")) {
                        // indexOf turns the source argument into its playlist position, so log
                        // entries read like "source 1".
                        inner.add("source " + playlist.indexOf(args[0]));
                    } else if (name.equals("start") || name.equals("seek")) {
                        inner.add(name + " " + Arrays.toString(args));
                    } else if (name.equals("equals")) {
                        // equals on the proxy goes through this handler too; answering with
                        // identity keeps equality checks on it meaningful.
                        return p == args[0];
                    }
                    // Other methods return the zero value of their primitive return type, because
                    // a null returned for a primitive would make the proxy throw
                    // NullPointerException.
                    return defaultValue(m.getReturnType());
                });
        VideoPlayer.Listener recorder = (VideoPlayer.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {VideoPlayer.Listener.class}, (p, m, args) -> {
                    // Object methods such as equals and hashCode are answered here so they are not
                    // recorded as events.
                    if (m.getDeclaringClass() == Object.class) {
                        return m.getName().equals("equals") ? p == args[0] : defaultValue(m.getReturnType());
                    }
                    // Every callback must name the MultiVideoPlayer as its source, never the inner
                    // player.
                    assertTrue(args[0] == player);
                    // For onError the error code is appended, so the tests can tell segment errors
                    // apart.
                    events.add(m.getName() + (m.getName().equals("onError") ? " " + ((PlayerError) args[1]).getCode() : ""));
                    return null;
                });
        player = new MultiVideoPlayer(fake, locals, playlist);
        player.addListener(recorder);
    }

    /**
     * Covers only boolean, long and int return types; every other type gets null.
     */
    private static Object defaultValue(Class<?> type) {
        Object value = null;
        if (type == boolean.class) value = false;
        if (type == long.class) value = 0L;
        if (type == int.class) value = 0;
        return value;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long count(String event) {
        return events.stream().filter(event::equals).count();
    }

    @Test
    public void playsSegmentsInOrderAndCompletesOnce() {
        // Building the player already set source 0 on the inner player, before any start call.
        assertEquals(Collections.singletonList("source 0"), inner);
        player.start(true, 0, false);
        proxy.onPrepared(fake);
        proxy.onStart(fake);
        proxy.onRenderStart(fake, 0);
        proxy.onProgress(fake, 1200, 5000);
        idle();
        assertEquals(Arrays.asList("onPrepared", "onStart", "onRenderStart", "onProgress"), events);
        assertEquals(1200, player.getCurrentPosition());
        // The duration is the playlist total of 5000 + 3000 + 4000, not the 5000 the inner player
        // reported.
        assertEquals(12000, player.getDuration());

        inner.clear();
        // Finishing segment 0 sets source 1 and starts it with the same arguments as the original
        // start call.
        proxy.onCompletion(fake);
        idle();
        assertEquals(Arrays.asList("source 1", "start [true, 0, false]"), inner);
        // 5000 is segment 0's full length plus offset 0 in segment 1.
        assertEquals(5000, player.getCurrentPosition());
        proxy.onStart(fake);
        proxy.onRenderStart(fake, 0);
        proxy.onProgress(fake, 1000, 3000);
        idle();
        // 5000 from segment 0 plus 1000 inner progress gives 6000.
        assertEquals(6000, player.getCurrentPosition());
        // The second segment's onStart is not passed on, so the outer listener still saw only one
        // start.
        assertEquals(1, count("onStart"));

        proxy.onCompletion(fake);
        idle();
        assertEquals(2, player.index);
        proxy.onProgress(fake, 4000, 4000);
        proxy.onCompletion(fake);
        idle();
        // Only the completion of the last segment reaches the outer listener.
        assertEquals(1, count("onCompletion"));
        assertTrue(player.isCompleted());
        // 5000 + 3000 + 4000 = 12000, the whole playlist.
        assertEquals(12000, player.getCurrentPosition());
        // Each transition is bracketed by one buffer start and, after the first frame, one end.
        assertEquals(2, count("onBufferStart"));
        assertEquals(2, count("onBufferEnd"));
    }

    @Test
    public void seekMapsToSegmentAndOffset() {
        player.start(true, 0, false);
        inner.clear();
        // 6200 lies in segment 1, which spans 5000..8000 ms, so source 1 is set and started at
        // offset 1200.
        player.seek(6200);
        idle();
        assertEquals(Arrays.asList("source 1", "start [true, 1200, false]"), inner);
        assertEquals(6200, player.getCurrentPosition());
        inner.clear();
        // 7000 is still in segment 1, which is already loaded, so the inner player only seeks to
        // 2000.
        player.seek(7000);
        idle();
        assertEquals(Collections.singletonList("seek [2000]"), inner);
    }

    @Test
    public void loopingRestartsFromFirstSegmentWithoutCompletion() {
        player.setLooping(true);
        // 11000 lies in segment 2 (8000..12000), so playback begins in the last segment.
        player.start(true, 11000, false);
        proxy.onStart(fake);
        idle();
        inner.clear();
        // With looping on, finishing the last segment returns to source 0 at 0 ms instead of
        // reporting completion.
        proxy.onCompletion(fake);
        idle();
        assertEquals(Arrays.asList("source 0", "start [true, 0, false]"), inner);
        assertEquals(0, count("onCompletion"));
        assertEquals(0, player.getCurrentPosition());
        assertFalse(player.isCompleted());
    }

    @Test
    public void midListErrorSkipsAndFinalErrorIsReported() {
        player.start(true, 0, false);
        proxy.onProgress(fake, 1200, 5000);
        idle();
        inner.clear();
        // An error with segments still left skips to the next one and is not reported.
        proxy.onError(fake, new PlayerError(1));
        idle();
        assertEquals(Arrays.asList("source 1", "start [true, 0, false]"), inner);
        assertEquals(0, count("onError 1"));
        // Segment 0 now counts as the 1200 ms actually played.
        assertEquals(1200, player.getCurrentPosition());

        // An error on the last segment is reported with its code, and the completion that follows
        // is neither reported nor leaves the player playing.
        proxy.onError(fake, new PlayerError(100));
        proxy.onCompletion(fake);
        idle();
        assertEquals(1, count("onError 100"));
        assertEquals(0, count("onCompletion"));
        assertFalse(player.isPlaying());
    }
}
