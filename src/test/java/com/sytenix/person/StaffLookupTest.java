/*
 * Checks the two staff look-ups over HTTP. The base search filters by name or by mobile number and
 * must return only the matching staff row. The download answers one staff member by code, with the
 * department name taken from dept. Each test starts with a fresh corp holding two staff members
 * and department D1.
 */
package com.sytenix.person;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

/** The staff look-ups other modules call: SvrStaffManBaseSearch and SvrStaffMan.download. */
class StaffLookupTest extends WebTest {
    private String corpNo;

    @BeforeEach
    void setUp() throws Exception {
        corpNo = newCorp();
        // Only L001 is placed in D1, so only its download can carry the DeptName_ asserted below.
        addStaff("L001", "张三", "Mobile_", "13800000001", "DeptCode_", "D1");
        addStaff("L002", "李四", "Mobile_", "13800000002");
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
    }

    @Test
    void lookupRules() throws Exception {
        // An unknown code must answer the not-found message instead of an empty record.
        assertTrue(get("/services/SvrStaffMan.download?Code_=L999").contains("员工资料不存在"));
        // nobody of the name: a good answer without rows
        String none = get("/services/SvrStaffManBaseSearch.execute?Name_=" + enc("王五"));
        assertTrue(none.startsWith("{\"state\":1,") && none.endsWith("\"body\":[]}"), none);
    }
}
