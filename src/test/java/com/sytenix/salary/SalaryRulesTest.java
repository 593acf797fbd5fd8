package com.sytenix.salary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import cn.cerc.db.core.DataSet;

/** Rules the payroll run rests on: the tax level bounds, a broken formula, who a month's import takes. */
class SalaryRulesTest extends PayrollSetup {

    @Test
    void taxLevelsAndFormulaErrors() throws Exception {
        setupPayroll();
        typeBasis("A01", "8000", "A02", "4000");
        // opera carries the plan code, and importAll fills t_salary_calculate with the plan's
        // staff for the month.
        post("/forms/FrmSalaryCalculate.importAll", "opera", plan);
        // taxable exactly 3000 stays in the first level (3%); a negative taxable pays nothing
        String page = get("/forms/FrmSalaryCalculate.computeAll?plan=" + plan);
        // Worked numbers: 3000 taxable × 3% = 90 tax, so 8000 − 90 = 7910 is paid; 4000 gross
        // leaves a negative taxable and no tax.
        assertTrue(page.contains("应发工资 = 8000; 个税 = 90; 实发工资 = 7910"), page);
        assertTrue(page.contains("应发工资 = 4000; 个税 = 0; 实发工资 = 4000"), page);

        // a formula that cannot be computed stops the run, names the staff and the field, and keeps
        // the saved pay
        sql("update t_custom_field set Formula_='locate(#281, me(), #299, 0)' where CorpNo_=? and FCode_='S01'", corp);
        page = get("/forms/FrmSalaryCalculate.computeAll?plan=" + plan);
        assertTrue(page.contains("员工 A01 的 基本工资 计算失败："), page);
        // 7910 is the pay saved by the first run, left untouched by the failed one.
        assertEquals(7910d, query("select ActualSalary_ from t_salary_calculate where CorpNo_=? and HCode_='A01'", corp)
                .getDouble("ActualSalary_"));
    }

    @Test
    void importTakesTheMonthsStaffOfThePlan() throws Exception {
        setupPayroll();
        String ym = lastMonth();
        // ym is yyyyMM, so this builds a quit date of yyyy-MM-15 inside the month, and A03 is
        // still imported; A04 quit long before and is not.
        addStaff("A03", "月中离职", "CalculatePlan_", plan, "WorkStatus_", 2, "QuitDate_", ym.substring(0, 4) + "-"
                + ym.substring(4) + "-15");
        addStaff("A04", "早已离职", "CalculatePlan_", plan, "WorkStatus_", 2, "QuitDate_", "2000-01-31");
        post("/forms/FrmSalaryCalculate.importAll", "opera", plan);
        assertEquals("A01,A02,A03", codes(ym));

        // A01 is paid, then both A01 and A02 leave the plan: the paid row stays, the other goes
        sql("update t_salary_calculate set Payoff_=1 where CorpNo_=? and HCode_='A01'", corp);
        sql("update p_hr set CalculatePlan_='P999' where CorpNo_=? and Code_ in ('A01','A02')", corp);
        // The success message is shown even though the run also removes a row.
        assertTrue(post("/forms/FrmSalaryCalculate.importAll", "opera", plan).contains("人事档案已全部导入"));
        // A02 is removed because it left the plan, and A01 stays only because its row is paid.
        assertEquals("A01,A03", codes(ym));
    }

    /**
     * HCode_ of the month's rows, sorted and joined by commas; empty when there are none.
     */
    private static String codes(String ym) {
        DataSet rows = query("select HCode_ from t_salary_calculate where CorpNo_=? and YM_=? order by HCode_", corp, ym);
        StringBuilder sb = new StringBuilder();
        while (rows.fetch())
            sb.append(sb.length() > 0 ? "," : "").append(rows.getString("HCode_"));
        return sb.toString();
    }
}
