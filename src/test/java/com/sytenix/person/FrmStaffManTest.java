/*
 * Covers the staff file pages: add with generated codes, department and plan pickers, field rules,
 * modify with memos and a limit of one plan change a month, images, batch change, delete, and
 * Excel import and export. setUp makes positions P001 and P002 and salary plans P001 (the default)
 * and P002. A post can therefore name a position by its name while the stored value is its code.
 * Staff codes are P, then the two-digit year, then a four-digit serial: the first staff member of
 * 2024 is P240001. The staff and memos helpers read p_hr and p_memorandum directly for the corp.
 */
package com.sytenix.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

import cn.cerc.db.core.DataSet;

class FrmStaffManTest extends WebTest {
    /**
     * Last two digits of the current year, zero-padded: 2024 gives "24" and 2005 gives "05".
     */
    private static final String YY = String.format("%02d", LocalDate.now().getYear() % 100);
    private String corpNo;

    @BeforeEach
    void setUp() throws Exception {
        corpNo = newCorp();
        post("/forms/FrmPhrPosition.append", "Name_", "会计", "opera", "append"); // P001
        post("/forms/FrmPhrPosition.append", "Name_", "出纳", "opera", "append"); // P002
        // IsDefault_ true makes this plan the one used when a staff add leaves the plan empty.
        post("/forms/FrmSalaryCalculatePlan.append", "Name_", "月薪", "IsDefault_", "true", "opera", "append"); // P001
        post("/forms/FrmSalaryCalculatePlan.append", "Name_", "计件", "opera", "append"); // P002
    }

    /**
     * The position is sent by name and CalculatePlan_ empty, so the default plan P001 applies.
     */
    private String add(String name, String mobile, String idNumber) throws Exception {
        return post("/forms/FrmStaffMan.append", "Name_", name, "Gender_", "1", "Mobile_", mobile, "IDNumber_",
                idNumber, "IDAddress_", "北京", "Position_", "会计", "DeptCode_", "D01", "WorkStatus_", "1", "EntryDate_",
                "2024-03-01", "ChangeDate_", "2024-06-01", "ContractEndDate_", "2027-02-28", "ContractType_", "0",
                "IsMarry_", "0", "CalculatePlan_", "", "opera", "append");
    }

    /**
     * Opens the modify page before each post. Callers vary only the status, the quit date and the
     * plan, and the position is sent as code P001.
     */
    private String modify(String code, String workStatus, String quitDate, String plan) throws Exception {
        get("/forms/FrmStaffMan.modify?code=" + code);
        return post("/forms/FrmStaffMan.modify", "Code_", code, "Name_", "张三", "Gender_", "1", "Mobile_", "13800000001",
                "IDNumber_", "110101199003071234", "IDAddress_", "北京", "DeptCode_", "D01", "Position_", "P001",
                "WorkStatus_", workStatus, "QuitDate_", quitDate, "EntryDate_", "2024-03-01", "ChangeDate_", "2024-06-01",
                "ContractEndDate_", "2027-02-28", "ContractType_", "0", "CalculatePlan_", plan, "opera", "modify");
    }

    private DataSet staff(String code) {
        return query("select * from p_hr where CorpNo_=? and Code_=?", corpNo, code);
    }

    private DataSet memos(String code) {
        // Ordering by UID_ lets the tests read memos by position with records().get(i).
        return query("select * from p_memorandum where CorpNo_=? and HCode_=? order by UID_", corpNo, code);
    }

    @Test
    void addWithCodeRuleDefaultPlanAndAccountingObject() throws Exception {
        // the default plan is offered; the page's script fills the birth date and age from the ID number
        // a code of last year whose serial holds this year's digits leaves this year's serial at 1
        String lastYY = String.format("%02d", (LocalDate.now().getYear() - 1) % 100);
        // In 2025 this inserts P242599: last year's prefix P24 with 25 among its digits, while
        // this year's serial must still begin at 0001.
        sql("insert into p_hr (CorpNo_,Code_,Name_) values (?,?,?)", corpNo, "P" + lastYY + YY + "99", "老员工");
        String form = get("/forms/FrmStaffMan.append");
        // The default plan P001 is preselected, and the page loads the script that handles the ID
        // number.
        assertTrue(form.contains("name=\"CalculatePlan_\" value=\"P001\"")
                && form.contains("<script src=\"/js/FrmStaffManUpdateBornDate.js\">"), form);
        String page = add("张三", "13800000001", "110101199003071234");
        assertTrue(page.contains("员工资料添加成功"), page);
        assertTrue(add("李四", "13800000002", "110101199505051111").contains("员工资料添加成功"));
        DataSet first = staff("P" + YY + "0001");
        assertEquals("张三", first.getString("Name_"));
        assertEquals("P001", first.getString("Position_"));
        assertEquals("P001", first.getString("CalculatePlan_"), "the default plan when none is chosen");
        // Birth year 1990 comes from the ID number, and age is counted by year only: in 2025 it is
        // 35.
        assertEquals(LocalDate.now().getYear() - 1990, first.getInt("Age_"));
        assertEquals("李四", staff("P" + YY + "0002").getString("Name_"));
        // Each added staff member also gets an accounting object with the same code and name.
        DataSet obj = query("select * from ac_accounting_obj where corp_no_=? and code_=?", corpNo, "P" + YY + "0001");
        assertEquals("张三", obj.getString("name_"));

        // WorkStatus_ -1 and an empty ContractType_ filter nothing out. Searching 李 matches only
        // the second staff member, and the position shows by its name.
        String list = post("/forms/FrmStaffMan", "SearchText_", "李", "WorkStatus_", "-1", "ContractType_", "",
                "submit", "submit");
        assertTrue(list.contains("李四") && !list.contains("张三") && list.contains("会计"), list);
        // the toolbar's link that makes the object codes of the staff without one
        assertTrue(list.contains("appendAll(&#39;FrmAccountingObj.appendAll&#39;, &#39;3&#39;)"), list);
    }

