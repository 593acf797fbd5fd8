/**
 * Stand-in for the framework's EntityMany: the records of an entity's table read by key values (after
 * the corp no when the entity key says corpNo) or a where; inserts, updates and deletes are written
 * back with parameters, calling the entity's onInsertPost/onUpdatePost.
 */
package cn.cerc.mis.ado;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlText;
import cn.cerc.db.core.SqlWhere;

public class EntityMany<T extends CustomEntity> implements Iterable<T> {
    private final EntityHome<T> home;

    private EntityMany(EntityHome<T> home) {
        this.home = home;
    }

    public static <T extends CustomEntity> EntityMany<T> open(IHandle handle, Class<T> clazz, Object... values) {
        return new EntityMany<>(EntityHome.open(handle, clazz, values));
    }

    public static <T extends CustomEntity> EntityMany<T> open(IHandle handle, Class<T> clazz,
            Consumer<SqlWhere> where) {
        return new EntityMany<>(EntityHome.open(handle, clazz, where));
    }

    public static <T extends CustomEntity> EntityMany<T> open(IHandle handle, Class<T> clazz, SqlText sqlText) {
        return new EntityMany<>(EntityHome.open(handle, clazz, sqlText));
    }

    public int size() {
        return home.items.size();
    }

    public boolean isEmpty() {
        return home.items.isEmpty();
    }

    public boolean isPresent() {
        return !home.items.isEmpty();
    }

    public <X extends Throwable> EntityMany<T> isEmptyThrow(Supplier<X> supplier) throws X {
        if (isEmpty())
            throw supplier.get();
        return this;
    }

    public <X extends Throwable> EntityMany<T> isPresentThrow(Supplier<X> supplier) throws X {
        if (isPresent())
            throw supplier.get();
        return this;
    }

    /** The records as a data set (changes to it stay in memory). */
    public DataSet dataSet() {
        return home.query;
    }

    public Stream<T> stream() {
        return new ArrayList<>(home.items).stream();
    }

    @Override
    public Iterator<T> iterator() {
        return new ArrayList<>(home.items).iterator();
    }

    /** A new entity of this table (not yet stored; post() inserts it). */
    public T newEntity() {
        return home.newEntity();
    }

    /** Inserts an entity filled by the action; returns it (with its generated key). */
    public T insert(Consumer<T> action) {
        T entity = home.newEntity();
        action.accept(entity);
        home.insert(entity);
        return entity;
    }

    /** Inserts the entities. */
    public EntityMany<T> insert(List<T> entities) {
        for (T entity : entities)
            home.insert(entity);
        return this;
    }

    /** Writes the entity back (update when read here, insert otherwise). */
    public EntityMany<T> post(T entity) {
        home.post(entity);
        return this;
    }

    /** Changes every record and writes the changed ones back. */
    public EntityMany<T> updateAll(Consumer<T> action) {
        for (T entity : new ArrayList<>(home.items)) {
            action.accept(entity);
            home.update(entity);
        }
        return this;
    }

    /** Deletes every record; returns how many. */
    public int deleteAll() {
        int count = 0;
        for (T entity : new ArrayList<>(home.items)) {
            home.delete(entity);
            count++;
        }
        return count;
    }

    /** Deletes the records the predicate accepts; returns how many. */
    public int deleteIf(Predicate<T> predicate) {
        int count = 0;
        for (T entity : new ArrayList<>(home.items)) {
            if (predicate.test(entity)) {
                home.delete(entity);
                count++;
            }
        }
        return count;
    }
}
