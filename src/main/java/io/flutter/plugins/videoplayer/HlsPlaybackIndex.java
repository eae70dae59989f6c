/*
 * Builds a list of segment URLs with start times and durations from an HLS playlist. runTask loads
 * it on the calling thread and stores either the finished list or the IOException. Readers see an
 * empty list until segments is replaced in a single volatile write. Each playlist is first cached
 * through a CacheWriter and then read back through a fresh CacheDataSource.
 */
package io.flutter.plugins.videoplayer;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The segments of an HLS stream with their start times, read from its playlist (a master playlist
 * is followed to its first variant). The playlists are cached through the disk cache first, so a
 * later player of the same URL reads them from there.
 */
public final class HlsPlaybackIndex {
    static final class Segment {
        final String url;
        final long startMs;
        final long durationMs;

        Segment(String url, long startMs, long durationMs) {
            this.url = url;
            this.startMs = startMs;
            this.durationMs = durationMs;
        }
    }

    private final CacheDataSource.Factory dataSourceFactory;
    private final String playlistUrl;

    /** Empty until the playlist has been loaded. */
    volatile List<Segment> segments = Collections.emptyList();

    /** Set when loading the playlist failed. */
    volatile IOException loadError;

    HlsPlaybackIndex(CacheDataSource.Factory dataSourceFactory, String playlistUrl) {
        this.dataSourceFactory = dataSourceFactory;
        this.playlistUrl = playlistUrl;
    }

    /** Loads the playlist into the index. */
    public static void runTask(HlsPlaybackIndex index) {
        try {
            index.load();
        } catch (IOException e) {
            index.loadError = e;
        }
    }

    /** The index of the segment that contains the position, or -1 if none does. */
    int indexAt(long positionMs) {
        List<Segment> list = segments;
        for (int i = 0; i < list.size(); i++) {
            Segment segment = list.get(i);
            // Ranges are half-open, so a position equal to a segment's end belongs to the next
            // segment. With segments 0–6000 and 6000–10000 ms, 6000 gives 1, and 10000 or any
            // negative position gives -1.
            if (positionMs >= segment.startMs && positionMs < segment.startMs + segment.durationMs) {
                return i;
            }
        }
        return -1;
    }

    private void load() throws IOException {
        String url = playlistUrl;
        List<String> lines = readPlaylist(url);
        // The loop stops one line early because the variant URI sits on the line after
        // #EXT-X-STREAM-INF.
        for (int i = 0; i < lines.size() - 1; i++) {
            if (lines.get(i).startsWith("#EXT-X-STREAM-INF")) {
                url = resolve(url, lines.get(i + 1));
                lines = readPlaylist(url);
                break;
            }
        }
        List<Segment> list = new ArrayList<>();
        long startMs = 0;
        // -1 means no #EXTINF is pending, so a URI line that has none before it is skipped.
        long durationMs = -1;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                int comma = line.indexOf(',');
                // The duration runs from after the tag up to the comma, or to the end if there is
                // no comma. "#EXTINF:5.005,x" gives 5.005 s, which rounds to 5005 ms.
                String seconds = line.substring("#EXTINF:".length(), comma < 0 ? line.length() : comma);
                try {
                    durationMs = Math.round(Double.parseDouble(seconds.trim()) * 1000);
                } catch (NumberFormatException e) {
                    // A single unparsable duration fails the whole load instead of skipping that
                    // segment.
                    throw new IOException("Bad segment duration: " + line);
                }
            } else if (!line.isEmpty() && !line.startsWith("#") && durationMs >= 0) {
                list.add(new Segment(resolve(url, line), startMs, durationMs));
                // Start times add up, so durations 5005 and 4000 give starts 0 and 5005.
                startMs += durationMs;
                durationMs = -1;
            }
        }
        segments = Collections.unmodifiableList(list);
    }

    private List<String> readPlaylist(String url) throws IOException {
        DataSpec dataSpec = new DataSpec(Uri.parse(url));
        // This pass fills the cache with the whole playlist, so the source opened next reads it
        // from the cache.
        new CacheWriter(dataSourceFactory.createDataSource(), dataSpec, null, null).cache();
        CacheDataSource source = dataSourceFactory.createDataSource();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            source.open(dataSpec);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = source.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            source.close();
        }
        List<String> lines = new ArrayList<>();
        // Splitting on LF or CRLF and trimming each line lets tags match even with stray spaces or
        // carriage returns.
        for (String line : bytes.toString(StandardCharsets.UTF_8.name()).split("\r?\n")) {
            lines.add(line.trim());
        }
        return lines;
    }

    private static String resolve(String baseUrl, String reference) throws IOException {
        // A relative reference replaces the last path part of the base playlist URL, while an
        // absolute URL is used as it is.
        return new URL(new URL(baseUrl), reference).toString();
    }
}
