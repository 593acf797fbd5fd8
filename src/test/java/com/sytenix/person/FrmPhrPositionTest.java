/*
 * Checks the position pages: code assignment, list and search, modify, disabling and enabling, and
 * the refusals on add and modify. Codes are given out in order (P001, P002, P003), and after a
 * save the append page already offers the next one. The position helper reads a row directly from
 * p_hr_position, scoped by the corp number that newCorp returns.
 */
package com.sytenix.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

import cn.cerc.db.core.DataSet;

class FrmPhrPositionTest extends WebTest {
    /**
     * Number of the corp made in setUp; it scopes the direct queries.
     */
    private String corpNo;

    @BeforeEach
    void setUp() throws Exception {
        corpNo = newCorp();
    }

    /**
     * Returns the page text; the remark is always posted empty.
     */
    private String add(String name, String coefficient) throws Exception {
        return post("/forms/FrmPhrPosition.append", "Name_", name, "PostCoefficient_", coefficient, "Remark_", "",
                "opera", "append");
    }

    private DataSet position(String code) {
        return query("select * from p_hr_position where CorpNo_=? and Code_=?", corpNo, code);
    }

    @Test
    void addListModifyEnable() throws Exception {
        // For a corp with no positions, the blank form proposes P001.
        assertTrue(get("/forms/FrmPhrPosition.append").contains("name=\"Code_\" value=\"P001\""));
        assertTrue(add("会计", "1.2").contains("新增成功"));
        String next = add("出纳", "1");
        // After P001 and P002 are saved, the returned form offers P003.
        assertTrue(next.contains("name=\"Code_\" value=\"P003\""), "the next code is offered after a save");
        // The coefficient posted as the text 1.2 is stored as a number.
        assertEquals(1.2, position("P001").getDouble("PostCoefficient_"));

        String list = get("/forms/FrmPhrPosition");
        // The second position's row carries a modify link with code P002.
        assertTrue(list.contains("会计") && list.contains("出纳") && list.contains("FrmPhrPosition.modify?code=P002"));
        String found = post("/forms/FrmPhrPosition", "SearchText_", "出纳", "submit", "submit");
        assertTrue(found.contains("出纳") && !found.contains("会计"), found);

        String page = post("/forms/FrmPhrPosition.modify?code=P002", "Name_", "总出纳", "PostCoefficient_", "1.5",
                "Remark_", "r", "opera", "modify");
        assertTrue(page.contains("总出纳 修改成功！"), page);
        assertEquals("总出纳", position("P002").getString("Name_"));

        // enable=0 stops P002.
        page = get("/forms/FrmPhrPosition.updateEnable?enable=0&&code=P002");
        // The page of a stopped position offers the link that enables it again.
        assertTrue(page.contains("已停用！") && page.contains("FrmPhrPosition.updateEnable?enable=1"), page);
        assertEquals(0, position("P002").getInt("Enable_"));
        // Enable_ 1 with empty search text lists only the enabled positions, so the stopped one is
        // missing.
        list = post("/forms/FrmPhrPosition", "SearchText_", "", "Enable_", "1", "submit", "submit");
        assertTrue(list.contains("会计") && !list.contains("总出纳"), "only enabled positions");
        assertTrue(get("/forms/FrmPhrPosition.updateEnable?enable=1&&code=P002").contains("已启用！"));
        assertEquals(1, position("P002").getInt("Enable_"));
    }

    @Test
    void positionRules() throws Exception {
        // The empty name is refused without using a code, because the next add still becomes P001.
        assertTrue(add("", "1").contains("职位名称不允许为空！"));
        add("会计", "1");
        // A name that already exists in the corp is refused.
        assertTrue(add("会计", "1").contains("职位名称 会计 已存在！"));
        get("/forms/FrmPhrPosition.updateEnable?enable=0&&code=P001");
        // a stopped position can not be saved, even when posted directly
        String page = post("/forms/FrmPhrPosition.modify?code=P001", "Name_", "会计2", "PostCoefficient_", "1",
                "opera", "modify");
        // The direct post is refused, and the stored name below stays as it was.
        assertTrue(page.contains("职位 P001 已停用，不允许修改！"), page);
        assertEquals("会计", position("P001").getString("Name_"));
        // An unknown code gives an error instead of an empty form.
        assertTrue(get("/forms/FrmPhrPosition.modify?code=P999").contains("职位代码 P999 不存在！"));
    }
}
