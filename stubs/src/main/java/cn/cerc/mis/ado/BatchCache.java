/**
 * Stand-in for the framework's BatchCache: looks entities up by their key values (after the corp no
 * when the entity key says corpNo), reading each key once from the table.
 */
package cn.cerc.mis.ado;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import cn.cerc.db.core.IHandle;

public class BatchCache<T extends CustomEntity> {
    private final IHandle handle;
    private final Class<T> clazz;
    private final Map<List<Object>, Optional<T>> items = new HashMap<>();

    public BatchCache(IHandle handle, Class<T> clazz) {
        this.handle = handle;
        this.clazz = clazz;
    }

    /** The entity of the key values, empty when there is none. */
    public Optional<T> get(Object... keys) {
        List<Object> key = Arrays.asList(keys);
        for (Object item : keys) {
            if (item == null)
                return Optional.empty();
        }
        return items.computeIfAbsent(key, k -> Optional.ofNullable(EntityOne.open(handle, clazz, keys).get()));
    }

    /** getter's value of the entity of the key values; the (last) key itself when there is no entity. */
    @SuppressWarnings("unchecked")
    public <R> R getOrDefault(Function<T, R> getter, Object... keys) {
        Optional<T> entity = get(keys);
        if (entity.isPresent())
            return getter.apply(entity.get());
        return keys.length == 0 ? null : (R) keys[keys.length - 1];
    }
}
