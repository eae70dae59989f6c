// Stand-in for androidx.media3.datasource.DataSource: open a DataSpec, read its bytes, close.
package androidx.media3.datasource;

import java.io.IOException;

public interface DataSource {
    /** Opens the resource and returns its length, or C.LENGTH_UNSET when it is not known. */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to length bytes, or returns C.RESULT_END_OF_INPUT at the end. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
