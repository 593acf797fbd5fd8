/*
 * Takes one deduction through add, modify and final approval, then imports a sheet with one valid
 * and one invalid row, and clears that import. The database checks after the clear show that only
 * the imported row is removed, while the typed and approved deduction for A01 stays.
 */
package com.sytenix.salary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import cn.cerc.db.core.DataSet;

/** Job: monthly deductions (FrmSalaryMonthDeduct): list, add, modify, mark final, import from Excel, clear. */
class SalaryMonthDeductTest extends PayrollSetup {

    @Test
    void deductionsAddModifyFinalImportClear() throws Exception {
        setupPayroll();
        String ym = lastMonth();
        // An empty amount is refused before any row is saved, so the uid below belongs to the only
        // typed row.
        assertTrue(post("/forms/FrmSalaryMonthDeduct.append", "YM_", ym, "Code_", "D001", "StaffCode_", "A01",
                "Amount_", "", "opera", "append").contains("金额不允许为空！"));
        // The uid of the saved row is used in the modify URL and as the checkbox value for
        // approval.
        int uid = typeDeduction("A01", "500");

        // Besides the amount, now 450, the modify form also sets a manage number and the tax flag.
        String page = post("/forms/FrmSalaryMonthDeduct.modify?uid=" + uid, "YM_", ym, "Code_", "D001", "StaffCode_",
                "A01", "Used_", "1", "Amount_", "450", "ManageNo_", "M1", "IsDeductTax_", "true", "opera", "modify");
        assertTrue(page.contains("修改成功！") && page.contains("value=\"450\""), page);
        assertTrue(post("/forms/FrmSalaryMonthDeduct.updateFinal", "checkBoxName", "" + uid, "opera", "1")
                .contains("审核成功！"));
        String list = get("/forms/FrmSalaryMonthDeduct");
        assertTrue(list.contains("张一") && list.contains("迟到扣款") && list.contains("450"), list);

        // Excel: an item unknown so far is created, a row without staff fails
        page = upload("/forms/FrmSalaryMonthDeduct.importExcel", "d.xlsx", xlsx(
                new String[] { "薪资年月", "扣补项目", "员工代码", "金额", "管理编号", "备注", "扣税否" },
                new String[] { ym, "餐补", "A02", "300", "X1", "导入", "0" },
                new String[] { ym, "迟到扣款", "", "50", "X2", "导入", "1" }));
        // The row with no staff code is reported, while the valid row is still imported.
        assertTrue(page.contains("员工代码不允许为空！"), page);
        DataSet imported = query("select d.Code_,d.Amount_,d.Source_,d.IsDeductTax_,d.Final_,i.Name_ from"
                + " t_salary_month_deduct d join t_salary_deduct i on i.CorpNo_=d.CorpNo_ and i.Code_=d.Code_"
                + " where d.CorpNo_=? and d.StaffCode_='A02'", corp);
        // A02 has exactly one row, the imported one. Its new item 餐补 gets code D002 because
        // typeDeduction already used D001 for 迟到扣款.
        assertEquals(1, imported.size());
        assertEquals("餐补", imported.getString("Name_"));
        assertEquals("D002", imported.getString("Code_"));
        assertEquals(300d, imported.getDouble("Amount_"));
        // For this imported row Source_ is 2, the sheet's 0 in 扣税否 reads back as false, and an
        // import is not final.
        assertEquals(2, imported.getInt("Source_"));
        assertFalse(imported.getBoolean("IsDeductTax_"));
        assertFalse(imported.getBoolean("Final_"));

        // The result page carries a clearFileId link that identifies this import for the clear
        // step.
        String clear = find(page, "importExcel\\?clearFileId=([0-9a-f]+)");
        assertTrue(get("/forms/FrmSalaryMonthDeduct.importExcel?clearFileId=" + clear).contains("已清除"));
        DataSet left = query("select StaffCode_,Amount_,Final_ from t_salary_month_deduct where CorpNo_=?", corp);
        // One row is left: A01's approved 450 deduction, so clearing removed only the imported
        // row.
        assertEquals(1, left.size());
        assertEquals("A01", left.getString("StaffCode_"));
        assertTrue(left.getBoolean("Final_"));
    }
}
