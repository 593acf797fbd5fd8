/*
 * Exercises the memorandum pages over HTTP against a new corp that has two staff members, M001 and
 * M002. The add path runs through the staff chooser: its link for M002 opens an append page that
 * already stores a p_memorandum row. The modify posts that follow carry no uid, yet they change
 * that row. One test walks through add, modify, filtered listing and delete. The other checks the
 * refusals and shows that they leave the single stored row untouched.
 */
package com.sytenix.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

import cn.cerc.db.core.DataSet;

class FrmMemorandumTest extends WebTest {
    @BeforeEach
    void setUp() throws Exception {
        newCorp("M001", "张三", "M002", "李四");
    }

    @Test
    void addThroughStaffChooserModifyListDelete() throws Exception {
        String chooser = get("/forms/FrmMemorandum.appendStep1");
        // The link is pulled from the chooser by regex, so the test follows the URL the page
        // itself builds, ending in workerCode=M002.
        String page = get(find(chooser, "href=\"([^\"]*FrmMemorandum.append[^\"]*workerCode=M002)\""));
        assertTrue(page.contains("name=\"Name_\" value=\"李四\""), page);
        // Only opening the append page has happened so far, and one row already exists.
        assertEquals(1, rowsOf("p_memorandum").size());
        String uid = rowsOf("p_memorandum").getString("UID_");

        // No uid is posted; the row left open by the append page is the one changed.
        page = post("/forms/FrmMemorandum.modify", "Title_", "迟到", "Date_", "2024-05-06", "Type_", "4", "Content_",
                "迟到十分钟", "opera", "modify");
        assertTrue(page.contains("修改成功！"), page);
        DataSet row = rowsOf("p_memorandum");
        assertEquals("迟到", row.getString("Title_"));
        // Type_ is posted as the text "4" and read back as the number 4.
        assertEquals(4, row.getInt("Type_"));
        assertEquals("迟到十分钟", row.getString("Content_"));

        // Type -1 lists every type, and the row appears with its type label and a modify link
        // carrying its uid.
        String list = post("/forms/FrmMemorandum", "SearchText", "李四", "DateFrom", "2024-05-01", "DateTo", "2024-05-31",
                "Type", "-1", "submit", "submit");
        assertTrue(list.contains("迟到") && list.contains("考勤") && list.contains("FrmMemorandum.modify?uid=" + uid), list);
        // Type 2 differs from the stored 4, so the same name and dates now find nothing.
        list = post("/forms/FrmMemorandum", "SearchText", "李四", "DateFrom", "2024-05-01", "DateTo", "2024-05-31",
                "Type", "2", "submit", "submit");
        assertTrue(list.contains("没有找到符合条件的数据"), list);

        assertTrue(get("/forms/FrmMemorandum.delete?uid=" + uid).contains("删除成功！"));
        assertEquals(0, rowsOf("p_memorandum").size());
    }

    @Test
    void memoRules() throws Exception {
        // M999 is not a staff code of this corp, so append refuses it.
        assertTrue(get("/forms/FrmMemorandum.append?workerCode=M999").contains("员工编号M999不存在，无法添加"));
        get("/forms/FrmMemorandum.append?workerCode=M001");
        // A title of a single space counts as empty.
        String page = post("/forms/FrmMemorandum.modify", "Title_", " ", "Date_", "2024-05-06", "Type_", "0", "opera", "modify");
        assertTrue(page.contains("标题不允许为空"), page);
        assertTrue(get("/forms/FrmMemorandum.modify?uid=999999999").contains("该条记录不存在"));
        assertTrue(get("/forms/FrmMemorandum.delete?uid=999999999").contains("该条记录不存在"));
        // Only the M001 append stored a row; the refused save and the two unknown uids added or
        // removed nothing.
        assertEquals(1, rowsOf("p_memorandum").size());
    }
}
