/*
 * Computes one month of payroll once in a shared setup, then checks each page that reads that pay,
 * in a fixed order. The @BeforeAll method sets the work month, types basis amounts and deductions,
 * approves two of the three deductions, imports the staff and computes everything; the month and
 * the computed page are kept in static fields for the tests. The tests then change shared rows and
 * settings (S03, ActualSalary_, a formula, the payoff flag, the basis amounts), so their order
 * matters. The payment test runs last because it marks A01 paid and recomputes with changed bases.
 */
package com.sytenix.salary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import cn.cerc.db.core.DataSet;

/**
 * The key check: two staff members with a basis, a deduction and the tax levels typed in; the month is
 * computed on FrmSalaryCalculate and its pay is read back on the summary, comparison, payment and dashboard.
 * <p>
 * By hand: 张一 10000 - 500 = 9500 payable, tax (9500 - 5000) * 10% - 210 = 240, actual 9260; 王二 6000 - 200 =
 * 5800 payable, tax (5800 - 5000) * 3% = 24, actual 5776.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SalaryCalculateTest extends PayrollSetup {
    private static String ym;
    /**
     * Holds the page returned by the first real computeAll, checked in the first test.
     */
    private static String computed;

    @BeforeAll
    static void computeMonth() throws Exception {
        setupPayroll();
        ym = lastMonth();
        // The work month is set to ym before any amounts are typed, so it matches the month that
        // the later queries filter on.
        assertTrue(post("/forms/FrmSalaryCalculate.setSalaryWorkYm", "SalaryWorkYM", ym, "opera", "append")
                .contains("修改成功！"));
        typeBasis("A01", "10000", "A02", "6000");
        // typeDeduction returns the new deduction's uid, which updateFinal takes as a checkbox
        // value.
        int a = typeDeduction("A01", "500");
        int b = typeDeduction("A02", "200");
        typeDeduction("A02", "999"); // not audited: left out of the pay
        // Only uids a and b are approved, so the pay counts 500 for A01 and 200 for A02, and the
        // 999 row stays out.
        post("/forms/FrmSalaryMonthDeduct.updateFinal", "checkBoxName", "" + a, "checkBoxName", "" + b, "opera", "1");

        // Before the import there are no calculate rows for the plan, so computeAll answers with
        // the import hint instead of any pay.
        assertTrue(get("/forms/FrmSalaryCalculate.computeAll?plan=" + plan).contains("没有可计算的薪资资料，请先导入人事档案！"));
        assertTrue(post("/forms/FrmSalaryCalculate.importAll", "opera", plan).contains("人事档案已全部导入到了薪资系统中！"));
        computed = get("/forms/FrmSalaryCalculate.computeAll?plan=" + plan);
    }

    @Test
    @Order(1)
    void computedMonthShowsFormulaPay() throws Exception {
        // Worked: 10000 - 500 = 9500 payable; the taxable 9500 - 5000 = 4500 is in the 10% level,
        // so 450 - 210 = 240 tax, and 9500 - 240 = 9260 actual.
        assertTrue(computed.contains("基本工资 = 10000; 扣款 = 500; 应发工资 = 9500; 个税 = 240; 实发工资 = 9260"), computed);
        // Worked: the taxable 5800 - 5000 = 800 is in the 3% level, so 24 tax and 5800 - 24 = 5776
        // actual.
        assertTrue(computed.contains("基本工资 = 6000; 扣款 = 200; 应发工资 = 5800; 个税 = 24; 实发工资 = 5776"), computed);
        // The rows are ordered by HCode_, so A01 is read first and A02 after next().
        DataSet rows = query("select HCode_,S01,S02,S03,PayableSalary_,ActualSalary_ from t_salary_calculate"
                + " where CorpNo_=? and YM_=? order by HCode_", corp, ym);
        assertEquals(9260d, rows.getDouble("ActualSalary_"));
        rows.next();
        assertEquals(5800d, rows.getDouble("PayableSalary_"));
        assertEquals(24d, rows.getDouble("S03"));
        String list = get("/forms/FrmSalaryCalculate?CalculatePlan_=" + plan + "&submit=submit");
        assertTrue(list.contains("<td>9500</td><td>240</td><td>9260</td>"), list);

        // one staff member: the modify page, then one row tried (not saved) and computed, then all of him
        sql("update t_salary_calculate set S03=0 where CorpNo_=? and HCode_='A01'", corp);
        String modify = get("/forms/FrmSalaryCalculate.modify?ym=" + ym + "&hCode=A01&plan=" + plan);
        // tax(#482 - 5000) gives 240 for A01, so #482 holds the 9500 payable here. The button's
        // quotes show up HTML-escaped as &#39;.
        assertTrue(modify.contains("tax(#482 - 5000)") && modify.contains("S03&#39;, &#39;TEST&#39;)\">测试</button>"), modify);
        // codes joins the staff code and the field code with a tilde; TEST returns only a result
        // text and no JSON value.
        String test = get("/forms/FrmSalaryCalculate.computerOneRow?codes=A01~S03&type=TEST");
        assertTrue(test.contains("结果：240") && !test.contains("\"value\""), test);
        // S03 is still 0, which proves the TEST run did not save.
        assertEquals(0d, query("select S03 from t_salary_calculate where CorpNo_=? and HCode_='A01'", corp).getDouble("S03"));
        // COMPUTER mode returns the value as JSON.
        assertTrue(get("/forms/FrmSalaryCalculate.computerOneRow?codes=A01~S03&type=COMPUTER").contains("\"value\":\"240\""));
        // S09 is refused because this plan has no enabled field or formula for it.
        assertTrue(get("/forms/FrmSalaryCalculate.computerOneRow?codes=A01~S09&type=COMPUTER").contains("栏位 S09 未启用或没有公式！"));
        // the insurance generator's formula: the staff member's own amount of that type this month
        sql("insert into p_hr_insurance (corp_no_,ym_,type_,staff_code_,personal_amount_) values (?,?,0,'A01',400),"
                + " (?,?,5,'A01',300)", corp, ym, corp, ym);
        addField("t_salary_calculate", plan, "S04", "养老保险", "Col_", 404, "It_", 91, "Formula_", "insurance(me(), 0)");
        assertTrue(get("/forms/FrmSalaryCalculate.computerOneRow?codes=A01~S04&type=TEST").contains("结果：400"));
        // S04 is removed again so it does not show up in the pages and computations that follow.
        sql("delete from t_custom_field where CorpNo_=? and FCode_='S04'", corp);
        // ActualSalary_ is zeroed so the full recompute below has to produce 9260 again.
        sql("update t_salary_calculate set ActualSalary_=0 where CorpNo_=? and HCode_='A01'", corp);
        String one = post("/forms/FrmSalaryCalculate.computerOne", "HCode_", "A01", "opera", "ALL");
        assertTrue(one.contains("计算全部成功！") && one.contains("name=\"ActualSalary_\" value=\"9260\""), one);
    }

    @Test
    @Order(2)
    void summaryAndComparisonShowPay() throws Exception {
        // The cells run basis, deduction, payable, tax and actual.
        String summary = get("/forms/FrmSalaryCalculateQuery?CalculatePlan_=" + plan + "&YM_=" + ym + "&submit=submit");
        assertTrue(summary.contains("<td>10000</td><td>500</td><td>9500</td><td>240</td><td>9260</td>"), summary);
        assertTrue(summary.contains("<td>6000</td><td>200</td><td>5800</td><td>24</td><td>5776</td>"), summary);
        assertTrue(get("/forms/FrmSalaryCalculateQuery?CalculatePlan_=" + plan + "&YM_=&submit=submit")
                .contains("薪资年月不允许为空！"));

        // The comparison needs both a month and a staff code; the row shows A02's month, code,
        // name and department, then payable and actual.
        String compare = post("/forms/FrmSalaryCompare", "DateFrom_", ym, "HCode_", "A02", "CalculatePlan_", plan,
                "submit", "search");
        assertTrue(compare.contains("<td>" + ym + "</td><td>A02</td><td>王二</td><td>研发部</td>"), compare);
        assertTrue(compare.contains("<td>5800</td><td>5776</td>"), compare);
        assertTrue(post("/forms/FrmSalaryCompare", "DateFrom_", ym, "HCode_", "", "submit", "search")
                .contains("员工名称不允许为空！"));
        // the page comes back with the month last searched, also after another page
        get("/forms/FrmSalaryGrant");
        assertTrue(get("/forms/FrmSalaryCompare").contains("name=\"DateFrom_\" value=\"" + ym + "\""));
    }

    @Test
    @Order(3)
    void moduleAndDashboardShowMonth() throws Exception {
        String module = get("/forms/McSalary");
        assertTrue(module.contains("<a href=\"/forms/FrmSalaryCalculate\">薪资表计算</a>")
                && module.contains("<a href=\"/forms/FrmSalaryGrant\">银行系统发放</a>"), module);
        String data = get("/services/SvrMcSalaryStatis.getData");
        // 5776 is A02's actual pay and 9260 is A01's.
        assertTrue(data.contains("{\"code_\":\"education_0_\",\"value_\":5776.0}")
                && data.contains("{\"code_\":\"education_1_\",\"value_\":9260.0}"), data);
        String lines = get("/services/SvrMcSalaryStatis.getLineData1");
        // 5776 falls below 6k and 9260 falls in 9k-10k, one person each.
        assertTrue(lines.contains("{\"name_\":\"6k以下\",\"value_\":1}") && lines.contains("{\"name_\":\"9k-10k\",\"value_\":1}"),
                lines);
        String pie = get("/services/SvrMcSalaryStatis.getPieData1");
        // The one department's total is 9260 + 5776 = 15036.
        assertTrue(pie.contains("{\"name_\":\"研发部\",\"value_\":15036.0}"), pie);
    }

    @Test
    @Order(4)
    void bankPaymentShowsPayAndMarksPaid() throws Exception {
        String list = get("/forms/FrmSalaryGrant?CalculatePlan_=" + plan + "&submit=submit");
        // A01's row: payable 9500, tax 240, a zero column, actual 9260, not yet paid, then the
        // bank.
        assertTrue(list.contains("<td>9500</td><td>240</td><td>0</td><td>9260</td><td>否</td><td>工商银行</td>"), list);
        // a net-salary formula whose last term has no closing parenthesis
        sql("update t_custom_field set Formula_='=#482-#403' where CorpNo_=? and FCode_='ActualSalary_'", corp);
        assertTrue(get("/forms/FrmSalaryGrant?CalculatePlan_=" + plan + "&submit=submit").contains("<td>9260</td>"));
        // The parenthesised formula is put back for the steps below.
        sql("update t_custom_field set Formula_='=(#482)-(#403)' where CorpNo_=? and FCode_='ActualSalary_'", corp);

        // The export link is taken from the list page; cells renders the downloaded sheet with |
        // between the cells.
        String sheet = cells(download(find(list, "(/forms/FrmSalaryGrant\\.export\\?[^\"]*)")).body());
        assertTrue(sheet.contains("|A02|") && sheet.contains("|5776|"), sheet);

        assertTrue(post("/forms/FrmSalaryGrant.updatePayoff", "opera", "1").contains("没有勾选数据！"));
        // Only A01 is marked paid; A02 stays unpaid for the recompute at the end.
        assertTrue(post("/forms/FrmSalaryGrant.updatePayoff", "checkBoxName", ym + "_A01", "opera", "1")
                .contains("确认发放成功！"));
        String view = get("/forms/FrmSalaryGrant.modify?ym=" + ym + "&hCode=A01&plan=" + plan);
        assertTrue(view.contains("value=\"9260\"") && view.contains("value=\"已发放\""), view);
        // a department chosen on the page (D09, without pay) emptied again: the search covers all departments
        String chosen = "/forms/FrmSalaryGrant.deptByCount?dialogField=DeptCode_&workerCode=D09";
        assertTrue(get(chosen).contains("name=\"DeptCode_\" value=\"D09\""));
        String dept = post(chosen, "DeptCode_", "", "DateFrom_", ym, "DateTo_", ym, "submit", "submit");
        // With the department empty, both staff are counted: 2 people, 15036 in total, and 15036 /
        // 2 = 7518 each on average.
        assertTrue(dept.contains("<td>研发部</td><td>2</td><td>15036</td><td>7518</td>"), dept);

        // a paid row is not computed again
        sql("update t_salary_basis set B01=1 where CorpNo_=?", corp);
        String again = get("/forms/FrmSalaryCalculate.computeAll?plan=" + plan);
        assertTrue(again.contains("已发放，未重新计算") && again.contains("应发工资 = -199; 个税 = 0; 实发工资 = -199"), again);
        assertEquals(9260d, query("select ActualSalary_ from t_salary_calculate where CorpNo_=? and HCode_='A01'", corp)
                .getDouble("ActualSalary_"));
    }
}
