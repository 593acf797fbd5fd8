// Stand-in for the platform's me() formula function: me() is the current row's default field (e.g. its staff code), me(field) that row's value of the field.
package site.diteng.common.admin.other.func;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;

import java.util.List;

public class Function_Me implements IFunction {
    private final IHandle handle;
    private final String table;
    private String defaultField;
    private DataRow current;

    public Function_Me(IHandle handle, String table) {
        this.handle = handle;
        this.table = table;
    }

    public IHandle getHandle() {
        return handle;
    }

    public String getTable() {
        return table;
    }

    public void setDefaultField(String defaultField) {
        this.defaultField = defaultField;
    }

    public void setCurrent(DataRow current) {
        this.current = current;
    }

    public DataRow getCurrent() {
        return current;
    }

    @Override
    public String name() {
        return "me";
    }

    @Override
    public Object call(FunctionManage manage, List<FunctionArg> args) throws FunctionException {
        if (current == null)
            throw new FunctionException("me 函数没有当前资料");
        if (args.isEmpty()) {
            if (defaultField == null)
                throw new FunctionException("me 函数没有默认栏位");
            return current.getString(defaultField);
        }
        if (args.size() != 1)
            throw new FunctionException("me 函数最多 1 个参数");
        FunctionArg arg = args.get(0);
        String field = arg.isField() ? arg.field() : arg.text();
        if (!current.exists(field))
            throw new FunctionException(String.format("%s 没有栏位 %s", table, field));
        return current.getValue(field);
    }
}
