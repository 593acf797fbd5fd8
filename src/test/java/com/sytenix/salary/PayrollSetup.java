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
        assertEquals("P001", plan);
        post("/forms/FrmSalaryTaxRate.append", "Amount_", "0", "DeductAmount_", "0", "TaxRate_", "3", "opera", "append");
        post("/forms/FrmSalaryTaxRate.append", "Amount_", "3000", "DeductAmount_", "210", "TaxRate_", "10", "opera",
                "append");
        assertEquals(2, query("select * from t_salary_taxrate where CorpNo_=?", corp).size());
        assertTrue(post("/forms/FrmSalaryDeduct.append", "Name_", "迟到扣款", "opera", "append").contains("添加成功"));

        field("t_salary_basis", "StaffCode_", "员工代码", 281, 1, 1, "");
        field("t_salary_basis", "B01", "基本工资", 201, 2, 0, "");
        field("t_salary_calculate", "S01", "基本工资", 401, 1, 0, "locate(#281, me(), #201, 0)");
        field("t_salary_calculate", "S02", "扣款", 402, 2, 0, "adjust(me(), 'D001')");
        field("t_salary_calculate", "PayableSalary_", "应发工资", 482, 88, 0, "=(#401)-(#402)");
        field("t_salary_calculate", "S03", "个税", 403, 90, 0, "tax(#482 - 5000)");
        field("t_salary_calculate", "ActualSalary_", "实发工资", 483, 188, 0, "=(#482)-(#403)");

        sql("insert into dept (CorpNo_,Code_,Name_) values (?,?,?)", corp, "D01", "研发部");
        staff("A01", "张一", "本科", "6222001");
        staff("A02", "王二", "大专", "6222002");
    }

    protected static void field(String table, String fCode, String fName, int col, int it, int property,
            String formula) {
        sql("insert into t_custom_field (CorpNo_,TCode_,CalculatePlan_,FCode_,FName_,Col_,It_,Property_,Enable_,Formula_)"
                + " values (?,?,?,?,?,?,?,?,?,?)", corp, table, plan, fCode, fName, col, it, property,
                property == 1 ? 0 : 1, formula); // key fields are not shown as items
    }

    protected static void staff(String code, String name, String education, String accountNo) {
        addStaff(code, name);
        sql("update p_hr set CalculatePlan_=?,DeptCode_='D01',Education_=?,BankName_='工商银行',AccountNo_=?"
                + " where CorpNo_=? and Code_=?", plan, education, accountNo, corp, code);
    }

    /** Imports the staff into this month's basis and types in B01 of each on the basis page. */
    protected static void typeBasis(String... codeAmounts) throws Exception {
        post("/forms/FrmSalaryBasis.importAll", "opera", plan);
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
        return query("select max(UID_) as UID_ from t_salary_month_deduct where CorpNo_=?", Host.getSession()
                .getCorpNo()).getInt("UID_");
    }
}
