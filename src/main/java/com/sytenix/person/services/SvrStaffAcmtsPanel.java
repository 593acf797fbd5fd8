/*
 * Builds a staff-achievement dashboard from t_staff_achievements for the current Monday-to-Sunday
 * week, taken from the server clock. Each method computes the week bounds the same way and filters
 * by the caller's company. getTotal returns company-wide opened, closed and undone sums along with
 * the count of active staff. getWeekAch and getCompleteness lay aggregated rows over the list of
 * active employees and derive capped completion percentages, while getAchRanking lists the five
 * staff with the most closed issues. Staff and department names come from batch caches looked up
 * by code.
 */
package com.sytenix.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.IService;

import java.time.temporal.ChronoField;
import java.util.Set;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.DeptEntity;
import site.diteng.common.person.entity.PhrEntity;

@Component
@Scope("prototype")
@Description("员工绩效看板")
public class SvrStaffAcmtsPanel implements IService {

    /**
     * 总数据获取
     */
    public DataSet getTotal(IHandle handle, DataRow headIn) {
        Datetime now = new Datetime();
        // Day of week is ISO, Monday 1 to Sunday 7, so adding 1 minus it lands on Monday and
        // adding 7 minus it lands on Sunday. On a Wednesday (3) that is -2 and +4 days; on a
        // Sunday (7) it is -6 and 0.
        Datetime startOfWeek = now.inc(Datetime.DateType.Day, (1 - now.asLocalDateTime().getDayOfWeek().getValue()))
                .toDayStart();
        // The end is pushed to the end of Sunday so that between covers the whole last day.
        Datetime endOfWeek = now.inc(Datetime.DateType.Day, (7 - now.asLocalDateTime().getDayOfWeek().getValue())).toDayEnd();
        // 在职
        int workStatus = 1;
        // Counts the company's active staff, WorkStatus_ 1, in one aggregate row.
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select count(*) as user_num_ from %s", "p_hr");
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("WorkStatus_", workStatus).build();
        query.openReadonly();
        int userNum = query.getInt("user_num_");

        // Sums both counts over this week into a single aggregate row.
        MysqlQuery queryHr = new MysqlQuery(handle);
        queryHr.add("select sum(open_issue_) as open_issue_,sum(close_issue_) as close_issue_ from %s",
                "t_staff_achievements");
        queryHr.addWhere().eq("corp_no_", handle.getCorpNo())
                .between("date_", startOfWeek, endOfWeek).build();
        queryHr.openReadonly();
        DataSet result = new DataSet();
        // The aggregate row is copied into a new set so that undone_issue_ and user_num_ can be
        // added to it.
        result.appendDataSet(queryHr);
        // Undone is opened minus closed for the week, read as ints: 12 opened and 9 closed give 3,
        // and the value goes negative when more were closed than opened.
        result.setValue("undone_issue_", result.getInt("open_issue_") - result.getInt("close_issue_"));
        result.setValue("user_num_", userNum);
        return result.setState(1);
    }

