/** Part of the entity layer stand-in: how one CustomEntity class maps to its table (annotations read once). */
package cn.cerc.mis.ado;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.FastDate;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;
import jakarta.persistence.Version;

class EntityMeta {
    private static final Map<Class<?>, EntityMeta> items = new ConcurrentHashMap<>();

    final Class<?> clazz;
    final String table;
    final String[] keyFields;
    final boolean corpNo;
    final Map<String, Field> fields = new LinkedHashMap<>();
    Field idField;
    boolean generated;
    Field versionField;

    static EntityMeta get(Class<?> clazz) {
        return items.computeIfAbsent(clazz, EntityMeta::new);
    }

    private EntityMeta(Class<?> clazz) {
        this.clazz = clazz;
        Table table = null;
        EntityKey key = null;
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != CustomEntity.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
            if (table == null)
                table = c.getDeclaredAnnotation(Table.class);
            if (key == null)
                key = c.getDeclaredAnnotation(EntityKey.class);
        }
        this.table = table != null && !table.name().isEmpty() ? table.name() : clazz.getSimpleName();
        this.keyFields = key != null ? key.fields() : new String[0];
        this.corpNo = key != null && key.corpNo();
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || f.isAnnotationPresent(Transient.class))
                    continue;
                f.setAccessible(true);
                fields.put(f.getName(), f);
                if (f.isAnnotationPresent(Id.class) && idField == null) {
                    idField = f;
                    generated = f.isAnnotationPresent(GeneratedValue.class);
                }
                if (f.isAnnotationPresent(Version.class))
                    versionField = f;
            }
        }
    }

    Object newInstance() {
        try {
            var constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot create " + clazz.getName() + ": " + e.getMessage(), e);
        }
    }

    Object getValue(Object entity, Field field) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    void setValue(Object entity, Field field, Object value) {
        try {
            Object item = convert(value, field.getType());
            if (item == null && field.getType().isPrimitive())
                return;
            field.set(entity, item);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /** Converts a stored value (from JDBC or a DataRow) to the type of an entity field. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    static Object convert(Object value, Class<?> type) {
        if (value == null)
            return null;
        if (type == String.class) {
            if (value instanceof Boolean b)
                return b ? "1" : "0";
            return value.toString();
        }
        if (type == Integer.class || type == int.class) {
            Number num = toNumber(value);
            return num == null ? null : num.intValue();
        }
        if (type == Long.class || type == long.class) {
            Number num = toNumber(value);
            return num == null ? null : num.longValue();
        }
        if (type == Double.class || type == double.class) {
            Number num = toNumber(value);
            return num == null ? null : num.doubleValue();
        }
        if (type == Float.class || type == float.class) {
            Number num = toNumber(value);
            return num == null ? null : num.floatValue();
        }
        if (type == Short.class || type == short.class) {
            Number num = toNumber(value);
            return num == null ? null : num.shortValue();
        }
        if (type == BigDecimal.class) {
            Number num = toNumber(value);
            return num == null ? null : new BigDecimal(num.toString());
        }
        if (type == Boolean.class || type == boolean.class) {
            if (value instanceof Boolean)
                return value;
            if (value instanceof Number num)
                return num.doubleValue() != 0;
            String s = value.toString().trim();
            if (s.isEmpty())
                return null;
            return "true".equalsIgnoreCase(s) || "1".equals(s) || "on".equalsIgnoreCase(s);
        }
        if (type == FastDate.class) {
            if (value instanceof FastDate)
                return value;
            if (value instanceof Datetime dt)
                return dt.isEmpty() ? null : new FastDate(dt.asLocalDateTime());
            String s = value.toString();
            return s.isBlank() ? null : new FastDate(s);
        }
        if (type == Datetime.class) {
            if (value instanceof FastDate dt)
                return new Datetime(dt.asLocalDateTime());
            if (value instanceof Datetime)
                return value;
            if (value instanceof java.util.Date d)
                return new Datetime(d);
            String s = value.toString();
            return s.isBlank() ? null : new Datetime(s);
        }
        if (type.isEnum()) {
            if (type.isInstance(value))
                return value;
            Object[] constants = type.getEnumConstants();
            if (value instanceof Number num)
                return constants[num.intValue()];
            if (value instanceof Boolean b)
                return constants[b ? 1 : 0];
            String s = value.toString().trim();
            if (s.isEmpty())
                return null;
            if (s.matches("-?\\d+"))
                return constants[Integer.parseInt(s)];
            return Enum.valueOf((Class<? extends Enum>) type, s);
        }
        if (type.isInstance(value))
            return value;
        throw new IllegalArgumentException("cannot convert " + value.getClass().getSimpleName() + " to " + type.getSimpleName());
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number num)
            return num;
        if (value instanceof Boolean b)
            return b ? 1 : 0;
        if (value instanceof Enum<?> e)
            return e.ordinal();
        String s = value.toString().trim();
        if (s.isEmpty())
            return null;
        return new BigDecimal(s);
    }
}
