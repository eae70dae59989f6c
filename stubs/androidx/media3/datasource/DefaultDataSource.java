// Stand-in for androidx.media3.datasource.DefaultDataSource: reads file: URIs (and bare paths) itself
// and hands every other scheme to the base data source.
package androidx.media3.datasource;

import android.content.Context;

import androidx.media3.common.C;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSource implements DataSource {
    private final DataSource baseDataSource;
    private InputStream fileStream;
    private DataSource openedBase;

    public DefaultDataSource(Context context, DataSource baseDataSource) {
        this.baseDataSource = baseDataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        // Only file URIs and bare paths are read here and every other scheme goes to the base
        // source, whereas media3's DefaultDataSource also opens asset, content and raw resource
        // URIs itself; the context is ignored.
        if (scheme == null || "file".equals(scheme)) {
            File file = new File(dataSpec.uri.getPath());
            fileStream = new FileInputStream(file);
            return file.length();
        }
        openedBase = baseDataSource;
        return baseDataSource.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (openedBase != null) {
            return openedBase.read(buffer, offset, length);
        }
        int read = fileStream.read(buffer, offset, length);
        return read < 0 ? C.RESULT_END_OF_INPUT : read;
    }

    @Override
    public void close() throws IOException {
        try {
            if (fileStream != null) {
                fileStream.close();
            }
            if (openedBase != null) {
                openedBase.close();
            }
        } finally {
            fileStream = null;
            openedBase = null;
        }
    }

    public static final class Factory implements DataSource.Factory {
        private final Context context;
        private final DataSource.Factory baseDataSourceFactory;

        public Factory(Context context, DataSource.Factory baseDataSourceFactory) {
            this.context = context;
            this.baseDataSourceFactory = baseDataSourceFactory;
        }

        @Override
        public DataSource createDataSource() {
            return new DefaultDataSource(context, baseDataSourceFactory.createDataSource());
        }
    }
}
