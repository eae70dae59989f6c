// Stand-in for androidx.media3.datasource.cache.Cache: whole resources stored under keys.
package androidx.media3.datasource.cache;

import java.io.File;
import java.util.Set;

public interface Cache {
    /** Keys with an entry, complete or still being written. */
    Set<String> getKeys();

    /** Removes the key's entry and deletes its file. */
    void removeResource(String key);

    /** Registers the key as being written and returns its emptied file. */
    File startFile(String key);

    /** Marks the key's file complete at the given length; a key removed meanwhile stays removed. */
    void commitFile(String key, long length);

    /** The key's file when it is complete, otherwise null. */
    File getCachedFile(String key);
}
