package cn.cerc.db.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's SqlText: SQL text built piece by piece, the JDBC parameters its '?' marks
 * take (in order), and a row limit (setMaximum; -1 = none).
 */
public class SqlText {
    private final StringBuilder text = new StringBuilder();
    private final List<Object> params = new ArrayList<>();
    private int maximum = -1;

    public SqlText() {
    }

    public SqlText(String text) {
        add(text);
    }

    /** Appends the text as given (a line of its own). */
    public SqlText add(String text) {
        if (text == null || text.isEmpty())
            return this;
        if (this.text.length() > 0)
            this.text.append("\n");
        this.text.append(text);
        return this;
    }

    /** Appends String.format(format, args); the project's own text runs as given. */
    public SqlText add(String format, Object... args) {
        if (args == null || args.length == 0)
            return add(format);
        return add(String.format(format, args));
    }

    public SqlWhere addWhere() {
        return new SqlWhere(this);
    }

    public String text() {
        return text.toString();
    }

    public List<Object> params() {
        return params;
    }

    public int maximum() {
        return maximum;
    }

    /** Limits the number of rows read (-1 = no limit). */
    public SqlText setMaximum(int maximum) {
        this.maximum = maximum;
        return this;
    }

    /** The text plus " limit n" when a maximum is set and the text has no limit of its own. */
    public String getCommand() {
        String sql = text();
        if (maximum >= 0 && !sql.toLowerCase().matches("(?s).*\\blimit\\s+\\d+\\s*(,\\s*\\d+\\s*)?$"))
            sql = sql + "\nlimit " + maximum;
        return sql;
    }

    public SqlText clear() {
        text.setLength(0);
        params.clear();
        return this;
    }

    @Override
    public String toString() {
        return getCommand();
    }
}
