/*
 * Plays a list of DataSource segments back to back through one inner VideoPlayer, and presents
 * them to listeners as a single video with one position and one total duration. Segment lengths
 * come from each source's VideoInfo in milliseconds, and startOf and indexAt convert between
 * playlist-wide and segment-local positions. The inner player's callbacks arrive at listenerProxy.
 * Some are passed on with this object as the player; the others are posted through
 * ThreadUtils.post to handlers that update the shared state, flags, index and position fields. The
 * end of a segment, or an error on one, loads the next segment through playIndex; the end of the
 * last segment completes playback or, when looping, restarts from the first.
 */
package com.lorradex.player;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import com.lorradex.annotation.Metadata;
import com.lorradex.util.ThreadUtils;
import com.lorradex.video.DataSource;
import com.lorradex.video.LocalDataSource;
import com.lorradex.video.PlayerError;
import com.lorradex.video.VideoInfo;
import com.lorradex.video.VideoPlayer;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * 多轨播放器实现
 */
@Metadata(value = {0, 1, 280, 52})
public class MultiVideoPlayer implements VideoPlayer {
    // Bits kept in flags. READY, PLAYING and RENDERED record that onPrepared, onStart and
    // onRenderStart were already sent, so each goes out once per run. TRANSITION marks a segment
    // switch in progress, BUFFER_HELD marks a held-back inner buffer start, and PENDING_PAUSE
    // records a pause requested during a switch.
    private static final int FLAG_READY = 1;
    private static final int FLAG_PLAYING = 1 << 1;
    private static final int FLAG_RENDERED = 1 << 2;
    private static final int FLAG_TRANSITION = 1 << 3;
    private static final int FLAG_BUFFER_HELD = 1 << 4;
    private static final int FLAG_PENDING_PAUSE = 1 << 5;
    private static final int FLAG_CHANGE_MASK = FLAG_READY | FLAG_PLAYING | FLAG_RENDERED;

    // Values of state. STOPPED, COMPLETED, ERROR and RELEASED count as inactive in isInactive,
    // where most handlers return early. SWITCHING lasts from playIndex until the inner player
    // reports start or render start.
    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_SWITCHING = 2;
    private static final int STATE_STOPPED = 3;
    private static final int STATE_COMPLETED = 4;
    private static final int STATE_ERROR = 5;
    private static final int STATE_RELEASED = 6;

    // Playlist-wide position in milliseconds, kept between 0 and totalDuration; getCurrentPosition
    // returns it and onProgress reports it.
    public long position;
    // Segment-local position, set only while the last segment is current and 0 otherwise.
    public long bufferPosition;
    public int flags;
    // Looping is handled here rather than by the inner player: completePlayback restarts from the
    // first segment when this is set.
    public boolean looping;
    public boolean muted;
    // Copy-on-write set, so a listener can add or remove listeners from inside a callback without
    // disturbing the loop over them. Adding the same listener twice keeps one entry.
    public final Set<VideoPlayer.Listener> listeners = new CopyOnWriteArraySet<>();
    public int state = STATE_IDLE;

