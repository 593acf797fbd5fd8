/*
 * Builds and computes a plan's monthly salary sheet, in two steps that must run in order.
 * importAll copies matching personnel records into sheet rows, and computerAll then evaluates the
 * plan's formula fields over those rows and refuses to run when no rows exist. During computerAll,
 * each employee row is copied, formulas are evaluated in It_ order against that copy through one
 * shared FunctionManage, and the results are posted back unless the run is a trial. Rows flagged
 * Payoff_ are skipped by importAll's update and delete steps and are skipped or refused by
 * computerAll. search and getEnableField are read-only views for the sheet and its field list.
 */
package com.sytenix.salary.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Operators;
import cn.cerc.mis.security.Permission;

import com.sytenix.salary.entity.SalaryCalculateEntity;
import com.sytenix.salary.services.func.Function_Adjust;
import com.sytenix.salary.services.func.Function_Days;
import com.sytenix.salary.services.func.Function_Insurance;
import com.sytenix.salary.services.func.Function_Level;
import com.sytenix.salary.services.func.Function_Tax;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.CustomFieldEntity;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.other.func.FunctionException;
import site.diteng.common.admin.other.func.FunctionManage;
import site.diteng.common.admin.other.func.Function_Locate;
import site.diteng.common.admin.other.func.Function_Me;
import site.diteng.common.person.entity.PhrEntity;

/**
 * 薪资计算：每个薪资方案每月一张薪资表（t_salary_calculate），每位员工一行。
 * <p>
 * 导入（importAll）按人事档案建立当月的员工行；计算（computerAll）按薪资方案里已启用、有公式的结果栏位
 * （t_custom_field，TCode_ = t_salary_calculate）依排序（It_）逐栏计算并写回。公式可用：
 * <ul>
 * <li>四则运算与括号；以 = 开头的公式视为 math(...)</li>
 * <li>#栏位编号 或栏位代码：当前员工行的栏位值，先算出的栏位可被后面的公式引用</li>
 * <li>me() 员工代码，me(#栏位) 当前行的栏位值</li>
 * <li>locate(#查找栏位, 值, #返回栏位, 默认值)：在薪资基础、薪资等级、考勤汇总或本月薪资表中查找</li>
 * <li>level(me(), 默认值) 员工薪资等级合计；tax(所得额) 按税率表计税；adjust(me(), 扣补代码) 当月已审核扣补金额；days() 当月天数</li>
 * </ul>
 * 已发放（Payoff_）的行不再导入更新，也不重新计算。
 */
@Component
@Description("薪资计算")
public class SvrSalaryCalculate implements IService {

