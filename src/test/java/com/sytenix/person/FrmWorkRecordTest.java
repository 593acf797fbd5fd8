/*
 * Checks the staff work-history pages against a new corp with staff W001 and W002: add, the list
 * filtered by staff and entry date, modify by uid, delete, and the refusals for empty staff or
 * dates. The add helper fixes address, title, pay and remark, so tests vary only the staff, the
 * two dates and the company. After each action the rows are read directly from p_hr_workrecord.
 */
package com.sytenix.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

import cn.cerc.db.core.DataSet;

class FrmWorkRecordTest extends WebTest {
    @BeforeEach
    void setUp() throws Exception {
        newCorp("W001", "张履历", "W002", "李履历");
    }

    /**
     * Returns the page text; inDate and leaveDate are posted as typed, so an empty one can be
     * tested.
     */
    private String add(String code, String inDate, String leaveDate, String company) throws Exception {
        return post("/forms/FrmWorkRecord.append", "Code_", code, "InDate_", inDate, "LeaveDate_", leaveDate,
                "Name_", company, "Address_", "上海", "TechName_", "工程师", "Pay_", "8000", "Remark_", "", "opera",
                "append");
    }

    @Test
    void addListModifyDelete() throws Exception {
        assertTrue(add("W001", "2019-03-01", "2021-06-30", "甲公司").contains("添加成功"));
        assertTrue(add("W002", "2019-05-01", "2020-01-31", "乙公司").contains("添加成功"));
        assertEquals(2, rowsOf("p_hr_workrecord").size());

        // the list keeps the entry dates of the range and the chosen staff only
        String list = post("/forms/FrmWorkRecord", "Code_", "W001", "DateFrom", "2019-01-01", "DateTo", "2019-12-31",
                "submit", "submit");
        assertTrue(list.contains("甲公司") && list.contains("张履历") && list.contains("2019-03-01"), list);
        assertTrue(!list.contains("乙公司"), list);
        // An empty Code_ takes all staff. The range starting 2019-04-01 drops the record entered
        // 2019-03-01 and keeps the one entered 2019-05-01.
        list = post("/forms/FrmWorkRecord", "Code_", "", "DateFrom", "2019-04-01", "DateTo", "2019-12-31", "submit",
                "submit");
        assertTrue(list.contains("乙公司") && !list.contains("甲公司"), list);

        DataSet rows = rowsOf("p_hr_workrecord");
        // The first row is the record from the first add, as the page check below bears out.
        String uid = rows.getString("UID_");
        String page = get("/forms/FrmWorkRecord.modify?uid=" + uid);
        assertTrue(page.contains("value=\"甲公司\"") && page.contains("value=\"2019-03-01\""), page);
        // The pay 9000.5 keeps its fraction when stored.
        page = post("/forms/FrmWorkRecord.modify?uid=" + uid, "Code_", "W001", "InDate_", "2019-04-01", "LeaveDate_",
                "2021-07-31", "Name_", "丙公司", "Address_", "北京", "TechName_", "高工", "Pay_", "9000.5", "opera",
                "modify");
        assertTrue(page.contains("修改成功！"), page);
        rows = rowsOf("p_hr_workrecord");
        assertEquals("丙公司", rows.getString("Name_"));
        assertEquals(9000.5, rows.getDouble("Pay_"));
        // startsWith checks only the date, so anything the column adds after it does not matter.
        assertTrue(rows.getString("InDate_").startsWith("2019-04-01"));

        get("/forms/FrmWorkRecord.delete?uid=" + uid);
        // The only row left is the one from the second add.
        assertEquals(1, rowsOf("p_hr_workrecord").size());
        assertEquals("乙公司", rowsOf("p_hr_workrecord").getString("Name_"));
    }

    @Test
    void requiredStaffAndDatesAndMissingRecord() throws Exception {
        // An empty staff code is refused.
        assertTrue(add("", "2019-03-01", "2021-06-30", "甲公司").contains("员工代码不能为空"));
        // An empty leave date is refused, so none of the refused adds stored a row.
        assertTrue(add("W001", "2019-03-01", "", "甲公司").contains("入职日期或离职日期不能为空"));
        assertEquals(0, rowsOf("p_hr_workrecord").size());
        assertTrue(add("W001", "2019-03-01", "2021-06-30", "甲公司").contains("添加成功"));
        String uid = rowsOf("p_hr_workrecord").getString("UID_");
        // A modify with an empty entry date is refused, and the stored date stays as it was.
        assertTrue(post("/forms/FrmWorkRecord.modify?uid=" + uid, "InDate_", "", "opera", "modify")
                .contains("入职日期或离职日期不能为空"));
        assertTrue(rowsOf("p_hr_workrecord").getString("InDate_").startsWith("2019-03-01"));
        // deleting a record that is gone removes nothing and sends the user to its modify page, which
        // shows the service's message
        String uri = download("/forms/FrmWorkRecord.delete?uid=999999").uri().toString();
        assertTrue(uri.endsWith("/forms/FrmWorkRecord.modify?uid=999999"), uri);
        // Fetched with get, the same delete ends on the page that shows that the record does not
        // exist.
        assertTrue(get("/forms/FrmWorkRecord.delete?uid=999999").contains("员工履历记录不存在！"));
        assertEquals(1, rowsOf("p_hr_workrecord").size());
    }
}
