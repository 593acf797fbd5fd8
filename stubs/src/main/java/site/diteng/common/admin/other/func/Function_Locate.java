// Stand-in for the platform's locate() formula function: locate(#keyCol, value, #resultCol, default) finds the row of the key column's table whose key equals value and returns its result column, else default.
package site.diteng.common.admin.other.func;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Function_Locate implements IFunction {
    private final IHandle handle;
    private final Map<String, DataSet> tables = new HashMap<>();
    private final Set<String> checked = new HashSet<>();

    public Function_Locate(IHandle handle) {
        this.handle = handle;
    }

    /** Gives the rows locate searches for this table; a table not given is read (the corp's rows) on first use. */
    public void addTable(String table, DataSet dataSet) {
        tables.put(table, dataSet);
    }

    @Override
    public String name() {
        return "locate";
    }

    @Override
    public Object call(FunctionManage manage, List<FunctionArg> args) throws FunctionException {
        if (args.size() != 4)
            throw new FunctionException("locate 函数需要 4 个参数：locate(#查找栏位, 查找值, #返回栏位, 默认值)");
        FunctionArg key = args.get(0);
        FunctionArg result = args.get(2);
        if (!key.isField() || !result.isField())
            throw new FunctionException("locate 函数的第 1、3 个参数必须是栏位，例如 #12");
        String table = key.table() != null ? key.table() : result.table();
        if (table == null)
            throw new FunctionException("locate 函数的查找栏位必须用 #栏位编号 指定");
        String value = args.get(1).text();
        DataRow current = manage.current();
        // rows of another month are skipped when both the row and the current row carry YM_
        String ym = current != null && current.exists("YM_") ? current.getString("YM_") : null;
        for (DataRow row : table(table)) {
            if (ym != null && row.exists("YM_") && !ym.equals(row.getString("YM_")))
                continue;
            if (same(row.getString(key.field()), value))
                return row.exists(result.field()) ? row.getValue(result.field()) : args.get(3).value();
        }
        return args.get(3).value();
    }

    private boolean same(String a, String b) {
        if (a.equals(b))
            return true;
        try {
            return Double.parseDouble(a) == Double.parseDouble(b);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private DataSet table(String table) throws FunctionException {
        DataSet dataSet = tables.get(table);
        if (dataSet != null) {
            // a query given with its SQL but not opened yet is opened on first use
            if (checked.add(table) && dataSet instanceof MysqlQuery query && dataSet.size() == 0)
                query.openReadonly();
            return dataSet;
        }
        if (!table.matches("[A-Za-z0-9_]+"))
            throw new FunctionException(String.format("表名 %s 不正确", table));
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", table);
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).build();
        query.openReadonly();
        tables.put(table, query);
        return query;
    }
}