    /**
     * 搜索薪资表
     *
     * @param headIn YM_ - 薪资年月 <br>
     *               CalculatePlan_ - 薪资方案 <br>
     *               HCode_ - 员工代码 <br>
     *               WorkStatus_ - 职位状态 <br>
     *               ContractType_ - 合同类型（01 = 劳动合同与劳务合同） <br>
     *               MaxRecord_ - 最多笔数
     * @return 薪资表各栏位，另有 HName_（员工名称）、DeptName_（部门名称）、Position_（职务名称）、LevelName_（等级名称）
     */
    @DataValidates({
            @DataValidate(value = "YM_", message = "薪资年月不允许为空！"),
            @DataValidate(value = "CalculatePlan_", message = "薪资方案为空，请先创建薪资方案！") })
    public DataSet search(IHandle handle, DataRow headIn) {
        // The four lookup joins are left joins, so a sheet row whose department, position or level
        // code has no match still comes back, with an empty name.
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select c.*,h.Name_ as HName_,d.Name_ as DeptName_,p.Name_ as PositionName_,l.Name_ as LevelName_");
        query.add("from %s c", SalaryCalculateEntity.Table);
        query.add("left join %s h on c.CorpNo_=h.CorpNo_ and c.HCode_=h.Code_", "p_hr");
        query.add("left join %s d on c.CorpNo_=d.CorpNo_ and c.DeptCode_=d.Code_", "dept");
        query.add("left join %s p on c.CorpNo_=p.CorpNo_ and c.Position_=p.Code_", "p_hr_position");
        query.add("left join %s l on c.CorpNo_=l.CorpNo_ and c.SalaryLevel_=l.Code_", "t_salary_level");
        // Company, month and plan always filter the sheet, so one call sees exactly one plan's
        // sheet for one month.
        SqlWhere where = query.addWhere();
        where.eq("c.CorpNo_", handle.getCorpNo());
        where.eq("c.YM_", headIn.getInt("YM_"));
        where.eq("c.CalculatePlan_", headIn.getString("CalculatePlan_"));
        if (headIn.hasValue("HCode_"))
            where.eq("c.HCode_", headIn.getString("HCode_"));
        if (headIn.hasValue("WorkStatus_"))
            where.eq("c.WorkStatus_", headIn.getInt("WorkStatus_"));
        // Contract type "01" is a combined choice meaning stored values 0 and 1; any other value
        // is parsed as a single integer.
        if (headIn.hasValue("ContractType_")) {
            if ("01".equals(headIn.getString("ContractType_")))
                where.in("c.ContractType_", List.of(0, 1));
            else
                where.eq("c.ContractType_", headIn.getInt("ContractType_"));
        }
        // MaxRecord_ limits the number of rows returned; when it is absent, the query's default
        // limit applies.
        if (headIn.hasValue("MaxRecord_"))
            where.sqlText().setMaximum(headIn.getInt("MaxRecord_"));
        where.build();
        query.add("order by c.Index_,c.HCode_");
        query.openReadonly();

        DataSet dataOut = new DataSet();
        while (query.fetch()) {
            // Each row is copied into a fresh dataset so that display values can replace codes
            // without changing the query's own rows.
            dataOut.append().current().copyValues(query.current());
            // Position_ is replaced by the position name only when the join found one; otherwise
            // the stored code is shown.
            if (!Utils.isEmpty(query.getString("PositionName_")))
                dataOut.setValue("Position_", query.getString("PositionName_"));
            // When no level name is found, the level code is shown in LevelName_ instead of
            // leaving it blank.
            if (Utils.isEmpty(query.getString("LevelName_")))
                dataOut.setValue("LevelName_", query.getString("SalaryLevel_"));
        }
        dataOut.first();
        return dataOut.setState(1);
    }

    /**
     * 薪资方案已启用的结果栏位
     *
     * @param headIn CalculatePlan_ - 薪资方案
     * @return 每个栏位一行：FCode_, FName_, Formula_（按 It_ 排列）
     */
    @DataValidate(value = "CalculatePlan_", message = "薪资方案为空，请先创建薪资方案！")
    public DataSet getEnableField(IHandle handle, DataRow headIn) {
        // Fields with Property_ 1 are left out of this list, and so are disabled fields and fields
        // of other plans.
        DataSet fields = EntityMany.open(handle, CustomFieldEntity.class, where -> {
            where.eq("TCode_", SalaryCalculateEntity.Table);
            where.eq("Enable_", 1);
            where.neq("Property_", 1);
            where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
        }).dataSet().disableStorage();
        // Sorting by It_ gives the same order in which computerAll evaluates the formulas.
        fields.setSort("It_");
        DataSet dataOut = new DataSet();
        for (fields.first(); fields.fetch();) {
            dataOut.append();
            dataOut.setValue("FCode_", fields.getString("FCode_"));
            dataOut.setValue("FName_", fields.getString("FName_"));
            dataOut.setValue("Formula_", fields.getString("Formula_"));
        }
        dataOut.first();
        return dataOut.setState(1);
    }

