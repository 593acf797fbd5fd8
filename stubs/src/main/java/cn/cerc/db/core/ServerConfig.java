package cn.cerc.db.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the framework's ServerConfig: the settings of application.properties on the classpath;
 * a System property of the same key wins.
 */
@Component
public class ServerConfig {
    private static Properties properties;

    private static synchronized Properties load() {
        if (properties == null) {
            Properties items = new Properties();
            try (InputStream in = ServerConfig.class.getClassLoader().getResourceAsStream("application.properties")) {
                if (in != null)
                    items.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            properties = items;
        }
        return properties;
    }

    /** The System property, else the settings file's value, else def. */
    public static String getProperty(String key, String def) {
        String value = System.getProperty(key);
        if (value != null)
            return value;
        return load().getProperty(key, def);
    }

    public static String getProperty(String key) {
        return getProperty(key, null);
    }

    /** Setting fpl.original (default false). */
    public static boolean isFplOriginal() {
        return "true".equalsIgnoreCase(getProperty("fpl.original", "false").trim());
    }
}
