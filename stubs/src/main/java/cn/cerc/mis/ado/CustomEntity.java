/**
 * Stand-in for the framework's CustomEntity: base of the table entities (fields = columns). The
 * insert/update hooks run before each write; post() writes an entity read through EntityOne or
 * EntityMany back to its table.
 */
package cn.cerc.mis.ado;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import cn.cerc.db.core.IHandle;

public class CustomEntity {
    // the loader of each entity, kept outside the entity so its fields stay the table's columns
    private static final Map<CustomEntity, EntityHome<?>> homes = Collections.synchronizedMap(new WeakHashMap<>());

    /** Runs before the entity is inserted. */
    public void onInsertPost(IHandle handle) {
    }

    /** Runs before the entity is updated. */
    public void onUpdatePost(IHandle handle) {
    }

    /** Writes the entity to its table: update when it was read (or inserted) there, insert otherwise. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void post() {
        EntityHome home = homes.get(this);
        if (home == null)
            throw new IllegalStateException("the entity was not opened through EntityOne or EntityMany");
        home.post(this);
    }

    static void attach(CustomEntity entity, EntityHome<?> home) {
        homes.put(entity, home);
    }
}