    /**
     * 把人事档案导入当月薪资表：方案中当月在职（在职、试用）与当月离职的员工各一行， 已有的行更新部门、职务、等级等资料，不在名单中的行删除（已发放的行不动）。
     *
     * @param headIn YM_ - 薪资年月 <br>
     *               CalculatePlan_ - 薪资方案
     */
    @Permission("hr.data.maintain")
    @Operators("insert")
    @DataValidates({
            @DataValidate(value = "YM_", message = "薪资年月不允许为空！"),
            @DataValidate(value = "CalculatePlan_", message = "薪资方案不允许为空！") })
    public DataSet importAll(IHandle handle, DataRow headIn) throws WorkingException {
        int ym = headIn.getInt("YM_");
        String plan = headIn.getString("CalculatePlan_");
        // Only the six-digit shape is checked: a year-month value passes, and a month of 0 (the
        // string "0") fails.
        if (!String.valueOf(ym).matches("\\d{6}"))
            throw new WorkingException(String.format(Lang.as("薪资年月 %s 格式不正确，应为 yyyyMM！"), headIn.getString("YM_")));

        // Selects the plan's staff with status 1 or 3, plus status 2 staff whose QuitDate_ is on
        // or after the first day of the salary month; someone who left before that day is
        // excluded.
        DataSet staffs = EntityMany.open(handle, PhrEntity.class, where -> {
            where.eq("CalculatePlan_", plan);
            where.AND().in("WorkStatus_", List.of(1, 3))
                    .or().eq("WorkStatus_", 2)
                    .and().gte("QuitDate_", new Datetime(String.valueOf(ym)).toMonthBof());
        }).dataSet().disableStorage();

        try (Transaction tx = new Transaction(handle)) {
            int index = 0;
            // Sorting by code before numbering makes Index_ follow code order, so the first code
            // gets 1, the next 2, and so on.
            staffs.setSort("Code_");
            for (staffs.first(); staffs.fetch();) {
                index++;
                String code = staffs.getString("Code_");
                // The counter is copied into a final local because the lambdas below cannot
                // capture the changing index.
                int it = index;
                // The existing row is looked up by month and employee only, so an existing row for
                // that month is reused even if it was filed under another plan, and copyStaff then
                // sets its plan to this one.
                EntityOne<SalaryCalculateEntity> entity = EntityOne.open(handle, SalaryCalculateEntity.class, where -> {
                    where.eq("YM_", ym);
                    where.eq("HCode_", code);
                });
                if (entity.isEmpty()) {
                    // New rows start unpaid, with Index_ and the personnel data copied in; formula
                    // fields are left for computerAll.
                    entity.orElseInsert(item -> {
                        item.setYM_(ym);
                        item.setHCode_(code);
                        item.setIndex_(it);
                        copyStaff(item, staffs.current(), plan);
                        item.setPayoff_(false);
                    });
                } else if (!Boolean.TRUE.equals(entity.get().getPayoff_())) {
                    entity.update(item -> {
                        item.setIndex_(it);
                        copyStaff(item, staffs.current(), plan);
                    });
                }
            }

            // Removes unpaid rows of this month and plan whose employee is no longer in the
            // selected staff list; paid rows remain even when the employee has dropped out.
            EntityMany.open(handle, SalaryCalculateEntity.class, where -> {
                where.eq("YM_", ym);
                where.eq("CalculatePlan_", plan);
            }).deleteIf(item -> !Boolean.TRUE.equals(item.getPayoff_()) && !staffs.locate("Code_", item.getHCode_()));
            // Inserts, updates and deletes are committed together at the end of the block.
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    /**
     * Copies the personnel fields the sheet keeps; EntryDate_ is only overwritten when the record
     * has one, so an empty entry date leaves the old value in place.
     */
    private void copyStaff(SalaryCalculateEntity item, DataRow staff, String plan) {
        item.setDeptCode_(staff.getString("DeptCode_"));
        item.setPosition_(staff.getString("Position_"));
        item.setSalaryLevel_(staff.getString("SalaryLevel_"));
        if (staff.hasValue("EntryDate_"))
            item.setEntryDate_(staff.getDatetime("EntryDate_"));
        item.setWorkStatus_(staff.getInt("WorkStatus_"));
        item.setContractType_(staff.getInt("ContractType_"));
        item.setCalculatePlan_(plan);
    }

    /**
     * 计算薪资表
     *
     * @param headIn YM_ - 薪资年月 <br>
     *               CalculatePlan_ - 薪资方案 <br>
     *               HCode_ - 只算这位员工（可选） <br>
     *               FCode_ - 只算这个栏位（可选） <br>
     *               Type_ - TEST 只试算不保存，其它（COMPUTER）计算并保存
     * @return 每位员工一行：YM_, HCode_, HName_, Result_（各栏位的计算结果），以及各结果栏位的值与
     *         “栏位代码_result”（该栏位的公式与结果说明）
     */
    @Permission("hr.data.maintain")
    @Operators("update")
    @DataValidates({
            @DataValidate(value = "YM_", message = "薪资年月不允许为空！"),
            @DataValidate(value = "CalculatePlan_", message = "薪资方案不允许为空！") })
    public DataSet computerAll(IHandle handle, DataRow headIn) throws WorkingException {
        int ym = headIn.getInt("YM_");
        String plan = headIn.getString("CalculatePlan_");
        // Only the exact text TEST makes a trial run; any other or missing Type_ saves the
        // results.
        boolean test = "TEST".equals(headIn.getString("Type_"));

        // Opened for editing, not read-only, because results are posted back to these same rows.
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select * from %s", SalaryCalculateEntity.Table);
        SqlWhere where = ds.addWhere();
        where.eq("CorpNo_", handle.getCorpNo()).eq("YM_", ym).eq("CalculatePlan_", plan);
        if (headIn.hasValue("HCode_"))
            where.eq("HCode_", headIn.getString("HCode_"));
        where.build();
        ds.add("order by Index_,HCode_");
        ds.open();
        // An empty result, including a single HCode_ with no row, is reported as missing import,
        // since importAll creates the rows.
        if (ds.eof())
            throw new WorkingException(String.format(Lang.as("%s 没有可计算的薪资资料，请先导入人事档案！"), ym));

        // 结果栏位及公式，按排序计算，后面的公式可引用前面算出的栏位
        DataSet columns = EntityMany.open(handle, CustomFieldEntity.class, w -> {
            // Unlike getEnableField, this selection does not filter on Property_.
            w.eq("TCode_", SalaryCalculateEntity.Table);
            w.eq("Enable_", 1);
            w.eq("CalculatePlan_", plan);
            if (headIn.hasValue("FCode_"))
                w.eq("FCode_", headIn.getString("FCode_"));
        }).dataSet().disableStorage();
        columns.setSort("It_");
        List<String[]> formulas = new ArrayList<>();
        for (columns.first(); columns.fetch();) {
            // Fields with an empty formula are skipped; "=a+b" is rewritten to "math(a+b)", and
            // other formulas are passed on unchanged.
            String formula = columns.getString("Formula_").trim();
            if (Utils.isEmpty(formula))
                continue;
            if (formula.startsWith("="))
                formula = "math(" + formula.substring(1).trim() + ")";
            formulas.add(new String[] { columns.getString("FCode_"), columns.getString("FName_"), formula });
        }
        // Asking for one field that has no formula is an error; with no FCode_, an empty list
        // simply computes nothing.
        if (headIn.hasValue("FCode_") && formulas.isEmpty())
            throw new WorkingException(String.format(Lang.as("栏位 %s 未启用或没有公式！"), headIn.getString("FCode_")));

        // 公式函数
        FunctionManage manage = new FunctionManage(handle);
        // The me function works on the current employee row; its default field HCode_ is what me()
        // with no argument returns.
        Function_Me me = new Function_Me(handle, SalaryCalculateEntity.Table);
        me.setDefaultField("HCode_");
        manage.addFunction(me);
        Function_Locate locate = new Function_Locate(handle);
        // Every locate table is read once, before any row is computed, so locate on the salary
        // sheet sees stored values rather than results from this run; t_salary_level is passed ym
        // 0 and so is not limited to one month.
        locate.addTable("t_salary_basis", table(handle, "t_salary_basis", ym, plan));
        locate.addTable("t_attendance_total", table(handle, "t_attendance_total", ym, plan));
        locate.addTable("t_salary_level", table(handle, "t_salary_level", 0, plan));
        locate.addTable(SalaryCalculateEntity.Table, table(handle, SalaryCalculateEntity.Table, ym, plan));
        manage.addFunction(locate);
        manage.addFunction(new Function_Days(handle));
        manage.addFunction(new Function_Level(handle, plan));
        manage.addFunction(new Function_Tax(handle));
        manage.addFunction(new Function_Adjust(handle, ym));
        manage.addFunction(new Function_Insurance(handle, ym));

        // Employee names for the output come from this batch cache of personnel records, keyed by
        // HCode_.
        BatchCache<PhrEntity> phr = EntityQuery.findBatch(handle, PhrEntity.class);
        DataSet dataOut = new DataSet();
        // The transaction spans the whole loop, so an exception on any employee leaves the block
        // before tx.commit().
        try (Transaction tx = new Transaction(handle)) {
            for (ds.first(); ds.fetch();) {
                String hCode = ds.getString("HCode_");
                dataOut.append();
                dataOut.setValue("YM_", ym);
                dataOut.setValue("HCode_", hCode);
                dataOut.setValue("HName_", phr.getOrDefault(PhrEntity::getName_, hCode));
                // A paid row stops the run when a single employee was requested; in a full run it
                // is only marked in Result_ and skipped.
                if (ds.getBoolean("Payoff_")) {
                    if (headIn.hasValue("HCode_"))
                        throw new WorkingException(String.format(Lang.as("员工 %s 的薪资已发放，不能重新计算！"), hCode));
                    dataOut.setValue("Result_", Lang.as("已发放，未重新计算"));
                    continue;
                }

                // 在副本上计算，试算时不改动薪资表
                DataRow row = new DataRow();
                // Formulas run on a copy so that trial runs never change ds, and me reads this
                // copy, so each formula can use the fields computed before it.
                row.copyValues(ds.current());
                me.setCurrent(row);
                StringBuilder result = new StringBuilder();
                for (String[] item : formulas) {
                    String field = item[0];
                    double value;
                    try {
                        // Every formula result is reduced to a number; a FunctionException aborts
                        // the whole run with the employee code and the field name in the message.
                        value = FunctionManage.toNumber(manage.process(item[2]));
                    } catch (FunctionException e) {
                        throw new WorkingException(String.format(Lang.as("员工 %s 的 %s 计算失败：%s"), hCode, item[1], e.getMessage()));
                    }
                    // Storing the value in the copy is what lets later formulas in It_ order
                    // reference this field.
                    row.setValue(field, value);
                    dataOut.setValue(field, value);
                    // The explanation column is named from the field code plus "_result" and shows
                    // the field name, the formula text and the formatted result.
                    dataOut.setValue(field + "_result",
                            String.format(Lang.as("%s = %s，结果：%s"), item[1], item[2], FunctionManage.format(value)));
                    if (result.length() > 0)
                        result.append("; ");
                    result.append(item[1]).append(" = ").append(FunctionManage.format(value));
                }
                dataOut.setValue("Result_", result.toString());

                // Only formula fields and the update audit fields are written; with no formulas,
                // the row is not edited at all.
                if (!test && !formulas.isEmpty()) {
                    ds.edit();
                    for (String[] item : formulas)
                        ds.setValue(item[0], row.getDouble(item[0]));
                    ds.setValue("UpdateUser_", handle.getUserCode());
                    ds.setValue("UpdateDate_", new Datetime());
                    ds.post();
                }
            }
            tx.commit();
        }
        dataOut.first();
        return dataOut.setState(1);
    }

    /** The rows a locate formula may search: the plan's rows of the month (ym 0: of every month). */
    private DataSet table(IHandle handle, String table, int ym, String plan) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", table);
        SqlWhere where = query.addWhere();
        where.eq("CorpNo_", handle.getCorpNo());
        if (ym != 0)
            where.eq("YM_", ym);
        where.eq("CalculatePlan_", plan);
        where.build();
        query.openReadonly();
        return query;
    }

    /**
     * Running this class by itself only calls ServiceSign.buildSourceCode with this service class.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrSalaryCalculate.class);
    }
}
