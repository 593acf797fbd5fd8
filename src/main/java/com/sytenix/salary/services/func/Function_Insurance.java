package com.sytenix.salary.services.func;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.mis.ado.EntityMany;

import com.sytenix.person.entity.PhrInsuranceEntity;

import java.util.List;

import site.diteng.common.admin.other.func.FunctionArg;
import site.diteng.common.admin.other.func.FunctionException;
import site.diteng.common.admin.other.func.FunctionManage;
import site.diteng.common.admin.other.func.IFunction;

/**
 * 公式函数 insurance：员工当月五险一金的个人承担金额。
 * <p>
 * insurance(员工代码, 类别) - 该薪资年月里员工此类别（0、养老保险 1、失业保险 2、城市职工医疗保险 3、生育险 4、工伤险 5、住房公积金）
 * 的个人承担金额，没有则为 0。
 */
public class Function_Insurance implements IFunction {
    private final DataSet rows;

    public Function_Insurance(IHandle handle, int ym) {
        rows = EntityMany.open(handle, PhrInsuranceEntity.class, where -> where.eq("ym_", ym)).dataSet().disableStorage();
    }

    @Override
    public String name() {
        return "insurance";
    }

    @Override
    public Object call(FunctionManage manage, List<FunctionArg> args) throws FunctionException {
        if (args.size() != 2)
            throw new FunctionException(Lang.as("insurance 函数需要 2 个参数：insurance(员工代码, 类别)"));
        String staffCode = args.get(0).text();
        int type = (int) args.get(1).number();
        for (rows.first(); rows.fetch();) {
            if (staffCode.equals(rows.getString("staff_code_")) && rows.getInt("type_") == type)
                return rows.getDouble("personal_amount_");
        }
        return 0d;
    }
}
