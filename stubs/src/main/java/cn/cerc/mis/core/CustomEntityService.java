package cn.cerc.mis.core;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.ClassUtils;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.ado.EmptyEntity;

/**
 * Stand-in for the framework's typed service base: execute(handle, dataIn) fills a HeadIn entity from
 * the head and a BodyIn entity per record (fields matched by name), then calls process.
 */
public abstract class CustomEntityService<HeadIn, BodyIn, HeadOut, BodyOut> implements IService {

    protected abstract DataSet process(IHandle handle, HeadIn headIn, List<BodyIn> bodyIn) throws Exception;

    public DataSet execute(IHandle handle, DataSet dataIn) throws Exception {
        Class<?>[] types = entityTypes();
        @SuppressWarnings("unchecked")
        HeadIn headIn = (HeadIn) toEntity(types[0], dataIn.head());
        List<BodyIn> bodyIn = new ArrayList<>();
        if (types[1] != EmptyEntity.class) {
            for (DataRow row : dataIn) {
                @SuppressWarnings("unchecked")
                BodyIn item = (BodyIn) toEntity(types[1], row);
                bodyIn.add(item);
            }
        }
        return process(handle, headIn, bodyIn);
    }

    private Class<?>[] entityTypes() {
        Type type = ClassUtils.getUserClass(getClass()).getGenericSuperclass();
        while (type instanceof Class<?> cls) {
            type = cls.getGenericSuperclass();
        }
        Type[] args = ((ParameterizedType) type).getActualTypeArguments();
        Class<?>[] result = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            Type arg = args[i];
            result[i] = arg instanceof ParameterizedType p ? (Class<?>) p.getRawType() : (Class<?>) arg;
        }
        return result;
    }

    private static Object toEntity(Class<?> clazz, DataRow row) throws ReflectiveOperationException {
        var constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object entity = constructor.newInstance();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !row.has(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                field.set(entity, convert(field.getType(), row, field.getName()));
            }
        }
        return entity;
    }

    private static Object convert(Class<?> type, DataRow row, String code) {
        if (type == String.class) {
            return row.getString(code);
        } else if (type == int.class || type == Integer.class) {
            return row.getInt(code);
        } else if (type == long.class || type == Long.class) {
            return row.getLong(code);
        } else if (type == double.class || type == Double.class) {
            return row.getDouble(code);
        } else if (type == float.class || type == Float.class) {
            return row.getFloat(code);
        } else if (type == boolean.class || type == Boolean.class) {
            return row.getBoolean(code);
        } else if (type == BigDecimal.class) {
            return row.getBigDecimal(code);
        } else if (type == Datetime.class) {
            return row.getDatetime(code);
        } else if (type == FastDate.class) {
            return row.getFastDate(code);
        }
        return row.getValue(code);
    }
}
