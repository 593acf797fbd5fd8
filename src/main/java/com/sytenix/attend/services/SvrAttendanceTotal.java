/*
 * Keeps a monthly attendance summary per company, year-month and employee code, with each row
 * tagged with a salary plan. search lists rows with employee, department and position names, and
 * puts the plan's custom field captions into the head. append and save write numeric custom
 * columns and check each against its field's maximum. hrImport rebuilds a month's rows for a plan
 * from the personnel file. computerAll fills formula columns in It_ order. Every write method
 * reaches commit only after all its rows succeed, and custom columns are the entity fields whose
 * names contain no underscore.
 */
package com.sytenix.attend.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FieldDefs;
import cn.cerc.db.core.FieldMeta;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Operators;
import cn.cerc.mis.security.Permission;

import com.sytenix.attend.entity.AttendanceTotalEntity;
import com.sytenix.salary.services.func.Function_Days;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.CustomFieldEntity;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.other.func.FunctionManage;
import site.diteng.common.admin.other.func.Function_Locate;
import site.diteng.common.admin.other.func.Function_Me;
import site.diteng.common.admin.services.options.corp.SalaryWorkYM;
import site.diteng.common.person.entity.PhrEntity;

@Component
public class SvrAttendanceTotal implements IService {

    /**
     * Both YM_ and CalculatePlan_ must be present. The joins are left joins, so a summary row
     * whose employee, department or position code has no match still appears, with a null name.
     */
    @DataValidates({@DataValidate(value = "YM_", name = "考勤年月"),
            @DataValidate(value = "CalculatePlan_", name = "薪资方案")})
    public DataSet search(IHandle handle, DataRow headIn) {
        String plan = headIn.getString("CalculatePlan_");
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select p.Name_ as Position_,a.*,h.Name_ as HName_,d.Name_ as DeptName_ from %s a",
                "t_attendance_total");
        query.add("left join %s h on a.CorpNo_=h.CorpNo_ and a.HCode_=h.Code_", "p_hr");
        query.add("left join %s d on a.CorpNo_=d.CorpNo_ and a.DeptCode_=d.Code_", "dept");
        query.add("left join %s p on a.CorpNo_=p.CorpNo_ and a.Position_=p.Code_", "p_hr_position");
        SqlWhere where = query.addWhere();
        where.eq("a.CorpNo_", handle.getCorpNo()); // 默认都加上层级代码条件
        where.eq("a.YM_", headIn.getInt("YM_"));
        //使用智能搜索
        if (headIn.hasValue("SearchText_")) {
            // The trimmed text may match anywhere in the employee, department or position name;
            // the three likes are joined with or.
            String searchText = headIn.getString("SearchText_").trim();
            where.AND().like("h.Name_", searchText, SqlWhere.LinkOptionEnum.All).or()
                    .like("d.Name_", searchText, SqlWhere.LinkOptionEnum.All).or()
                    .like("p.Name_", searchText, SqlWhere.LinkOptionEnum.All);
        }
        // HCode_ and DeptCode_ are exact filters, applied only when supplied.
        if (headIn.hasValue("HCode_")) {
            where.eq("a.HCode_", headIn.getString("HCode_"));
        }
        if (headIn.hasValue("DeptCode_")) {
            where.eq("a.DeptCode_", headIn.getString("DeptCode_"));
        }
        // MaxRecord_ caps how many rows the query returns.
        if (headIn.hasValue("MaxRecord_"))
            where.sqlText().setMaximum(headIn.getInt("MaxRecord_"));

        if (headIn.hasValue("WorkStatus_")) {
            // "31" is a combined filter value meaning status 3 or 1; any other value is compared
            // as it is.
            if ("31".equals(headIn.getString("WorkStatus_"))) {
                where.in("a.WorkStatus_", List.of(3, 1));
            } else {
                where.eq("a.WorkStatus_", headIn.getString("WorkStatus_"));
            }
        }
        where.eq("a.CalculatePlan_", plan).build();
        DataSet ds = query.openReadonly();
        // Only enabled custom field definitions for this table and plan are read, sorted by It_ so
        // the captions follow display order.
        DataSet typeDS = EntityMany.open(handle, CustomFieldEntity.class, tw -> {
            tw.eq("TCode_", "t_attendance_total").eq("Enable_", 1).eq("CalculatePlan_", plan);
        }).dataSet();
        typeDS.setSort("It_");

