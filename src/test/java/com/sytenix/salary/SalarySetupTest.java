/*
 * Checks the payroll setup pages against a new company in each test: custom field settings of the
 * basis, level and result tables, salary levels, staff salary levels, income tax rates and
 * deduction items. The tests post forms as a browser would, often opening a modify page first
 * because the save post that follows sends no plan or field code of its own. Afterwards they read
 * the saved rows straight from the tables. The helpers create a plan, fetch a field row, save a
 * field through its modify page and add a level, and levelPlan chains them into the plan that most
 * level tests start from.
 */
package com.sytenix.salary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

import cn.cerc.db.core.DataSet;

/** Payroll setup: field settings, salary levels, staff levels, income tax rates and deduction items. */
class SalarySetupTest extends WebTest {
    /**
     * A new company code is assigned before each test, and every query below filters on it, so no
     * test sees another test's rows.
     */
    private String corpNo;

    @BeforeEach
    void setUp() throws Exception {
        corpNo = newCorp();
    }

    /**
     * Returns the Code_ the server gave the plan by looking it up by name, so the plan names used
     * within one test must differ, as 月薪 and 计件 do.
     */
    private String addPlan(String name) throws Exception {
        post("/forms/FrmSalaryCalculatePlan.append", "Name_", name, "Remark_", "", "opera", "append");
        return query("select Code_ from t_salary_calculate_plan where CorpNo_=? and Name_=?", corpNo, name)
                .getString("Code_");
    }

    /**
     * The field row is matched on company, plan, table code (TCode_) and field code together.
     */
    private DataSet field(String plan, String tCode, String fCode) {
        return query("select * from t_custom_field where CorpNo_=? and CalculatePlan_=? and TCode_=? and FCode_=?",
                corpNo, plan, tCode, fCode);
    }

    /** Opens the field's modify page from the list, then saves it as the footer button does. */
    private String modifyField(String form, String plan, String fCode, String... values) throws Exception {
        // An empty Enable_ lists the fields of every status, so the field's link is there whatever
        // its current state.
        String list = get("/forms/" + form + "?CalculatePlan_=" + plan + "&Enable_=&submit=submit");
        get(find(list, "href=\"(/forms/" + form + "\\.modify\\?fCode=" + fCode + "&amp;plan=" + plan + ")\""));
        // The values are name/value pairs, and opera=modify is added as the footer button's pair;
        // four values, for example, become six entries.
        String[] fields = new String[values.length + 2];
        System.arraycopy(values, 0, fields, 0, values.length);
        fields[values.length] = "opera";
        fields[values.length + 1] = "modify";
        return post("/forms/" + form + ".modify", fields);
    }

    /** A plan whose level table uses L01 (added) and L02 (subtracted); the basis fields are set up first. */
    private String levelPlan() throws Exception {
        // The basis field list is visited first because the level formula reads the basis table's
        // level column, which does not exist before then (see fieldSettingRules).
        String plan = addPlan("月薪");
        get("/forms/FrmSalaryBasisField?CalculatePlan_=" + plan + "&submit=submit");
        // L01 is enabled as an added item (Symbol_ 1) and L02 as a subtracted item (Symbol_ -1).
        modifyField("FrmSalaryLevelField", plan, "L01", "It_", "2", "FName_", "底薪", "Enable_", "1", "Symbol_", "1");
        modifyField("FrmSalaryLevelField", plan, "L02", "It_", "3", "FName_", "扣款", "Enable_", "1", "Symbol_", "-1");
        return plan;
    }

    /**
     * The response page is returned so the caller can check its message.
     */
    private String addLevel(String plan, String name, String l01, String l02) throws Exception {
        return post("/forms/FrmSalaryLevel.append?plan=" + plan, "CalculatePlan_", plan, "Name_", name, "L01", l01,
                "L02", l02, "Remark_", "", "opera", "append");
    }

