/*
 * Checks the attendance module page's links and the three dashboard services of SvrMcAttendStatis,
 * read as DataSets through service and searched with value. Expected figures are derived from
 * t_attendance_total rows of the previous month, with field names taken from the fields added for
 * plan P1, and rows of the current month must not count. With no totals at all the services return
 * placeholder rows.
 */
package com.sytenix.attend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

import cn.cerc.db.core.DataSet;

/** The attendance module page and its dashboard figures (SvrMcAttendStatis). */
public class McAttendTest extends WebTest {

    @Test
    void modulePageListsTheAttendanceForms() throws Exception {
        newCorp();
        String html = get("/forms/McAttend");
        assertTrue(html.contains("提供员工考勤计算功能"), html);
        // Each string holds the target and the label together, so a link is checked with its own
        // text.
        for (String link : new String[] { "href=\"/forms/FrmAttendance\">出差考勤登记",
                "href=\"/forms/FrmLeaveTypeMange\">请假类型设置", "href=\"/forms/FrmAttendanceTotal\">考勤总表维护",
                "href=\"/forms/FrmAttendanceType\">考勤栏位定义" })
            assertTrue(html.contains(link), link);
    }

    @Test
    void dashboardFiguresComeFromLastMonthsTotals() throws Exception {
        String corp = newCorp();
        // Dashboard figures read this previous-month key; the current-month row inserted below
        // uses a different one.
        String ym = YearMonth.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyyMM"));
        // Names matter here because the pie data uses them as slice names.
        String[][] fields = { { "A01", "出勤天数" }, { "A02", "事假天数" }, { "A03", "出差天数" }, { "A04", "病假天数" } };
        for (String[] f : fields)
            addField("t_attendance_total", "P1", f[0], f[1]);
        sql("insert into dept (CorpNo_,Code_,Name_) values (?,?,?)", corp, "D1", "销售部");
        // two staff in D1: 20 and 22 days at work, 1+0 and 3+2 days of leave, one of them on a trip
        sql("insert into t_attendance_total (CorpNo_,YM_,HCode_,DeptCode_,CalculatePlan_,A01,A02,A03,A04)"
                + " values (?,?,?,?,?,20,1,2,0),(?,?,?,?,?,22,3,0,2)",
                corp, ym, "S1", "D1", "P1", corp, ym, "S2", "D1", "P1");
        // a row of this month does not count
        sql("insert into t_attendance_total (CorpNo_,YM_,HCode_,DeptCode_,CalculatePlan_,A01,A02,A03)"
                + " values (?,?,?,?,?,5,9,9)", corp, YearMonth.now().format(DateTimeFormatter.ofPattern("yyyyMM")),
                "S1", "D1", "P1");

        DataSet data = service("/services/SvrMcAttendStatis.getData");
        // 21 is the mean of the two A01 values, (20 + 22) / 2.
        assertEquals(21.0, value(data, "code_", "duty_total_"));
        assertEquals(3.0, value(data, "code_", "scrap_total_")); // (1+0+3+2) / 2
        // 1 matches the mean trip days in A03, (2 + 0) / 2.
        assertEquals(1.0, value(data, "code_", "overtime_total_"));

        DataSet line = service("/services/SvrMcAttendStatis.getLineData1");
        assertEquals(1, line.size());
        // 2 is the number of D1 rows, not their leave days, which add up to 6.
        assertEquals(2.0, value(line, "name_", "销售部"));

        DataSet pie = service("/services/SvrMcAttendStatis.getPieData1");
        // Only the two leave fields appear, each with its sum for the month: 1 + 3 = 4 and 0 + 2 =
        // 2.
        assertEquals(2, pie.size());
        assertEquals(4.0, value(pie, "name_", "事假天数"));
        assertEquals(2.0, value(pie, "name_", "病假天数"));
    }

    @Test
    void departmentsAfterTheFourthAreSummedAsOther() throws Exception {
        String corp = newCorp();
        String ym = YearMonth.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyyMM"));
        addField("t_attendance_total", "P1", "A02", "事假天数");
        // departments D1 to D6 with 1 to 6 staff on leave
        for (int d = 1; d <= 6; d++)
            for (int s = 1; s <= d; s++)
                sql("insert into t_attendance_total (CorpNo_,YM_,HCode_,DeptCode_,CalculatePlan_,A02)"
                        + " values (?,?,?,?,?,1)", corp, ym, "S" + d + s, "D" + d, "P1");
        // Departments hold 1 to 6 rows; keeping the four largest, D6, D5, D4 and D3, leaves D2 and
        // D1 for 其他: 2 + 1 = 3.
        DataSet line = service("/services/SvrMcAttendStatis.getLineData1");
        // Four departments plus the 其他 row.
        assertEquals(5, line.size());
        assertEquals(3.0, value(line, "name_", "其他"));
    }

    @Test
    void dashboardWithoutTotalsShowsPlaceholders() throws Exception {
        newCorp();
        DataSet data = service("/services/SvrMcAttendStatis.getData");
        // With no rows the figure is expected to be 0, not missing.
        assertEquals(0.0, value(data, "code_", "duty_total_"));
        DataSet line = service("/services/SvrMcAttendStatis.getLineData1");
        // The line data still has five rows, the first of them a placeholder name.
        assertEquals(5, line.size());
        assertEquals("暂无数据", line.getString("name_"));
        DataSet pie = service("/services/SvrMcAttendStatis.getPieData1");
        // The pie has a single placeholder slice.
        assertEquals(1, pie.size());
        assertEquals("暂无数据", pie.getString("name_"));
    }

    /**
     * locate moves the cursor to the matching row, so getDouble reads value_ from that row; a
     * missing key fails with the whole DataSet in the message.
     */
    private static double value(DataSet rows, String keyField, String key) {
        assertTrue(rows.locate(keyField, key), key + " not in " + rows);
        return rows.getDouble("value_");
    }
}
