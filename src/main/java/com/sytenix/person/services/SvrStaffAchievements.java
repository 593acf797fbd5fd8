/*
 * Serves staff work-achievement records kept in t_staff_achievements, one row per staff code and
 * date, each holding opened and closed issue counts. search lists a company's rows over a date
 * range of at most 365 days and fills in staff names from a PhrEntity batch cache. delete, append,
 * download and modify each address one row through EntityOne with the key pair staff code, then
 * date. updateInfluence rebuilds the rows of one date for each active employee from issue counts
 * in s_issue_info, using the two private counters. append, modify and updateInfluence all derive
 * the same calendar fields from the record date: year, aligned week of year and ISO day of week.
 */
package com.sytenix.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.CustomService;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.security.Permission;

import com.sytenix.person.entity.StaffAchievementEntity;

import java.time.temporal.ChronoField;
import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.person.entity.PhrEntity;

/**
 * 员工工作成效表
 */
@Component
@Scope("prototype")
@Permission("users")
public class SvrStaffAchievements extends CustomService {

    @DataValidates({ @DataValidate(value = "dateFrom_", name = "起始日期"), @DataValidate(value = "dateTo_", name = "截止日期") })
    public DataSet search(IHandle handle, DataRow headIn) throws DataValidateException {
        // The range is widened to whole days, so the start goes to the beginning of its day and
        // the end to the end of its day; equal start and end dates still cover one full day.
        Datetime dateFrom = headIn.getDatetime("dateFrom_").toDayStart();
        Datetime dateTo = headIn.getDatetime("dateTo_").toDayEnd();
        // Stops with a validation error when the span in days exceeds 365.
        DataValidateException.stopRun(Lang.as("时间查询范围不允许超过1年"),
                dateTo.subtract(Datetime.DateType.Day, dateFrom) > 365);
        MysqlQuery query = new MysqlQuery(this);
        query.add("select * from %s", "t_staff_achievements");
        // Rows are limited to the caller's company and the widened range; the staff filter is
        // added only when staff_code_ has a value.
        SqlWhere where = query.addWhere().eq("corp_no_", handle.getCorpNo()).between("date_", dateFrom, dateTo);
        if (headIn.hasValue("staff_code_")) {
            where.eq("staff_code_", headIn.getString("staff_code_"));
        }
        where.build();
        // The where clause must be built before this ORDER BY is appended, because both go into
        // the same SQL text in order.
        query.add("order by date_ desc");
        query.openReadonly();
        // Names are resolved per row from a PhrEntity batch cache keyed by staff code rather than
        // by a join, and are written into a name column that the table does not store.
        BatchCache<PhrEntity> hr = EntityQuery.findBatch(handle, PhrEntity.class);
        // Puts the cursor at the start so the fetch loop visits every row.
        query.first();
        while (query.fetch()) {
            String name = hr.getOrDefault(PhrEntity::getName_, query.getString("staff_code_"));
            query.setValue("name", name);
        }
        return query.setState(1);
    }

    @DataValidates({ @DataValidate("date_"), @DataValidate("staff_code_") })
    public boolean delete(IHandle handle, DataRow headIn) {
        // The key array order, staff code then date, is the same in every EntityOne call here;
        // this method passes the date as the raw input text.
        String date = headIn.getString("date_");
        String staffCode = headIn.getString("staff_code_");
        // Deletes the matching row through the entity; the method returns true once delete()
        // returns.
        EntityOne.open(handle, StaffAchievementEntity.class, new String[] { staffCode, date }).delete();
        return true;
    }