    @Test
    void fieldSettingsListModifyExportImport() throws Exception {
        String plan = addPlan("月薪");
        // the basis table's fields are listed for the plan (created on first visit), named 项目01...
        String basis = get("/forms/FrmSalaryBasisField?CalculatePlan_=" + plan + "&Enable_=&submit=submit");
        // The default names reach 项目30, and 员工代码 is not listed among the basis fields.
        assertTrue(basis.contains("项目30") && !basis.contains("员工代码"), basis);

        // level table: name, use, add/subtract; the page offers the locate formula of the column
        get("/forms/FrmSalaryLevelField?CalculatePlan_=" + plan + "&submit=submit");
        String page = get("/forms/FrmSalaryLevelField.modify?fCode=L01&plan=" + plan);
        // The modify page offers a generated locate formula for the level column.
        assertTrue(page.contains("value=\"locate(#181,me(#282),#101,0)\""), page);
        assertTrue(page.contains("name=\"FName_\" value=\"项目01\"/>"), "the items are named by the company");
        assertTrue(modifyField("FrmSalaryLevelField", plan, "L01", "It_", "2", "FName_", "底薪", "Enable_", "1",
                "Symbol_", "1", "Remark_", "月").contains("底薪 修改成功"));
        DataSet row = field(plan, "t_salary_level", "L01");
        // Name, use, sign and remark are joined so that one comparison checks all four.
        assertEquals("底薪/1/1/月", row.getString("FName_") + "/" + row.getInt("Enable_") + "/"
                + row.getInt("Symbol_") + "/" + row.getString("Remark_"));
        String enabled = get("/forms/FrmSalaryLevelField?CalculatePlan_=" + plan + "&Enable_=1&submit=submit");
        // With Enable_=1 only the enabled L01 is listed, shown as an added item, and the untouched
        // 项目02 is left out.
        assertTrue(enabled.contains("底薪") && enabled.contains("加项目") && !enabled.contains("项目02"), enabled);

        // result table: the formula is kept
        assertTrue(modifyField("FrmSalaryResultField", plan, "S01", "It_", "2", "FName_", "基本工资", "Enable_", "1",
                "Formula_", "level(me(),0)*2").contains("基本工资 修改成功"));
        // The result table keeps the formula exactly as it was typed.
        assertEquals("level(me(),0)*2", field(plan, "t_salary_calculate", "S01").getString("Formula_"));

        // export: the listed fields of the plan as .xlsx
        String list = get("/forms/FrmSalaryLevelField?CalculatePlan_=" + plan + "&Enable_=&submit=submit");
        String sheet = cells(download(find(list, "href=\"(/forms/FrmSalaryLevelField\\.export[^\"]+)\"")).body());
        // 21 lines: a title row plus the 20 level fields L01 to L20.
        assertEquals(21, sheet.split("\n").length, "a title row and L01..L20");
        assertTrue(sheet.contains("|FCode_|FName_|") && sheet.contains("|L01|底薪|"), sheet);

        // import: each row updates the field of its plan
        String result = upload("/forms/FrmSalaryLevelField.importExcel", "fields.xlsx", xlsx(
                new String[] { "序号", "薪资方案", "表代码", "栏位代码", "栏位名称", "加减项目(-1减项目 0非加减 1加项目)",
                        "启用否（0未启用 1已启用 2已停用）", "备注" },
                new String[] { "3", plan, "t_salary_level", "L02", "扣款", "-1", "1", "导入" }));
        assertTrue(result.contains("导入成功"), result);
        row = field(plan, "t_salary_level", "L02");
        assertEquals("扣款/1/-1/3", row.getString("FName_") + "/" + row.getInt("Enable_") + "/"
                + row.getInt("Symbol_") + "/" + row.getInt("It_"));
    }

    @Test
    void fieldSettingRules() throws Exception {
        // no salary plan yet
        assertTrue(get("/forms/FrmSalaryLevelField").contains("薪资方案为空，请先创建薪资方案！"));
        String plan = addPlan("月薪");
        // the level formula reads the basis table's level column, which does not exist until the basis fields are set up
        get("/forms/FrmSalaryLevelField?CalculatePlan_=" + plan + "&submit=submit");
        // The basis fields are not set up yet, so generating the level formula fails.
        assertTrue(get("/forms/FrmSalaryLevelField.modify?fCode=L01&plan=" + plan).contains("自动生成公式失败"));
        get("/forms/FrmSalaryBasisField?CalculatePlan_=" + plan + "&submit=submit");
        modifyField("FrmSalaryLevelField", plan, "L01", "It_", "2", "FName_", "底薪", "Enable_", "1", "Symbol_", "1");
        // a field name may not be used twice in a table, nor be empty
        assertTrue(modifyField("FrmSalaryLevelField", plan, "L02", "It_", "3", "FName_", "底薪", "Enable_", "1",
                "Symbol_", "1").contains("已有相同栏位名称"));
        assertTrue(modifyField("FrmSalaryLevelField", plan, "L02", "It_", "3", "FName_", "", "Enable_", "1",
                "Symbol_", "1").contains("项目名称不允许为空"));
        // Neither refused save changed L02, which keeps its default name.
        assertEquals("项目02", field(plan, "t_salary_level", "L02").getString("FName_"));
        // an import row of an unknown plan is refused
        String result = upload("/forms/FrmSalaryLevelField.importExcel", "fields.xlsx", xlsx(
                new String[] { "薪资方案", "表代码", "栏位代码", "栏位名称" },
                new String[] { "P999", "t_salary_level", "L03", "津贴" }));
        // A row naming a plan that does not exist is refused by plan code.
        assertTrue(result.contains("薪资方案： P999 不存在！"), result);
    }

