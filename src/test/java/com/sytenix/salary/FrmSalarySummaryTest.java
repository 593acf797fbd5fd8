/*
 * Checks the monthly summary of social insurance and the accounting voucher made from it. setUp
 * gives one corp two departments, their debit and credit accounts for each insurance type, and
 * insurance lines for last month. The tests sum a month per type, read t_salary_summary, post a
 * voucher and check ac_voucher_h and ac_voucher_b. They also check refused months and that a
 * posted month can no longer change. Summing must come before posting, since posting finds nothing
 * for a month that was never summed.
 */
package com.sytenix.salary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

import cn.cerc.db.core.DataSet;

/** FrmSalarySummary reaches the module's own SvrSalarySummary through the FinanceServices sign. */
class FrmSalarySummaryTest extends WebTest {
    private static final DateTimeFormatter YM = DateTimeFormatter.ofPattern("yyyyMM");
    /**
     * Last month as yyyyMM, the newest month the summary accepts, since the current month is
     * refused.
     */
    private final String ym = YearMonth.now().minusMonths(1).format(YM);
    private String corpNo;

    @BeforeEach
    void setUp() throws Exception {
        corpNo = newCorp();
        sql("insert into dept (CorpNo_,Code_,Name_) values (?,'D1','研发部'),(?,'D2','销售部')", corpNo, corpNo);
        // Type 0 takes its credit account from cr_pension_code_ and type 1 from
        // cr_unemployment_code_, as the asserts below expect.
        sql("insert into t_salary_dept_acc (corp_no_,dept_code_,dr_acc_code_,cr_pension_code_,cr_unemployment_code_)"
                + " values (?,'D1','6602','2211','2212'),(?,'D2','6601','2211','2212')", corpNo, corpNo);
        sql("insert into acctype2 (CorpNo_,Code_,Name_) values (?,'6602','管理费用'),(?,'2211','应付养老保险')", corpNo,
                corpNo);
        // Type 0 lines for D1 sum to 800 + 400.5 = 1200.5. D2's only amount is 0, so it gets no
        // row. Type 1 gives D1 a total of 60.
        insurance("S1", "D1", 0, 800);
        insurance("S2", "D1", 0, 400.5);
        insurance("S3", "D2", 0, 0);
        insurance("S1", "D1", 1, 60);
    }

    private void insurance(String staff, String dept, int type, double amount) {
        sql("insert into p_hr_insurance (corp_no_,ym_,type_,dept_code_,staff_code_,enterprise_ratio_,enterprise_amount_,"
                + "personal_ratio_,personal_amount_) values (?,?,?,?,?,0.1,?,0,0)", corpNo, ym, type, dept, staff, amount);
    }

    private DataSet summary() {
        // Ordering by type and then department puts D1's type 0 row first and its type 1 row
        // second.
        return query("select * from t_salary_summary where corp_no_=? order by type_,dept_code_", corpNo);
    }

    private String total(String action, String yearMonth, int type) throws Exception {
        return get("/forms/FrmSalarySummary." + action + "?YearMonth=" + yearMonth + "&Type=" + type);
    }

    private static void expect(String page, String text) {
        assertTrue(page.contains(text), page);
    }