    @Test
    void addWithDepartmentAndPlanChosenOnThePage() throws Exception {
        sql("insert into dept (CorpNo_,Code_,Name_) values (?,'D02','销售部')", corpNo);
        // Values already typed are carried in the query, and enc encodes the Chinese ones, so the
        // picker round trip keeps them.
        String typed = "Name_=" + enc("王五") + "&IDNumber_=110101199003071234&Mobile_=13800000003&Position_=" + enc("会计");
        // The page that comes back is the add form again, with D02 filled in and the typed name
        // kept.
        String page = choose(get("/forms/FrmStaffMan.append"), "DeptCode_", typed, "销售部");
        assertTrue(page.contains("name=\"DeptCode_\" value=\"D02\"") && page.contains("value=\"王五\""), page);
        // DeptCode_ D02 joins the typed values, so the department picked before survives the plan
        // pick.
        page = choose(page, "CalculatePlan_", typed + "&DeptCode_=D02", "计件");
        assertTrue(page.contains("name=\"CalculatePlan_\" value=\"P002\"") && page.contains("value=\"D02\"")
                && page.contains("value=\"110101199003071234\""), page);
        assertTrue(post("/forms/FrmStaffMan.append", "Name_", "王五", "IDNumber_", "110101199003071234", "Mobile_",
                "13800000003", "IDAddress_", "北京", "Position_", "会计", "DeptCode_", "D02", "CalculatePlan_", "P002",
                "EntryDate_", "2024-03-01", "ChangeDate_", "2024-06-01", "ContractEndDate_", "2027-02-28", "opera",
                "append").contains("员工资料添加成功"));
        DataSet row = staff("P" + YY + "0001");
        // Three fields are joined so one assertion checks name, department and plan together.
        assertEquals("王五/D02/P002", row.getString("Name_") + "/" + row.getString("DeptCode_") + "/"
                + row.getString("CalculatePlan_"));
    }

    @Test
    void addRules() throws Exception {
        // An empty name is refused.
        assertTrue(add("", "13800000001", "110101199003071234").contains("姓名不允许为空"));
        // A 19-character ID number is refused.
        assertTrue(add("张三", "13800000001", "1101011990030712345").contains("身份证号不合法！"));
        add("张三", "13800000001", "110101199003071234");
        // The mobile number belongs to the staff member already stored.
        assertTrue(add("李四", "13800000001", "110101199505051111").contains("手机号码不允许重复!"));
        // The ID number belongs to the staff member already stored.
        assertTrue(add("王五", "13800000003", "110101199003071234").contains("身份证号不允许重复!"));
        // Of all the attempts, only the one valid add was stored.
        assertEquals(1, query("select * from p_hr where CorpNo_=?", corpNo).size());
        // without a default plan the add asks for one
        sql("update t_salary_calculate_plan set IsDefault_=0 where CorpNo_=?", corpNo);
        // Now no plan is marked default, so an add with an empty plan is refused.
        assertTrue(add("李四", "13800000002", "110101199505051111").contains("薪资方案不允许为空"));
    }

    @Test
    void modifyWritesMemosAndAllowsOnePlanChangeAMonth() throws Exception {
        add("张三", "13800000001", "110101199003071234");
        String code = "P" + YY + "0001";
        // Status 2 needs a quit date.
        assertTrue(modify(code, "2", "", "P001").contains("离职需填写离职日期！"));
        // Status 1 to 2 and plan P001 to P002 each write a memo, the status memo first.
        String page = modify(code, "2", "2024-12-31", "P002");
        assertTrue(page.contains("修改成功"), page);
        DataSet row = staff(code);
        assertEquals(2, row.getInt("WorkStatus_"));
        assertEquals("P002", row.getString("CalculatePlan_"));
        DataSet memos = memos(code);
        assertEquals(2, memos.size());
        // The status memo text ends with a space.
        assertEquals("职位由 在职中 变更为 已离职 ", memos.records().get(0).getString("Content_"));
        assertEquals("薪资方案由 P001 变更为 P002", memos.records().get(1).getString("Content_"));

        page = modify(code, "1", "", "P001");
        // A second plan change in the same month is refused.
        assertTrue(page.contains("每月只能修改一次薪资方案，本月已修改，不可再修改！"), page);
        assertEquals(2, staff(code).getInt("WorkStatus_"), "the refused change is rolled back");
        // The refused change wrote no memo.
        assertEquals(2, memos(code).size());
        // The plan stays P002, so only a status memo is added, as the third.
        modify(code, "3", "", "P002");
        assertEquals("职位由 已离职 变更为 试用期 ", memos(code).records().get(2).getString("Content_"));
    }

