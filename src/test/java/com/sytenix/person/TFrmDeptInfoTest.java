/*
 * Exercises the department maintenance pages end to end. Covered: adding top departments, fleets
 * and child departments; listing and searching on the phone layout; editing and positions;
 * per-department accounts; the processing price export; error messages; and the toolbar links the
 * plugin adds. Each test starts a fresh corp and checks both the returned HTML and the dept table
 * read through dept(). The asserted codes expect a corp's first top department to be D0000001 and
 * its second D0000002. A child's code is its parent's code plus a four-digit suffix.
 */
package com.sytenix.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

import cn.cerc.db.core.DataSet;

/** Department maintenance (TFrmDeptInfo with its plugin TFrmDeptInfo_Not_FPL). */
public class TFrmDeptInfoTest extends WebTest {

    /** Adds a top department (or a fleet) through the add page, as its save button posts it. */
    private static String append(String name, boolean fleet) throws Exception {
        // Posts the add form with opera=append. An empty fleet_ adds an ordinary department, while
        // "1" adds a fleet.
        return post("/forms/TFrmDeptInfo.append", "Name_", name, "Remark_", "", "Depute_", "false",
                "EfficiencyCoefficient_", "1", "fleet_", fleet ? "1" : "", "opera", "append");
    }

    private static DataSet dept(String corpNo) {
        // Adding 0 to MakeDept_ returns the flag as a number so getInt can read it. Ordering by
        // Code_ puts a parent before its children.
        return query("select Code_,PCode_,Name_,Remark_,Positions_,EfficiencyCoefficient_,MakeDept_+0 as MakeDept_"
                + " from dept where CorpNo_=? order by Code_", corpNo);
    }

    @Test
    public void listAndSearchOnPhone() throws Exception {
        newCorp();
        append("销售部", false);
        append("生产部", false);
        append("一号车队", true);

        // type_=0 selects the department tab and SearchText_ filters by name. The search must hit
        // 销售部 only, with a modify link on its code.
        String page = get("/forms/TFrmDeptInfo?device=phone&type_=0&SearchText_=" + enc("销售") + "&submit=submit");
        assertTrue(page.contains("部门：销售部"), page);
        assertTrue(page.contains("TFrmDeptInfo.modify?code=D0000001"), page);
        assertFalse(page.contains("生产部"), page);

        // the fleet tab lists fleets only
        page = get("/forms/TFrmDeptInfo?device=phone&type_=1&SearchText_=&submit=submit");
        // The fleet must be listed with its fleet flag shown as yes, and neither department may
        // appear.
        assertTrue(page.contains("部门：一号车队") && page.contains("车队否：是"), page);
        assertFalse(page.contains("销售部") || page.contains("生产部"), page);
    }

    @Test
    public void appendDeptAndChild() throws Exception {
        String corpNo = newCorp();
        assertTrue(append("总部", false).contains("部门【总部】资料添加成功！"));

        String page = get("/forms/TFrmDeptInfo.appendChild?isFleet=false&pCode=D0000001");
        // The child form shows the parent's name in PCode, and the test expects no 提交 button label
        // on it.
        assertTrue(page.contains("name=\"PCode\" value=\"总部\"") && !page.contains(">提交<"), page);
        // This post carries no parent code, so the page must keep the pCode given to the GET above
        // between the two requests.
        page = post("/forms/TFrmDeptInfo.appendChild", "Name_", "财务科", "Remark_", "月结", "Depute_", "",
                "EfficiencyCoefficient_", "2", "opera", "submit");
        assertTrue(page.contains("子部门【财务科】增加成功！"), page);

        DataSet ds = dept(corpNo);
        assertEquals(2, ds.size());
        var child = ds.records().get(1);
        // The child's code is the parent's D0000001 plus 0001.
        assertEquals("D00000010001", child.getString("Code_"));
        assertEquals("D0000001", child.getString("PCode_"));
        assertEquals("财务科", child.getString("Name_"));
        assertEquals("月结", child.getString("Remark_"));
        assertEquals(2.0, child.getDouble("EfficiencyCoefficient_"));
    }

