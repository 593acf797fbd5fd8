package com.sytenix.person;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

/** The staff look-ups other modules call: SvrStaffManBaseSearch and the ApiStaffMan methods of SvrStaffMan. */
class StaffLookupTest extends WebTest {
    private String corpNo;

    @BeforeEach
    void setUp() throws Exception {
        corpNo = newCorp();
        addStaff("L001", "张三");
        addStaff("L002", "李四");
        LocalDate soon = LocalDate.now().plusDays(10);
        sql("update p_hr set Mobile_='13800000001',WorkStatus_=3,ChangeDate_=?,ContractEndDate_=?,DeptCode_='D1' where CorpNo_=? and Code_='L001'",
                soon.toString(), soon.plusYears(3).toString(), corpNo);
        sql("update p_hr set Mobile_='13800000002',ChangeDate_='2020-01-01',ContractEndDate_=? where CorpNo_=? and Code_='L002'",
                soon.toString(), corpNo);
        sql("insert into dept (CorpNo_,Code_,Name_) values (?,'D1','财务部')", corpNo);
    }

    @Test
    void baseSearchAndStaffApi() throws Exception {
        String found = get("/services/SvrStaffManBaseSearch.execute?Name_=" + enc("李四"));
        assertTrue(found.contains("\"Code_\":\"L002\"") && !found.contains("L001"), found);
        found = get("/services/SvrStaffManBaseSearch.execute?Mobile_=13800000001");
        assertTrue(found.contains("\"Code_\":\"L001\"") && !found.contains("L002"), found);

        String one = get("/services/SvrStaffMan.download?Code_=L001");
        assertTrue(one.contains("\"Name_\":\"张三\"") && one.contains("\"DeptName_\":\"财务部\""), one);
        found = get("/services/SvrStaffMan.search?SearchText_=" + enc("张") + "&WorkStatus_=-1");
        assertTrue(found.contains("L001") && !found.contains("L002"), found);

        String probation = get("/services/SvrStaffMan.searchProbation?ChangeDateTo_=" + LocalDate.now().plusDays(30));
        assertTrue(probation.contains("L001") && !probation.contains("L002"), probation);
        String contracts = get("/services/SvrStaffMan.searchContractExpiration?ContractEndDateFrom_=" + LocalDate.now()
                + "&ContractEndDateTo_=" + LocalDate.now().plusDays(30));
        assertTrue(contracts.contains("L002") && !contracts.contains("L001"), contracts);
    }

    @Test
    void lookupRules() throws Exception {
        assertTrue(get("/services/SvrStaffMan.searchProbation").contains("转正截止日期不允许为空！"));
        assertTrue(get("/services/SvrStaffMan.searchProbation?ChangeDateTo_=" + LocalDate.now().minusDays(1))
                .contains("截止日期不能在当天之前！"));
        assertTrue(get("/services/SvrStaffMan.searchContractExpiration?ContractEndDateFrom_=" + LocalDate.now().plusDays(5)
                + "&ContractEndDateTo_=" + LocalDate.now()).contains("截止日期不能在起始日期之前"));
        assertTrue(get("/services/SvrStaffMan.download?Code_=L999").contains("员工资料不存在"));
        // nobody of the name: a good answer without rows
        String none = get("/services/SvrStaffManBaseSearch.execute?Name_=" + enc("王五"));
        assertTrue(none.startsWith("{\"state\":1,") && none.endsWith("\"body\":[]}"), none);
    }
}
