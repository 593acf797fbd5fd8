/*
 * Exercises the attendance-total page and its compute service for the month before the current
 * one. setUp gives each test its own corp with plans P1 and P2, four fields on P1 (two typed, two
 * computed by formula) and four staff, of whom only S1 and S2 are meant to be imported for P1;
 * total reads one staff's row of that month. The first test follows the normal path: page load,
 * import from staff records, a save that fills the formulas, a recompute after a direct table
 * update, export, and an Excel import by column titles. The second test checks the rejections.
 */
package com.sytenix.attend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

import cn.cerc.db.core.DataSet;

/** Attendance totals (FrmAttendanceTotal, SvrAttendanceTotal) of the salary work month. */
public class FrmAttendanceTotalTest extends WebTest {
    /**
     * MONTH comes from the clock, so every expectation follows the previous month; for a 30-day
     * month, the days() field A03 is expected to hold 30.
     */
    private static final YearMonth MONTH = YearMonth.now().minusMonths(1);
    /**
     * The six-digit year-month text serves both as the month input's value on the page and as the
     * YM_ key in queries.
     */
    private static final String YM = MONTH.format(DateTimeFormatter.ofPattern("yyyyMM"));

    /** A plan with 出勤天数 (max 31), 事假天数, 应出勤 = days() and 合计 = A01+A02. */
    private static String setUp() throws Exception {
        String corp = newCorp();
        FrmAttendanceTypeTest.addPlan(corp, "P1", "方案一");
        FrmAttendanceTypeTest.addPlan(corp, "P2", "方案二");
        // The maximum of 31 is what totalsRules exceeds with 32 on save and with 40 in the Excel
        // import.
        addField("t_attendance_total", "P1", "A01", "出勤天数", "It_", 1, "MaxValue_", 31);
        addField("t_attendance_total", "P1", "A02", "事假天数", "It_", 2);
        // A03 is never sent by the tests; its days() formula is expected to give the month's day
        // count.
        addField("t_attendance_total", "P1", "A03", "应出勤", "It_", 3, "Formula_", "days()");
        // After the first save this gives 20 + 2 = 22, and after A02 is set to 5 it gives 20 + 5 =
        // 25.
        addField("t_attendance_total", "P1", "A04", "合计", "It_", 4, "Formula_", "=A01+A02");
        sql("insert into dept (CorpNo_,Code_,Name_) values (?,?,?)", corp, "D1", "生产部");
        // S1 is active on P1 in D1, so the P1 import must show this staff's name and the
        // department name.
        addStaff("S1", "张一", "CalculatePlan_", "P1", "DeptCode_", "D1");
        // left during the month, and before it
        addStaff("S2", "李二", "CalculatePlan_", "P1", "DeptCode_", "D1", "WorkStatus_", 2, "QuitDate_", MONTH.atDay(10));
        // S2 left on day 10 of MONTH and is still imported, while S3 left in the month before and
        // must be skipped.
        addStaff("S3", "王三", "CalculatePlan_", "P1", "WorkStatus_", 2, "QuitDate_", MONTH.minusMonths(1).atDay(10));
        // S4 is on P2, so the P1 import leaves it out; totalsRules later imports P2 to test that
        // plan's own maximum.
        addStaff("S4", "赵四", "CalculatePlan_", "P2");
        return corp;
    }

    /**
     * Tests read the first row's fields straight from this result, so they expect one row per
     * staff and month.
     */
    private static DataSet total(String corp, String code) {
        return query("select * from t_attendance_total where CorpNo_=? and YM_=? and HCode_=?", corp, YM, code);
    }

    @Test
    void importStaffComputeSaveExportAndImport() throws Exception {
        String corp = setUp();
        // The month input must default to YM, and the field name 出勤天数 must appear as a column
        // header.
        String html = get("/forms/FrmAttendanceTotal");
        assertTrue(html.contains("value=\"" + YM + "\"") && html.contains("<th>出勤天数</th>"), html);
        // staff of the plan still employed in the month
        html = post("/forms/FrmAttendanceTotal.hrImport", "opera", "P1");
        assertTrue(html.contains("人事档案已全部导入成功！"), html);
        assertTrue(html.contains("<td>张一</td>") && html.contains("<td>李二</td>") && html.contains("<td>生产部</td>"), html);
        assertTrue(!html.contains("王三") && !html.contains("赵四"), html);

        // save the edited rows; the formulas are computed for the whole month
        get("/forms/FrmAttendanceTotal");
        // Only S1's A01, A02 and Remark_ are sent, yet the asserts below expect A03 and A04 to be
        // filled, and A03 for S2 too, which was not in the body.
        String json = post("/forms/FrmAttendanceTotal.save", "data",
                "{\"body\":[{\"HCode_\":\"S1\",\"A01\":\"20\",\"A02\":\"2\",\"Remark_\":\"正常\"}]}");
        assertTrue(json.contains("\"result\":true"), json);
        DataSet s1 = total(corp, "S1");
        assertEquals(20.0, s1.getDouble("A01"));
        assertEquals("正常", s1.getString("Remark_"));
        assertEquals(22.0, s1.getDouble("A04"));
        assertEquals(MONTH.lengthOfMonth(), s1.getDouble("A03"));
        assertEquals(MONTH.lengthOfMonth(), total(corp, "S2").getDouble("A03"));
        // This reload's html is the one searched for the export link further down.
        html = get("/forms/FrmAttendanceTotal");
        assertTrue(html.contains("保存成功！") && html.contains("value=\"正常\""), html);

        // compute all again after a change of the figures
        sql("update t_attendance_total set A02=5 where CorpNo_=? and HCode_='S1'", corp);
        // The SQL above changed A02 behind the page, so only this recompute can bring A04 from 22
        // to 25.
        String out = get("/services/SvrAttendanceTotal.computerAll?YM_=" + YM + "&CalculatePlan_=P1");
        assertTrue(out.contains("\"state\":1"), out);
        assertEquals(25.0, total(corp, "S1").getDouble("A04"));

        // export
        String text = cells(download(find(html, "href=\"(/forms/FrmAttendanceTotal\\.export[^\"]+)\"")).body());
        // Three lines matches one per imported staff, S1 and S2, plus one more; the bars around
        // each value make the checks match whole cells.
        assertEquals(3, text.split("\n").length, text);
        assertTrue(text.contains("|S1|") && text.contains("|张一|") && text.contains("|正常|"), text);

        // import from Excel by the page's titles
        html = get("/forms/FrmAttendanceTotal.importExcel");
        // The import page is expected to list the plan's field titles, including the formula field
        // 合计.
        assertTrue(html.contains("出勤天数") && html.contains("合计"), html);
        // Columns are named by their titles, not by field codes; S2's row sets the two day fields
        // and the remark.
        byte[] sheet = xlsx(new String[] { "员工代码", "薪资方案代码", "出勤天数", "事假天数", "备注" },
                new String[] { "S2", "P1", "18", "1", "导入" });
        html = upload("/forms/FrmAttendanceTotal.importExcel", "totals.xlsx", sheet);
        assertTrue(html.contains("共 1 行，成功 1 行，失败 0 行"), html);
        DataSet s2 = total(corp, "S2");
        assertEquals(18.0, s2.getDouble("A01"));
        assertEquals(1.0, s2.getDouble("A02"));
        assertEquals("导入", s2.getString("Remark_"));
    }