    @Test
    void salaryLevelsAddListModify() throws Exception {
        String plan = levelPlan();
        assertTrue(addLevel(plan, "一级", "5000", "300").contains("薪资等级 一级 添加成功"));
        assertTrue(addLevel(plan, "二级", "6000", "100").contains("薪资等级 二级 添加成功"));
        // the total adds L01 and subtracts L02
        String list = get("/forms/FrmSalaryLevel?CalculatePlan_=" + plan + "&submit=submit");
        // The codes follow the order of adding, and the last column adds L01 and subtracts L02:
        // 5000 - 300 = 4700, 6000 - 100 = 5900.
        assertTrue(list.contains("<td>L001</td><td>一级</td><td>5000</td><td>300</td><td>4700</td>"), list);
        assertTrue(list.contains("<td>L002</td><td>二级</td><td>6000</td><td>100</td><td>5900</td>"), list);

        String page = get(find(list, "href=\"(/forms/FrmSalaryLevel\\.modify\\?code=L002[^\"]*)\""));
        // The modify page shows the creating user.
        assertTrue(page.contains("建档人员：" + USER + " "), page);
        // This save carries Code_ itself, and its submit pair is opera=submit.
        assertTrue(post("/forms/FrmSalaryLevel.modify", "Code_", "L002", "Name_", "二级A", "L01", "6500", "L02", "200",
                "Used_", "1", "Remark_", "调", "opera", "submit").contains("二级A 修改成功"));
        DataSet row = query("select * from t_salary_level where CorpNo_=? and Code_='L002'", corpNo);
        // The plan is still set even though the save did not post it.
        assertEquals("二级A/6500.0/200.0/调/" + plan, row.getString("Name_") + "/" + row.getDouble("L01") + "/"
                + row.getDouble("L02") + "/" + row.getString("Remark_") + "/" + row.getString("CalculatePlan_"));
    }

    @Test
    void salaryLevelRules() throws Exception {
        // SvrSalaryLevel's messages, compared in the escaped form that the service holds
        assertTrue(get("/forms/FrmSalaryLevel").contains(
                "\u85aa\u8d44\u65b9\u6848\u4e3a\u7a7a\uff0c\u8bf7\u5148\u521b\u5efa\u85aa\u8d44\u65b9\u6848\uff01"));
        String plan = levelPlan();
        assertTrue(addLevel(plan, "", "1", "0").contains("薪资等级名称不允许为空！"));
        // the next code follows the highest one as text: after L999 and L1000 it is L1000 again, which is refused
        for (String code : new String[] { "L999", "L1000" })
            sql("insert into t_salary_level (CorpNo_,Code_,Name_,CalculatePlan_,Used_) values (?,?,?,?,1)", corpNo,
                    code, code, plan);
        // The third level is refused, so only the two inserted rows remain.
        assertTrue(addLevel(plan, "三级", "1", "0").contains("\u8be5\u7b49\u7ea7\u4ee3\u7801\u5df2\u5b58\u5728\uff01"));
        assertEquals(2, query("select * from t_salary_level where CorpNo_=?", corpNo).size());
    }

    @Test
    void staffSalaryLevelsByPlanAndPosition() throws Exception {
        String plan = levelPlan();
        String other = addPlan("计件");
        addLevel(plan, "一级", "5000", "0");
        addLevel(plan, "二级", "6000", "0");
        // Two positions; the staff below mix plans and positions so that the list filter can be
        // checked on both.
        sql("insert into p_hr_position (CorpNo_,Code_,Name_,Enable_) values (?,'P001','文员',1),(?,'P002','司机',1)",
                corpNo, corpNo);
        addStaff("E001", "张三", "CalculatePlan_", plan, "Position_", "P001");
        addStaff("E002", "李四", "CalculatePlan_", plan, "Position_", "P001");
        addStaff("E003", "王五", "CalculatePlan_", plan, "Position_", "P002");
        addStaff("E004", "赵六", "CalculatePlan_", other, "Position_", "P001");

        // Filtering by plan and position P001 leaves only E001 and E002; E003 has another position
        // and E004 another plan.
        String list = get("/forms/FrmSetSalaryLevel?CalculatePlan_=" + plan + "&Position_=P001&submit=submit");
        assertTrue(list.contains("张三") && list.contains("李四") && !list.contains("王五") && !list.contains("赵六"), list);

        // one staff, opened from the list
        get(find(list, "href=\"(/forms/FrmSetSalaryLevel\\.modify\\?code=E001)\""));
        assertTrue(post("/forms/FrmSetSalaryLevel.modify", "Code_", "E001", "SalaryLevel_", "L002", "opera", "modify")
                .contains("修改成功"));
        // several staff at once
        assertTrue(post("/forms/FrmSetSalaryLevel.updateSalaryLevel", "items", "E002", "items", "E003", "opera", "L001")
                .contains("修改成功！"));
        DataSet staff = query("select Code_,SalaryLevel_ from p_hr where CorpNo_=? order by Code_", corpNo);
        StringBuilder levels = new StringBuilder();
        for (var row : staff)
            levels.append(row.getString("Code_")).append('=').append(row.getString("SalaryLevel_")).append(' ');
        // E004 was never posted, so it keeps no level.
        assertEquals("E001=L002 E002=L001 E003=L001 E004= ", levels.toString());
        assertTrue(get("/forms/FrmSetSalaryLevel?CalculatePlan_=" + plan + "&Position_=P001&submit=submit")
                .contains("<td>二级</td>"));
    }

