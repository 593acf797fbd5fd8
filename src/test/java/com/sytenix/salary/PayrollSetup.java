package com.sytenix.salary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import com.sytenix.WebTest;

import cn.cerc.mis.core.Host;

/**
 * The payroll setup the salary tests share, typed in the way a user would: a plan, the tax levels and a
 * deduction item through their pages; the fields and formulas of the plan straight into t_custom_field
 * (their pages ask for a super user), two staff members of one department.
 * <p>
 * Formulas, in the order they run (It_): 基本工资 S01 = the basis item B01 of the staff member; 扣款 S02 =
 * the month's audited deductions D001; 应发工资 = S01 - S02; 个税 S03 = tax(应发工资 - 5000) with levels
 * (0, 3%, 0) and (3000, 10%, 210); 实发工资 = 应发工资 - 个税.
 */
abstract class PayrollSetup extends WebTest {
    protected static String corp;
    protected static String plan;

    /** Last month: the default salary month and the month the dashboard reports. */
    protected static String lastMonth() {
        return YearMonth.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyyMM"));
    }

    protected static void setupPayroll() throws Exception {
        corp = newCorp();
        post("/forms/FrmSalaryCalculatePlan.append", "Name_", "月薪方案", "opera", "append");
        plan = query("select Code_ from t_salary_calculate_plan where CorpNo_=?", corp).getString("Code_");
        // The first plan of a new company is always P001.
        assertEquals("P001", plan);
        // A level gives its lower bound, its rate in percent and a deduction. For example, 4500
        // above 5000 is taxed 4500 * 10% - 210 = 240.
        post("/forms/FrmSalaryTaxRate.append", "Amount_", "0", "DeductAmount_", "0", "TaxRate_", "3", "opera", "append");
        post("/forms/FrmSalaryTaxRate.append", "Amount_", "3000", "DeductAmount_", "210", "TaxRate_", "10", "opera",
                "append");
        assertEquals(2, query("select * from t_salary_taxrate where CorpNo_=?", corp).size());
        assertTrue(post("/forms/FrmSalaryDeduct.append", "Name_", "迟到扣款", "opera", "append").contains("添加成功"));

        // the key field is not shown as an item
        addField("t_salary_basis", plan, "StaffCode_", "员工代码", "Col_", 281, "It_", 1, "Property_", 1, "Enable_", 0);
        addField("t_salary_basis", plan, "B01", "基本工资", "Col_", 201, "It_", 2);
        // S01 takes column 201 (B01) from the basis row whose column 281 is this staff member.
        addField("t_salary_calculate", plan, "S01", "基本工资", "Col_", 401, "It_", 1, "Formula_", "locate(#281, me(), #201, 0)");
        addField("t_salary_calculate", plan, "S02", "扣款", "Col_", 402, "It_", 2, "Formula_", "adjust(me(), 'D001')");
        // It_ sets the order the formulas run in. 88 comes after S01 and S02, 90 after the payable
        // pay, and 188 comes last.
        addField("t_salary_calculate", plan, "PayableSalary_", "应发工资", "Col_", 482, "It_", 88, "Formula_", "=(#401)-(#402)");
        addField("t_salary_calculate", plan, "S03", "个税", "Col_", 403, "It_", 90, "Formula_", "tax(#482 - 5000)");
        addField("t_salary_calculate", plan, "ActualSalary_", "实发工资", "Col_", 483, "It_", 188, "Formula_", "=(#482)-(#403)");

        sql("insert into dept (CorpNo_,Code_,Name_) values (?,?,?)", corp, "D01", "研发部");
        addStaff("A01", "张一", "CalculatePlan_", plan, "DeptCode_", "D01", "Education_", "本科", "BankName_", "工商银行",
                "AccountNo_", "6222001");
        addStaff("A02", "王二", "CalculatePlan_", plan, "DeptCode_", "D01", "Education_", "大专", "BankName_", "工商银行",
                "AccountNo_", "6222002");
    }

    /** Imports the staff into this month's basis and types in B01 of each on the basis page. */
    protected static void typeBasis(String... codeAmounts) throws Exception {
        post("/forms/FrmSalaryBasis.importAll", "opera", plan);
        // Arguments come in pairs of staff code and amount; a trailing odd argument is ignored.
        for (int i = 0; i + 1 < codeAmounts.length; i += 2) {
            String page = post("/forms/FrmSalaryBasis.modify?staffCode=" + codeAmounts[i] + "&ym=" + lastMonth()
                    + "&plan=" + plan, "B01", codeAmounts[i + 1], "opera", "modify");
            assertTrue(page.contains("修改成功！"), page);
        }
    }

    /** Adds a deduction D001 on the deduction page; answers its UID_. */
    protected static int typeDeduction(String staffCode, String amount) throws Exception {
        String page = post("/forms/FrmSalaryMonthDeduct.append", "YM_", lastMonth(), "Code_", "D001", "StaffCode_",
                staffCode, "Amount_", amount, "opera", "append");
        assertTrue(page.contains("新增成功！"), page);
        // The highest UID_ of the company is taken to be the deduction just added.
        return query("select max(UID_) as UID_ from t_salary_month_deduct where CorpNo_=?", Host.getSession()
                .getCorpNo()).getInt("UID_");
    }
}
