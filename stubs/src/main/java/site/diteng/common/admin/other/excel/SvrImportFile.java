/**
 * Stand-in for the platform's import file registry: which records (UIDs) an Excel import of a
 * menu created, kept in Redis per corp, menu and import file id.
 */
package site.diteng.common.admin.other.excel;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.redis.JedisFactory;
import redis.clients.jedis.Jedis;

public class SvrImportFile {
    private static final int EXPIRES = 7 * 24 * 3600;

    private static String key(IHandle handle, String fileId, String menuCode) {
        return String.format("importFile.%s.%s.%s", handle.getCorpNo(), menuCode, fileId);
    }

    /** Records the UIDs that an import created. */
    public static void saveAssociateDataUidList(IHandle handle, String fileId, String menuCode, List<Integer> uids) {
        if (uids.isEmpty())
            return;
        try (Jedis jedis = JedisFactory.getJedis()) {
            String key = key(handle, fileId, menuCode);
            for (Integer uid : uids)
                jedis.rpush(key, String.valueOf(uid));
            jedis.expire(key, EXPIRES);
        }
    }

    /** The UIDs that the import fileId of menuCode created (empty when unknown). */
    public static List<Integer> getAssociateDataUidList(IHandle handle, String fileId, String menuCode) {
        List<Integer> result = new ArrayList<>();
        try (Jedis jedis = JedisFactory.getJedis()) {
            for (String item : jedis.lrange(key(handle, fileId, menuCode), 0, -1))
                result.add(Integer.parseInt(item));
        }
        return result;
    }
}