    @Test
    void deleteImagesAndBatchChange() throws Exception {
        add("张三", "13800000001", "110101199003071234");
        add("李四", "13800000002", "110101199505051111");
        // The codes follow the order of the adds: serial 0001 and then 0002.
        String a = "P" + YY + "0001", b = "P" + YY + "0002";

        // an image of a staff member, kept as a staff image of this form
        String uploaded = upload("/forms/FrmStaffMan.getImages?code=" + a, "file1", "face.png",
                "PNGDATA".getBytes(StandardCharsets.UTF_8));
        assertTrue(uploaded.contains("图片上传成功"), uploaded);
        // The image row records the staff code in Source_.
        DataSet image = query("select * from pdm_image where CorpNo_=? and Source_=?", corpNo, a);
        assertEquals("staff/FrmStaffMan", image.getString("SrcType_") + "/" + image.getString("OwnerPage_"));
        // The img URL taken from the page serves back exactly the uploaded bytes.
        String img = find(get("/forms/FrmStaffMan.getImages?code=" + a), "<img src=\"([^\"]+)\"");
        assertEquals("PNGDATA", new String(download(img).body(), StandardCharsets.UTF_8));

        // batch change of the ticked staff
        String page = post("/forms/FrmStaffMan.updateStaffMan", "checkBoxName", a, "checkBoxName", b, "opera", "1");
        assertTrue(page.contains("name=\"Position_\""), page);
        page = post("/forms/FrmStaffMan.updateStaffMan", "DeptCode_", "D02", "Position_", "P002", "opera", "save");
        // The message counts the two staff changed.
        assertTrue(page.contains("已变更了共计2个员工的职位或所属部门！"), page);
        assertEquals("D02", staff(b).getString("DeptCode_"));
        assertEquals("P002", staff(a).getString("Position_"));
        // opera 1 with nothing ticked is refused.
        assertTrue(post("/forms/FrmStaffMan.updateStaffMan", "opera", "1").contains("请您先选择您需要修改档案的员工！"));

        // delete: refused while a memo refers to the staff member
        modify(a, "1", "", "P002");
        // The modify just before changed a's plan from P001 to P002 and wrote a memo, so deleting
        // a is refused.
        assertTrue(get("/forms/FrmStaffMan.delete?code=" + a).contains("备忘录信息不为空删除失败"));
        assertTrue(get("/forms/FrmStaffMan.delete?code=" + b).contains("删除成功"));
        assertEquals(0, staff(b).size());
        assertEquals(1, staff(a).size());
        // The delete is logged in s_history with the name followed by the code in parentheses.
        assertEquals(1, query("select * from s_history where CorpNo_=? and Log_ like ?", corpNo, "%李四(" + b + ")%").size());
    }

    @Test
    void exportAndImportExcel() throws Exception {
        // The second row has an empty name and fails. The first imports with the position name
        // mapped to P002 and the default plan P001.
        byte[] upload = xlsx(new String[] { "姓名", "职位", "手机", "部门", "身份证号", "身份证地址", "入职日期", "转正日期", "合同结束", "职位状态" },
                new String[] { "王五", "出纳", "13800000005", "D01", "110101198801011120", "广州", "2024-02-01", "2024-05-01", "2027-01-31", "1" },
                new String[] { "", "出纳", "13800000006", "D01", "110101198801011121", "广州", "2024-02-01", "2024-05-01", "2027-01-31", "1" });
        String page = upload("/forms/FrmStaffMan.importExcel", "staff.xlsx", upload);
        assertTrue(page.contains("成功 1 行，失败 1 行") && page.contains("姓名不允许为空"), page);
        DataSet row = staff("P" + YY + "0001");
        assertEquals("王五", row.getString("Name_"));
        assertEquals("P002", row.getString("Position_"));
        assertEquals("P001", row.getString("CalculatePlan_"));

        String list = post("/forms/FrmStaffMan", "SearchText_", "", "WorkStatus_", "-1", "ContractType_", "",
                "submit", "submit");
        String sheet = cells(download(find(list, "href=\"(/forms/FrmStaffMan.export\\?[^\"]+)\"")).body());
        // Two lines: the header and the one imported staff member.
        assertEquals(2, sheet.split("\n").length, sheet);
        assertTrue(sheet.contains("|王五|出纳|"), sheet);
    }
}
