/*
 * Drives three staff reports through their form pages and checks which staff each one lists:
 * birthdays in a date range, contracts ending next month, and probations ending by a cutoff. setUp
 * seeds one corp with staff whose dates are computed from today. Each report's default range then
 * catches one chosen staff member and leaves the others out, either by their work status or by
 * their date. A last test posts bad date fields and expects each form's error message.
 */
package com.sytenix.person;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

/** The birthday, contract expiration and probation reports on staff whose dates are set here. */
class StaffReportsTest extends WebTest {
    private final LocalDate today = LocalDate.now();
    /**
     * Taking the 10th of the following month keeps the date inside next month whatever today's day
     * is; today on a 31st still gives the 10th of the next month.
     */
    private final LocalDate nextMonth = today.plusMonths(1).withDayOfMonth(10);

    @BeforeEach
    void setUp() throws Exception {
        sql("insert into dept (CorpNo_,Code_,Name_) values (?,'D1','行政部')", newCorp());
        // B001 has today's month and day, so the default range from today to the month's end
        // includes it. B002 has the same kind of date but WorkStatus_ 2, which the default at-work
        // filter leaves out.
        addStaff("B001", "生日在职", "DeptCode_", "D1", "BirthDate_", today.withYear(1992));
        addStaff("B002", "生日离职", "WorkStatus_", 2, "BirthDate_", today.withYear(1988));
        // B003's birthday is the 1st of next month, outside the default range; it is the only hit
        // of the one-day range posted later.
        addStaff("B003", "下月生日", "BirthDate_", today.plusMonths(1).withDayOfMonth(1).withYear(1992));
        // C001 ends inside next month. C002 ends three months out and C003 has WorkStatus_ 2, so
        // both must stay off the default page.
        addStaff("C001", "合同到期", "ContractEndDate_", nextMonth);
        addStaff("C002", "合同未到", "ContractEndDate_", today.plusMonths(3));
        addStaff("C003", "离职合同", "WorkStatus_", 2, "ContractEndDate_", nextMonth);
        // P001 is on probation (WorkStatus_ 3) and ends in three days. P002 ends three months out,
        // beyond the default cutoff but within the four months posted later. P003 has the near
        // date but is added without WorkStatus_ 3.
        addStaff("P001", "试用到期", "WorkStatus_", 3, "ChangeDate_", today.plusDays(3));
        addStaff("P002", "试用远期", "WorkStatus_", 3, "ChangeDate_", today.plusMonths(3));
        addStaff("P003", "在职转正", "ChangeDate_", today.plusDays(3));
    }

    @Test
    void birthdaysOfTheMonth() throws Exception {
        // by default from today to the month's end, staff at work
        String page = get("/forms/FrmStaffBirthday");
        assertTrue(page.contains("生日在职") && page.contains("行政部"), page);
        assertTrue(!page.contains("生日离职") && !page.contains("下月生日"), page);
        // Begin and end are both the 1st of next month, so the range is that single day and only
        // B003 can match.
        String from = today.plusMonths(1).withDayOfMonth(1).toString();
        page = post("/forms/FrmStaffBirthday", "BeginDate_", from, "EndDate_", from, "WorkStatus_", "1", "submit",
                "submit");
        assertTrue(page.contains("下月生日") && !page.contains("生日在职"), page);
        // a range across the new year
        addStaff("B009", "年末生日", "BirthDate_", "1990-12-30");
        // The range runs from 25 December to 5 January of the next year, so the end comes before
        // the start in month-day order; the 30 December birthday must still be found.
        page = post("/forms/FrmStaffBirthday", "BeginDate_", today.getYear() + "-12-25", "EndDate_",
                (today.getYear() + 1) + "-01-05", "WorkStatus_", "1", "submit", "submit");
        assertTrue(page.contains("年末生日"), page);
    }

    @Test
    void contractsEndingNextMonth() throws Exception {
        String page = get("/forms/FrmContractExpiration");
        assertTrue(page.contains("合同到期") && page.contains(nextMonth.toString()) && page.contains("在职中"), page);
        assertTrue(!page.contains("合同未到") && !page.contains("离职合同"), page);
    }

    @Test
    void probationEndingByTheCutoff() throws Exception {
        String page = get("/forms/FrmProbation");
        // The default cutoff catches P001 three days out but not P002 three months out, and it
        // leaves P003 out although its date is just as near.
        assertTrue(page.contains("试用到期") && !page.contains("试用远期") && !page.contains("在职转正"), page);
        page = post("/forms/FrmProbation", "ChangeDateTo_", today.plusMonths(4).toString(), "submit", "submit");
        assertTrue(page.contains("试用到期") && page.contains("试用远期"), page);
    }

    @Test
    void reportDatesChecked() throws Exception {
        // Each post here leaves one date field bad. Tested cases: an empty birthday start, a
        // contract start before today, a contract end before its start, a probation cutoff before
        // today, and an empty cutoff.
        assertTrue(post("/forms/FrmStaffBirthday", "BeginDate_", "", "EndDate_", today.toString(), "submit", "submit")
                .contains("生日起始时间不允许为空！"));
        assertTrue(post("/forms/FrmContractExpiration", "ContractEndDateFrom_", today.minusDays(1).toString(),
                "ContractEndDateTo_", nextMonth.toString(), "submit", "submit").contains("合同起始日期请在当前日期之后"));
        assertTrue(post("/forms/FrmContractExpiration", "ContractEndDateFrom_", nextMonth.toString(),
                "ContractEndDateTo_", today.toString(), "submit", "submit").contains("截止日期不能在起始日期之前"));
        assertTrue(post("/forms/FrmProbation", "ChangeDateTo_", today.minusDays(1).toString(), "submit", "submit")
                .contains("截止日期不能在当天之前！"));
        assertTrue(post("/forms/FrmProbation", "ChangeDateTo_", "", "submit", "submit").contains("转正截止日期不允许为空！"));
    }
}
