package com.sytenix.salary.services.func;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityMany;

import com.sytenix.salary.entity.SalaryLevelEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import site.diteng.common.admin.entity.CustomFieldEntity;
import site.diteng.common.admin.other.func.FunctionArg;
import site.diteng.common.admin.other.func.FunctionException;
import site.diteng.common.admin.other.func.FunctionManage;
import site.diteng.common.admin.other.func.IFunction;

/**
 * 公式函数 level：员工薪资等级的合计金额。
 * <p>
 * level(员工代码, 默认值) - 员工所在薪资等级各启用项目按加减符号（Symbol_）累计的合计， 与薪资等级维护的“合计”相同；员工没有等级或等级不存在时返回默认值。
 * 员工的等级取当前资料的 SalaryLevel_（当前资料即该员工时），否则取人事档案。
 */
public class Function_Level implements IFunction {
    private final IHandle handle;
    private final Map<String, Double> totals = new HashMap<>();

    public Function_Level(IHandle handle, String calculatePlan) {
        this.handle = handle;
        Map<String, Integer> symbols = new HashMap<>();
        EntityMany.open(handle, CustomFieldEntity.class, where -> {
            where.eq("TCode_", SalaryLevelEntity.Table);
            where.eq("Enable_", 1);
            where.eq("CalculatePlan_", calculatePlan);
        }).dataSet().disableStorage().forEach(item -> symbols.put(item.getString("FCode_"), item.getInt("Symbol_")));

        DataSet levels = EntityMany.open(handle, SalaryLevelEntity.class, where -> {
            where.eq("CalculatePlan_", calculatePlan);
        }).dataSet().disableStorage();
        while (levels.fetch()) {
            double total = 0;
            for (Map.Entry<String, Integer> entry : symbols.entrySet())
                total += levels.getDouble(entry.getKey()) * entry.getValue();
            totals.put(levels.getString("Code_"), total);
        }
    }

    /** The level's total, null when the level is unknown. */
    public Double getTotal(String levelCode) {
        return totals.get(levelCode);
    }

    @Override
    public String name() {
        return "level";
    }

    @Override
    public Object call(FunctionManage manage, List<FunctionArg> args) throws FunctionException {
        if (args.size() != 2)
            throw new FunctionException(Lang.as("level 函数需要 2 个参数：level(员工代码, 默认值)"));
        String staffCode = args.get(0).text();
        String levelCode;
        DataRow current = manage.current();
        if (current != null && staffCode.equals(current.getString("HCode_")) && current.exists("SalaryLevel_")) {
            levelCode = current.getString("SalaryLevel_");
        } else {
            MysqlQuery query = new MysqlQuery(handle);
            query.add("select SalaryLevel_ from %s", "p_hr");
            query.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("Code_", staffCode).build();
            query.openReadonly();
            levelCode = query.eof() ? "" : query.getString("SalaryLevel_");
        }
        Double total = totals.get(levelCode);
        return total != null ? total : args.get(1).value();
    }
}
