/*
 * Lists one employee's monthly salary results in month order, joining in the employee name,
 * department name and level name. For each row it adds a base salary taken from the level totals
 * of that row's plan. Level data is loaded once for each distinct plan and reused for later rows
 * of the same plan.
 */
package com.sytenix.salary.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IService;

import com.sytenix.salary.services.func.Function_Level;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.exception.WorkingException;

/**
 * 员工历史薪资比较：员工各月的薪资计算结果。
 */
@Component
@Description("员工历史薪资比较")
public class SvrSalaryCompare implements IService {

    /**
     * 搜索
     *
     * @param headIn HCode_ - 员工代码（为空时没有资料） <br>
     *               DateFrom_ - 起始薪资年月（yyyyMM） <br>
     *               CalculatePlan_ - 薪资方案
     * @return YM_, HCode_, HName_, DeptName_, SalaryLevel_（等级名称）, BaseSalary_（等级合计，即基本工资）, PayableSalary_, ActualSalary_
     */
    public DataSet search(IHandle handle, DataRow headIn) throws WorkingException {
        // Without an employee code the method returns an empty result, not every employee.
        if (!headIn.hasValue("HCode_"))
            return new DataSet().setState(1);
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select c.YM_,c.HCode_,h.Name_ as HName_,d.Name_ as DeptName_,c.SalaryLevel_,");
        query.add("l.Name_ as LevelName_,c.CalculatePlan_,c.PayableSalary_,c.ActualSalary_");
        // Table names are passed as format arguments. All joins are left joins within the same
        // company, so a month whose employee, department or level row is absent still appears,
        // with blank names.
        query.add("from %s c", "t_salary_calculate");
        query.add("left join %s h on c.CorpNo_=h.CorpNo_ and c.HCode_=h.Code_", "p_hr");
        query.add("left join %s d on c.CorpNo_=d.CorpNo_ and c.DeptCode_=d.Code_", "dept");
        query.add("left join %s l on c.CorpNo_=l.CorpNo_ and c.SalaryLevel_=l.Code_", "t_salary_level");
        SqlWhere where = query.addWhere();
        where.eq("c.CorpNo_", handle.getCorpNo());
        where.eq("c.HCode_", headIn.getString("HCode_"));
        if (headIn.hasValue("DateFrom_")) {
            // Dashes are removed, so yyyy-MM input becomes yyyyMM. Exactly six digits are then
            // required, and the value is compared with YM_ as a number.
            String ym = headIn.getString("DateFrom_").replace("-", "");
            if (!ym.matches("\\d{6}"))
                throw new WorkingException(String.format(Lang.as("起始年月 %s 格式不正确，应为 yyyyMM！"), headIn.getString("DateFrom_")));
            where.gte("c.YM_", Integer.parseInt(ym));
        }
        if (headIn.hasValue("CalculatePlan_"))
            where.eq("c.CalculatePlan_", headIn.getString("CalculatePlan_"));
        where.build();
        query.add("order by c.YM_");
        query.openReadonly();

        DataSet dataOut = new DataSet();
        Map<String, Function_Level> levels = new HashMap<>();
        while (query.fetch()) {
            String plan = query.getString("CalculatePlan_");
            // computeIfAbsent builds one Function_Level per plan code and reuses it for later
            // months of the same plan.
            Function_Level level = levels.computeIfAbsent(plan, key -> new Function_Level(handle, key));
            Double base = level.getTotal(query.getString("SalaryLevel_"));
            dataOut.append();
            dataOut.setValue("YM_", query.getString("YM_"));
            dataOut.setValue("HCode_", query.getString("HCode_"));
            dataOut.setValue("HName_", query.getString("HName_"));
            dataOut.setValue("DeptName_", query.getString("DeptName_"));
            // The level name is shown when the join found one; otherwise the raw level code is
            // shown.
            dataOut.setValue("SalaryLevel_", !Utils.isEmpty(query.getString("LevelName_")) ? query.getString("LevelName_")
                    : query.getString("SalaryLevel_"));
            // A null result from getTotal is reported as 0.
            dataOut.setValue("BaseSalary_", base == null ? 0d : base);
            dataOut.setValue("PayableSalary_", query.getDouble("PayableSalary_"));
            dataOut.setValue("ActualSalary_", query.getDouble("ActualSalary_"));
        }
        dataOut.first();
        return dataOut.setState(1);
    }

    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrSalaryCompare.class);
    }
}
