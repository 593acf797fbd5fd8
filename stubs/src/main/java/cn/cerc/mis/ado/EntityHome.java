/**
 * Part of the entity layer stand-in: the records of one entity class read by a query (kept as a
 * DataSet and as entities), and the inserts, updates and deletes written back with parameters.
 */
package cn.cerc.mis.ado;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlText;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.MysqlServer;

class EntityHome<T extends CustomEntity> {
    final IHandle handle;
    final EntityMeta meta;
    final MysqlQuery query;
    final List<T> items = new ArrayList<>();
    private final Map<T, DataRow> rows = new IdentityHashMap<>();
    private final Map<T, Map<String, Object>> originals = new IdentityHashMap<>();

    private EntityHome(IHandle handle, Class<T> clazz) {
        this.handle = handle;
        this.meta = EntityMeta.get(clazz);
        this.query = new MysqlQuery(handle);
        query.add("select * from " + meta.table);
    }

    /** The key values bind to the key fields (after the corp no when corpNo = true). */
    static <T extends CustomEntity> EntityHome<T> open(IHandle handle, Class<T> clazz, Object... values) {
        EntityHome<T> home = new EntityHome<>(handle, clazz);
        SqlWhere where = home.query.addWhere();
        int index = home.corpWhere(where);
        if (values != null) {
            if (values.length > home.meta.keyFields.length - index)
                throw new IllegalArgumentException("more values than key fields of " + clazz.getSimpleName());
            for (Object value : values)
                where.eq(home.meta.keyFields[index++], value);
        }
        where.build();
        home.load();
        return home;
    }

    /** The where filters the records (within the corp no when corpNo = true). */
    static <T extends CustomEntity> EntityHome<T> open(IHandle handle, Class<T> clazz, Consumer<SqlWhere> consumer) {
        EntityHome<T> home = new EntityHome<>(handle, clazz);
        SqlWhere where = home.query.addWhere();
        if (home.corpWhere(where) > 0)
            consumer.accept(where.AND());
        else
            consumer.accept(where);
        where.build();
        home.load();
        return home;
    }

    /** Reads the records of the given SQL (text, parameters and maximum). */
    static <T extends CustomEntity> EntityHome<T> open(IHandle handle, Class<T> clazz, SqlText sqlText) {
        EntityHome<T> home = new EntityHome<>(handle, clazz);
        home.query.clear();
        home.query.add(sqlText.text());
        home.query.sqlText().params().addAll(sqlText.params());
        home.query.setMaximum(sqlText.maximum());
        home.load();
        return home;
    }

    private int corpWhere(SqlWhere where) {
        if (meta.corpNo && meta.keyFields.length > 0) {
            where.eq(meta.keyFields[0], handle.getCorpNo());
            return 1;
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    private void load() {
        query.openReadonly();
        Map<String, String> names = new LinkedHashMap<>();
        for (String name : query.fields().names())
            names.put(name.toLowerCase(), name);
        for (DataRow row : query.records()) {
            T entity = (T) meta.newInstance();
            for (Map.Entry<String, Field> item : meta.fields.entrySet()) {
                String name = names.get(item.getKey().toLowerCase());
                if (name != null)
                    meta.setValue(entity, item.getValue(), row.getValue(name));
            }
            track(entity, row);
        }
        query.first();
    }

    private void track(T entity, DataRow row) {
        items.add(entity);
        rows.put(entity, row);
        originals.put(entity, snapshot(entity));
        CustomEntity.attach(entity, this);
    }

    private Map<String, Object> snapshot(T entity) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Field> item : meta.fields.entrySet())
            values.put(item.getKey(), meta.getValue(entity, item.getValue()));
        return values;
    }

    @SuppressWarnings("unchecked")
    T newEntity() {
        T entity = (T) meta.newInstance();
        CustomEntity.attach(entity, this);
        return entity;
    }

    boolean isStored(T entity) {
        return originals.containsKey(entity);
    }

    /** Update when read or inserted here, insert otherwise. */
    void post(T entity) {
        if (isStored(entity))
            update(entity);
        else
            insert(entity);
    }