    // Listener registered on the inner player. Callbacks that change this object's state are
    // posted through ThreadUtils.post and handled by the private notify and play methods; the rest
    // are passed straight on with this object in place of the inner player.
    public final VideoPlayer.Listener listenerProxy = new VideoPlayer.Listener() {
        @Override
        public void onProgress(VideoPlayer player, long currentDuration, long totalDuration) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    // The inner player reports a position within the current segment. applyProgress
                    // turns it into a playlist-wide position.
                    applyProgress(currentDuration);
                }
            });
        }

        @Override
        public void onEvent(VideoPlayer player, JSONObject msg, String position) {
            for (VideoPlayer.Listener listener : listeners) {
                listener.onEvent(MultiVideoPlayer.this, msg, position);
            }
        }

        @Override
        public void onPrepared(VideoPlayer player) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    notifyReady();
                }
            });
        }

        @Override
        public void onStart(VideoPlayer player) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    notifyStart();
                }
            });
        }

        // An inner completion marks the end of one segment only; playNext decides whether to load
        // the next segment or finish the playlist.
        @Override
        public void onCompletion(VideoPlayer player) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    playNext();
                }
            });
        }

        @Override
        public void onResume(VideoPlayer player) {
            for (VideoPlayer.Listener listener : listeners) {
                listener.onResume(MultiVideoPlayer.this);
            }
        }

        @Override
        public void onPause(VideoPlayer player) {
            for (VideoPlayer.Listener listener : listeners) {
                listener.onPause(MultiVideoPlayer.this);
            }
        }

        @Override
        public void onBufferingUpdate(VideoPlayer player, int operation) {
            for (VideoPlayer.Listener listener : listeners) {
                listener.onBufferingUpdate(MultiVideoPlayer.this, operation);
            }
        }

        @Override
        public void onBufferEnd(VideoPlayer player, int opType) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    notifyBufferEnd(opType);
                }
            });
        }

        // Errors go through onSegmentError, which may skip to the next segment instead of passing
        // the error on.
        @Override
        public void onError(VideoPlayer player, PlayerError error) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    onSegmentError(error);
                }
            });
        }

        @Override
        public void onStatusChanged(VideoPlayer player, boolean publishing) {
            for (VideoPlayer.Listener listener : listeners) {
                listener.onStatusChanged(MultiVideoPlayer.this, publishing);
            }
        }

        // Buffer starts and ends are routed through handlers that hold them back during a segment
        // switch.
        @Override
        public void onBufferStart(VideoPlayer player, int beforeIndex, int afterIndex, int op) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    notifyBufferStart(beforeIndex, afterIndex, op);
                }
            });
        }

        @Override
        public void onRenderStart(VideoPlayer player, long currentDuration) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    notifyRenderStart(currentDuration);
                }
            });
        }

        @Override
        public void onVideoSizeChanged(VideoPlayer player, int width, int height) {
            for (VideoPlayer.Listener listener : listeners) {
                listener.onVideoSizeChanged(MultiVideoPlayer.this, width, height);
            }
        }

        @Override
        public void onRelease(VideoPlayer player) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    // The release of the inner player marks this player released too, so the
                    // isInactive checks stop the state-changing handlers.
                    state = STATE_RELEASED;
                    for (VideoPlayer.Listener listener : listeners) {
                        listener.onRelease(MultiVideoPlayer.this);
                    }
                }
            });
        }
    };

    // The single inner player, reused for every segment; playIndex resets it and loads the next
    // source.
    public final VideoPlayer player;
    // Maps each playlist entry to the local source handed to the inner player with it; an entry
    // with no mapping yields null from get.
    public final Map<DataSource, LocalDataSource> sources;
    public final List<DataSource> playlist;
    // Segment lengths in milliseconds, one per playlist entry. They start as the declared
    // VideoInfo durations. onSegmentError may shorten one, and seekTo or recomputeDurations
    // restore the declared value.
    public final long[] durations;
    // Fixed at construction, so later changes to durations do not change it; positions are clamped
    // to it.
    public final long totalDuration;
    // Index of the segment currently loaded in the inner player.
    public int index;

    // Requires at least two playlist entries, each with a positive duration, or durationsOf
    // throws. Loads only the first segment and registers listenerProxy; playback begins with
    // start.
    public MultiVideoPlayer(VideoPlayer player, Map<DataSource, LocalDataSource> sources, List<DataSource> playlist) {
        if (player == null || sources == null || playlist == null || playlist.size() <= 1) {
            throw new IllegalArgumentException("invalid multi video player arguments");
        }
        this.player = player;
        this.sources = sources;
        this.playlist = playlist;
        this.durations = durationsOf(playlist);
        // 总时长为所有分段时长之和
        this.totalDuration = startOf(durations.length);
        this.index = 0;

        DataSource first = playlist.get(0);
        // The local source is set before the data source, in the same order used by reset and
        // playIndex.
        player.setLocalDataSource(sources.get(first));
        player.setDataSource(first);
        player.addListener(listenerProxy);
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        player.setSurfaceHolder(surfaceHolder);
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return player.getSurfaceHolder();
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture texture) {
        player.setSurfaceTexture(texture);
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return player.getSurfaceTexture();
    }

    @Override
    public String getPlayerName() {
        return player.getPlayerName();
    }

    @Override
    public boolean isPaused() {
        // During a switch the inner player is being reloaded, so a pause requested meanwhile
        // counts as paused.
        return (state == STATE_SWITCHING && (flags & FLAG_PENDING_PAUSE) != 0) || player.isPaused();
    }

    @Override
    public boolean isPlaying() {
        // While switching, playing is reported unless a pause is pending, since playIndex restarts
        // the inner player with playWhenReady true.
        if (state == STATE_SWITCHING) {
            return (flags & FLAG_PENDING_PAUSE) == 0;
        }
        return state == STATE_RUNNING && player.isPlaying();
    }

    @Override
    public boolean isReleased() {
        return state == STATE_RELEASED;
    }

    @Override
    public boolean isCompleted() {
        return state == STATE_COMPLETED;
    }

    @Override
    public void setMute(boolean muted) {
        this.muted = muted;
        player.setMute(muted);
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
        // The inner player never loops by itself; if it did, it would repeat one segment instead
        // of completing and letting playNext move on.
        player.setLooping(false);
    }

    @Override
    public void play() {
        // Play is ignored in these states; reset, restart or start set a new state first.
        if (state == STATE_STOPPED || state == STATE_COMPLETED || state == STATE_ERROR || state == STATE_RELEASED) {
            return;
        }
        // A switch is under way, so only the pending pause is cleared, and notifyStart then leaves
        // the new segment playing.
        if (state == STATE_SWITCHING) {
            flags &= ~FLAG_PENDING_PAUSE;
            return;
        }
        state = STATE_RUNNING;
        player.play();
    }

    @Override
    public void stop() {
        // Setting STOPPED first makes the handlers for callbacks caused by the inner stop return
        // early.
        state = STATE_STOPPED;
        player.stop();
    }

    @Override
    public void removeListener(VideoPlayer.Listener callback) {
        if (callback != null) {
            listeners.remove(callback);
        }
    }

    @Override
    public void restart() {
        // Posted like seek. resetInternal(true) clears all flags, so onPrepared, onStart and
        // onRenderStart are sent again, and reloads the first segment.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                resetInternal(true);
            }
        });
    }

    @Override
    public void setPreload(boolean preload) {
        player.setPreload(preload);
    }

    @Override
    public void reset() {
        if (state == STATE_RELEASED) {
            return;
        }
        // Unlike restart, this runs at once and leaves the first segment loaded but not started.
        state = STATE_IDLE;
        position = 0;
        bufferPosition = 0;
        index = 0;
        // endTransition must run before flags is cleared, since it sends the closing onBufferEnd
        // only while FLAG_TRANSITION is still set.
        endTransition();
        flags = 0;
        recomputeDurations();
        player.reset();
        DataSource first = playlist.get(0);
        player.setLocalDataSource(sources.get(first));
        player.setDataSource(first);
        player.setLooping(false);
    }

    @Override
    public void pause() {
        // The inner player is mid-reload, so the pause is recorded here and applied by
        // notifyStart.
        if (state == STATE_SWITCHING) {
            flags |= FLAG_PENDING_PAUSE;
            return;
        }
        player.pause();
    }

    @Override
    public void release() {
        state = STATE_RELEASED;
        player.release();
    }

    @Override
    public void setSpeed(float speed) {
        player.setSpeed(speed);
    }

    @Override
    public void setOperation(int operation) {
        player.setOperation(operation);
    }

    @Override
    public long getBufferedDuration() {
        return player.getBufferedDuration();
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public void setRenderType(int renderType) {
        player.setRenderType(renderType);
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getPlayerType() {
        return player.getPlayerType();
    }

    // No effect: the inner player's sources are set only from the playlist, by the constructor,
    // reset and playIndex.
    @Override
    public void setDataSource(DataSource dataSource) {
    }

    @Override
    public void setLocalDataSource(LocalDataSource localDataSource) {
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    @Override
    public long getDuration() {
        return totalDuration;
    }

    public long getBufferPosition() {
        return bufferPosition;
    }

    @Override
    public void seek(long position) {
        // The position is playlist-wide in milliseconds; seekTo maps it to a segment.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                seekTo(position);
            }
        });
    }

    @Override
    public void addListener(VideoPlayer.Listener callback) {
        if (callback != null) {
            listeners.add(callback);
        }
    }

    @Override
    public int getBufferPercentage() {
        return player.getBufferPercentage();
    }

    @Override
    public void start(boolean playWhenReady, long startPosition, boolean muted) {
        this.muted = muted;
        // RUNNING is set before seekToPosition so that its playIndex call is not blocked by a
        // terminal state left from earlier.
        state = STATE_RUNNING;
        // A start at or before 0 plays the loaded segment from its beginning without remapping.
        if (startPosition <= 0) {
            position = 0;
            player.start(playWhenReady, 0, muted);
            return;
        }
        seekToPosition(startPosition, playWhenReady);
    }

    @Override
    public boolean isStarted() {
        // True once onStart has been sent in this run and the state is still RUNNING or SWITCHING.
        return (state == STATE_RUNNING || state == STATE_SWITCHING) && (flags & FLAG_PLAYING) != 0;
    }

    @Override
    public boolean isPrepared() {
        return (flags & FLAG_READY) != 0;
    }

    @Override
    public boolean isRenderStarted() {
        return (flags & FLAG_RENDERED) != 0;
    }

    // Maps a playlist-wide target to a segment and local offset. With durations 10000, 20000 and
    // 5000, a target of 12500 gives index 1 and local 2500. If index 1 is already loaded and its
    // length is unchanged, the inner player only seeks; otherwise the segment is reloaded with a
    // transition.
    private void seekTo(long target) {
        if (isInactive()) {
            return;
        }
        long safeTarget = clampPosition(target);
        int targetIndex = indexAt(safeTarget);
        long actualDuration = durationOf(playlist.get(targetIndex));
        // A segment shortened by onSegmentError gets its declared length back and is then
        // reloaded, even when it is the current one.
        boolean updated = durations[targetIndex] < actualDuration;
        if (updated) {
            durations[targetIndex] = actualDuration;
        }
        long localPosition = safeTarget - startOf(targetIndex);
        position = safeTarget;
        updateBufferPosition(targetIndex, localPosition);
        if (targetIndex == index && !updated) {
            player.seek(localPosition);
            return;
        }
        playIndex(targetIndex, localPosition, true);
    }

    // Used by start. Works like seekTo but restores no durations and uses no transition; a segment
    // that is already loaded is started at the local offset with autoPlay instead of being sought.
    private void seekToPosition(long position, boolean autoPlay) {
        long safeTarget = clampPosition(position);
        int targetIndex = indexAt(safeTarget);
        long localPosition = safeTarget - startOf(targetIndex);
        this.position = safeTarget;
        updateBufferPosition(targetIndex, localPosition);
        if (targetIndex == index) {
            player.start(autoPlay, localPosition, muted);
            return;
        }
        // playIndex always starts the new segment playing, so autoPlay only matters when the
        // segment is already loaded.
        playIndex(targetIndex, localPosition, false);
    }

    // Runs when the inner player finishes a segment. position jumps to that segment's end, for
    // example 30000 when segment 1 of 10000, 20000 and 5000 ends, and the next segment then starts
    // at 0.
    private void playNext() {
        if (isInactive()) {
            return;
        }
        position = Math.min(startOf(index) + durations[index], totalDuration);
        notifyPositionChanged();
        // Finishing the last segment completes playback even if position falls short of
        // totalDuration, as after a shortened segment; completePlayback then moves position to the
        // end.
        if (position >= totalDuration || index >= playlist.size() - 1) {
            completePlayback();
            return;
        }
        playIndex(index + 1, 0, true);
    }

    // Loads a segment into the inner player: resets it, sets the local and data sources, turns off
    // its looping and starts it with playWhenReady true at the local offset. Out-of-range indexes
    // and inactive states are ignored.
    private void playIndex(int targetIndex, long localPosition, boolean transition) {
        if (isInactive() || targetIndex < 0 || targetIndex >= playlist.size()) {
            return;
        }
        if (transition) {
            beginTransition();
        }
        // While the state is SWITCHING, play() and pause() only toggle FLAG_PENDING_PAUSE.
        // notifyStart() applies that flag once the inner player reports its start.
        state = STATE_SWITCHING;
        index = targetIndex;
        // A negative local offset counts as 0 here, and the result is capped at totalDuration.
        position = Math.min(startOf(targetIndex) + Math.max(0, localPosition), totalDuration);
        updateBufferPosition(targetIndex, localPosition);
        player.reset();
        DataSource target = playlist.get(targetIndex);
        player.setLocalDataSource(sources.get(target));
        player.setDataSource(target);
        player.setLooping(false);
        player.start(true, localPosition, muted);
    }

    // Returns to the first segment and starts it without a transition. clearAll is true for
    // restart and false for a looping restart from completePlayback.
    private void resetInternal(boolean clearAll) {
        if (state == STATE_RELEASED) {
            return;
        }
        // Restores any segment lengths shortened by errors before starting over.
        recomputeDurations();
        index = 0;
        position = 0;
        bufferPosition = 0;
        // IDLE is not inactive, so the playIndex call below goes ahead even when it is reached
        // from completePlayback.
        state = STATE_IDLE;
        if (clearAll) {
            endTransition();
            flags = 0;
        } else {
            // A loop restart keeps the READY, PLAYING and RENDERED flags, so onPrepared, onStart
            // and onRenderStart are not sent again. restart() clears every flag instead.
            flags = flags & FLAG_CHANGE_MASK;
        }
        playIndex(0, 0, false);
    }

    // Ends the SWITCHING state when the inner player starts, applies a pause requested during the
    // switch, and sends onStart only for the first start of a run.
    private void notifyStart() {
        if (isInactive()) {
            return;
        }
        state = STATE_RUNNING;
        if ((flags & FLAG_PENDING_PAUSE) != 0) {
            flags &= ~FLAG_PENDING_PAUSE;
            player.pause();
        }
        if ((flags & FLAG_PLAYING) == 0) {
            flags |= FLAG_PLAYING;
            for (VideoPlayer.Listener listener : listeners) {
                listener.onStart(this);
            }
        }
    }

    // Sends onPrepared once; later segments prepared by playIndex do not repeat it while
    // FLAG_READY stays set.
    private void notifyReady() {
        if (!isInactive()) {
            if ((flags & FLAG_READY) == 0) {
                flags |= FLAG_READY;
                for (VideoPlayer.Listener listener : listeners) {
                    listener.onPrepared(this);
                }
            }
        }
    }

    // For example, local 2500 in segment 1, which starts at 10000, gives position 12500. Reaching
    // totalDuration here completes playback without waiting for the inner completion.
    private void applyProgress(long subPosition) {
        if (!isInactive()) {
            updateBufferPosition(index, subPosition);
            position = Math.min(startOf(index) + Math.max(0, subPosition), totalDuration);
            notifyPositionChanged();
            if (position >= totalDuration) {
                completePlayback();
            }
        }
    }

    // The first rendered frame of a new segment also ends the switch and sends the transition's
    // closing onBufferEnd.
    private void notifyRenderStart(long currentDuration) {
        if (isInactive()) {
            return;
        }
        state = STATE_RUNNING;
        if ((flags & FLAG_RENDERED) == 0) {
            flags |= FLAG_RENDERED;
            for (VideoPlayer.Listener listener : listeners) {
                listener.onRenderStart(this, currentDuration);
            }
        }
        endTransition();
    }

    // Reports the playlist-wide position against the fixed totalDuration.
    private void notifyPositionChanged() {
        for (VideoPlayer.Listener listener : listeners) {
            listener.onProgress(this, position, totalDuration);
        }
    }

    private void notifyBufferStart(int beforeIndex, int afterIndex, int op) {
        // While this class is running its own transition, the inner player's buffer start is held
        // back. FLAG_BUFFER_HELD is set so the matching buffer end is dropped once as well.
        if ((flags & FLAG_TRANSITION) != 0) {
            flags |= FLAG_BUFFER_HELD;
            return;
        }
        for (VideoPlayer.Listener listener : listeners) {
            listener.onBufferStart(this, beforeIndex, afterIndex, op);
        }
    }

    private void notifyBufferEnd(int opType) {
        // This drops the buffer end that pairs with a buffer start held back in
        // notifyBufferStart, and clears the marker.
        if ((flags & FLAG_BUFFER_HELD) != 0) {
            flags &= ~FLAG_BUFFER_HELD;
            return;
        }
        // Buffer ends that arrive during a transition are dropped, because endTransition sends its
        // own.
        if ((flags & FLAG_TRANSITION) == 0) {
            for (VideoPlayer.Listener listener : listeners) {
                listener.onBufferEnd(this, opType);
            }
        }
    }

    // Moves position to totalDuration, stops the inner player if it has not completed, and then
    // either loops or sends onCompletion. The position update is sent only when position actually
    // moved, so a finish reached through applyProgress is not reported twice.
    private void completePlayback() {
        if (isInactive()) {
            return;
        }
        boolean changed = position < totalDuration;
        position = totalDuration;
        state = STATE_COMPLETED;
        endTransition();
        if (!player.isCompleted()) {
            player.stop();
        }
        if (changed) {
            notifyPositionChanged();
        }
        // With looping, listeners get no onCompletion. resetInternal still proceeds from COMPLETED
        // because the only state it refuses is RELEASED.
        if (looping) {
            resetInternal(false);
            return;
        }
        for (VideoPlayer.Listener listener : listeners) {
            listener.onCompletion(this);
        }
    }

    // An error on the last segment, or one with code 100, ends playback in ERROR and is passed on.
    // Any other error cuts the failing segment short at the point played so far and moves to the
    // next segment.
    private void onSegmentError(PlayerError error) {
        if (isInactive()) {
            return;
        }
        if (index == playlist.size() - 1 || error.getCode() == 100) {
            state = STATE_ERROR;
            endTransition();
            for (VideoPlayer.Listener listener : listeners) {
                listener.onError(this, error);
            }
            return;
        }
        // Example: segment 1 starts at 10000 and position is 14000, so its length becomes
        // min(4000, declared 20000) = 4000, and the starts of later segments shift back to match.
        long segmentStart = startOf(index);
        long actualDuration = Math.max(0, this.position - segmentStart);
        long declaredDuration = durationOf(playlist.get(index));
        durations[index] = Math.min(actualDuration, declaredDuration);
        playIndex(index + 1, 0, true);
    }

    private void beginTransition() {
        // A transition sends at most one onBufferStart until endTransition sends the matching
        // onBufferEnd, both using Integer.MAX_VALUE.
        if ((flags & FLAG_TRANSITION) == 0) {
            flags |= FLAG_TRANSITION;
            for (VideoPlayer.Listener listener : listeners) {
                listener.onBufferStart(this, Integer.MAX_VALUE, 1, 0);
            }
        }
    }

    // The flag check keeps the closing onBufferEnd to one per transition, whichever of its callers
    // runs first.
    private void endTransition() {
        if ((flags & FLAG_TRANSITION) != 0) {
            flags &= ~FLAG_TRANSITION;
            for (VideoPlayer.Listener listener : listeners) {
                listener.onBufferEnd(this, Integer.MAX_VALUE);
            }
        }
    }

    private boolean isInactive() {
        return state == STATE_STOPPED || state == STATE_COMPLETED || state == STATE_ERROR || state == STATE_RELEASED;
    }

    private boolean isLastIndex(int targetIndex) {
        return targetIndex == playlist.size() - 1;
    }

    // Example: with totalDuration 35000, -5 gives 0 and 40000 gives 35000.
    private long clampPosition(long position) {
        return Math.max(0, Math.min(position, totalDuration));
    }

    // Sum of the lengths before targetIndex: with 10000, 20000 and 5000, startOf(2) is 30000 and
    // startOf(3) is 35000.
    private long startOf(int targetIndex) {
        long milliseconds = 0;
        for (int i = 0; i < targetIndex; i++) {
            milliseconds += durations[i];
        }
        return milliseconds;
    }

    // The local position is kept only on the last segment, clamped to the range 0 to
    // totalDuration; on any other segment it is 0.
    private void updateBufferPosition(int targetIndex, long localPosition) {
        bufferPosition = isLastIndex(targetIndex) ? Math.max(0, Math.min(localPosition, totalDuration)) : 0;
    }

    // Finds the segment whose range from start up to, but not including, end holds position. With
    // 10000, 20000 and 5000, position 10000 gives 1 and 35000 falls to the last index, 2. A
    // zero-length segment claims a position equal to its start, and the last segment takes
    // anything past the end.
    private int indexAt(long position) {
        long start = 0;
        for (int i = 0; i < durations.length; i++) {
            long end = start + durations[i];
            if (position < end || (durations[i] == 0 && position == start) || i == durations.length - 1) {
                return i;
            }
            start = end;
        }
        return durations.length - 1;
    }

    private void recomputeDurations() {
        for (int i = 0; i < durations.length; i++) {
            durations[i] = durationOf(playlist.get(i));
        }
    }

    // Rejects any entry without a positive duration, the case in which durationOf returns 0.
    private static long[] durationsOf(List<DataSource> playlist) {
        long[] values = new long[playlist.size()];
        for (int i = 0; i < playlist.size(); i++) {
            long duration = durationOf(playlist.get(i));
            if (duration <= 0) {
                throw new IllegalArgumentException("video duration must be greater than 0");
            }
            values[i] = duration;
        }
        return values;
    }

    // Converts VideoInfo.getDuration() by multiplying it by 1000 and rounding, so 12 becomes
    // 12000. A null source, missing info or a non-positive value gives 0, and results at or above
    // Long.MAX_VALUE are capped there instead of overflowing.
    private static long durationOf(DataSource dataSource) {
        VideoInfo info = dataSource == null ? null : dataSource.getVideoInfo();
        if (info == null || info.getDuration() <= 0) {
            return 0;
        }
        double milliseconds = info.getDuration() * 1000.0;
        if (milliseconds >= Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        }
        return Math.round(milliseconds);
    }
}
