/** Stand-in for the framework's Mongo file storage: files are kept under the folder of the files.dir setting. */
package cn.cerc.db.mongo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import cn.cerc.db.core.ServerConfig;

public class MongoOSS {

    private static Path root() {
        return Path.of(ServerConfig.getProperty("files.dir", "target/files")).toAbsolutePath().normalize();
    }

    /** Keeps the stream as the file named by the key (e.g. "100/hr/E01/x.jpg"); returns the key. */
    public static String upload(String fileName, InputStream input, Map<String, String> params) {
        Path target = resolve(fileName);
        try {
            Files.createDirectories(target.getParent());
            Files.copy(input, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return fileName;
    }

    /**
     * Deletes a stored file given its key or a URL ending in its key ("http://host/100/hr/E01/x.jpg"):
     * the longest tail of the path that names a stored file is removed.
     */
    public static boolean delete(String fileUrl) {
        if (fileUrl == null || fileUrl.isBlank())
            return false;
        String path = fileUrl.trim();
        int q = path.indexOf('?');
        if (q >= 0)
            path = path.substring(0, q);
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash < 0 ? "" : path.substring(slash + 1);
        }
        String[] parts = path.split("/");
        for (int i = 0; i < parts.length; i++) {
            String tail = String.join("/", java.util.Arrays.copyOfRange(parts, i, parts.length));
            if (tail.isEmpty())
                continue;
            Path file = resolve(tail);
            if (Files.isRegularFile(file)) {
                try {
                    return Files.deleteIfExists(file);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return false;
    }

    private static Path resolve(String key) {
        Path root = root();
        Path file = root.resolve(key.replaceAll("^/+", "")).normalize();
        if (!file.startsWith(root))
            throw new IllegalArgumentException("file outside the storage folder: " + key);
        return file;
    }
}
