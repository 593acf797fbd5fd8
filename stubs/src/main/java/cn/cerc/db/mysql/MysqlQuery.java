/**
 * Stand-in for the framework's MysqlQuery: a DataSet loaded by SQL on MariaDB. add() builds the SQL
 * text (the project's own text runs as given), addWhere() adds a WHERE with parameters, open() and
 * openReadonly() load the rows; post() and delete() write changes back to the single table named in
 * the FROM clause, located by its primary key (read from the JDBC metadata), with parameters.
 */
package cn.cerc.db.mysql;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlText;
import cn.cerc.db.core.SqlWhere;

public class MysqlQuery extends DataSet {
    private static final Pattern FROM = Pattern.compile("(?is)\\bfrom\\s+([`\\w.]+)");
    private final IHandle handle;
    private SqlText sqlText = new SqlText();
    private boolean readonlyOpen;
    private boolean loading;

    public MysqlQuery(IHandle handle) {
        this.handle = handle;
    }

    /** The SQL text (and its parameters and maximum) of this query. */
    public SqlText sqlText() {
        return sqlText;
    }

    /** Appends SQL text as given. */
    public MysqlQuery add(String sql) {
        sqlText.add(sql);
        return this;
    }

    /** Appends String.format(format, args) as given. */
    public MysqlQuery add(String format, Object... args) {
        sqlText.add(String.format(format, args));
        return this;
    }

    /** A WHERE built on this query's text: call build() on it to append it. */
    public SqlWhere addWhere() {
        return new SqlWhere(sqlText);
    }

    /** A WHERE whose one-argument conditions (eq("Code_")) take their value from the row when it has one. */
    public SqlWhere addWhere(DataRow dataRow) {
        return new SqlWhere(sqlText, dataRow);
    }

    public MysqlQuery setMaximum(int maximum) {
        sqlText.setMaximum(maximum);
        return this;
    }

    /** Runs the SQL and loads the rows; changes are written back on post()/delete(). */
    public MysqlQuery open() {
        load();
        this.readonlyOpen = false;
        return this;
    }

    /** setReadonly(false) lets the changes of a query opened read-only be written back (true stops them). */
    @Override
    public MysqlQuery setReadonly(boolean readonly) {
        super.setReadonly(readonly);
        this.readonlyOpen = readonly;
        return this;
    }

    /** Runs the SQL and loads the rows; changes stay in memory. */
    public MysqlQuery openReadonly() {
        load();
        this.readonlyOpen = true;
        return this;
    }

    private void load() {
        if (sqlText.text().isBlank())
            throw new IllegalStateException("the SQL text is empty");
        String sql = sqlText.getCommand();
        records().clear();
        fields().clear();
        setRecNo(0);
        loading = true;
        try {
            MysqlServer.load(this, sql, sqlText.params());
        } finally {
            loading = false;
        }
        for (DataRow row : records())
            row.setState(DataRow.RowState.None);
        first();
    }

    /** Clears the records and the SQL text. */
    @Override
    public MysqlQuery clear() {
        super.clear();
        sqlText = new SqlText();
        readonlyOpen = false;
        return this;
    }

    /** The table named in the FROM clause. */
    private String table() {
        Matcher m = FROM.matcher(sqlText.text());
        if (!m.find())
            throw new IllegalStateException("no table in: " + sqlText.text());
        return m.group(1);
    }

    @Override
    protected void doPost(DataRow row) {
        if (loading || readonlyOpen || !isStorage())
            return;
        String table = table();
        MysqlServer.TableInfo info = MysqlServer.getTable(table);
        if (row.state() == DataRow.RowState.Insert) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String field : row.fields().names()) {
                String column = info.column(field);
                Object value = row.getValue(field);
                if (column == null || value == null)
                    continue;
                if (column.equals(info.autoIncrement) && isBlankKey(value))
                    continue;
                values.put(column, value);
            }
            Object key = MysqlServer.insert(table, values);
            if (key != null && info.autoIncrement != null) {
                String field = fieldOf(row, info.autoIncrement);
                if (isBlankKey(row.getValue(field)))
                    row.setValue(field, key instanceof Number num && num.longValue() <= Integer.MAX_VALUE
                            ? num.intValue() : key);
            }
        } else if (row.state() == DataRow.RowState.Update) {
            DataRow old = row.history() != null ? row.history() : row;
            Map<String, Object> values = new LinkedHashMap<>();
            for (String field : row.fields().names()) {
                String column = info.column(field);
                if (column == null)
                    continue;
                Object value = row.getValue(field);
                if (!Objects.equals(MysqlServer.toJdbc(value), MysqlServer.toJdbc(old.getValue(field))))
                    values.put(column, value);
            }
            if (values.isEmpty())
                return;
            MysqlServer.update(table, values, keysOf(info, old));
        }
    }

    @Override
    protected void doDelete(DataRow row) {
        if (readonlyOpen || !isStorage())
            return;
        String table = table();
        MysqlServer.TableInfo info = MysqlServer.getTable(table);
        DataRow old = row.history() != null ? row.history() : row;
        MysqlServer.delete(table, keysOf(info, old));
    }

    private static Map<String, Object> keysOf(MysqlServer.TableInfo info, DataRow row) {
        if (info.keys.isEmpty())
            throw new IllegalStateException("the table has no primary key");
        Map<String, Object> keys = new LinkedHashMap<>();
        for (String key : info.keys) {
            String field = fieldOf(row, key);
            if (!row.fields().exists(field) && !row.has(field))
                throw new IllegalStateException("the record has no value for the key field " + key);
            keys.put(key, row.getValue(field));
        }
        return keys;
    }

    /** The row's field spelled like the column, ignoring case. */
    private static String fieldOf(DataRow row, String column) {
        List<String> names = new ArrayList<>(row.fields().names());
        for (String name : names) {
            if (name.equalsIgnoreCase(column))
                return name;
        }
        return column;
    }

    private static boolean isBlankKey(Object value) {
        return value == null || "".equals(value) || (value instanceof Number num && num.longValue() == 0);
    }
}
