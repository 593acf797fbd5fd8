/*
 * Covers daily development performance records: manual add, modify and delete keyed by date and
 * staff code, rebuilding a day's figures from assigned issues, the statistics page and four panel
 * services. setUp runs newCorp but then switches the session to the fixed corp number. It clears
 * that corp's rows in four tables and adds one department with two staff, so each test starts from
 * the same data. Dates are counted from the Monday of the current week, the week the list shows by
 * default.
 */
package com.sytenix.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.DayOfWeek;
import java.time.LocalDate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

import cn.cerc.db.core.DataSet;
import cn.cerc.mis.core.Host;

class FrmStaffAchievementsTest extends WebTest {
    /**
     * updateInfluence writes the corp no + "01" (a user code of the corp) into create_user_ and
     * update_user_, which hold 10 characters, so the corp no may have 8 at most: not the 9 of
     * newCorp(). A corp no of the usual 6 digits that nothing else uses; its rows are cleared first.
     */
    private static final String corpNo = "700001";
    /**
     * Monday of the current week. Called on a Sunday, with() goes back six days to that week's
     * Monday.
     */
    private final LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);

    @BeforeEach
    void setUp() throws Exception {
        newCorp();
        // From here on, pages and services act on the fixed corp, not on the one newCorp made.
        Host.getSession().setCorpNo(corpNo);
        // Each entry joins a table with its corp column. The first one, for example, builds delete
        // from t_staff_achievements where corp_no_=?.
        for (String table : new String[] { "t_staff_achievements where corp_no_", "s_issue_info where corp_no_",
                "p_hr where CorpNo_", "dept where CorpNo_" })
            sql("delete from " + table + "=?", corpNo);
        sql("insert into dept (CorpNo_,Code_,Name_) values (?,'D1','研发部')", corpNo);
        // The extra pair DeptCode_, D1 places the staff member in the department inserted above.
        addStaff("A001", "张研发", "DeptCode_", "D1");
        addStaff("A002", "李研发", "DeptCode_", "D1");
    }

    private String add(String staff, LocalDate date, int open, int close) throws Exception {
        return post("/forms/FrmStaffAchievements.append", "staff_code_", staff, "date_", date.toString(), "open_issue_",
                String.valueOf(open), "close_issue_", String.valueOf(close), "opera", "append");
    }

    private DataSet rows() {
        // Ordered by date and then by staff code, so the first row is the earliest entry.
        return query("select * from t_staff_achievements where corp_no_=? order by date_,staff_code_", corpNo);
    }

    private void issue(String assignee, LocalDate created, LocalDate done) {
        // A null done date leaves the issue unfinished; the dates are stored as ISO text.
        sql("insert into s_issue_info (corp_no_,task_,assignee_,change_date_,practical_time_) values (?,1,?,?,?)", corpNo,
                assignee, created.toString(), done == null ? null : done.toString());
    }

    @Test
    void listAddModifyDeleteAndUpdate() throws Exception {
        assertTrue(add("A001", monday, 5, 3).contains("添加成功"));
        assertTrue(add("A002", monday.plusDays(1), 4, 4).contains("添加成功"));
        DataSet rows = rows();
        assertEquals(2, rows.size());
        // The first row is Monday's, and its day_of_week_ is 1.
        assertEquals(1, rows.getInt("day_of_week_"));

        // the list shows this week by default
        String page = get("/forms/FrmStaffAchievements");
        assertTrue(page.contains("张研发") && page.contains("李研发") && page.contains(monday.toString()), page);

        // Records have no uid in the URL; date and staff code pick the row.
        String key = "date=" + monday.plusDays(1) + "&staffCode=A002";
        assertTrue(get("/forms/FrmStaffAchievements.modify?" + key).contains("value=\"李研发\""));
        page = post("/forms/FrmStaffAchievements.modify?" + key, "date_", monday.plusDays(1).toString(), "open_issue_",
                "6", "close_issue_", "5", "opera", "modify");
        // After the save, the page shows the new open count.
        assertTrue(page.contains("操作成功") && page.contains("value=\"6\""), page);
        rows = rows();
        rows.locate("staff_code_", "A002");
        assertEquals(6, rows.getInt("open_issue_"));
        assertEquals(5, rows.getInt("close_issue_"));

        // Removes only A001's Monday entry, which leaves A002's entry for Tuesday.
        assertTrue(get("/forms/FrmStaffAchievements.delete?date=" + monday + "&staffCode=A001").contains("删除成功"));
        assertEquals(1, rows().size());

        // the figures of a day are rebuilt from the tasks assigned to each staff at work
        issue("张研发", monday, monday);
        issue("张研发", monday, null);
        issue("李研发", monday.minusDays(3), monday);
        // A001 has two issues created Monday, one of them done Monday, so open 2 and close 1.
        // A002's issue was created three days earlier and done Monday, so open 0 and close 1. Both
        // rows come back sorted by staff code, A001 first.
        page = post("/forms/FrmStaffAchievements.updateInfluence", "date_", monday.toString(), "opera", "update");
        assertTrue(page.contains("手动更新今日绩效成功！"), page);
        rows = query("select * from t_staff_achievements where corp_no_=? and date_=? order by staff_code_", corpNo,
                monday.toString());
        assertEquals(2, rows.size());
        assertEquals(2, rows.getInt("open_issue_"));
        assertEquals(1, rows.getInt("close_issue_"));
        rows.next();
        assertEquals(0, rows.getInt("open_issue_"));
        assertEquals(1, rows.getInt("close_issue_"));
    }

    @Test
    void statisticsAndPanelFigures() throws Exception {
        add("A001", monday, 4, 3);
        add("A001", monday.plusDays(2), 4, 4);
        add("A002", monday, 5, 1);
        add("A002", monday.minusDays(7), 2, 2);

        String page = get("/forms/FrmStaffAchievementsStt");
        assertTrue(page.contains("href=\"/forms/FrmStaffAchievements\">研发绩效管理"), page);

        // The entry dated a week earlier is not counted: open 4+4+5=13, close 3+4+1=8, undone
        // 13-8=5, and two staff.
        DataSet total = service("/services/SvrStaffAcmtsPanel.getTotal");
        assertEquals(13, total.getInt("open_issue_"));
        assertEquals(8, total.getInt("close_issue_"));
        assertEquals(5, total.getInt("undone_issue_"));
        assertEquals(2, total.getInt("user_num_"));

        DataSet week = service("/services/SvrStaffAcmtsPanel.getWeekAch");
        assertEquals(monday.toString(), week.head().getString("dateFrom_"));
        assertTrue(week.locate("staff_code_", "A002"));
        // A002 closed 2 of 2 the week before (100.0) and 1 of 5 this week (20.0).
        assertEquals(100.0, week.getDouble("last_done_rate"));
        assertEquals(20.0, week.getDouble("this_done_rate"));
        assertEquals("研发部", week.getString("dept_name_"));

        DataSet ranking = service("/services/SvrStaffAcmtsPanel.getAchRanking");
        assertEquals("张研发", ranking.getString("name_"));
        // A001 ranks first with 7, its closed count 3+4, against A002's 1 this week.
        assertEquals(7.0, ranking.getDouble("total_"));

        DataSet done = service("/services/SvrStaffAcmtsPanel.getCompleteness");
        assertEquals("张研发", done.getString("name_"));
        // A001 closed 7 of the 8 issues it opened, which gives 87.5%.
        assertEquals("87.5%", done.getString("total_"));
    }

    @Test
    void refusedEntries() throws Exception {
        // An empty staff code is refused.
        assertTrue(add("", monday, 1, 1).contains("员工姓名不能为空"));
        assertTrue(add("A001", monday, 1, 1).contains("添加成功"));
        // A second entry for the same staff member and date is refused, and the row count stays at
        // one.
        assertTrue(add("A001", monday, 2, 2).contains("该人员已经添加"));
        assertEquals(1, rows().size());
        // No entry exists for that date.
        assertTrue(get("/forms/FrmStaffAchievements.modify?date=2001-01-01&staffCode=A001").contains("该记录不存在"));
        assertTrue(post("/forms/FrmStaffAchievements.updateInfluence", "date_", "", "opera", "update")
                .contains("更新日期不允许为空！"));
        // The span from 2020-01-01 to 2021-06-30 is longer than one year.
        assertTrue(post("/forms/FrmStaffAchievements", "dateFrom_", "2020-01-01", "dateTo_", "2021-06-30", "submit",
                "submit").contains("时间查询范围不允许超过1年"));
    }
}