        // YM_ is moved to the last day of its month, so day holds the month's length and month its
        // number.
        Datetime ym = new Datetime(headIn.getString("YM_")).toMonthEof();
        int day = ym.get(Datetime.DateType.Day);
        int month = ym.get(Datetime.DateType.Month);

        // 将日期值写入DataSet中
        for (typeDS.first(); typeDS.fetch(); ) {
            int bindingDate = typeDS.getInt("BindingDate_");
            if (bindingDate != 0) {
                // A field bound to a date only gets a caption if that date exists in the month.
                // For example, BindingDate_ 31 in a 30-day month gives day 30 < 31, so no caption
                // is set, while BindingDate_ 15 gets "<month>月15日". An unbound field (0) uses
                // FName_.
                if (day >= bindingDate) {
                    ds.head().setValue(
                            typeDS.getString("FCode_"),
                            String.format(Lang.as("%s月%s日"), month, bindingDate));
                }
            } else {
                ds.head().setValue(
                        typeDS.getString("FCode_"), typeDS.getValue("FName_"));
            }
        }

        // State 1 marks success for the caller.
        return ds.setState(1);
    }

    /**
     * Imports a single employee's summary row, taken from the current record of dataIn.
     */
    @Permission("hr.report.attendance.total")
    @Operators("insert")
    public DataSet append(IHandle handle, DataSet dataIn) throws WorkingException {

        // 获取原始字段
        List<String> aNames = EntityMany.open(handle, AttendanceTotalEntity.class).dataSet().fields().names().stream()
                .filter(c -> !c.contains("_")).collect(Collectors.toList());
        // 获取考勤表中的动态字段
        String plan = dataIn.getString("CalculatePlan_");
        // An empty plan is rejected because the field definitions and the personnel check both
        // depend on it.
        if (Utils.isEmpty(plan)) {
            throw new WorkingException(Lang.as("导入的薪资方案不能为空"));
        }
        // Unlike search, this has no Enable_ filter, so disabled fields of the plan are also
        // accepted on import.
        DataSet typeDS = EntityMany.open(
                        handle,
                        CustomFieldEntity.class,
                        where -> {
                            where.eq("TCode_", "t_attendance_total")
                                    .eq("CalculatePlan_", plan);
                        })
                .dataSet()
                .disableStorage();

        // YM_ is read from the head, and 0 means it was not given.
        int xToYM = dataIn.head().getInt("YM_");
        if (xToYM == 0) {
            throw new WorkingException(Lang.as("导入的考勤年月不能为空"));
        }

        try (Transaction tx = new Transaction(handle)) {
            // HCode_ comes from the current record rather than the head, and only an empty string
            // is rejected here.
            String hCode = dataIn.getString("HCode_");
            if ("".equals(hCode)) {
                throw new WorkingException(Lang.as("导入的员工代码不能为空"));
            }
            // The employee must exist in the personnel file, and their salary plan must equal the
            // imported plan.
            PhrEntity phrEntity = EntityQuery.findOne(handle, PhrEntity.class, hCode).orElseThrow(
                    () -> new WorkingException(String.format(Lang.as("员工%s 不存在"), hCode)));
            if (!plan.equals(phrEntity.getCalculatePlan_())) {
                throw new WorkingException(Lang.as("导入的薪资方案与系统人事档案不一致！"));
            }
            // 部门编号
            String deptCode = phrEntity.getDeptCode_();
            // Department, position and work status are copied from the personnel record, not from
            // the import data.
            if ("".equals(deptCode)) {
                throw new WorkingException(String.format(Lang.as("员工%s 部门编号不存在"), hCode));
            }
            // 职称、职位
            String position = phrEntity.getPosition_();
            // 在职状态
            Integer workStatus = phrEntity.getWorkStatus_();

            // The existing row is found by company, month and employee only, not by plan, so an
            // existing row is edited and its plan overwritten with the imported one.
            MysqlQuery query = new MysqlQuery(handle);
            query.add("select * from %s", "t_attendance_total");
            query.addWhere().eq("CorpNo_", handle.getCorpNo())
                    .eq("YM_", xToYM)
                    .eq("HCode_", hCode)
                    .build();
            query.open();
            // 先查询有无记录，若无，则进行append操作，否则进行edit操作
            if (query.eof()) {
                // A new row also records the creating user and time; the edit branch below leaves
                // these and the key fields untouched.
                query.append();
                query.setValue("CorpNo_", handle.getCorpNo());
                query.setValue("AppDate_", new Datetime());
                query.setValue("AppUser_", handle.getUserCode());
                query.setValue("YM_", xToYM);
                query.setValue("HCode_", hCode);
                query.setValue("DeptCode_", deptCode);
                query.setValue("Position_", position);
                query.setValue("WorkStatus_", workStatus);
                query.setValue("Remark_", dataIn.getString("Remark_"));
                query.setValue("CalculatePlan_", plan);
                // Only underscore-free fields that have a definition for this plan are written,
                // and MaxValue_ -1 means no limit. For example, with MaxValue_ 22, an input of 23
                // throws, while 22 is stored.
                for (String aName : aNames) {
                    if (typeDS.locate("FCode_", aName)) {
                        double maxValue = typeDS.getDouble("MaxValue_");
                        String currentName = typeDS.getString("FName_");
                        double currentValue = dataIn.getDouble(aName);
                        if (maxValue != -1 && currentValue > maxValue) {
                            throw new WorkingException(
                                    String.format(Lang.as("%s 员工%s导入 %s 超出了最大值"), xToYM, hCode, currentName));
                        } else {
                            query.setValue(aName, currentValue);
                        }
                    }
                }
            } else {
                // The edit branch refreshes the personnel attributes, remark and plan, then
                // applies the same per-field maximum check as the append branch.
                query.edit();
                query.setValue("DeptCode_", deptCode);
                query.setValue("Position_", position);
                query.setValue("WorkStatus_", workStatus);
                query.setValue("Remark_", dataIn.getString("Remark_"));
                query.setValue("CalculatePlan_", plan);
                for (String aName : aNames) {
                    if (typeDS.locate("FCode_", aName)) {
                        double maxValue = typeDS.getDouble("MaxValue_");
                        String currentName = typeDS.getString("FName_");
                        double currentValue = dataIn.getDouble(aName);
                        if (maxValue != -1 && currentValue > maxValue) {
                            throw new WorkingException(
                                    String.format(Lang.as("%s员工%s导入 %s 超出了最大值"), xToYM, hCode, currentName));
                        } else {
                            query.setValue(aName, currentValue);
                        }
                    }
                }
            }
            // Both branches get the update user and time before the single post.
            query.setValue("UpdateUser_", handle.getUserCode());
            query.setValue("UpdateDate_", new Datetime());
            query.post();
            tx.commit();
        }
        // The result carries no rows, only state 1.
        return new DataSet().setState(1);
    }

    /**
     * Rebuilds one month's summary rows for a plan from the personnel file.
     */
    @Permission("hr.report.attendance.total")
    @Operators("insert")
    @DataValidate(value = "YM_", message = "考勤年月不允许为空！")
    public DataSet hrImport(IHandle handle, DataRow headIn) throws WorkingException {
        // The condition below keeps employees with status 1 or 3, plus status 2 whose QuitDate_
        // falls on or after the first day of this month. Anyone who left earlier is not imported.
        int ym = headIn.getInt("YM_");
        String calculatePlan = headIn.getString("CalculatePlan_");

        // 根据方案编号、在职、年月导入到考勤中，若在此月之前已离职，则不导入
        DataSet phrData = EntityMany.open(handle, PhrEntity.class, where -> {
            where.eq("CalculatePlan_", calculatePlan);
            where.AND().in("WorkStatus_", List.of(1, 3))
                    .or()
                    .eq("WorkStatus_", 2)
                    .and()
                    .gte("QuitDate_", new Datetime(String.valueOf(ym)).toMonthBof());
        }).dataSet().disableStorage();
        for (phrData.first(); phrData.fetch(); ) {
            String code = phrData.getString("Code_");
            // The existing row is looked up by employee and month only, without the plan.
            EntityOne<AttendanceTotalEntity> entity = EntityOne.open(handle, AttendanceTotalEntity.class, (SqlWhere where) -> {
                where.eq("HCode_", code);
                where.eq("YM_", ym);
            });
            // A new row gets only the key and personnel attributes; its custom values stay at
            // entity defaults.
            if (entity.isEmpty()) {
                entity.orElseInsert(item -> {
                    item.setYM_(ym);
                    item.setHCode_(code);

                    item.setDeptCode_(phrData.getString("DeptCode_"));
                    item.setPosition_(phrData.getString("Position_"));

                    item.setWorkStatus_(phrData.getInt("WorkStatus_"));
                    item.setCalculatePlan_(calculatePlan);
                });
            } else {
                // An existing row keeps its custom values; only department, position, status and
                // plan are refreshed.
                entity.update(item -> {
                    item.setDeptCode_(phrData.getString("DeptCode_"));
                    item.setPosition_(phrData.getString("Position_"));

                    item.setWorkStatus_(phrData.getInt("WorkStatus_"));
                    item.setCalculatePlan_(calculatePlan);
                });
            }
        }

        // 删除已离职的
        EntityMany<AttendanceTotalEntity> attendance = EntityMany.open(handle, AttendanceTotalEntity.class, where -> {
            where.eq("YM_", String.valueOf(ym));
            where.eq("CalculatePlan_", calculatePlan);
        });
        // Removes this month's rows for the plan whose employee is not in phrData, such as staff
        // who left before the month or who now belong to another plan.
        attendance.deleteIf(s -> !phrData.locate("Code_", s.getHCode_()));

        return new DataSet().setState(1);
    }

    /**
     * Saves edited remarks and custom values for rows of the company's current salary work month,
     * taken from SalaryWorkYM rather than from the input.
     */
    @Permission("hr.report.attendance.total")
    @Operators("update")
    public boolean save(IHandle handle, DataSet dataIn) throws WorkingException {
        int ym = Integer.valueOf(SalaryWorkYM.value(handle));
        try (Transaction tx = new Transaction(handle)) {
            for (; dataIn.fetch(); ) {
                MysqlQuery query = new MysqlQuery(handle);
                query.add("select * from %s", "t_attendance_total");
                query.addWhere().eq("CorpNo_", handle.getCorpNo())
                        .eq("YM_", ym)
                        .eq("HCode_", dataIn.getString("HCode_"))
                        .build();
                query.open();
                // Each record of dataIn must match an existing row; the first missing one throws
                // and stops the whole save before commit.
                if (query.eof()) {
                    throw new WorkingException(String.format(Lang.as("%s的%s 不存在，修改失败！"),
                            ym,
                            dataIn.getString("StaffCode_")));
                }

                query.edit();
                query.setValue("Remark_", dataIn.getString("Remark_"));

                // 保存其他项
                FieldDefs fields = EntityOne
                        .open(handle, AttendanceTotalEntity.class, (SqlWhere where) -> where.sqlText().setMaximum(1))
                        .dataSet().fields();
                // The entity's field list gives the candidate columns. Fields containing an
                // underscore are system columns and are skipped, and a blank input also skips the
                // field, so that column keeps its stored value.
                for (FieldMeta item : fields) {
                    String code = item.code();
                    if (Utils.isEmpty(code) || code.contains("_"))
                        continue;
                    if (Utils.isEmpty(dataIn.getString(code))) {
                        continue;
                    }
                    // 获取保存时候的值
                    MysqlQuery q = new MysqlQuery(handle);
                    // The maximum is looked up per field and per row, using the plan stored on the
                    // row being edited.
                    q.add("select MaxValue_,FName_ from %s", "t_custom_field");
                    q.addWhere().eq("CorpNo_", handle.getCorpNo())
                            .eq("TCode_", "t_attendance_total")
                            .eq("FCode_", code)
                            .eq("CalculatePlan_", query.getString("CalculatePlan_"))
                            .build();
                    q.openReadonly();
                    double cur = dataIn.getDouble(code);
                    double max = q.getDouble("MaxValue_");
                    String fName = q.getString("FName_");
                    // MaxValue_ -1 means unlimited; otherwise a value above the maximum aborts the
                    // save, naming the field by FName_.
                    if (max != -1 && cur > max) {
                        throw new WorkingException(String.format(Lang.as("%s超出最大值！"), fName));
                    }
                    query.setValue(code, dataIn.getDouble(code));
                }
                query.post();
            }
            tx.commit();
        }
        return true;
    }


    /**
     * Evaluates the formula custom fields for the matching summary rows and stores the results.
     */
    @DataValidates({@DataValidate(value = "YM_", message = "工作年月不允许为空！"),
            @DataValidate(value = "CalculatePlan_", message = "薪资方案不允许为空！")})
    public DataSet computerAll(IHandle handle, DataRow headIn) throws WorkingException {

        String ym = headIn.getString("YM_");

        // 创建主数据集
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select * from %s", "t_attendance_total");
        // The where is built from headIn, so YM_, HCode_ and CalculatePlan_ given without a value
        // take their filter values from it.
        ds.addWhere(headIn)
                .eq("CorpNo_", handle.getCorpNo())
                .eq("YM_")
                .eq("HCode_")
                .eq("CalculatePlan_")
                .build();
        ds.open();

        // 创建公式函数管理器
        FunctionManage manage = new FunctionManage(handle);
        // Function_Me is bound to the summary table with HCode_ as its default field; it receives
        // each edited row through setCurrent below.
        Function_Me me = new Function_Me(handle, "t_attendance_total");
        me.setDefaultField("HCode_");
        manage.addFunction(me);
        Function_Locate locate = new Function_Locate(handle);
        manage.addFunction(locate);
        Function_Days days = new Function_Days(handle);
        manage.addFunction(days);

        // 加载 t_attendance_total 表到 Locate 函数中
        MysqlQuery locateData = new MysqlQuery(handle);
        locateData.add("select * from %s", "t_attendance_total");
        locateData.addWhere()
                .eq("CorpNo_", handle.getCorpNo())
                .eq("YM_", ym)
                .eq("CalculatePlan_", headIn.getString("CalculatePlan_"))
                .build();
        // Function_Locate gets its own query over all rows of the month and plan, so a formula can
        // read values from other employees' rows.
        locate.addTable("t_attendance_total", locateData);

        // 加载公式字段
        MysqlQuery columns = new MysqlQuery(handle);
        columns.add("select FCode_,FName_,Formula_ from %s", "t_custom_field");
        // Only enabled fields of this table and plan with a non-empty formula are loaded; FCode_
        // is also filtered from headIn, so one column can be recomputed alone.
        columns.addWhere(headIn)
                .eq("CorpNo_", handle.getCorpNo())
                .eq("TCode_", "t_attendance_total")
                .eq("Enable_", 1)
                .eq("FCode_")
                .neq("Formula_", null)
                .neq("Formula_", "")
                .eq("CalculatePlan_")
                .build();
        // Formulas run in It_ order for each row.
        columns.add("order by It_");
        columns.open();

        // 使用事务批量保存
        try (Transaction tx = new Transaction(handle)) {
            for (; ds.fetch(); ) {
                try {
                    ds.edit();
                    me.setCurrent(ds.current());
                    for (DataRow column : columns) {
                        String field = column.getString("FCode_");
                        String formula = column.getString("Formula_");
                        // A leading "=" marks an arithmetic expression. For example, "= A + B"
                        // becomes "math(A + B)" before processing.
                        if (formula.startsWith("=")) {
                            formula = "math(" + formula.substring(1, formula.length()).trim() + ")";
                        }
                        String value = manage.process(formula.trim());
                        // The processed result is stored as a string in the field named by FCode_.
                        ds.setValue(field, value);
                    }
                    ds.post();
                } catch (Exception e) {
                    // Any failure on a row is rethrown as a WorkingException carrying the cause's
                    // message, so commit is never reached.
                    throw new WorkingException(String.format(Lang.as("保存失败，失败原因：%s"), e.getMessage()));
                }
            }
            tx.commit();
        }
        return new DataSet().setState(1);
    }


    /**
     * Generates the service signature source for this class through ServiceSign.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrAttendanceTotal.class);
    }
}
