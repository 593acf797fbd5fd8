/*
 * Drives the education-history pages of the HR module: the HR menu page, the staff picker that
 * fills the add form, add/search/modify/delete, the required school name, and Excel export and
 * import. Each test starts from a new corp with staff E001 and E002. The add helper posts fixed
 * dates and address, so a test varies only the staff code and the school. After each page action
 * the rows are checked directly in p_hr_education.
 */
package com.sytenix.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

import cn.cerc.db.core.DataSet;

class FrmPhrEducationTest extends WebTest {
    @BeforeEach
    void setUp() throws Exception {
        newCorp("E001", "张三", "E002", "李四");
    }

    /**
     * Returns the whole page text, so callers assert on the message it shows.
     */
    private String add(String code, String school) throws Exception {
        return post("/forms/FrmPhrEducation.append", "Code_", code, "EnterDate_", "2010-09-01", "LeaveDate_",
                "2014-07-01", "SchoolName_", school, "SchoolAddress_", "北京", "submit", "submit");
    }

    @Test
    void hrPageListsItsFormsInMenuOrder() throws Exception {
        String page = get("/forms/Hr");
        assertTrue(page.contains("管理公司各类人员的人事档案"));
        // The indexOf positions compare link order in the page, and each link must be present.
        // With dept > 0 and then staff below education, a missing link gives -1 and fails one of
        // the comparisons.
        int dept = page.indexOf("href=\"/forms/TFrmDeptInfo\"");
        int staff = page.indexOf("href=\"/forms/FrmStaffMan\"");
        int education = page.indexOf("href=\"/forms/FrmPhrEducation\">员工教育经历登记");
        assertTrue(dept > 0 && dept < staff && staff < education, page);
    }

    @Test
    void selectStaffFillsTheAddForm() throws Exception {
        String form = get("/forms/FrmPhrEducation.append");
        // The form's SelectStaff link is kept whole with its query string, so the chooser can lead
        // back to this form.
        String dialog = find(form, "href=\"(/forms/SelectStaff\\?[^\"]+)\"");
        String chooser = get(dialog);
        assertTrue(chooser.contains("李四"));
        // Following the E002 entry returns the add form with Code_ already filled.
        String pick = find(chooser, "href=\"([^\"]*workerCode=E002)\"");
        assertTrue(get(pick).contains("name=\"Code_\" value=\"E002\""));
    }

    @Test
    void addSearchModifyDelete() throws Exception {
        assertTrue(add("E001", "北京大学").contains("添加成功"));
        assertTrue(add("E002", "清华大学").contains("添加成功"));
        assertEquals(2, rowsOf("p_hr_education").size());

        // Searching part of a school name returns only matching rows, shown together with the
        // staff name.
        String found = post("/forms/FrmPhrEducation", "SearchText_", "清华", "submit", "submit");
        assertTrue(found.contains("清华大学") && found.contains("李四") && !found.contains("北京大学"));

        DataSet rows = rowsOf("p_hr_education");
        // locate moves the cursor to the E002 row, so the UID_ read next belongs to that row.
        rows.locate("Code_", "E002");
        String uid = rows.getString("UID_");
        assertTrue(get("/forms/FrmPhrEducation.modify?UID=" + uid).contains("value=\"清华大学\""));
        // No UID is posted; the row opened by the GET just before is the one changed, as the query
        // by uid shows.
        assertTrue(post("/forms/FrmPhrEducation.modify", "EnterDate_", "2010-09-01", "LeaveDate_", "2014-07-01",
                "SchoolName_", "清华大学附中", "SchoolAddress_", "海淀", "submit", "submit").contains("修改成功"));
        assertEquals(1, query("select * from p_hr_education where UID_=? and SchoolName_='清华大学附中'", uid).size());

        // Deleting by UID removes one row and leaves the E001 row.
        assertTrue(get("/forms/FrmPhrEducation.delete?UID=" + uid).contains("删除成功"));
        assertEquals(1, rowsOf("p_hr_education").size());
    }

    @Test
    void emptySchoolNameSavesNothing() throws Exception {
        // An empty school name is refused before anything is written.
        assertTrue(add("E001", "").contains("学校名称或学校名称不能为空"));
        assertEquals(0, rowsOf("p_hr_education").size());
    }

    @Test
    void exportAndImportExcel() throws Exception {
        add("E001", "北京大学");
        String list = get("/forms/FrmPhrEducation");
        // The export link is taken from the list page. The sheet text is then checked for whole
        // cells bounded by | on both sides.
        String sheet = cells(download(find(list, "href=\"(/forms/FrmPhrEducation\\.export\\?[^\"]+)\"")).body());
        assertTrue(sheet.contains("|E001|") && sheet.contains("|北京大学|"), sheet);

        // The first array is the header row. E999 is not a staff code of the corp, so only the
        // E002 row can be saved.
        byte[] file = xlsx(new String[] { "员工编号", "入校时间", "离校时间", "学校名称", "学校地址" },
                new String[] { "E002", "2015-09-01", "2019-07-01", "复旦大学", "上海" },
                new String[] { "E999", "2015-09-01", "2019-07-01", "同济大学", "上海" });
        String result = upload("/forms/FrmPhrEducation.importExcel", "edu.xlsx", file);
        // The import reports success for the good row and names the unknown staff code in the same
        // result.
        assertTrue(result.contains("导入成功") && result.contains("员工编号E999不存在"), result);
        DataSet rows = rowsOf("p_hr_education");
        // Two rows: one from the earlier add and one from the import.
        assertEquals(2, rows.size());
        assertTrue(rows.locate("Code_;SchoolName_", "E002", "复旦大学"));
        // The result table shows the new row's UID_ right after its success cell.
        assertTrue(result.contains("<td>成功</td><td>" + rows.getString("UID_") + "</td>"), result);
    }
}