    @Test
    void totalsRules() throws Exception {
        String corp = setUp();
        get("/forms/FrmAttendanceTotal");
        post("/forms/FrmAttendanceTotal.hrImport", "opera", "P1");
        // over the field's maximum, nothing changed, an unknown row
        String json = post("/forms/FrmAttendanceTotal.save", "data", "{\"body\":[{\"HCode_\":\"S1\",\"A01\":\"32\"}]}");
        // A01's limit is 31, so 32 fails and the message names the field.
        assertTrue(json.contains("\"result\":false") && json.contains("出勤天数超出最大值！"), json);
        // An empty body is refused as no change.
        json = post("/forms/FrmAttendanceTotal.save", "data", "{\"body\":[]}");
        assertTrue(json.contains("未做任何改动，拒绝处理"), json);
        // S1 has an imported row but S9 has none, so the second row fails.
        json = post("/forms/FrmAttendanceTotal.save", "data",
                "{\"body\":[{\"HCode_\":\"S1\",\"A01\":\"10\"},{\"HCode_\":\"S9\",\"A01\":\"1\"}]}");
        assertTrue(json.contains("\"result\":false") && json.contains("不存在，修改失败！"), json);
        assertEquals(0.0, total(corp, "S1").getDouble("A01")); // the batch is rolled back
        // the maximum is the one of the staff's own plan
        addField("t_attendance_total", "P2", "A02", "事假天数", "MaxValue_", 5);
        // S4 needs a row of its own before the save can reach the limit check.
        post("/forms/FrmAttendanceTotal.hrImport", "opera", "P2");
        // 8 is above P2's limit of 5.
        json = post("/forms/FrmAttendanceTotal.save", "data", "{\"body\":[{\"HCode_\":\"S4\",\"A02\":\"8\"}]}");
        assertTrue(json.contains("事假天数超出最大值！"), json);

        // import rows: over the maximum, another plan than the staff's, an unknown staff, no plan
        byte[] sheet = xlsx(new String[] { "员工代码", "薪资方案代码", "出勤天数" },
                new String[] { "S1", "P1", "40" }, new String[] { "S4", "P1", "10" }, new String[] { "S8", "P1", "10" },
                new String[] { "S1", "", "10" });
        get("/forms/FrmAttendanceTotal.importExcel");
        String html = upload("/forms/FrmAttendanceTotal.importExcel", "bad.xlsx", sheet);
        // All four rows fail, so none of the checks lets a bad row through.
        assertTrue(html.contains("共 4 行，成功 0 行，失败 4 行"), html);
        // One message per row: S1 with 40 over 31, S4 listed under P1 while its staff record says
        // P2, S8 unknown, and S1 with an empty plan code.
        assertTrue(html.contains("员工S1导入 出勤天数 超出了最大值") && html.contains("导入的薪资方案与系统人事档案不一致！")
                && html.contains("员工S8 不存在") && html.contains("导入的薪资方案不能为空"), html);

        // a formula that cannot be computed stops the whole computation
        sql("update t_custom_field set Formula_='nosuch(1)' where CorpNo_=? and FCode_='A04'", corp);
        // A04's formula now calls an unknown function, and the service answers with a save
        // failure.
        String out = get("/services/SvrAttendanceTotal.computerAll?YM_=" + YM + "&CalculatePlan_=P1");
        assertTrue(out.contains("保存失败，失败原因"), out);
        // Without CalculatePlan_ the service refuses before computing anything.
        out = get("/services/SvrAttendanceTotal.computerAll?YM_=" + YM);
        assertTrue(out.contains("薪资方案不允许为空！"), out);
    }
}