    @Test
    public void modifyAndPositions() throws Exception {
        String corpNo = newCorp();
        post("/forms/TFrmDeptInfo.append", "Name_", "研发部", "EfficiencyCoefficient_", "1.5", "opera", "append");

        // the modify page shows the stored coefficient, so saving keeps it
        String page = get("/forms/TFrmDeptInfo.modify?code=D0000001&isFleet=false");
        // The stored 1.5 must come back unchanged; otherwise the save below would overwrite the
        // coefficient.
        assertTrue(page.contains("name=\"EfficiencyCoefficient_\" value=\"1.5\""), page);
        page = post("/forms/TFrmDeptInfo.modify", "Name_", "研发中心", "Remark_", "新名", "Depute_", "false",
                "EfficiencyCoefficient_", "1.5", "MakeDept_", "true", "opera", "save");
        assertTrue(page.contains("【研发中心】资料修改成功！"), page);

        // The first post names the department in its URL. The second names none and must reuse the
        // code from the first, and its answer lists both positions.
        post("/forms/TFrmDeptInfo.appendPosition?code=D0000001", "Position_", "经理", "opera", "submit");
        page = post("/forms/TFrmDeptInfo.appendPosition", "Position_", "工程师", "opera", "submit");
        assertTrue(page.contains("新增成功") && page.contains("<td>经理</td>") && page.contains("<td>工程师</td>"), page);
        page = get("/forms/TFrmDeptInfo.deletePosition?code=D0000001&position=" + enc("经理"));
        assertTrue(page.contains("部门职位【经理】删除成功！"), page);
        assertFalse(page.contains("<td>经理</td>"), page);

        DataSet ds = dept(corpNo);
        assertEquals("研发中心", ds.getString("Name_"));
        assertEquals("新名", ds.getString("Remark_"));
        assertEquals(1.5, ds.getDouble("EfficiencyCoefficient_"));
        // A MakeDept_ posted as true is stored as 1.
        assertEquals(1, ds.getInt("MakeDept_"));
        // After 经理 is deleted, 工程师 is the whole Positions_ value.
        assertEquals("工程师", ds.getString("Positions_"));
    }

    @Test
    public void deptAccounts() throws Exception {
        String corpNo = newCorp();
        append("行政部", false);
        sql("insert into acctype2 (CorpNo_,Code_,Name_) values (?,?,?),(?,?,?)", corpNo, "1601", "固定资产", corpNo,
                "2211", "应付养老保险");

        // cr_housing_code_ is posted empty, and the save still yields one row in t_salary_dept_acc
        // for the department.
        String page = post("/forms/TFrmDeptInfo.deptAcc?deptCode=D0000001", "dr_acc_code_", "1601",
                "cr_pension_code_", "2211", "cr_housing_code_", "", "opera", "submit");
        assertTrue(page.contains("保存成功！"), page);
        DataSet ds = query("select * from t_salary_dept_acc where corp_no_=?", corpNo);
        assertEquals(1, ds.size());
        assertEquals("D0000001", ds.getString("dept_code_"));
        assertEquals("1601", ds.getString("dr_acc_code_"));
        assertEquals("2211", ds.getString("cr_pension_code_"));

        page = get("/forms/TFrmDeptInfo.deptAcc?deptCode=D0000001");
        // The reopened page turns the stored codes back into names from dept and acctype2.
        assertTrue(page.contains("name=\"name_\" value=\"行政部\""), page);
        assertTrue(page.contains("name=\"dr_acc_name_\" value=\"固定资产\""), page);
        assertTrue(page.contains("name=\"cr_pension_name_\" value=\"应付养老保险\""), page);
    }

