/** Stand-in for the framework's MySQL server: one JDBC connection per thread from the settings db.url/db.user/db.password. */
package cn.cerc.db.mysql;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.ServerConfig;

public final class MysqlServer {
    private static final ThreadLocal<Connection> connections = new ThreadLocal<>();
    private static final Map<String, TableInfo> tables = new ConcurrentHashMap<>();

    private MysqlServer() {
    }

    /** The column names, primary key and auto increment column of one table. */
    public static class TableInfo {
        public final Set<String> columns = new LinkedHashSet<>();
        public final List<String> keys = new ArrayList<>();
        public String autoIncrement;

        /** The table's column spelled as the table spells it (MariaDB column names are case-insensitive). */
        public String column(String field) {
            for (String item : columns) {
                if (item.equalsIgnoreCase(field))
                    return item;
            }
            return null;
        }
    }

    /** The connection of the current thread; opened (or reopened) on demand. */
    public static Connection getConnection() {
        try {
            Connection conn = connections.get();
            if (conn != null && !conn.isClosed() && conn.isValid(2))
                return conn;
            String url = ServerConfig.getProperty("db.url", "jdbc:mariadb://127.0.0.1:3306/hr");
            String user = ServerConfig.getProperty("db.user", "hr");
            String password = ServerConfig.getProperty("db.password", "hr");
            conn = DriverManager.getConnection(url, user, password);
            connections.set(conn);
            return conn;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /** Converts a Java value to the value bound as a JDBC parameter. */
    public static Object toJdbc(Object value) {
        if (value == null)
            return null;
        if (value instanceof FastDate date)
            return date.isEmpty() ? null : java.sql.Date.valueOf(date.asLocalDate());
        if (value instanceof Datetime time)
            return time.isEmpty() ? null : Timestamp.valueOf(time.asLocalDateTime());
        if (value instanceof Enum<?> item)
            return item.ordinal();
        if (value instanceof java.util.Date date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp))
            return new Timestamp(date.getTime());
        if (value instanceof Character c)
            return String.valueOf(c);
        return value;
    }

    /** Converts a value read from a result set to the value kept in a DataRow. */
    public static Object fromJdbc(Object value) {
        if (value == null)
            return null;
        if (value instanceof Timestamp time)
            return new Datetime(time.toLocalDateTime());
        if (value instanceof java.sql.Date date)
            return new FastDate(date.toLocalDate());
        if (value instanceof java.time.LocalDateTime time)
            return new Datetime(time);
        if (value instanceof java.time.LocalDate date)
            return new FastDate(date);
        if (value instanceof java.sql.Time time)
            return time.toString();
        if (value instanceof BigDecimal num)
            return num.doubleValue();
        if (value instanceof BigInteger num)
            return num.longValue();
        if (value instanceof Float num)
            return num.doubleValue();
        if (value instanceof Short num)
            return num.intValue();
        if (value instanceof Byte num)
            return num.intValue();
        if (value instanceof byte[] bytes)
            return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
        if (value instanceof java.sql.Clob clob) {
            try {
                return clob.getSubString(1, (int) clob.length());
            } catch (SQLException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        return value;
    }

    public static PreparedStatement prepare(Connection conn, String sql, List<?> params, boolean keys)
            throws SQLException {
        PreparedStatement ps = keys ? conn.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS)
                : conn.prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.size(); i++) {
                Object value = toJdbc(params.get(i));
                if (value == null)
                    ps.setNull(i + 1, Types.NULL);
                else
                    ps.setObject(i + 1, value);
            }
        }
        return ps;
    }