    @Test
    void staffSalaryLevelRules() throws Exception {
        String plan = levelPlan();
        String other = addPlan("计件");
        addLevel(plan, "一级", "5000", "0");
        addLevel(plan, "停用级", "1", "0");
        // Used_ 2 stops the second level, for the stopped-level check below.
        sql("update t_salary_level set Used_=2 where CorpNo_=? and Code_='L002'", corpNo);
        addStaff("E001", "张三", "CalculatePlan_", plan);
        addStaff("E002", "李四", "CalculatePlan_", other);

        // a level of another plan: nobody is changed, not even the staff of the right plan
        assertTrue(post("/forms/FrmSetSalaryLevel.updateSalaryLevel", "items", "E001", "items", "E002", "opera", "L001")
                .contains("员工 李四 的薪资方案与薪资等级 一级 的薪资方案不一致！"));
        assertTrue(post("/forms/FrmSetSalaryLevel.updateSalaryLevel", "items", "E001", "opera", "L002")
                .contains("已停用"));
        assertTrue(post("/forms/FrmSetSalaryLevel.updateSalaryLevel", "items", "E001", "opera", "L404")
                .contains("薪资等级 L404 不存在！"));
        get("/forms/FrmSetSalaryLevel.modify?code=E001");
        assertTrue(post("/forms/FrmSetSalaryLevel.modify", "Code_", "E001", "SalaryLevel_", "", "opera", "modify")
                .contains("薪资等级不允许为空！"));
        // Both staff still have no level, which proves that none of the refused posts wrote
        // anything.
        assertEquals(2, query("select * from p_hr where CorpNo_=? and SalaryLevel_ is null", corpNo).size());
    }

    @Test
    void taxRatesAddNextLevelAndModify() throws Exception {
        // The append form fills in the next free level number, 1 while there are no rates.
        assertTrue(get("/forms/FrmSalaryTaxRate.append").contains("name=\"Level_\" value=\"1\""));
        assertTrue(post("/forms/FrmSalaryTaxRate.append", "Level_", "1", "Amount_", "0", "DeductAmount_", "0",
                "TaxRate_", "3", "Remark_", "", "opera", "append").contains("等级1 添加成功！"));
        // After level 1 is saved, the form offers 2.
        assertTrue(get("/forms/FrmSalaryTaxRate.append").contains("name=\"Level_\" value=\"2\""));
        post("/forms/FrmSalaryTaxRate.append", "Level_", "2", "Amount_", "3000", "DeductAmount_", "210", "TaxRate_", "10",
                "Remark_", "", "opera", "append");
        String list = get("/forms/FrmSalaryTaxRate");
        // Level 1's cells come before level 2's, so the list is ordered by level.
        assertTrue(list.indexOf("<td>3000.0</td><td>210.0</td><td>10.0</td>") > list.indexOf("<td>0.0</td><td>0.0</td><td>3.0</td>"),
                list);

        get(find(list, "href=\"(/forms/FrmSalaryTaxRate\\.modify\\?level=2)\""));
        // Used_ 2 stops this rate, which moves it out of the default list below.
        assertTrue(post("/forms/FrmSalaryTaxRate.modify", "Level_", "2", "Amount_", "3000", "DeductAmount_", "200",
                "TaxRate_", "12", "Used_", "2", "Remark_", "调整", "opera", "modify").contains("等级2 修改成功！"));
        DataSet row = query("select * from t_salary_taxrate where CorpNo_=? and Level_=2", corpNo);
        assertEquals("200.0/12.0/2/调整", row.getDouble("DeductAmount_") + "/" + row.getDouble("TaxRate_") + "/"
                + row.getInt("Used_") + "/" + row.getString("Remark_"));
        // stopped rates leave the default list (rates in use) for the list of their status
        list = get("/forms/FrmSalaryTaxRate");
        assertTrue(list.contains("<td>0.0</td><td>0.0</td><td>3.0</td>") && !list.contains("调整"), list);
        // Posting Used_ 2 lists the stopped rates, which brings back the changed rate and its
        // remark.
        list = post("/forms/FrmSalaryTaxRate", "SearchText_", "", "Used_", "2", "submit", "submit");
        assertTrue(list.contains("<td>3000.0</td><td>200.0</td><td>12.0</td>") && list.contains("调整"), list);
    }

