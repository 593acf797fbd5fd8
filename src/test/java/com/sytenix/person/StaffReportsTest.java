package com.sytenix.person;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

/** The birthday, contract expiration and probation reports on staff whose dates are set here. */
class StaffReportsTest extends WebTest {
    private final LocalDate today = LocalDate.now();
    private final LocalDate nextMonth = today.plusMonths(1).withDayOfMonth(10);

    @BeforeEach
    void setUp() throws Exception {
        String corpNo = newCorp();
        sql("insert into dept (CorpNo_,Code_,Name_) values (?,'D1','行政部')", corpNo);
        staff(corpNo, "B001", "生日在职", 1, today.withYear(1992), null, null);
        staff(corpNo, "B002", "生日离职", 2, today.withYear(1988), null, null);
        staff(corpNo, "B003", "下月生日", 1, today.plusMonths(1).withDayOfMonth(1).withYear(1992), null, null);
        staff(corpNo, "C001", "合同到期", 1, null, nextMonth, null);
        staff(corpNo, "C002", "合同未到", 1, null, today.plusMonths(3), null);
        staff(corpNo, "C003", "离职合同", 2, null, nextMonth, null);
        staff(corpNo, "P001", "试用到期", 3, null, null, today.plusDays(3));
        staff(corpNo, "P002", "试用远期", 3, null, null, today.plusMonths(3));
        staff(corpNo, "P003", "在职转正", 1, null, null, today.plusDays(3));
    }

    private void staff(String corpNo, String code, String name, int status, LocalDate birth, LocalDate contractEnd,
            LocalDate change) {
        addStaff(code, name);
        sql("update p_hr set DeptCode_='D1',WorkStatus_=?,BirthDate_=?,ContractEndDate_=?,ChangeDate_=?"
                + " where CorpNo_=? and Code_=?", status, text(birth), text(contractEnd), text(change), corpNo, code);
    }

    private static String text(LocalDate date) {
        return date == null ? null : date.toString();
    }

    @Test
    void birthdaysOfTheMonth() throws Exception {
        // by default from today to the month's end, staff at work
        String page = get("/forms/FrmStaffBirthday");
        assertTrue(page.contains("生日在职") && page.contains("行政部"), page);
        assertTrue(!page.contains("生日离职") && !page.contains("下月生日"), page);
        String from = today.plusMonths(1).withDayOfMonth(1).toString();
        page = post("/forms/FrmStaffBirthday", "BeginDate_", from, "EndDate_", from, "WorkStatus_", "1", "submit",
                "submit");
        assertTrue(page.contains("下月生日") && !page.contains("生日在职"), page);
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
        assertTrue(page.contains("试用到期") && !page.contains("试用远期") && !page.contains("在职转正"), page);
        page = post("/forms/FrmProbation", "ChangeDateTo_", today.plusMonths(4).toString(), "submit", "submit");
        assertTrue(page.contains("试用到期") && page.contains("试用远期"), page);
    }

    @Test
    void reportDatesChecked() throws Exception {
        assertTrue(post("/forms/FrmStaffBirthday", "BeginDate_", "", "EndDate_", today.toString(), "submit", "submit")
                .contains("生日起始时间不允许为空！"));
        assertTrue(post("/forms/FrmContractExpiration", "ContractEndDateFrom_", today.minusDays(1).toString(),
                "ContractEndDateTo_", nextMonth.toString(), "submit", "submit").contains("合同起始日期请在当前日期之后"));
        assertTrue(post("/forms/FrmContractExpiration", "ContractEndDateFrom_", nextMonth.toString(),
                "ContractEndDateTo_", today.toString(), "submit", "submit").contains("截止日期不能在起始日期之前"));
        assertTrue(post("/forms/FrmProbation", "ChangeDateTo_", today.minusDays(1).toString(), "submit", "submit")
                .contains("截止日期不能在当天之前！"));
    }
}
