/** Stand-in for the framework's EntityQuery: shortcuts that read entities (one, many, a batch cache or a data set). */
package cn.cerc.mis.ado;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;

public class EntityQuery {

    public static <T extends CustomEntity> BatchCache<T> findBatch(IHandle handle, Class<T> clazz) {
        return new BatchCache<>(handle, clazz);
    }

    public static <T extends CustomEntity> Optional<T> findOne(IHandle handle, Class<T> clazz, Object... values) {
        return Optional.ofNullable(EntityOne.open(handle, clazz, values).get());
    }

    public static <T extends CustomEntity> Optional<T> findOne(IHandle handle, Class<T> clazz,
            Consumer<SqlWhere> where) {
        return Optional.ofNullable(EntityOne.open(handle, clazz, where).get());
    }

    public static <T extends CustomEntity> Set<T> findMany(IHandle handle, Class<T> clazz, Object... values) {
        Set<T> result = new LinkedHashSet<>();
        EntityMany.open(handle, clazz, values).forEach(result::add);
        return result;
    }

    public static <T extends CustomEntity> Set<T> findMany(IHandle handle, Class<T> clazz,
            Consumer<SqlWhere> where) {
        Set<T> result = new LinkedHashSet<>();
        EntityMany.open(handle, clazz, where).forEach(result::add);
        return result;
    }

    public static <T extends CustomEntity> DataSet findDataSet(IHandle handle, Class<T> clazz,
            Consumer<SqlWhere> where) {
        return EntityMany.open(handle, clazz, where).dataSet();
    }
}
