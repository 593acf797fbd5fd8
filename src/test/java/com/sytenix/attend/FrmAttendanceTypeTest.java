package com.sytenix.attend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

/** Attendance fields (FrmAttendanceType on FrmSalaryField, whose export and import SalarySetupTest tries). */
public class FrmAttendanceTypeTest extends WebTest {

    /**
     * The plan is inserted directly as used and not default, so no plan page is needed.
     */
    static void addPlan(String corp, String code, String name) {
        sql("insert into t_salary_calculate_plan (CorpNo_,Code_,Name_,Used_,IsDefault_) values (?,?,?,1,0)", corp, code, name);
    }

    @Test
    void listAndModifyFields() throws Exception {
        String corp = newCorp();
        addPlan(corp, "P1", "方案一");
        // the first visit copies the system's 50 items into the plan
        String html = post("/forms/FrmAttendanceType", "CalculatePlan_", "P1", "Enable_", "", "submit", "submit");
        assertTrue(html.contains("<td>项目01</td>") && html.contains("<td>项目50</td>"), html);
        // 51 rows for the plan, one more than the 50 items the page lists.
        assertEquals(51, query("select UID_ from t_custom_field where CorpNo_=? and CalculatePlan_='P1'", corp).size());

        html = post("/forms/FrmAttendanceType.modify?fCode=A01&plan=P1", "It_", "1", "FName_", "出勤天数", "Enable_", "1",
                "MaxValue_", "31", "Formula_", "", "BindingDate_", "0", "Remark_", "每月", "opera", "modify");
        assertTrue(html.contains("出勤天数 修改成功！"), html);
        // Enable_=1 lists only enabled fields. Only A01 was enabled, so 项目02 is gone.
        html = post("/forms/FrmAttendanceType", "CalculatePlan_", "P1", "Enable_", "1", "submit", "submit");
        assertTrue(html.contains("<td>出勤天数</td><td>31") && !html.contains("项目02"), html);
    }

    /** The rules of the field settings all these pages share are tried in SalarySetupTest. */
    @Test
    void fieldRules() throws Exception {
        String corp = newCorp();
        addPlan(corp, "P1", "方案一");
        post("/forms/FrmAttendanceType", "CalculatePlan_", "P1", "Enable_", "", "submit", "submit");
        // a field bound to a day is named after it
        String html = post("/forms/FrmAttendanceType.modify?fCode=A02&plan=P1", "It_", "2", "FName_", "第五天", "Enable_", "1",
                "MaxValue_", "-1", "Formula_", "", "BindingDate_", "5", "Remark_", "", "opera", "modify");
        assertTrue(html.contains("修改成功"), html);
        assertEquals("5号", query("select FName_ from t_custom_field where CorpNo_=? and CalculatePlan_='P1' and FCode_='A02'",
                corp).getString("FName_"));
        // an import row naming an unknown field
        byte[] file = xlsx(new String[] { "CalculatePlan_", "TCode_", "FCode_", "FName_" },
                new String[] { "P1", "t_attendance_total", "Z99", "y" });
        html = upload("/forms/FrmAttendanceType.importExcel", "bad.xlsx", file);
        assertTrue(html.contains("共 1 行，成功 0 行，失败 1 行") && html.contains("栏位不存在！"), html);
    }
}