    void insert(T entity) {
        entity.onInsertPost(handle);
        if (meta.corpNo && meta.keyFields.length > 0) {
            Field corp = meta.fields.get(meta.keyFields[0]);
            if (corp != null) {
                Object value = meta.getValue(entity, corp);
                if (value == null || "".equals(value))
                    meta.setValue(entity, corp, handle.getCorpNo());
            }
        }
        if (meta.versionField != null && meta.getValue(entity, meta.versionField) == null)
            meta.setValue(entity, meta.versionField, 0);
        MysqlServer.TableInfo info = MysqlServer.getTable(meta.table);
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Field> item : meta.fields.entrySet()) {
            String column = info.column(item.getKey());
            Object value = meta.getValue(entity, item.getValue());
            if (column == null || value == null)
                continue;
            if (item.getValue() == meta.idField && meta.generated && isBlankKey(value))
                continue;
            values.put(column, value);
        }
        Object key = MysqlServer.insert(meta.table, values);
        if (meta.idField != null && key != null && isBlankKey(meta.getValue(entity, meta.idField)))
            meta.setValue(entity, meta.idField, key);
        else if (key != null && info.autoIncrement != null) {
            Field field = fieldOf(info.autoIncrement);
            if (field != null && isBlankKey(meta.getValue(entity, field)))
                meta.setValue(entity, field, key);
        }
        query.last();
        query.append();
        DataRow row = query.current();
        writeRow(entity, row);
        row.setState(DataRow.RowState.None); // stored above: the data set only mirrors it
        track(entity, row);
    }

    void update(T entity) {
        entity.onUpdatePost(handle);
        Map<String, Object> old = originals.get(entity);
        if (old == null)
            throw new IllegalStateException("the entity was not read from its table");
        MysqlServer.TableInfo info = MysqlServer.getTable(meta.table);
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Field> item : meta.fields.entrySet()) {
            String column = info.column(item.getKey());
            if (column == null || item.getValue() == meta.versionField)
                continue;
            Object value = meta.getValue(entity, item.getValue());
            if (!Objects.equals(MysqlServer.toJdbc(value), MysqlServer.toJdbc(old.get(item.getKey()))))
                values.put(column, value);
        }
        if (values.isEmpty())
            return;
        Map<String, Object> keys = keysOf(info, old);
        Object oldVersion = null;
        if (meta.versionField != null) {
            String column = info.column(meta.versionField.getName());
            if (column != null) {
                oldVersion = old.get(meta.versionField.getName());
                int version = oldVersion instanceof Number num ? num.intValue() + 1 : 1;
                meta.setValue(entity, meta.versionField, version);
                values.put(column, version);
                if (oldVersion != null)
                    keys.put(column, oldVersion);
            }
        }
        int count = MysqlServer.update(meta.table, values, keys);
        if (count == 0 && oldVersion != null)
            throw new IllegalStateException("the record was changed by another user, please reload it");
        writeRow(entity, rows.get(entity));
        originals.put(entity, snapshot(entity));
    }

    void delete(T entity) {
        Map<String, Object> old = originals.get(entity);
        if (old == null)
            return;
        MysqlServer.delete(meta.table, keysOf(MysqlServer.getTable(meta.table), old));
        DataRow row = rows.remove(entity);
        originals.remove(entity);
        items.remove(entity);
        int index = query.records().indexOf(row);
        if (index >= 0) {
            query.setRecNo(index + 1);
            query.delete();
        }
        query.first();
    }

    DataRow rowOf(T entity) {
        return rows.get(entity);
    }

    /** Copies the entity's values to the row's fields (the table's columns). */
    private void writeRow(T entity, DataRow row) {
        if (row == null)
            return;
        Map<String, String> names = new LinkedHashMap<>();
        for (String name : row.fields().names())
            names.put(name.toLowerCase(), name);
        for (Map.Entry<String, Field> item : meta.fields.entrySet()) {
            String name = names.get(item.getKey().toLowerCase());
            if (name != null)
                row.setValue(name, meta.getValue(entity, item.getValue()));
        }
    }

    /** Locates a record: by its @Id, else the table's primary key, else the entity key fields. */
    private Map<String, Object> keysOf(MysqlServer.TableInfo info, Map<String, Object> old) {
        Map<String, Object> keys = new LinkedHashMap<>();
        if (meta.idField != null && old.get(meta.idField.getName()) != null) {
            String column = info.column(meta.idField.getName());
            keys.put(column != null ? column : meta.idField.getName(), old.get(meta.idField.getName()));
            return keys;
        }
        boolean complete = !info.keys.isEmpty();
        for (String column : info.keys) {
            Field field = fieldOf(column);
            if (field == null || old.get(field.getName()) == null) {
                complete = false;
                break;
            }
            keys.put(column, old.get(field.getName()));
        }
        if (complete)
            return keys;
        keys.clear();
        for (String name : meta.keyFields) {
            Field field = fieldOf(name);
            if (field == null)
                throw new IllegalStateException("no key field " + name + " in " + meta.clazz.getSimpleName());
            String column = info.column(name);
            keys.put(column != null ? column : name, old.get(field.getName()));
        }
        if (keys.isEmpty())
            throw new IllegalStateException("no key to locate the record of " + meta.clazz.getSimpleName());
        return keys;
    }

    private Field fieldOf(String column) {
        for (Map.Entry<String, Field> item : meta.fields.entrySet()) {
            if (item.getKey().equalsIgnoreCase(column))
                return item.getValue();
        }
        return null;
    }

    private static boolean isBlankKey(Object value) {
        return value == null || "".equals(value) || (value instanceof Number num && num.longValue() == 0);
    }
}
