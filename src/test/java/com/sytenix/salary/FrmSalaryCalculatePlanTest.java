/*
 * Checks salary calculation plans through their pages: adding, listing, modifying, switching the
 * default and granting users permission, along with the name, default and status rules. Plans get
 * codes P001, P002 in the order they are added, and the tests expect one default plan per corp.
 * The modify helper opens the modify page before posting the save. The list shows only plans with
 * Used_ 1 unless another status is posted.
 */
package com.sytenix.salary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

import cn.cerc.db.core.DataSet;

class FrmSalaryCalculatePlanTest extends WebTest {
    private String corpNo;

    @BeforeEach
    void setUp() throws Exception {
        corpNo = newCorp();
    }

    private String add(String name, boolean isDefault) throws Exception {
        // An empty IsDefault_ stands for an unticked box, so the plan is added as not default.
        return post("/forms/FrmSalaryCalculatePlan.append", "Name_", name, "Remark_", "备注" + name, "IsDefault_",
                isDefault ? "true" : "", "opera", "append");
    }

    private String modify(String code, String name, String used, boolean isDefault) throws Exception {
        get("/forms/FrmSalaryCalculatePlan.modify?code=" + code);
        return post("/forms/FrmSalaryCalculatePlan.modify", "Code_", code, "Name_", name, "Used_", used,
                "IsDefault_", isDefault ? "true" : "", "Remark_", "", "opera", "modify");
    }

    private DataSet plans() {
        return query("select Code_,Name_,Used_,IsDefault_ from t_salary_calculate_plan where CorpNo_=? order by Code_",
                corpNo);
    }

    @Test
    void addListModifyDefaultAndPermissions() throws Exception {
        assertTrue(add("月薪方案", true).contains("新增成功"));
        assertTrue(add("计件方案", false).contains("新增成功"));
        DataSet plans = plans();
        // Codes count up per corp, starting from P001.
        assertEquals("P001,P002", plans.records().get(0).getString("Code_") + "," + plans.records().get(1).getString("Code_"));

        String list = get("/forms/FrmSalaryCalculatePlan");
        // indexOf > 0 proves the name is present, and the default plan 月薪方案 must be listed before
        // 计件方案.
        assertTrue(list.indexOf("月薪方案") > 0 && list.indexOf("月薪方案") < list.indexOf("计件方案"), list);

        // the second plan becomes the default: the first one loses it
        assertTrue(modify("P002", "计件方案2", "1", true).contains("修改成功"));
        assertEquals("P002", query("select Code_ from t_salary_calculate_plan where CorpNo_=? and IsDefault_=1", corpNo)
                .getString("Code_"));
        list = get("/forms/FrmSalaryCalculatePlan");
        assertTrue(list.indexOf("计件方案2") < list.indexOf("月薪方案"), "the default plan is listed first");

        // permissions: the company's users are listed, the ticked one is saved
        String u1 = "a" + corpNo.substring(1, 7), u2 = "b" + corpNo.substring(1, 7);
        sql("insert into s_userinfo (CorpNo_,Code_,Name_,SuperUser_) values (?,?,'甲',0),(?,?,'乙',0)", corpNo, u1, corpNo, u2);
        String page = get("/forms/FrmSalaryCalculatePlan.planPermission?code=P001");
        assertTrue(page.contains("value=\"" + u1 + "\"") && page.contains("value=\"" + u2 + "\""), page);
        // Only u2 is posted in checkBoxName, so the page must show u2 ticked and the permission
        // table must hold u2 alone.
        page = post("/forms/FrmSalaryCalculatePlan.savePermission", "code", "P001", "checkBoxName", u2, "opera", "submit");
        assertTrue(page.contains("保存成功") && page.contains("value=\"" + u2 + "\"checked"), page);
        DataSet granted = query("select user_code_ from t_salary_calculate_plan_permission where corp_no_=? and calculate_code_='P001'", corpNo);
        assertEquals(1, granted.size());
        assertEquals(u2, granted.getString("user_code_"));
    }

    @Test
    void planRules() throws Exception {
        add("月薪方案", false);
        assertTrue(add("月薪方案", false).contains("薪资方案名称 月薪方案 已存在！"));
        assertTrue(add("", false).contains("方案名称不允许为空！"));
        // A plan with Used_ 2 may not be made the default, and the refusal leaves IsDefault_
        // false.
        assertTrue(modify("P001", "月薪方案", "2", true).contains("默认薪资方案必须是使用中！"));
        assertEquals(1, plans().size());
        assertFalse(plans().getBoolean("IsDefault_"));
        // a stopped plan leaves the default list (Used_=1) and the default look-up
        assertTrue(modify("P001", "月薪方案", "2", false).contains("修改成功"));
        assertFalse(get("/forms/FrmSalaryCalculatePlan").contains("月薪方案"));
        // Posting Used_ 2 lists stopped plans, where the plan appears again.
        assertTrue(post("/forms/FrmSalaryCalculatePlan", "Used_", "2", "submit", "submit").contains("月薪方案"));
    }
}
