/*
 * The corp and its single staff member M01 are made inside the test itself. The expected month is
 * this month as yyyyMM, which the append page fills in. Opening append with a worker code already
 * stores a p_salary row, and the modify posts without a uid change that row. Its UID_ is read back
 * from the table so that the delete, and the second delete that is refused, can name it.
 */
package com.sytenix.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

import cn.cerc.db.core.DataSet;

/** Job: manual salary entry (FrmSalary): add for a staff member picked on SelectStaff, modify, list, delete. */
class FrmSalaryTest extends WebTest {

    @Test
    void salaryAddModifyListDelete() throws Exception {
        String corp = newCorp("M01", "赵登记");
        // For May 2024 this gives 202405, the same shape as ProvideMonth_.
        String month = YearMonth.now().format(DateTimeFormatter.ofPattern("yyyyMM"));

        // 增加 leads to the staff picker, whose row links to FrmSalary.append
        String picker = get("/forms/FrmSalary.appendStep1");
        assertTrue(picker.contains("/forms/FrmSalary.append?workerCode=M01"), picker);
        // An empty workerCode is refused.
        assertTrue(get("/forms/FrmSalary.append?workerCode=").contains("员工代码不允许为空！"));
        String page = get("/forms/FrmSalary.append?workerCode=M01");
        assertTrue(page.contains("value=\"赵登记\"") && page.contains("value=\"" + month + "\""), page);
        // The new corp has only the row the append page created, so this is its UID_.
        int uid = query("select UID_ from p_salary where CorpNo_=?", corp).getInt("UID_");

        // Month 13 fails the yyyyMM check.
        assertTrue(post("/forms/FrmSalary.modify", "ProvideMonth_", "202413", "Basic_", "1", "opera", "modify")
                .contains("年月 202413 格式不正确，应为 yyyyMM！"));
        page = post("/forms/FrmSalary.modify", "ProvideMonth_", "202405", "Basic_", "8000", "Predict_", "8500",
                "Performance_", "500", "Reality_", "8200", "Other_", "-300", "Remark_", "补录", "opera", "modify");
        assertTrue(page.contains("修改成功！"), page);
        // Reality_ and the negative Other_ are stored exactly as posted.
        DataSet row = query("select * from p_salary where UID_=?", uid);
        assertEquals(202405, row.getInt("ProvideMonth_"));
        assertEquals(8200d, row.getDouble("Reality_"));
        assertEquals(-300d, row.getDouble("Other_"));

        // The range 202401 to 202412 includes 202405, and amounts print as doubles such as 8000.0.
        String list = get("/forms/FrmSalary?DateFrom=202401&DateTo=202412&submit=submit");
        assertTrue(list.contains("赵登记") && list.contains("<td>8000.0</td>") && list.contains("补录"), list);
        // BasicFrom 9000 is above the stored basic of 8000, so no row matches.
        assertTrue(get("/forms/FrmSalary?DateFrom=202401&DateTo=202412&BasicFrom=9000&submit=submit")
                .contains("没有找到符合条件的数据"));

        assertTrue(get("/forms/FrmSalary.delete?uid=" + uid).contains("删除成功！"));
        assertEquals(0, query("select * from p_salary where CorpNo_=?", corp).size());
        // A second delete of the same uid reports that the record is missing.
        assertTrue(get("/forms/FrmSalary.delete?uid=" + uid).contains("薪资记录 " + uid + " 不存在！"));
    }
}