    @Test
    void monthTotalsSearchAndAccountingEntry() throws Exception {
        expect(total("yearMonthTotal", ym, 0), "五险一金汇总成功");
        expect(total("yearMonthTotal", ym, 1), "五险一金汇总成功");
        DataSet rows = summary();
        // departments with a non-zero amount, per type, with the department's accounts of that type
        assertEquals(2, rows.size());
        assertEquals(1200.5, rows.getDouble("enterprise_amount_"));
        assertEquals("6602", rows.getString("dr_acc_code_"));
        assertEquals("2211", rows.getString("cr_acc_code_"));
        rows.next();
        assertEquals(60.0, rows.getDouble("enterprise_amount_"));
        assertEquals("2212", rows.getString("cr_acc_code_"));
        // summing again replaces the month's rows
        expect(total("yearMonthTotal", ym, 0), "五险一金汇总成功");
        assertEquals(2, summary().size());

        // Date and Type_ filter the list to type 0 of the month. The row must show names from dept
        // and acctype2, the amount, the unposted status and the bold total.
        String page = post("/forms/FrmSalarySummary", "Date", ym, "Type_", "0", "submit", "submit");
        assertTrue(page.contains("研发部") && page.contains("管理费用") && page.contains("应付养老保险")
                && page.contains("<td>1200.5</td>") && page.contains("未结转") && !page.contains(">内容</a>"), page);
        assertTrue(page.contains("<strong>1200.5</strong>"), page);

        // Posting type 0 writes a voucher, stores its number in acc_no_ and sets to_acc_ to 1 on
        // that summary row.
        page = total("totalCreateAcc", ym, 0);
        assertTrue(page.contains("生成会计凭证成功") && page.contains("已结转"), page);
        rows = summary();
        String tbNo = rows.getString("acc_no_");
        assertTrue(tbNo.startsWith("AC") && rows.getInt("to_acc_") == 1);
        DataSet head = query("select * from ac_voucher_h where CorpNo_=? and TBNo_=?", corpNo, tbNo);
        assertEquals("养老保险汇总", head.getString("Subject_"));
        // one debit and one credit line for each summary row of the type, in no fixed order; the other
        // type stays unposted
        assertEquals(2, query("select * from ac_voucher_b where CorpNo_=? and TBNo_=?", corpNo, tbNo).size());
        // The debit on 6602 and the credit on 2211 each carry the full 1200.5.
        assertEquals(1200.5, amount(tbNo, "2211"));
        assertEquals(1200.5, amount(tbNo, "6602"));
        rows.next();
        assertEquals(0, rows.getInt("to_acc_"));
    }

    /** The amount of the voucher's lines on the account for D1 this month. */
    private double amount(String tbNo, String accCode) {
        // Picks the lines by a description of month, department code and department name joined by
        // hyphens.
        return query("select sum(Amount_) a from ac_voucher_b where CorpNo_=? and TBNo_=? and AccCode_=? and Desc_=?",
                corpNo, tbNo, accCode, ym + "-D1-研发部").getDouble("a");
    }

    @Test
    void refusedMonths() throws Exception {
        String now = YearMonth.now().format(YM);
        // Both actions refuse the current month, and an empty month is refused too; no summary row
        // is written.
        expect(total("yearMonthTotal", now, 0), "薪资汇总年月需要小于当前年月");
        expect(total("totalCreateAcc", now, 0), "生成会计凭证年月需要小于当前年月");
        expect(total("yearMonthTotal", "", 0), "薪资汇总年月不允许为空！");
        assertEquals(0, summary().size());
        // With no summed month there is nothing to post.
        expect(total("totalCreateAcc", ym, 0), "没有待生成会计凭证的记录");
        // a refused voucher leaves the rows unposted
        sql("update t_salary_dept_acc set cr_pension_code_='' where corp_no_=?", corpNo);
        total("yearMonthTotal", ym, 0);
        // With the pension account blank, posting is refused and the summary row keeps to_acc_ 0.
        expect(total("totalCreateAcc", ym, 0), "的会计科目不允许为空");
        assertEquals(0, summary().getInt("to_acc_"));
        // The account is restored before the month is summed and posted for real.
        sql("update t_salary_dept_acc set cr_pension_code_='2211' where corp_no_=?", corpNo);
        // once posted, a month can be neither summed again nor posted twice
        total("yearMonthTotal", ym, 0);
        total("totalCreateAcc", ym, 0);
        expect(total("yearMonthTotal", ym, 0), ym + "已生成会计凭证不允许重新汇总");
        expect(total("totalCreateAcc", ym, 0), "没有待生成会计凭证的记录");
        // Only one voucher head exists after the repeated calls.
        assertEquals(1, query("select * from ac_voucher_h where CorpNo_=?", corpNo).size());
    }
}
