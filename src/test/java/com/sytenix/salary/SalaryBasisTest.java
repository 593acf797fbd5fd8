/*
 * Drives the salary basis pages of one plan through a whole month: it imports the staff, checks
 * the list, edits one row on the modify form and another through the grid's JSON save, marks both
 * rows final and reads the table back. Every step works on the t_salary_basis rows of the same
 * company and month, so each check relies on the rows that the steps before it left behind.
 */
package com.sytenix.salary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import cn.cerc.db.core.DataSet;

/** Job: salary basis per plan (FrmSalaryBasis): import all staff, list, modify, save, mark final. */
class SalaryBasisTest extends PayrollSetup {

    @Test
    void basisImportModifySaveFinal() throws Exception {
        // The plan and corp fields read below are only used after setupPayroll has run.
        setupPayroll();
        // The month string goes into the modify URL and also into the checkbox values below, which
        // are built as month, underscore, staff code.
        String ym = lastMonth();
        // a staff member who left before the month stays out of the basis
        addStaff("A03", "离职三", "CalculatePlan_", plan, "WorkStatus_", 2, "QuitDate_", "2000-01-31");

        // importAll takes the plan code in its opera parameter, not in a field named for the plan.
        String imported = post("/forms/FrmSalaryBasis.importAll", "opera", plan);
        assertTrue(imported.contains("导入成功！"), imported);
        String list = get("/forms/FrmSalaryBasis?CalculatePlan_=" + plan + "&submit=submit");
        assertTrue(list.contains("<th>基本工资</th>") && list.contains("张一") && list.contains("王二"), list);
        assertTrue(!list.contains("离职三"), list);

        // The row is picked by staff code, month and plan in the query string, while the form
        // fields carry only the new B01 amount and the remark.
        String page = post("/forms/FrmSalaryBasis.modify?staffCode=A01&ym=" + ym + "&plan=" + plan, "B01", "10000",
                "Remark_", "定薪", "opera", "modify");
        assertTrue(page.contains("修改成功！") && page.contains("value=\"10000\""), page);
        // the grid's batch save (JSON of the edited rows)
        assertTrue(post("/forms/FrmSalaryBasis.save", "data",
                "{\"fields\":[\"StaffCode_\",\"B01\"],\"body\":[{\"StaffCode_\":\"A02\",\"B01\":6000}]}")
                .contains("保存成功！"));
        // A staff code with no basis row for the month is refused by name, so the grid save never
        // adds rows; the count of two below depends on this.
        assertTrue(post("/forms/FrmSalaryBasis.save", "data",
                "{\"fields\":[\"StaffCode_\",\"B01\"],\"body\":[{\"StaffCode_\":\"ZZ9\",\"B01\":1}]}")
                .contains(ym + "的ZZ9 不存在，修改失败！"));

        assertTrue(post("/forms/FrmSalaryBasis.updateFinal", "opera", "1").contains("您未勾选任何内容"));
        // Marking two rows final makes both Final_ flags true in the query below.
        assertTrue(post("/forms/FrmSalaryBasis.updateFinal", "checkBoxName", ym + "_A01", "checkBoxName", ym + "_A02",
                "opera", "1").contains("审核状态已更新！"));
        DataSet rows = query("select StaffCode_,B01,Final_,Remark_ from t_salary_basis where CorpNo_=? and YM_=?"
                + " order by StaffCode_", corp, ym);
        // There are two rows, not three, because the staff member who left in 2000 was not
        // imported. Ordered by StaffCode_, A01 comes first with 10000 from the modify form, then
        // A02 with 6000 from the grid save.
        assertEquals(2, rows.size());
        assertEquals(10000d, rows.getDouble("B01"));
        assertEquals("定薪", rows.getString("Remark_"));
        assertTrue(rows.getBoolean("Final_"));
        rows.next();
        assertEquals(6000d, rows.getDouble("B01"));
        assertTrue(rows.getBoolean("Final_"));
        // a final record shows only the revoke button
        page = get("/forms/FrmSalaryBasis.modify?staffCode=A01&ym=" + ym + "&plan=" + plan);
        // finalCode=0 is the revoke link, and the modify submit value no longer appears.
        assertTrue(page.contains("finalCode=0") && !page.contains("value=\"modify\""), page);
    }
}
