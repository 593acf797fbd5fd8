package com.sytenix.salary.services.func;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.mis.ado.EntityMany;

import com.sytenix.salary.entity.SalaryTaxRateEntity;

import java.util.List;

import site.diteng.common.admin.other.func.FunctionArg;
import site.diteng.common.admin.other.func.FunctionException;
import site.diteng.common.admin.other.func.FunctionManage;
import site.diteng.common.admin.other.func.IFunction;

/**
 * 公式函数 tax：按税率表计算所得税。
 * <p>
 * tax(应纳税所得额) - 在使用中的税率等级里取所得金额（Amount_）小于所得额的最高一级， 税额 = 所得额 × 税率（TaxRate_，百分数）÷ 100 − 扣除额（DeductAmount_），不为负；
 * 所得额不大于 0 或没有符合的等级时为 0。
 */
public class Function_Tax implements IFunction {
    private final DataSet rates;

    public Function_Tax(IHandle handle) {
        rates = EntityMany.open(handle, SalaryTaxRateEntity.class, where -> where.eq("Used_", 1))
                .dataSet().disableStorage();
        rates.setSort("Amount_");
    }

    @Override
    public String name() {
        return "tax";
    }

    @Override
    public Object call(FunctionManage manage, List<FunctionArg> args) throws FunctionException {
        if (args.size() != 1)
            throw new FunctionException(Lang.as("tax 函数需要 1 个参数：tax(应纳税所得额)"));
        double income = args.get(0).number();
        return tax(income);
    }

    public double tax(double income) {
        if (income <= 0)
            return 0d;
        double rate = 0;
        double deduct = 0;
        boolean found = false;
        for (rates.first(); rates.fetch();) {
            if (rates.getDouble("Amount_") < income) {
                rate = rates.getDouble("TaxRate_");
                deduct = rates.getDouble("DeductAmount_");
                found = true;
            }
        }
        if (!found)
            return 0d;
        return Math.max(0, income * rate / 100 - deduct);
    }
}
