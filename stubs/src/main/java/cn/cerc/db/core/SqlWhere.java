package cn.cerc.db.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jakarta.persistence.Table;

/**
 * Stand-in for the framework's SqlWhere: builds a WHERE clause whose values are JDBC parameters.
 * Conditions are joined with "and" unless or() comes before one; AND() opens a bracketed group joined
 * with the conditions so far (inside it, or() works the same way). build() appends " where ..." and the
 * parameters to the owning SqlText and returns it.
 */
public class SqlWhere {

    /** Where the wildcard goes for like(): All = %v%, Left = v% (value on the left), Right = %v. */
    public enum LinkOptionEnum {
        All, Left, Right
    }

    private final SqlWhere parent;
    private SqlText sqlText;
    private DataRow dataRow;
    private final List<String> links = new ArrayList<>();
    private final List<Object> items = new ArrayList<>(); // String condition or SqlWhere group
    private final List<Object> params = new ArrayList<>(); // per condition: List<Object>
    private String nextLink = "and";
    private boolean built;

    /** A clause not yet tied to a SqlText (build() creates one). */
    public SqlWhere() {
        this.parent = null;
    }

    /** A clause that build() appends to the given SqlText. */
    public SqlWhere(SqlText sqlText) {
        this.parent = null;
        this.sqlText = sqlText;
    }

    /** A clause whose one-argument conditions (eq("Code_")) take their values from the row. */
    public SqlWhere(SqlText sqlText, DataRow dataRow) {
        this(sqlText);
        this.dataRow = dataRow;
    }

    private SqlWhere(SqlWhere parent) {
        this.parent = parent;
    }

    /**
     * "select * from <table of the entity's @Table>" with, when its @EntityKey has corpNo = true, the first
     * key field = the handle's corp no; values bind the following key fields in order. The returned clause
     * is a group inside those key conditions (build() still builds the whole).
     */
    public static SqlWhere create(IHandle handle, Class<?> entityClass, Object... values) {
        Table table = entityClass.getAnnotation(Table.class);
        String name = table != null && !table.name().isEmpty() ? table.name() : entityClass.getSimpleName();
        SqlWhere where = new SqlWhere(new SqlText("select * from " + name));
        EntityKey key = entityClass.getAnnotation(EntityKey.class);
        int index = 0;
        if (key != null && key.corpNo() && key.fields().length > 0) {
            where.eq(key.fields()[0], handle.getCorpNo());
            index = 1;
        }
        if (values != null && values.length > 0) {
            if (key == null || key.fields().length - index < values.length)
                throw new IllegalArgumentException("more values than key fields of " + entityClass.getSimpleName());
            for (Object value : values)
                where.eq(key.fields()[index++], value);
        }
        // the caller's conditions go into a bracketed group, so a top-level or() cannot escape the key limits
        return where.isEmpty() ? where : where.AND();
    }

    /** The SqlText this clause belongs to (created when missing). */
    public SqlText sqlText() {
        if (parent != null)
            return parent.sqlText();
        if (sqlText == null)
            sqlText = new SqlText();
        return sqlText;
    }

    // ---- links ----

    /** The next condition is joined with "or". */
    public SqlWhere or() {
        nextLink = "or";
        return this;
    }

    /** The next condition is joined with "and" (the default). */
    public SqlWhere and() {
        nextLink = "and";
        return this;
    }

    /** Opens a bracketed group joined to this clause with "and" (or with "or" after or()); returns the group. */
    public SqlWhere AND() {
        SqlWhere group = new SqlWhere(this);
        addItem(group, List.of());
        return group;
    }

    private SqlWhere addItem(Object item, List<Object> values) {
        links.add(nextLink);
        items.add(item);
        params.add(values);
        nextLink = "and";
        return this;
    }

    private SqlWhere add(String condition, Object... values) {
        List<Object> list = new ArrayList<>();
        for (Object value : values)
            list.add(toParam(value));
        return addItem(condition, list);
    }

