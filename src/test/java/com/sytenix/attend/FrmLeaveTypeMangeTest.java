/*
 * Drives the leave-type pages and service through add, modify, list filtering and name checks,
 * reading p_attendance_type back to confirm what was stored. Codes are given out by the server, so
 * both tests expect the second type they add to get code 12.
 */
package com.sytenix.attend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

import cn.cerc.db.core.DataSet;

/** Leave types (FrmLeaveTypeMange). */
public class FrmLeaveTypeMangeTest extends WebTest {

    @Test
    void addModifyAndDisableLeaveTypes() throws Exception {
        String corp = newCorp();
        // status_ 1 marks a type in use, which the default list shows.
        post("/forms/FrmLeaveTypeMange.append", "name_", "事假", "short_name_", "事", "status_", "1", "submit", "submit");
        String html = post("/forms/FrmLeaveTypeMange.append", "name_", "病假", "short_name_", "病", "status_", "1",
                "submit", "submit");
        // codes start at 11 and count up
        assertTrue(html.contains("<td>事假</td>") && html.contains("<td>病假</td>"), html);
        // The edit link with code 12 shows that the second type added got that code.
        assertTrue(html.contains("FrmLeaveTypeMange.modify?code=12"), html);

        html = get("/forms/FrmLeaveTypeMange.modify?code=12");
        assertTrue(html.contains("value=\"病假\""), html);
        // Status 2 is what the list later treats as disabled.
        html = post("/forms/FrmLeaveTypeMange.modify?code=12", "code_", "12", "name_", "长病假", "short_name_", "长",
                "status_", "2", "submit", "submit");
        assertTrue(html.contains("修改成功") && html.contains("value=\"长病假\""), html);
        // Reading the table directly checks the stored values, not only the page.
        DataSet row = query("select name_,short_name_,status_ from p_attendance_type where corp_no_=? and code_='12'", corp);
        assertEquals("长病假", row.getString("name_"));
        assertEquals(2, row.getInt("status_"));

        // the list shows types in use by default; disabled ones under their status
        html = get("/forms/FrmLeaveTypeMange");
        // The default list hides the type now at status 2.
        assertTrue(html.contains("<td>事假</td>") && !html.contains("长病假"), html);
        // Filtering by status 2 shows only the disabled type, with its status label.
        html = post("/forms/FrmLeaveTypeMange", "status_", "2", "submit", "submit");
        assertTrue(html.contains("<td>长病假</td>") && html.contains("已停用") && !html.contains("<td>事假</td>"), html);
    }

    @Test
    void namesMustBeUnique() throws Exception {
        String corp = newCorp();
        // 年假 gets code 11 and 婚假 code 12.
        post("/forms/FrmLeaveTypeMange.append", "name_", "年假", "short_name_", "年", "status_", "1", "submit", "submit");
        post("/forms/FrmLeaveTypeMange.append", "name_", "婚假", "short_name_", "婚", "status_", "1", "submit", "submit");
        // same short name on add, same name as another type on modify
        String html = post("/forms/FrmLeaveTypeMange.append", "name_", "年休", "short_name_", "年", "status_", "1",
                "submit", "submit");
        // The short name 年 is already taken, so the add is refused although the full name differs.
        assertTrue(html.contains("“类型名称”或者“类型名简称”已存在！"), html);
        get("/forms/FrmLeaveTypeMange.modify?code=12");
        // Code 12 may not take the name of code 11.
        html = post("/forms/FrmLeaveTypeMange.modify?code=12", "code_", "12", "name_", "年假", "short_name_", "婚",
                "status_", "1", "submit", "submit");
        assertTrue(html.contains("“类型名称”或者“类型名简称”已存在！"), html);
        // keeping its own names is fine
        html = post("/forms/FrmLeaveTypeMange.modify?code=12", "code_", "12", "name_", "婚假", "short_name_", "婚",
                "status_", "0", "submit", "submit");
        // Unchanged names do not clash with the type's own row, and status 0 is accepted.
        assertTrue(html.contains("修改成功"), html);
        html = get("/forms/FrmLeaveTypeMange.modify?code=99");
        assertTrue(html.contains("类型代码 99 不存在！"), html);
        // The service answers in JSON when name_ is missing.
        assertTrue(get("/services/SvrLeaveTypeMange.append?short_name_=产&status_=1").contains("\"message\":\"类型名称不能为空\""));
        // Two rows remain, so none of the refused calls inserted anything.
        assertEquals(2, query("select code_ from p_attendance_type where corp_no_=?", corp).size());
    }
}