    public DataSet getWeekAch(IHandle handle, DataRow headIn) {
        Datetime now = new Datetime();
        Datetime thisStartOfWeek = now.inc(Datetime.DateType.Day, (1 - now.asLocalDateTime().getDayOfWeek().getValue()))
                .toDayStart();
        Datetime thisEndOfWeek = now.inc(Datetime.DateType.Day, (7 - now.asLocalDateTime().getDayOfWeek().getValue()))
                .toDayEnd();
        // Last week is this week's bounds shifted back seven days, so the two weeks are adjacent.
        Datetime lastStartOfWeek = thisStartOfWeek.inc(Datetime.DateType.Day, -7);
        Datetime lastEndOfWeek = thisEndOfWeek.inc(Datetime.DateType.Day, -7);

        MysqlQuery query = new MysqlQuery(handle);
        // Conditional sums split each staff member's rows into last-week and this-week totals in
        // one pass; a row outside a given week adds 0 to that week's columns.
        query.add("select staff_code_,");
        query.add("sum(case when date_ between '%s' and '%s' then open_issue_ else 0 end ) as last_open_issue_,",
                lastStartOfWeek, lastEndOfWeek);
        query.add("sum(case when date_ between '%s' and '%s' then close_issue_ else 0 end ) as last_close_issue_,",
                lastStartOfWeek, lastEndOfWeek);
        query.add("sum(case when date_ between '%s' and '%s' then open_issue_ else 0 end ) as this_open_issue_,",
                thisStartOfWeek, thisEndOfWeek);
        query.add("sum(case when date_ between '%s' and '%s' then close_issue_ else 0 end ) as this_close_issue_",
                thisStartOfWeek, thisEndOfWeek);
        query.add("from %s", "t_staff_achievements");
        // The WHERE covers both weeks, from last Monday to this Sunday, which is all the
        // conditional sums need.
        query.addWhere().eq("corp_no_", handle.getCorpNo())
                .between("date_", lastStartOfWeek, thisEndOfWeek).build();
        query.add("group by staff_code_");
        query.openReadonly();
        BatchCache<PhrEntity> hr = EntityQuery.findBatch(handle, PhrEntity.class);
        BatchCache<DeptEntity> dept = EntityQuery.findBatch(handle, DeptEntity.class);
        // Only active staff, found by the 在职 status ordinal, get output rows. A staff code in the
        // query that is not in this set is dropped, and an active employee without records gets a
        // row holding just the code.
        Set<PhrEntity> many = EntityQuery.findMany(handle, PhrEntity.class,
                where -> where.eq("WorkStatus_", PhrEntity.WorkStatusEnum.在职.ordinal()));
        DataSet dataSet = new DataSet();
        for (PhrEntity phrEntity : many) {
            // locate moves the query cursor onto the matching staff row, so current() copies its
            // four sums.
            if (query.locate("staff_code_", phrEntity.getCode_())) {
                dataSet.append().copyRecord(query.current());
            } else {
                dataSet.append().setValue("staff_code_", phrEntity.getCode_());
            }
        }
        dataSet.first();
        while (dataSet.fetch()) {
            double lastOpenIssue = dataSet.getDouble("last_open_issue_");
            double thisOpenIssue = dataSet.getDouble("this_open_issue_");
            double lastCloseIssue = dataSet.getDouble("last_close_issue_");
            double thisCloseIssue = dataSet.getDouble("this_close_issue_");

            // Completion rate is closed over opened times 100, left at 0 when nothing was opened
            // so there is no division by zero. The rounded value is capped at 100: 3 closed of 4
            // opened gives 75, while 5 of 4 gives 125 and is shown as 100.
            double lastDoneRate = 0;
            if (lastOpenIssue != 0) {
                lastDoneRate = lastCloseIssue / lastOpenIssue * 100;
            }
            double lastDR = Utils.roundTo(lastDoneRate, -2) >= 100 ? 100 : Utils.roundTo(lastDoneRate, -2);
            dataSet.setValue("last_done_rate", lastDR);
            // The text column appends a percent sign to the double, so 75 shows as 75.0%.
            dataSet.setValue("last_done_rate_", lastDR + "%");

            double thisDoneRate = 0;
            if (thisOpenIssue != 0) {
                thisDoneRate = thisCloseIssue / thisOpenIssue * 100;
            }
            double thisDR = Utils.roundTo(thisDoneRate, -2) >= 100 ? 100 : Utils.roundTo(thisDoneRate, -2);
            dataSet.setValue("this_done_rate", thisDR);
            dataSet.setValue("this_done_rate_", thisDR + "%");

            // The department code is read from the employee cache and then resolved to a name
            // through the department cache.
            String userName = hr.getOrDefault(PhrEntity::getName_, dataSet.getString("staff_code_"));
            String deptCode = hr.getOrDefault(PhrEntity::getDeptCode_, dataSet.getString("staff_code_"));
            String deptName = dept.getOrDefault(DeptEntity::getName_, deptCode);
            dataSet.setValue("user_name_", userName);
            dataSet.setValue("dept_name_", deptName);
        }
        // Sorted by department name, then by this week's opened count from high to low.
        dataSet.setSort("dept_name_", "this_open_issue_ desc");
        // The head carries this week's bounds as dates, plus today's aligned week of year counted
        // in seven-day blocks from the first day of the year.
        dataSet.head().setValue("dateFrom_", thisStartOfWeek.toFastDate())
                .setValue("dateTo_", thisEndOfWeek.toFastDate())
                .setValue("week_of_year_", now.asLocalDateTime().toLocalDate().get(ChronoField.ALIGNED_WEEK_OF_YEAR));
        return dataSet.setState(1);
    }

