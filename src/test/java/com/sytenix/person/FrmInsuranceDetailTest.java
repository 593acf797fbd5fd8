/*
 * Tests insurance detail rows in p_hr_insurance: importing staff for the salary work month, saving
 * edited ratios, copying last month's rows, the month summary and its export, and Excel import
 * matched by name and ID number. setUp creates five staff in different states so that only the
 * active, probation and left-in-month staff are imported; rows reads one insurance type ordered by
 * staff code, and save posts one grid row. Amounts are base × ratio throughout, as the asserts
 * trace.
 */
package com.sytenix.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

import cn.cerc.db.core.DataSet;

class FrmInsuranceDetailTest extends WebTest {
    private static final DateTimeFormatter YM = DateTimeFormatter.ofPattern("yyyyMM");
    // the salary work month of a corp without the option is the previous month
    private final String ym = YearMonth.now().minusMonths(1).format(YM);
    /**
     * lastYm is the source month that importLastMonth copies from.
     */
    private final String lastYm = YearMonth.now().minusMonths(2).format(YM);
    private String corpNo;

    @BeforeEach
    void setUp() throws Exception {
        corpNo = newCorp();
        sql("insert into dept (CorpNo_,Code_,Name_) values (?,?,?)", corpNo, "D1", "财务部");
        addStaff("I001", "赵在职", "DeptCode_", "D1", "PaymentBase_", 5000);
        // The ID number is what the Excel import later matches this staff by.
        addStaff("I002", "钱试用", "DeptCode_", "D1", "WorkStatus_", 3, "PaymentBase_", 8000, "IDNumber_", "IDI002");
        // Leaving on day 15 of the work month keeps this staff in the import.
        addStaff("I003", "孙本月离职", "DeptCode_", "D1", "WorkStatus_", 2, "PaymentBase_", 6000, "QuitDate_",
                YearMonth.now().minusMonths(1).atDay(15));
        // Leaving long before the work month keeps this staff out of the import.
        addStaff("I004", "李早离职", "WorkStatus_", 2, "QuitDate_", "2020-01-01");
        // Though active, this staff with ContractType_ 3 is also expected to be left out.
        addStaff("I005", "周外包", "ContractType_", 3);
    }

    private DataSet rows(int type) {
        // Ordering by staff code keeps the first-row reads stable.
        return query("select * from p_hr_insurance where corp_no_=? and type_=? order by staff_code_", corpNo, type);
    }

    /**
     * Amounts are sent as base × ratio, e.g. 5200 × 0.16 = 832 and 5200 × 0.08 = 416.
     */
    private String save(String staffCode, double base, double eRatio, double pRatio) throws Exception {
        String data = String.format("{\"body\":[{\"ym_\":\"%s\",\"type_\":\"0\",\"staff_code_\":\"%s\",\"payment_base_\":%s,"
                + "\"enterprise_ratio_\":%s,\"enterprise_amount_\":%s,\"personal_ratio_\":%s,\"personal_amount_\":%s}]}",
                ym, staffCode, base, eRatio, base * eRatio, pRatio, base * pRatio);
        return post("/forms/FrmInsuranceDetail.save", "data", data);
    }