    @Test
    public void exportProcUP() throws Exception {
        // Inserts one processing line for D0000001, dated inside the range searched below; no dept
        // row is needed for the export.
        sql("insert into t_proc_depute_b (CorpNo_,TBNo_,It_,TBDate_,DeptCode_,PartCode_,ProcCode_,Num_,OriUP_)"
                + " values (?,'OD-1',1,'2024-03-05 10:00:00','D0000001','P1','C1',10,1.5)", newCorp());

        assertTrue(get("/forms/TFrmDeptInfo.exportProcUP?deptCode=D0000001").contains("导出到Excel"));
        // the search exports the lines of the department the page was opened for, with the dates typed in
        String rows = cells(download("/forms/TFrmDeptInfo.exportProcUP?TBDate_From=2024-03-01&TBDate_To=2024-03-31"
                + "&submit=search").body());
        assertTrue(rows.contains("|OD-1|"), rows);
    }

    @Test
    public void rulesAndErrors() throws Exception {
        String corpNo = newCorp();
        // An empty name is refused. A repeated name is refused whether it is added as a department
        // or as a fleet, and dept keeps one row.
        assertTrue(append("", false).contains("部门名称不允许为空"));
        append("仓库", false);
        assertTrue(append("仓库", false).contains("部门名称 仓库 已存在"));
        assertTrue(append("仓库", true).contains("部门名称 仓库 已存在"));
        assertEquals(1, dept(corpNo).size());

        // a fleet is added in the group's business center, not in a child corp
        sql("insert into s_vine_options (CorpNo_,Code_,Value_) values (?,?,?)", corpNo, "MyGroupCorpNo", "G00001");
        // The refusal names the group corp read from MyGroupCorpNo and adds no row.
        assertTrue(append("二号车队", true).contains("请前往业务中心 G00001 新增车队"));
        assertEquals(1, dept(corpNo).size());

        get("/forms/TFrmDeptInfo.modify?code=D0000001&isFleet=false");
        // The post carries no code, so it saves against the D0000001 opened by the GET just
        // before.
        String page = post("/forms/TFrmDeptInfo.modify", "Name_", "", "opera", "save");
        assertTrue(page.contains("部门名称不能为空！"), page);
        page = get("/forms/TFrmDeptInfo.deletePosition?code=D0000001&position=" + enc("司机"));
        assertTrue(page.contains("部门职位 司机 不存在"), page);
        // The unknown code D0000099 is refused on both the modify page and the child page.
        assertTrue(get("/forms/TFrmDeptInfo.modify?code=D0000099").contains("该部门资料不存在！"));
        assertTrue(get("/forms/TFrmDeptInfo.appendChild?isFleet=false&pCode=D0000099").contains("该部门资料不存在！"));
        assertTrue(get("/forms/TFrmDeptInfo.exportProcUP").contains("deptCode 不允许为空"));
        // After all the refused attempts, the single department still has its first name.
        assertEquals("仓库", dept(corpNo).getString("Name_"));

        // a fleet may not take another department's name
        sql("delete from s_vine_options where CorpNo_=?", corpNo);
        // The group option was deleted, so the fleet can now be added; it becomes D0000002.
        append("一号车队", true);
        get("/forms/TFrmDeptInfo.modify?code=D0000002&isFleet=true");
        page = post("/forms/TFrmDeptInfo.modify", "Name_", "仓库", "opera", "save");
        assertTrue(page.contains("修改失败! 部门名称 仓库 已存在"), page);
    }

    @Test
    public void pluginFollowsFplSetting() throws Exception {
        newCorp();
        append("质检部", false);
        String page = get("/forms/TFrmDeptInfo");
        // the plugin adds its toolbar links
        assertTrue(page.contains("生产领料单") && page.contains("生成对象代码"), page);
        page = get("/forms/TFrmDeptInfo.modify?code=D0000001&isFleet=false");
        assertTrue(page.contains("导出本部门报价") && page.contains("TFrmDeptInfo.deptAcc?deptCode=D0000001"), page);

        // fpl.original is a JVM-wide system property, so it is cleared in finally to keep later
        // tests unaffected. While it is set, the plugin's links vanish and the modify page reports
        // the plugin error.
        System.setProperty("fpl.original", "true");
        try {
            page = get("/forms/TFrmDeptInfo");
            assertFalse(page.contains("生产领料单"), page);
            assertTrue(get("/forms/TFrmDeptInfo.modify?code=D0000001").contains("插件获取错误!"));
        } finally {
            System.clearProperty("fpl.original");
        }
    }
}