    /** Runs a select and loads its rows (and the field definitions of its columns) into the data set. */
    public static void load(DataSet dataSet, String sql, List<?> params) {
        Connection conn = getConnection();
        try (PreparedStatement ps = prepare(conn, sql, params, false); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            int count = meta.getColumnCount();
            String[] names = new String[count];
            for (int i = 0; i < count; i++) {
                names[i] = meta.getColumnLabel(i + 1);
                dataSet.fields().add(names[i]);
            }
            while (rs.next()) {
                DataRow row = dataSet.append().current();
                for (int i = 0; i < count; i++)
                    row.setValue(names[i], fromJdbc(rs.getObject(i + 1)));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    /** Runs an insert, update or delete; returns the rows affected. */
    public static int execute(String sql, List<?> params) {
        Connection conn = getConnection();
        try (PreparedStatement ps = prepare(conn, sql, params, false)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    /** Runs an insert; returns the generated key (null when none). */
    public static Object insert(String sql, List<?> params) {
        Connection conn = getConnection();
        try (PreparedStatement ps = prepare(conn, sql, params, true)) {
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                if (rs.next())
                    return rs.getObject(1);
            }
            return null;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    /** Builds and runs "insert into table (...) values (?...)" from the given column values. */
    public static Object insert(String table, Map<String, Object> values) {
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> params = new ArrayList<>();
        for (Map.Entry<String, Object> item : values.entrySet()) {
            if (cols.length() > 0) {
                cols.append(",");
                marks.append(",");
            }
            cols.append("`").append(item.getKey()).append("`");
            marks.append("?");
            params.add(item.getValue());
        }
        String sql = String.format("insert into %s (%s) values (%s)", table, cols, marks);
        return insert(sql, params);
    }

    /** Builds and runs "update table set ... where key=? ..."; returns the rows affected. */
    public static int update(String table, Map<String, Object> values, Map<String, Object> keys) {
        if (values.isEmpty())
            return 0;
        StringBuilder sql = new StringBuilder("update ").append(table).append(" set ");
        List<Object> params = new ArrayList<>();
        int i = 0;
        for (Map.Entry<String, Object> item : values.entrySet()) {
            if (i++ > 0)
                sql.append(",");
            sql.append("`").append(item.getKey()).append("`=?");
            params.add(item.getValue());
        }
        sql.append(whereOf(keys, params));
        return execute(sql.toString(), params);
    }

    /** Builds and runs "delete from table where key=? ..."; returns the rows affected. */
    public static int delete(String table, Map<String, Object> keys) {
        List<Object> params = new ArrayList<>();
        String sql = "delete from " + table + whereOf(keys, params);
        return execute(sql, params);
    }

    private static String whereOf(Map<String, Object> keys, List<Object> params) {
        if (keys.isEmpty())
            throw new RuntimeException("no key to locate the record");
        StringBuilder sb = new StringBuilder(" where ");
        int i = 0;
        for (Map.Entry<String, Object> item : keys.entrySet()) {
            if (i++ > 0)
                sb.append(" and ");
            if (item.getValue() == null) {
                sb.append("`").append(item.getKey()).append("` is null");
            } else {
                sb.append("`").append(item.getKey()).append("`=?");
                params.add(item.getValue());
            }
        }
        return sb.toString();
    }

    /** Columns, primary key and auto increment column of a table, read from the JDBC metadata. */
    public static TableInfo getTable(String table) {
        String name = table.replace("`", "");
        return tables.computeIfAbsent(name.toLowerCase(), k -> readTable(name));
    }

    private static TableInfo readTable(String table) {
        Connection conn = getConnection();
        TableInfo info = new TableInfo();
        try {
            String catalog = conn.getCatalog();
            String name = table;
            int dot = table.indexOf('.');
            if (dot > 0) {
                catalog = table.substring(0, dot);
                name = table.substring(dot + 1);
            }
            DatabaseMetaData meta = conn.getMetaData();
            try (ResultSet rs = meta.getColumns(catalog, null, name, null)) {
                while (rs.next()) {
                    String column = rs.getString("COLUMN_NAME");
                    info.columns.add(column);
                    if ("YES".equalsIgnoreCase(rs.getString("IS_AUTOINCREMENT")))
                        info.autoIncrement = column;
                }
            }
            if (info.columns.isEmpty())
                throw new RuntimeException("table not found: " + table);
            Map<Integer, String> keys = new java.util.TreeMap<>();
            try (ResultSet rs = meta.getPrimaryKeys(catalog, null, name)) {
                while (rs.next())
                    keys.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"));
            }
            if (keys.isEmpty()) {
                // no primary key: use the first unique index
                Map<String, Map<Integer, String>> indexes = new LinkedHashMap<>();
                try (ResultSet rs = meta.getIndexInfo(catalog, null, name, true, false)) {
                    while (rs.next()) {
                        String index = rs.getString("INDEX_NAME");
                        if (index != null && rs.getString("COLUMN_NAME") != null)
                            indexes.computeIfAbsent(index, k -> new java.util.TreeMap<>())
                                    .put(rs.getInt("ORDINAL_POSITION"), rs.getString("COLUMN_NAME"));
                    }
                }
                if (!indexes.isEmpty())
                    keys = indexes.values().iterator().next();
            }
            info.keys.addAll(keys.values());
            return info;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
