/** Stand-in for the framework's Redis factory: a Jedis connection to the configured redis.host/redis.port. */
package cn.cerc.db.redis;

import cn.cerc.db.core.ServerConfig;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class JedisFactory {
    private static JedisPool pool;
    private static String poolKey;

    /** A pooled connection; closing it (try-with-resources) gives it back. */
    public static synchronized Jedis getJedis() {
        String host = ServerConfig.getProperty("redis.host", "127.0.0.1");
        int port = Integer.parseInt(ServerConfig.getProperty("redis.port", "6379"));
        String key = host + ":" + port;
        if (pool == null || !key.equals(poolKey)) {
            if (pool != null)
                pool.close();
            JedisPoolConfig config = new JedisPoolConfig();
            config.setMaxTotal(64);
            pool = new JedisPool(config, host, port);
            poolKey = key;
        }
        return pool.getResource();
    }
}
