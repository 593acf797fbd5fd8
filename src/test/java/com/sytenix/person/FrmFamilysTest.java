/*
 * Tests staff family records through FrmFamilys: add, search by text or staff code, modify,
 * delete, and the input checks. setUp creates staff R001 and R002, and add posts the append form
 * with fixed gender, duty and remark, so each call varies only staff, name, relation and age.
 */
package com.sytenix.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

import cn.cerc.db.core.DataSet;

class FrmFamilysTest extends WebTest {
    @BeforeEach
    void setUp() throws Exception {
        newCorp("R001", "张关系", "R002", "李关系");
    }

    /**
     * Gender_ 2 is the value the list shows as 女.
     */
    private String add(String code, String name, String relation, String age) throws Exception {
        return post("/forms/FrmFamilys.append", "Code_", code, "Name_", name, "Relation_", relation, "Age_", age,
                "Gender_", "2", "Duty_", "教师", "TechName_", "", "Remark_", "同住", "opera", "append");
    }

    @Test
    void addListModifyDelete() throws Exception {
        assertTrue(add("R001", "王母", "母亲", "58").contains("添加成功"));
        assertTrue(add("R002", "李妻", "配偶", "30").contains("添加成功"));
        DataSet rows = rowsOf("p_hr_familys");
        assertEquals(2, rows.size());
        // The first row is taken to be the R001 record added first.
        assertEquals(58, rows.getInt("Age_"));
        assertEquals(2, rows.getInt("Gender_"));

        // Searching by relation text shows only 王母, with the staff name and the gender label.
        String list = post("/forms/FrmFamilys", "SearchText_", "母亲", "Code_", "", "submit", "submit");
        assertTrue(list.contains("王母") && list.contains("张关系") && list.contains("女") && !list.contains("李妻"),
                list);
        // The staff code filter shows only R002's record.
        list = post("/forms/FrmFamilys", "SearchText_", "", "Code_", "R002", "submit", "submit");
        assertTrue(list.contains("李妻") && !list.contains("王母"), list);

        String uid = rows.getString("UID_");
        assertTrue(get("/forms/FrmFamilys.modify?uid=" + uid).contains("value=\"王母\""));
        // Code_ is not sent, and the asserts below expect the staff code to stay R001.
        String page = post("/forms/FrmFamilys.modify?uid=" + uid, "Name_", "王母", "Relation_", "母亲", "Age_", "59",
                "Gender_", "2", "Duty_", "退休", "opera", "modify");
        assertTrue(page.contains("修改成功！"), page);
        assertEquals(59, rowsOf("p_hr_familys").getInt("Age_"));
        assertEquals("退休", rowsOf("p_hr_familys").getString("Duty_"));
        assertEquals("R001", rowsOf("p_hr_familys").getString("Code_"));

        assertTrue(get("/forms/FrmFamilys.delete?uid=" + uid).contains("删除成功"));
        assertEquals(1, rowsOf("p_hr_familys").size());
        // A second delete of the same uid reports the record missing.
        assertTrue(get("/forms/FrmFamilys.delete?uid=" + uid).contains("该条记录不存在"));
    }

    @Test
    void checksStaffNameRelationAndAge() throws Exception {
        assertTrue(add("", "王母", "母亲", "58").contains("员工代码不能为空"));
        assertTrue(add("R999", "王母", "母亲", "58").contains("员工编号R999不存在，无法添加"));
        // A name of one space counts as empty.
        assertTrue(add("R001", " ", "母亲", "58").contains("关系人姓名不能为空"));
        assertTrue(add("R001", "王母", "", "58").contains("关系不能为空"));
        String page = add("R001", "王母", "母亲", "151");
        // 151 is above the 0 to 150 range, and the form keeps the typed name.
        assertTrue(page.contains("年龄必须是 0-150 的整数") && page.contains("value=\"王母\""), page);
        assertEquals(0, rowsOf("p_hr_familys").size());
        // An empty age is accepted and stored as 0.
        assertTrue(add("R001", "王母", "母亲", "").contains("添加成功"));
        assertEquals(0, rowsOf("p_hr_familys").getInt("Age_"));
    }
}