    @Test
    void deductionItemsAddListModify() throws Exception {
        assertTrue(post("/forms/FrmSalaryDeduct.append", "Name_", "餐补", "Remark_", "", "opera", "append")
                .contains("餐补 添加成功"));
        assertTrue(post("/forms/FrmSalaryDeduct.append", "Name_", "迟到扣款", "Remark_", "考勤", "opera", "append")
                .contains("迟到扣款 添加成功"));
        String list = get("/forms/FrmSalaryDeduct");
        // The row number and the code D001, D002 follow the order of adding.
        assertTrue(list.contains("<td>1</td><td>D001</td><td>餐补</td>") && list.contains("<td>2</td><td>D002</td><td>迟到扣款</td>"),
                list);

        String page = get(find(list, "href=\"(/forms/FrmSalaryDeduct\\.modify\\?code=D002)\""));
        // The modify page offers the generated formula adjust(me(), D002).
        assertTrue(page.contains("value=\"adjust(me(), D002)\""), page);
        assertTrue(post("/forms/FrmSalaryDeduct.modify", "It_", "5", "Code_", "D002", "Name_", "迟到扣",
                "Used_", "2", "Remark_", "改", "opera", "modify").contains("迟到扣 修改成功"));
        DataSet row = query("select * from t_salary_deduct where CorpNo_=? and Code_='D002'", corpNo);
        assertEquals("5/迟到扣/2/改", row.getInt("It_") + "/" + row.getString("Name_") + "/" + row.getInt("Used_") + "/"
                + row.getString("Remark_"));
        // 全部 (every status) stays chosen when the list is opened again
        post("/forms/FrmSalaryDeduct", "SearchText_", "", "Used_", "", "submit", "submit");
        list = get("/forms/FrmSalaryDeduct");
        assertTrue(list.contains("<option value=\"\" selected=\"selected\">全部") && list.contains("迟到扣"), list);
    }

    @Test
    void taxRateAndDeductionRules() throws Exception {
        // A rate of 120 is outside the range 0 to 100 and is refused.
        assertTrue(post("/forms/FrmSalaryTaxRate.append", "Amount_", "0", "DeductAmount_", "0", "TaxRate_", "120",
                "opera", "append").contains("税率须在 0 到 100 之间"));
        assertTrue(post("/forms/FrmSalaryTaxRate.append", "Amount_", "-1", "DeductAmount_", "0", "TaxRate_", "3",
                "opera", "append").contains("所得金额不能小于 0！"));
        // Neither refused rate was saved.
        assertEquals(0, query("select * from t_salary_taxrate where CorpNo_=?", corpNo).size());

        post("/forms/FrmSalaryDeduct.append", "Name_", "餐补", "opera", "append");
        post("/forms/FrmSalaryDeduct.append", "Name_", "房补", "opera", "append");
        assertTrue(post("/forms/FrmSalaryDeduct.append", "Name_", "餐补", "opera", "append").contains("扣补项目 餐补 已存在！"));
        assertTrue(post("/forms/FrmSalaryDeduct.append", "Name_", "", "opera", "append").contains("项目名称不允许为空"));
        get("/forms/FrmSalaryDeduct.modify?code=D002");
        // Renaming D002 (房补) to a name that is already in use is refused, just as adding a
        // duplicate is.
        assertTrue(post("/forms/FrmSalaryDeduct.modify", "Code_", "D002", "Name_", "餐补", "Used_", "1", "opera", "modify")
                .contains("扣补项目 餐补 已存在！"));
        // The names stay 餐补 and 房补 in code order, so none of the refused posts changed anything.
        assertEquals("餐补,房补", query("select group_concat(Name_ order by Code_) n from t_salary_deduct where CorpNo_=?",
                corpNo).getString("n"));
    }
}
