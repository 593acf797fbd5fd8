package cn.cerc.mis.other;

import cn.cerc.db.redis.JedisFactory;
import redis.clients.jedis.Jedis;

/**
 * Stand-in for the framework's per-user buffer: a Redis hash keyed by the buffer type and the given
 * keys (e.g. user code + form id). Values are written through at once and expire after TIMEOUT
 * seconds of no writes (or setExpires).
 */
public class MemoryBuffer implements AutoCloseable {
    /** Default lifetime of a buffer, in seconds. */
    public static final int TIMEOUT = 3600;
    private static final String PREFIX = "buff";
    private final String key;
    private int expires = TIMEOUT;

    public MemoryBuffer(Object bufferType, String... keys) {
        StringBuilder sb = new StringBuilder(PREFIX).append('.').append(bufferType);
        for (String item : keys) {
            sb.append('.').append(item);
        }
        this.key = sb.toString();
    }

    /** A Redis key for an object cache of a class, e.g. "obj.SvrHrMc.getStaffCount100001". */
    public static String buildObjectKey(Class<?> clazz, String key) {
        return String.format("obj.%s.%s", clazz.getSimpleName(), key);
    }

    /** Same as buildObjectKey(clazz, key) with a version, so a new version ignores old entries. */
    public static String buildObjectKey(Class<?> clazz, String key, int version) {
        return String.format("obj.%s.%s.v%d", clazz.getSimpleName(), key, version);
    }

    public String getKey() {
        return key;
    }

    /** The stored value, or "" when there is none. */
    public String getString(String field) {
        try (Jedis redis = JedisFactory.getJedis()) {
            String value = redis.hget(key, field);
            return value == null ? "" : value;
        }
    }

    public boolean getBoolean(String field) {
        String value = getString(field);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public int getInt(String field) {
        String value = getString(field);
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    public boolean hasValue(String field) {
        return !getString(field).isEmpty();
    }

    public MemoryBuffer setValue(String field, Object value) {
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.hset(key, field, value == null ? "" : String.valueOf(value));
            redis.expire(key, expires);
        }
        return this;
    }

    public MemoryBuffer setExpires(int seconds) {
        this.expires = seconds;
        try (Jedis redis = JedisFactory.getJedis()) {
            if (redis.exists(key)) {
                redis.expire(key, seconds);
            }
        }
        return this;
    }

    /** Removes every value of the buffer. */
    public void clear() {
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.del(key);
        }
    }

    @Override
    public void close() {
        // Values are written through; nothing is pending.
    }
}
