/**
 * Stand-in for the framework's EntityOne: one record of an entity's table, read by its key values
 * (after the corp no when the entity key says corpNo), a where or a SQL text; updates, inserts and
 * deletes are written back with parameters, calling the entity's onInsertPost/onUpdatePost.
 */
package cn.cerc.mis.ado;

import java.util.function.Consumer;
import java.util.function.Supplier;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlText;
import cn.cerc.db.core.SqlWhere;

public class EntityOne<T extends CustomEntity> {
    private final EntityHome<T> home;

    private EntityOne(EntityHome<T> home) {
        this.home = home;
    }

    public static <T extends CustomEntity> EntityOne<T> open(IHandle handle, Class<T> clazz, Object... values) {
        // one number that cannot fill a key of several fields is the record's @Id (e.g. its UID_)
        EntityMeta meta = EntityMeta.get(clazz);
        int rest = meta.keyFields.length - (meta.corpNo && meta.keyFields.length > 0 ? 1 : 0);
        if (values != null && values.length == 1 && values[0] instanceof Number && rest > 1 && meta.idField != null) {
            String id = meta.idField.getName();
            return new EntityOne<>(EntityHome.open(handle, clazz, where -> where.eq(id, values[0])));
        }
        return new EntityOne<>(EntityHome.open(handle, clazz, values));
    }

    public static <T extends CustomEntity> EntityOne<T> open(IHandle handle, Class<T> clazz,
            Consumer<SqlWhere> where) {
        return new EntityOne<>(EntityHome.open(handle, clazz, where));
    }

    public static <T extends CustomEntity> EntityOne<T> open(IHandle handle, Class<T> clazz, SqlText sqlText) {
        return new EntityOne<>(EntityHome.open(handle, clazz, sqlText));
    }

    public boolean isEmpty() {
        return home.items.isEmpty();
    }

    public boolean isPresent() {
        return !home.items.isEmpty();
    }

    /** Throws the supplied exception when there is no record. */
    public <X extends Throwable> EntityOne<T> isEmptyThrow(Supplier<X> supplier) throws X {
        if (isEmpty())
            throw supplier.get();
        return this;
    }

    /** Throws the supplied exception when the record exists. */
    public <X extends Throwable> EntityOne<T> isPresentThrow(Supplier<X> supplier) throws X {
        if (isPresent())
            throw supplier.get();
        return this;
    }

    /** The entity, or null when there is no record. */
    public T get() {
        return home.items.isEmpty() ? null : home.items.get(0);
    }

    /** The record as a row (null when there is none). */
    public DataRow current() {
        T entity = get();
        return entity == null ? null : home.rowOf(entity);
    }

    /** The record as a data set (changes to it stay in memory). */
    public DataSet dataSet() {
        return home.query;
    }

    /** Changes the record and writes it back; fails when there is no record. */
    public EntityOne<T> update(Consumer<T> action) {
        T entity = get();
        if (entity == null)
            throw new IllegalStateException("record not found in " + home.meta.table);
        action.accept(entity);
        home.update(entity);
        return this;
    }

    /** Inserts a record filled by the action when there is none. */
    public EntityOne<T> orElseInsert(Consumer<T> action) {
        if (isEmpty()) {
            T entity = home.newEntity();
            action.accept(entity);
            home.insert(entity);
        }
        return this;
    }

    /** Writes the entity back (update when read here, insert otherwise). */
    public EntityOne<T> post(T entity) {
        home.post(entity);
        return this;
    }

    /** Deletes the record (when there is one). */
    public EntityOne<T> delete() {
        T entity = get();
        if (entity != null)
            home.delete(entity);
        return this;
    }
}
