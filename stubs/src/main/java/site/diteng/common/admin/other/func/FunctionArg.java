// Stand-in for the platform's formula argument: an evaluated value, or a field reference (#col or a bare field code).
package site.diteng.common.admin.other.func;

import cn.cerc.db.core.DataRow;

public class FunctionArg {
    private final Object value;
    private final String table;
    private final String field;
    private final FunctionManage manage;

    private FunctionArg(FunctionManage manage, Object value, String table, String field) {
        this.manage = manage;
        this.value = value;
        this.table = table;
        this.field = field;
    }

    public static FunctionArg of(Object value) {
        return new FunctionArg(null, value, null, null);
    }

    /** A field reference: table is the t_custom_field TCode_ of a #col, null for a bare field code. */
    public static FunctionArg ofField(FunctionManage manage, String table, String field) {
        return new FunctionArg(manage, null, table, field);
    }

    public boolean isField() {
        return field != null;
    }

    public String table() {
        return table;
    }

    public String field() {
        return field;
    }

    /** The value: for a field, its value in the current row (the text of a bare code the row lacks). */
    public Object value() throws FunctionException {
        if (!isField())
            return value;
        DataRow current = manage.current();
        if (current != null && current.exists(field))
            return current.getValue(field);
        if (table == null)
            return field;
        throw new FunctionException(String.format("当前资料没有栏位 %s", field));
    }

    public String text() throws FunctionException {
        Object v = value();
        if (v == null)
            return "";
        if (v instanceof Double d)
            return FunctionManage.format(d);
        return v.toString();
    }

    public double number() throws FunctionException {
        return FunctionManage.toNumber(value());
    }
}
