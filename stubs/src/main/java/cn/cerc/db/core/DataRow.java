/*
 * Keeps one record as an insertion-ordered map from field names to values. On write, setValue
 * turns JDBC and java.time dates into FastDate or Datetime, characters into strings and enums into
 * their ordinals. Each write also adds the field name to the FieldDefs, which is shared with the
 * owning DataSet when the row was built from one. On read, the typed getters convert the value and
 * give 0, "" or false when it is missing. DataSet uses the state and history to track appends and
 * edits. JSON goes out through Gson and comes back with whole numbers as Integer, Long or
 * BigDecimal by size, and other numbers as Double.
 */
package cn.cerc.db.core;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Stand-in for the framework's DataRow: one record of named values (ordered), with typed getters.
 * A row that belongs to a DataSet shares the set's field definitions. JDBC/java.time dates are kept as
 * Datetime (dates as FastDate).
 */
public class DataRow {

    /** Edit state, used by DataSet.post() and the database-backed sets. */
    public enum RowState {
        None, Insert, Update
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Map<String, Object> items = new LinkedHashMap<>();
    private final FieldDefs fields;
    private DataSet dataSet;
    private RowState state = RowState.None;
    private DataRow history;

    public DataRow() {
        this.fields = new FieldDefs();
    }

    /** A row sharing the given field definitions. */
    public DataRow(FieldDefs fields) {
        this.fields = fields;
    }

    /** A record of the given set. */
    public DataRow(DataSet dataSet) {
        this.dataSet = dataSet;
        this.fields = dataSet.fields();
    }

    /** DataRow.of("code_", "A01", "name_", "x", ...) */
    public static DataRow of(Object... args) {
        if (args.length % 2 != 0)
            throw new IllegalArgumentException("DataRow.of needs field/value pairs");
        DataRow row = new DataRow();
        for (int i = 0; i < args.length; i += 2)
            row.setValue(String.valueOf(args[i]), args[i + 1]);
        return row;
    }

    public DataSet dataSet() {
        return dataSet;
    }

    public FieldDefs fields() {
        return fields;
    }

    public RowState state() {
        return state;
    }

    public DataRow setState(RowState state) {
        this.state = state;
        return this;
    }

    /** The values as they were when editing began (null when not in edit). */
    public DataRow history() {
        return history;
    }

    void setHistory(DataRow history) {
        this.history = history;
    }

    /** Stores the value; JDBC and java.time dates become Datetime/FastDate. */
    public DataRow setValue(String field, Object value) {
        if (field == null || field.isEmpty())
            throw new IllegalArgumentException("field code is empty");
        fields.add(field);
        items.put(field, normalize(value));
        return this;
    }

    static Object normalize(Object value) {
        if (value instanceof java.sql.Date d)
            return new FastDate(d.toLocalDate());
        if (value instanceof java.sql.Time t)
            return t.toString();
        if (value instanceof java.util.Date d)
            return new Datetime(d);
        if (value instanceof LocalDateTime d)
            return new Datetime(d);
        if (value instanceof LocalDate d)
            return new FastDate(d);
        if (value instanceof Character c)
            return String.valueOf(c);
        if (value instanceof Enum<?> e && !(value instanceof Datetime.DateType))
            return e.ordinal();
        return value;
    }

    public Object getValue(String field) {
        return items.get(field);
    }

    /** The field is present (even with a null value). */
    public boolean has(String field) {
        return items.containsKey(field);
    }

    public boolean exists(String field) {
        return items.containsKey(field);
    }

    /** The field holds a non-null, non-blank value. */
    public boolean hasValue(String field) {
        Object value = items.get(field);
        if (value == null)
            return false;
        if (value instanceof Datetime dt)
            return !dt.isEmpty();
        return !value.toString().isEmpty();
    }

    public String getString(String field) {
        return asString(items.get(field));
    }

    static String asString(Object value) {
        if (value == null)
            return "";
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
                return String.valueOf((long) d);
            return BigDecimal.valueOf(d).toPlainString();
        }
        if (value instanceof BigDecimal b) {
            String s = b.toPlainString();
            if (s.contains("."))
                s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
            return s;
        }
        return value.toString();
    }

    public int getInt(String field) {
        return (int) getLong(field);
    }

