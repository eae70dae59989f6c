// Stand-in for androidx.media3.datasource.cache.SimpleCache: a directory with one file per key and an
// index of the keys with their complete lengths (-1 while a file is being written).
package androidx.media3.datasource.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public final class SimpleCache implements Cache {
    private final File cacheDir;
    private final File indexFile;
    private final Properties index = new Properties();

    /**
     * Unlike media3, this cache has no evictor, so entries are never dropped for space, and no
     * folder lock, whereas media3 throws when another instance already uses the directory.
     */
    public SimpleCache(File cacheDir) {
        this.cacheDir = cacheDir;
        this.indexFile = new File(cacheDir, "cache.index");
        if (indexFile.exists()) {
            try (InputStream in = new FileInputStream(indexFile)) {
                index.load(in);
            } catch (IOException | IllegalArgumentException e) {
                index.clear();
            }
        }
    }

    @Override
    public synchronized Set<String> getKeys() {
        return new HashSet<>(index.stringPropertyNames());
    }

    @Override
    public synchronized void removeResource(String key) {
        index.remove(key);
        fileFor(key).delete();
        saveIndex();
    }

    @Override
    public synchronized File startFile(String key) {
        cacheDir.mkdirs();
        index.setProperty(key, "-1");
        saveIndex();
        File file = fileFor(key);
        file.delete();
        return file;
    }

    @Override
    public synchronized void commitFile(String key, long length) {
        if (index.containsKey(key)) {
            index.setProperty(key, Long.toString(length));
            saveIndex();
        }
    }

    @Override
    public synchronized File getCachedFile(String key) {
        String length = index.getProperty(key);
        if (length == null) {
            return null;
        }
        File file = fileFor(key);
        long expected = Long.parseLong(length);
        return expected >= 0 && file.isFile() && file.length() == expected ? file : null;
    }

    private File fileFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(cacheDir, name.append(".bin").toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void saveIndex() {
        cacheDir.mkdirs();
        try (OutputStream out = new FileOutputStream(indexFile)) {
            index.store(out, null);
        } catch (IOException e) {
            // The entries stay known to this process; only a later process loses them.
        }
    }
}