    public DataSet getAchRanking(IHandle handle, DataRow headIn) {
        Datetime now = new Datetime();
        Datetime startOfWeek = now.inc(Datetime.DateType.Day, (1 - now.asLocalDateTime().getDayOfWeek().getValue()))
                .toDayStart();
        Datetime endOfWeek = now.inc(Datetime.DateType.Day, (7 - now.asLocalDateTime().getDayOfWeek().getValue())).toDayEnd();
        MysqlQuery query = new MysqlQuery(handle);
        // Totals closed issues per staff member this week; ordering high to low and capping at 5
        // rows with setMaximum gives the top five.
        query.add("select staff_code_,sum(%s) as total_ from %s", "close_issue_", "t_staff_achievements");
        query.addWhere().eq("corp_no_", handle.getCorpNo())
                .between("date_", startOfWeek, endOfWeek).build();
        query.add("group by staff_code_");
        query.add("order by total_ desc");
        query.setMaximum(5);
        query.openReadonly();
        BatchCache<PhrEntity> phrBatch = EntityQuery.findBatch(handle, PhrEntity.class);
        query.first();
        while (query.fetch()) {
            // Only the ranked rows get names, written into name_.
            query.setValue("name_", phrBatch.getOrDefault(PhrEntity::getName_, query.getString("staff_code_")));
        }
        // The head uses the keys dateFrom and dateTo, without the trailing underscore that
        // getWeekAch uses.
        query.head().copyValues(DataRow.of("dateFrom", startOfWeek.toFastDate(), "dateTo", endOfWeek.toFastDate()));
        return query.setState(1);
    }

    /**
     * 员工绩效完成率
     */
    public DataSet getCompleteness(IHandle handle, DataRow headIn) {
        Datetime now = new Datetime();
        Datetime thisStartOfWeek = now.inc(Datetime.DateType.Day, (1 - now.asLocalDateTime().getDayOfWeek().getValue()))
                .toDayStart();
        Datetime thisEndOfWeek = now.inc(Datetime.DateType.Day, (7 - now.asLocalDateTime().getDayOfWeek().getValue()))
                .toDayEnd();
        // Only last week's start is needed, because here it only widens the WHERE range.
        Datetime lastStartOfWeek = thisStartOfWeek.inc(Datetime.DateType.Day, -7);

        MysqlQuery query = new MysqlQuery(handle);
        query.add("select staff_code_,");
        query.add("sum(case when date_ between '%s' and '%s' then open_issue_ else 0 end ) as this_open_issue_,",
                thisStartOfWeek, thisEndOfWeek);
        query.add("sum(case when date_ between '%s' and '%s' then close_issue_ else 0 end ) as this_close_issue_",
                thisStartOfWeek, thisEndOfWeek);
        query.add("from %s", "t_staff_achievements");
        // The WHERE spans both weeks but only this week's sums are selected, so a staff member
        // with rows only last week appears with zero sums.
        query.addWhere().eq("corp_no_", handle.getCorpNo()).between("date_", lastStartOfWeek, thisEndOfWeek).build();
        query.add("group by staff_code_");
        query.openReadonly();
        BatchCache<PhrEntity> hr = EntityQuery.findBatch(handle, PhrEntity.class);
        Set<PhrEntity> many = EntityQuery.findMany(handle, PhrEntity.class,
                where -> where.eq("WorkStatus_", PhrEntity.WorkStatusEnum.在职.ordinal()));
        DataSet dataSet = new DataSet();
        for (PhrEntity phrEntity : many) {
            if (query.locate("staff_code_", phrEntity.getCode_())) {
                dataSet.append().copyRecord(query.current());
            } else {
                dataSet.append().setValue("staff_code_", phrEntity.getCode_());
            }
        }
        dataSet.first();
        while (dataSet.fetch()) {
            double thisOpenIssue = dataSet.getDouble("this_open_issue_");
            double thisCloseIssue = dataSet.getDouble("this_close_issue_");
            double thisDoneRate = 0;
            if (thisOpenIssue != 0) {
                thisDoneRate = thisCloseIssue / thisOpenIssue * 100;
            }
            // Same capped rate as getWeekAch; total_ holds it as text with a percent sign, such as
            // 75.0%.
            double thisDR = Utils.roundTo(thisDoneRate, -2) >= 100 ? 100 : Utils.roundTo(thisDoneRate, -2);
            dataSet.setValue("this_done_rate", thisDR);
            dataSet.setValue("total_", thisDR + "%");
            String userName = hr.getOrDefault(PhrEntity::getName_, dataSet.getString("staff_code_"));
            dataSet.setValue("name_", userName);
        }
        // Sorted by the numeric rate, highest first, not by the text in total_.
        dataSet.setSort("this_done_rate desc");
        dataSet.head().setValue("dateFrom", thisStartOfWeek.toFastDate()).setValue("dateTo",
                thisEndOfWeek.toFastDate());
        return dataSet.setState(1);
    }

}
