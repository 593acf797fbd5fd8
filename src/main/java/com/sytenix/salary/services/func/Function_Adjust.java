package com.sytenix.salary.services.func;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.mis.ado.EntityMany;

import com.sytenix.salary.entity.SalaryMonthDeductEntity;

import java.util.List;

import site.diteng.common.admin.other.func.FunctionArg;
import site.diteng.common.admin.other.func.FunctionException;
import site.diteng.common.admin.other.func.FunctionManage;
import site.diteng.common.admin.other.func.IFunction;

/**
 * 公式函数 adjust：员工当月的扣补金额。
 * <p>
 * adjust(员工代码, 扣补项目代码) - 该薪资年月里员工此扣补项目已审核（Final_）且使用中（Used_=1）的金额合计，没有则为 0。
 */
public class Function_Adjust implements IFunction {
    private final DataSet deducts;

    public Function_Adjust(IHandle handle, int ym) {
        deducts = EntityMany.open(handle, SalaryMonthDeductEntity.class, where -> {
            where.eq("YM_", ym);
            where.eq("Final_", true);
            where.eq("Used_", 1);
        }).dataSet().disableStorage();
    }

    @Override
    public String name() {
        return "adjust";
    }

    @Override
    public Object call(FunctionManage manage, List<FunctionArg> args) throws FunctionException {
        if (args.size() != 2)
            throw new FunctionException(Lang.as("adjust 函数需要 2 个参数：adjust(员工代码, 扣补项目代码)"));
        String staffCode = args.get(0).text();
        String code = args.get(1).isField() ? args.get(1).field() : args.get(1).text();
        double total = 0;
        for (deducts.first(); deducts.fetch();) {
            if (staffCode.equals(deducts.getString("StaffCode_")) && code.equals(deducts.getString("Code_")))
                total += deducts.getDouble("Amount_");
        }
        return total;
    }
}
