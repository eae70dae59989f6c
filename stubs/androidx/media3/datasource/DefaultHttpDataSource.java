// Stand-in for androidx.media3.datasource.DefaultHttpDataSource: an HttpURLConnection that sends the
// user agent and request properties and follows redirects itself.
package androidx.media3.datasource;

import androidx.media3.common.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class DefaultHttpDataSource implements DataSource {
    private static final int MAX_REDIRECTS = 20;
    private static final int TIMEOUT_MS = 8000;

    private final String userAgent;
    private final boolean allowCrossProtocolRedirects;
    private final Map<String, String> requestProperties;
    private HttpURLConnection connection;
    private InputStream inputStream;

    private DefaultHttpDataSource(String userAgent, boolean allowCrossProtocolRedirects,
            Map<String, String> requestProperties) {
        this.userAgent = userAgent;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
        this.requestProperties = requestProperties;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        URL url = new URL(dataSpec.uri.toString());
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            for (Map.Entry<String, String> header : requestProperties.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            int code = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null) {
                conn.disconnect();
                URL next = new URL(url, location);
                if (redirects >= MAX_REDIRECTS) {
                    throw new IOException("Too many redirects: " + dataSpec.uri);
                }
                // Only a change of protocol is checked here; media3's DefaultHttpDataSource also
                // rejects a redirect to any protocol other than http or https.
                if (!allowCrossProtocolRedirects && !next.getProtocol().equals(url.getProtocol())) {
                    throw new IOException("Cross-protocol redirect to " + next);
                }
                url = next;
                continue;
            }
            if (code < 200 || code > 299) {
                conn.disconnect();
                // A plain IOException here, where media3 throws
                // HttpDataSource.InvalidResponseCodeException carrying the response code, headers
                // and body.
                throw new IOException("Response code " + code + " for " + url);
            }
            connection = conn;
            inputStream = conn.getInputStream();
            long length = conn.getContentLengthLong();
            return length >= 0 ? length : C.LENGTH_UNSET;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = inputStream.read(buffer, offset, length);
        return read < 0 ? C.RESULT_END_OF_INPUT : read;
    }

    @Override
    public void close() throws IOException {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            inputStream = null;
            connection = null;
        }
    }

    public static final class Factory implements DataSource.Factory {
        private String userAgent;
        private boolean allowCrossProtocolRedirects;
        private final Map<String, String> defaultRequestProperties = new HashMap<>();

        public Factory setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Factory setAllowCrossProtocolRedirects(boolean allowCrossProtocolRedirects) {
            this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
            return this;
        }

        /** Replaces the request properties sent with every request. */
        public Factory setDefaultRequestProperties(Map<String, String> properties) {
            defaultRequestProperties.clear();
            defaultRequestProperties.putAll(properties);
            return this;
        }

        @Override
        public DataSource createDataSource() {
            return new DefaultHttpDataSource(userAgent, allowCrossProtocolRedirects,
                    new HashMap<>(defaultRequestProperties));
        }
    }
}