    @Description("新增员工绩效")
    @DataValidates({ @DataValidate("date_"), @DataValidate("staff_code_") })
    public boolean append(IHandle handle, DataRow headIn) throws WorkingException {
        // The date is parsed as a Datetime so that it can form the key through getDate() and also
        // feed the derived calendar fields.
        Datetime date = headIn.getDatetime("date_");
        String userCode = headIn.getString("staff_code_");
        // 不允许重复新增
        EntityOne.open(handle, StaffAchievementEntity.class, new String[] { userCode, date.getDate() })
                .isPresentThrow(() -> new WorkingException(Lang.as("该人员已经添加"))).orElseInsert(item -> {
                    item.setStaff_code_(userCode);
                    item.setDate_(date);
                    item.setYear_(Integer.valueOf(date.getYear()));
                    // Aligned week of year counts seven-day blocks from the first day of the year,
                    // whatever the weekday: days 1 to 7 are week 1, so day 8 is week 2.
                    item.setWeek_of_year_(date.asLocalDateTime().toLocalDate().get(ChronoField.ALIGNED_WEEK_OF_YEAR));
                    // ISO day of week, 1 for Monday through 7 for Sunday.
                    item.setDay_of_week_(date.asLocalDateTime().getDayOfWeek().getValue());
                    // Both counts come straight from the request and are not listed in the
                    // validations the way date_ and staff_code_ are.
                    item.setOpen_issue_(headIn.getInt("open_issue_"));
                    item.setClose_issue_(headIn.getInt("close_issue_"));
                });
        return true;
    }

    @Description("查询单个信息")
    @DataValidates({ @DataValidate(value = "date_", name = "日期"),
            @DataValidate(value = "staff_code_", name = "员工号") })
    public DataSet download(IHandle handle, DataRow headIn) throws WorkingException {
        // The date stays as input text for the key, whereas append and modify build the key from a
        // parsed Datetime.
        String date = headIn.getString("date_");
        String userCode = headIn.getString("staff_code_");
        // 记录必须已经存在
        DataSet dataSet = EntityOne.open(handle, StaffAchievementEntity.class, new String[] { userCode, date }).isEmptyThrow(() -> new WorkingException(Lang.as("该记录不存在"))).dataSet().disableStorage();
        BatchCache<PhrEntity> users = EntityQuery.findBatch(handle, PhrEntity.class);
        // The staff name is looked up by the row's staff code and added to the reply as name_.
        String userName = users.getOrDefault(PhrEntity::getName_, dataSet.getString("staff_code_"));
        dataSet.setValue("name_", userName);
        return dataSet.setState(1);
    }

    @Description("修改")
    @DataValidates({ @DataValidate("staff_code_"), @DataValidate("date_"), @DataValidate("close_issue_"),
            @DataValidate("open_issue_") })
    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException {
        // The row is found by staff code and date, so the update cannot move it to another date;
        // it refreshes the date value, the derived calendar fields and both counts.
        Datetime date = headIn.getDatetime("date_");
        String userCode = headIn.getString("staff_code_");
        // 记录必须已经存在
        EntityOne<StaffAchievementEntity> entity = EntityOne.open(handle, StaffAchievementEntity.class, new String[] { userCode, date.getDate() }).isEmptyThrow(() -> new WorkingException(Lang.as("该记录不存在"))).update(item -> {
            item.setDate_(date);
            item.setYear_(Integer.valueOf(date.getYear()));
            item.setWeek_of_year_(date.asLocalDateTime().toLocalDate().get(ChronoField.ALIGNED_WEEK_OF_YEAR));
            item.setDay_of_week_(date.asLocalDateTime().getDayOfWeek().getValue());
            item.setClose_issue_(headIn.getInt("close_issue_"));
            item.setOpen_issue_(headIn.getInt("open_issue_"));
        });
        return entity.dataSet().setState(1);
    }