    @Test
    void importSaveSummaryExportAndExcelImport() throws Exception {
        // import the staff records of the work month: active, probation and those who left in it
        String page = get("/forms/FrmInsuranceDetail.importAll?type=0");
        assertTrue(page.contains("导入人事档案成功！") && page.contains("value=\"" + ym + "\""), page);
        DataSet rows = rows(0);
        // Three rows: I001, I002 and I003.
        assertEquals(3, rows.size());
        assertTrue(rows.locate("staff_code_", "I003") && !rows.locate("staff_code_", "I004")
                && !rows.locate("staff_code_", "I005"));
        assertTrue(page.contains("赵在职") && page.contains("财务部") && page.contains("value=\"5000\""), page);

        // save the ratios typed into the grid (the page script posts the rows as data)
        assertTrue(save("I001", 5200, 0.16, 0.08).contains("\"result\":true"));
        rows = rows(0);
        rows.locate("staff_code_", "I001");
        assertEquals(832.0, rows.getDouble("enterprise_amount_"));
        assertEquals(416.0, rows.getDouble("personal_amount_"));
        // Saving also writes the edited base back to the staff record.
        assertEquals(5200.0, query("select PaymentBase_ from p_hr where CorpNo_=? and Code_='I001'", corpNo)
                .getDouble("PaymentBase_"));
        // a new import recomputes the amounts from the base and the stored ratios
        sql("update p_hr set PaymentBase_=6000 where CorpNo_=? and Code_='I001'", corpNo);
        get("/forms/FrmInsuranceDetail.importAll?type=0");
        rows = rows(0);
        rows.locate("staff_code_", "I001");
        // 6000 × 0.16 = 960, using the ratio saved before.
        assertEquals(960.0, rows.getDouble("enterprise_amount_"));

        // last month's unemployment rows are copied for staff still at work
        for (String code : new String[] { "I001", "I003" })
            sql("insert into p_hr_insurance (corp_no_,ym_,type_,dept_code_,staff_code_,enterprise_ratio_,"
                    + "enterprise_amount_,personal_ratio_,personal_amount_) values (?,?,1,'D1',?,0.02,60,0.01,30)",
                    corpNo, lastYm, code);
        assertTrue(get("/forms/FrmInsuranceDetail.importLastMonth?type=1").contains("导入成功！"));
        rows = query("select * from p_hr_insurance where corp_no_=? and ym_=? and type_=1", corpNo, ym);
        // I003 left in the work month, so only I001's row is copied.
        assertEquals(1, rows.size());
        assertEquals("I001", rows.getString("staff_code_"));
        // The personal amount of 30 is copied as stored.
        assertEquals(30.0, rows.getDouble("personal_amount_"));

        // the summary of the months: per staff, per type, and the totals row
        page = post("/forms/FrmInsuranceDetail", "start_ym_", ym, "end_ym_", ym, "submit", "submit");
        // 960 is I001's company amount for type 0.
        assertTrue(page.contains("赵在职") && page.contains("<td>960</td>") && page.contains("合计"), page);
        // 960 + 60 for the company, 480 + 30 for the person (pension 6000 x 0.08 after the re-import)
        assertTrue(page.contains("<td>1020</td><td>510</td>"), page);

        // the export link downloads the same rows as a workbook
        String export = find(page, "href=\"(/forms/FrmInsuranceDetail\\.export\\?[^\"]+)\"");
        String sheet = cells(download(export).body());
        // 5 matches one title line plus the month's four stored rows, three of type 0 and one of
        // type 1.
        assertEquals(1 + 3 + 1, sheet.split("\n").length, sheet);
        // The title line uses column codes, starting with corp_no_.
        assertTrue(sheet.startsWith("|corp_no_|"), sheet);

        // import from Excel: one known staff by name and ID number, one unknown
        byte[] file = xlsx(new String[] { "姓名", "身份证号", "年月", "类别", "企业承担比例", "个人承担比例" },
                new String[] { "钱试用", "IDI002", ym, "5", "0.12", "0.1" },
                new String[] { "无此人", "X", ym, "5", "0.1", "0.1" });
        page = upload("/forms/FrmInsuranceDetail.importExcel", "house.xlsx", file);
        // The known row is saved, and the unknown one is reported as name-ID not found.
        assertTrue(page.contains("导入成功！") && page.contains("员工无此人-X 不存在！"), page);
        rows = rows(5);
        assertEquals(1, rows.size());
        assertEquals("I002", rows.getString("staff_code_"));
        // I002's base of 8000 gives 8000 × 0.12 = 960 and 8000 × 0.1 = 800.
        assertEquals(960.0, rows.getDouble("enterprise_amount_"));
        assertEquals(800.0, rows.getDouble("personal_amount_"));

        // an unemployment import recomputes from the unemployment base: 4000 x 0.02
        sql("update p_hr set UnEmployPaymentBase_=4000 where CorpNo_=? and Code_='I001'", corpNo);
        get("/forms/FrmInsuranceDetail.importAll?type=1");
        // The copied row's ratio 0.02 applied to the new base gives 80.
        assertEquals(80.0, query("select enterprise_amount_ from p_hr_insurance where corp_no_=? and ym_=? and type_=1"
                + " and staff_code_='I001'", corpNo, ym).getDouble("enterprise_amount_"));
    }

    @Test
    void refusedRequests() throws Exception {
        // No type 2 rows exist for the month before.
        assertTrue(get("/forms/FrmInsuranceDetail.importLastMonth?type=2").contains("未查询到上月数据！"));
        assertTrue(post("/forms/FrmInsuranceDetail.save", "data", "").contains("未做任何改动，拒绝处理"));
        // Nothing has been imported, so the row to update is missing.
        assertTrue(save("I001", 5000, 0.1, 0.1).contains("该记录不存在，修改失败！"));
        assertTrue(post("/forms/FrmInsuranceDetail", "start_ym_", "", "end_ym_", ym, "submit", "submit")
                .contains("起始年月不允许为空！"));
        // None of the refused requests wrote a row.
        assertEquals(0, query("select * from p_hr_insurance where corp_no_=?", corpNo).size());
    }
}