    /** JDBC parameter of a value: Datetime as its text, enums as their ordinal. */
    static Object toParam(Object value) {
        if (value instanceof Datetime dt)
            return dt.isEmpty() ? null : dt.toString();
        if (value instanceof Enum<?> e)
            return e.ordinal();
        return value;
    }

    // ---- conditions ----

    public SqlWhere eq(String field, Object value) {
        return value == null ? add(field + " is null") : add(field + "=?", value);
    }

    /** field = the row's value of the same name; nothing when the row (see constructor) has no value for it. */
    public SqlWhere eq(String field) {
        DataRow row = dataRow();
        if (row == null || !row.hasValue(field))
            return this;
        return eq(field, row.getValue(field));
    }

    private DataRow dataRow() {
        return parent != null ? parent.dataRow() : dataRow;
    }

    public SqlWhere neq(String field, Object value) {
        return value == null ? add(field + " is not null") : add(field + "<>?", value);
    }

    public SqlWhere gt(String field, Object value) {
        return add(field + ">?", value);
    }

    public SqlWhere gte(String field, Object value) {
        return add(field + ">=?", value);
    }

    public SqlWhere lt(String field, Object value) {
        return add(field + "<?", value);
    }

    public SqlWhere lte(String field, Object value) {
        return add(field + "<=?", value);
    }

    public SqlWhere between(String field, Object from, Object to) {
        return add(field + " between ? and ?", from, to);
    }

    public SqlWhere like(String field, String value, LinkOptionEnum option) {
        String v = value == null ? "" : value;
        String pattern = switch (option == null ? LinkOptionEnum.All : option) {
            case All -> "%" + v + "%";
            case Left -> v + "%";
            case Right -> "%" + v;
        };
        return add(field + " like ?", pattern);
    }

    /** field in (?,?,...); an empty list matches nothing. */
    public SqlWhere in(String field, Collection<?> values) {
        if (values == null || values.isEmpty())
            return add("1=0");
        StringBuilder sb = new StringBuilder(field).append(" in (");
        for (int i = 0; i < values.size(); i++)
            sb.append(i > 0 ? "," : "").append("?");
        return add(sb.append(")").toString(), values.toArray());
    }

    public SqlWhere isNull(String field) {
        return add(field + " is null");
    }

    /** isNull(field, true): field is null; isNull(field, false): field is not null. */
    public SqlWhere isNull(String field, boolean value) {
        return value ? isNull(field) : isNotNull(field);
    }

    public SqlWhere isNotNull(String field) {
        return add(field + " is not null");
    }

    // ---- output ----

    public boolean isEmpty() {
        return text().isEmpty();
    }

    /** The condition text (without "where"), '?' for each parameter. */
    public String text() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            String part;
            if (items.get(i) instanceof SqlWhere group) {
                part = group.text();
                if (part.isEmpty())
                    continue;
                if (group.count() > 1)
                    part = "(" + part + ")";
            } else {
                part = (String) items.get(i);
            }
            if (sb.length() > 0)
                sb.append(" ").append(links.get(i)).append(" ");
            sb.append(part);
        }
        return sb.toString();
    }

    private int count() {
        int n = 0;
        for (Object item : items)
            if (!(item instanceof SqlWhere group) || !group.isEmpty())
                n++;
        return n;
    }

    /** The parameters in the order of the '?' marks of text(). */
    @SuppressWarnings("unchecked")
    public List<Object> params() {
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof SqlWhere group)
                result.addAll(group.params());
            else
                result.addAll((List<Object>) params.get(i));
        }
        return result;
    }

    /** Appends "where ..." (nothing when empty) and the parameters to the SqlText, once; returns the SqlText. */
    public SqlText build() {
        if (parent != null)
            return parent.build();
        SqlText target = sqlText();
        if (!built) {
            built = true;
            String text = text();
            if (!text.isEmpty()) {
                target.add("where " + text);
                for (Object value : params())
                    target.params().add(value);
            }
        }
        return target;
    }

    @Override
    public String toString() {
        return text();
    }
}