    /**
     * 更新数据
     */
    @DataValidate(value = "date_", message = "更新日期不允许为空！")
    public DataSet updateInfluence(IHandle handle, DataRow headIn) {
        // The date is read as a FastDate, and its text form is what the counters compare with the
        // issue date columns.
        FastDate date = headIn.getFastDate("date_");
        MysqlQuery hrQuery = new MysqlQuery(handle);
        hrQuery.add("select Code_,Name_ from %s", "p_hr");
        hrQuery.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("WorkStatus_", 1).build();
        hrQuery.openReadonly();
        // First pass: each active employee row of the read-only hr query gets two computed
        // columns, CreateNum_ and OkNum_. Issues are matched by the employee's name, not by code.
        while (hrQuery.fetch()) {
            // 更新问题创建数量
            Double createNum = getCreateNum(handle, hrQuery.getString("Name_"), date.toString());
            // 更新问题完成数量
            Double okNum = getOkNum(handle, hrQuery.getString("Name_"), date.toString());
            hrQuery.setValue("CreateNum_", createNum);
            hrQuery.setValue("OkNum_", okNum);
        }
        // All existing rows for the date are removed before the second pass, so rerunning for the
        // same day replaces its counts instead of adding to them.
        EntityMany.open(handle, StaffAchievementEntity.class, where -> {
            where.eq("date_", date);
        }).deleteAll();

        // Rewinds the hr query, which the first loop left at its end, so the employees can be
        // walked again.
        hrQuery.first();
        while (hrQuery.fetch()) {
            String userCode = hrQuery.getString("Code_");
            MysqlQuery query = new MysqlQuery(handle);
            query.add("select * from %s", "t_staff_achievements");
            query.addWhere().eq("corp_no_", handle.getCorpNo()).eq("date_", date).eq("staff_code_", userCode).build();
            query.open();
            // After the delete the lookup is normally empty, so each active employee gets one new
            // row; a row that is still present is left untouched.
            if (query.eof()) {
                query.append();
                query.setValue("corp_no_", handle.getCorpNo());
                query.setValue("staff_code_", userCode);
                query.setValue("date_", date);
                query.setValue("year_", date.getYear());
                query.setValue("week_of_year_", date.asLocalDateTime().toLocalDate().get(ChronoField.ALIGNED_WEEK_OF_YEAR));
                query.setValue("day_of_week_", date.asLocalDateTime().getDayOfWeek().getValue());
                query.setValue("open_issue_", hrQuery.getDouble("CreateNum_"));
                query.setValue("close_issue_", hrQuery.getDouble("OkNum_"));
                query.setValue("version_", 0);
                // Creator and updater are both recorded as the company number followed by 01.
                query.setValue("create_user_", String.format("%s01", handle.getCorpNo()));
                query.setValue("update_time_", new Datetime());
                query.setValue("update_user_", String.format("%s01", handle.getCorpNo()));
                query.setValue("create_time_", new Datetime());
                query.post();
            }
        }
        // Returns the employee list with its two count columns, not the rows written.
        return hrQuery.setState(1);
    }

    /**
     * Counts task issues in company 000000 or the caller's company that are assigned to the given
     * name and whose change_date_ equals the date text.
     */
    private Double getCreateNum(IHandle handle, String name, String date) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select count(*) count_ from %s", "s_issue_info");
        query.addWhere().in("corp_no_", List.of("000000", handle.getCorpNo())).eq("task_", true).eq("assignee_", name)
                .eq("change_date_", date).build();
        query.openReadonly();
        if (query.eof()) {
            return 0d;
        } else {
            return query.getDouble("count_");
        }
    }

    /**
     * Same count as getCreateNum but matched on practical_time_; updateInfluence stores the result
     * as close_issue_.
     */
    private Double getOkNum(IHandle handle, String name, String date) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select count(*) count_ from %s", "s_issue_info");
        query.addWhere().in("corp_no_", List.of("000000", handle.getCorpNo())).eq("task_", true).eq("assignee_", name)
                .eq("practical_time_", date).build();
        query.openReadonly();
        if (query.eof()) {
            return 0d;
        } else {
            return query.getDouble("count_");
        }
    }

    /**
     * Passes this class to ServiceSign.buildSourceCode when run on its own.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrStaffAchievements.class);
    }
}