    public long getLong(String field) {
        Object value = items.get(field);
        if (value == null)
            return 0;
        if (value instanceof Number n)
            return n.longValue();
        if (value instanceof Boolean b)
            return b ? 1 : 0;
        String s = value.toString().trim();
        if (s.isEmpty())
            return 0;
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(s);
        }
    }

    public double getDouble(String field) {
        Object value = items.get(field);
        if (value == null)
            return 0;
        if (value instanceof Number n)
            return n.doubleValue();
        if (value instanceof Boolean b)
            return b ? 1 : 0;
        String s = value.toString().trim();
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    /** The value rounded to the given decimals (negative = that many decimals too, as Utils.roundTo). */
    public double getDouble(String field, int digits) {
        return Utils.roundTo(getDouble(field), digits);
    }

    public float getFloat(String field) {
        return (float) getDouble(field);
    }

    public BigDecimal getBigDecimal(String field) {
        Object value = items.get(field);
        if (value instanceof BigDecimal b)
            return b;
        return BigDecimal.valueOf(getDouble(field));
    }

    /** Boolean, non-zero number, "true"/"1"/"on"/"yes" are true. */
    public boolean getBoolean(String field) {
        Object value = items.get(field);
        if (value == null)
            return false;
        if (value instanceof Boolean b)
            return b;
        if (value instanceof Number n)
            return n.doubleValue() != 0;
        String s = value.toString().trim().toLowerCase();
        return "true".equals(s) || "1".equals(s) || "on".equals(s) || "yes".equals(s);
    }

    /** A Datetime, parsed from text when needed; empty Datetime when there is no value. */
    public Datetime getDatetime(String field) {
        Object value = items.get(field);
        if (value instanceof FastDate fd)
            return fd.toDatetime();
        if (value instanceof Datetime dt)
            return dt;
        if (value instanceof Number n)
            return new Datetime(n.longValue());
        return new Datetime(value == null ? null : value.toString());
    }

    public FastDate getFastDate(String field) {
        return getDatetime(field).toFastDate();
    }

    /** The enum by ordinal (number) or by name; null when the field has no value. */
    public <T extends Enum<T>> T getEnum(String field, Class<T> clazz) {
        Object value = items.get(field);
        if (value == null)
            return null;
        if (clazz.isInstance(value))
            return clazz.cast(value);
        T[] items = clazz.getEnumConstants();
        if (value instanceof Number n)
            return items[n.intValue()];
        if (value instanceof Boolean b)
            return items[b ? 1 : 0];
        String s = value.toString().trim();
        if (s.isEmpty())
            return null;
        if (s.matches("-?\\d+"))
            return items[Integer.parseInt(s)];
        return Enum.valueOf(clazz, s);
    }

    /** Copies every value of source into this row. */
    public DataRow copyValues(DataRow source) {
        if (source != null)
            for (Map.Entry<String, Object> e : source.items.entrySet())
                setValue(e.getKey(), e.getValue());
        return this;
    }

    /** Copies the named values of source into this row. */
    public DataRow copyValues(DataRow source, String... fields) {
        for (String field : fields)
            setValue(field, source.getValue(field));
        return this;
    }

    /** Copies the entity's (non-static) fields, superclasses included, as values named like the fields. */
    public DataRow loadFromEntity(Object entity) {
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass())
            chain.add(0, c);
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic())
                    continue;
                try {
                    f.setAccessible(true);
                    setValue(f.getName(), f.get(entity));
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // skip fields that cannot be read
                }
            }
        }
        return this;
    }

    /** A new DataSet whose head holds a copy of this row's values. */
    public DataSet toDataSet() {
        DataSet ds = new DataSet();
        ds.head().copyValues(this);
        return ds;
    }

    public DataRow remove(String field) {
        items.remove(field);
        return this;
    }

    public DataRow clear() {
        items.clear();
        return this;
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** The values (live view, in field order). */
    public Map<String, Object> items() {
        return items;
    }

    /** A copy of the values. */
    public Map<String, Object> toMap() {
        return new LinkedHashMap<>(items);
    }

    /** {"field":value,...}; dates as their text. */
    public String json() {
        return GSON.toJson(toJsonObject());
    }

    JsonObject toJsonObject() {
        JsonObject obj = new JsonObject();
        for (Map.Entry<String, Object> e : items.entrySet())
            obj.add(e.getKey(), toJsonValue(e.getValue()));
        return obj;
    }

    static JsonElement toJsonValue(Object value) {
        if (value == null)
            return com.google.gson.JsonNull.INSTANCE;
        if (value instanceof Datetime)
            return new JsonPrimitive(value.toString());
        if (value instanceof Number n)
            return new JsonPrimitive(n);
        if (value instanceof Boolean b)
            return new JsonPrimitive(b);
        if (value instanceof String s)
            return new JsonPrimitive(s);
        return GSON.toJsonTree(value);
    }

    /** Replaces the values with those of a JSON object; blank text clears the row. */
    public DataRow setJson(String json) {
        clear();
        if (json == null || json.isBlank())
            return this;
        loadJson(JsonParser.parseString(json).getAsJsonObject());
        return this;
    }

    void loadJson(JsonObject obj) {
        for (Map.Entry<String, JsonElement> e : obj.entrySet())
            setValue(e.getKey(), fromJsonValue(e.getValue()));
    }

    static Object fromJsonValue(JsonElement el) {
        if (el == null || el.isJsonNull())
            return null;
        if (el.isJsonPrimitive()) {
            JsonPrimitive p = el.getAsJsonPrimitive();
            if (p.isBoolean())
                return p.getAsBoolean();
            if (p.isNumber()) {
                String s = p.getAsString();
                if (s.matches("-?\\d+")) {
                    try {
                        long l = Long.parseLong(s);
                        if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE)
                            return (int) l;
                        return l;
                    } catch (NumberFormatException ex) {
                        return new BigDecimal(s);
                    }
                }
                return p.getAsDouble();
            }
            return p.getAsString();
        }
        return el.toString();
    }

    @Override
    public String toString() {
        return json();
    }
}
