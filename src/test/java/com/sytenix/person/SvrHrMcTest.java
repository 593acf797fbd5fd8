/*
 * Checks the figures of the HR dashboard service SvrHrMc, read as JSON after five staff are seeded
 * with chosen statuses, birth years, education, gender, nation and entry dates. The ID numbers put
 * the birth year and month right after the six-digit prefix, so the test controls each person's
 * age and birthday month. It then checks that a staff member added later leaves the total
 * unchanged. It also checks that a new corp starts from zero.
 */
package com.sytenix.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

class SvrHrMcTest extends WebTest {

    /**
     * Maps an age to the key of its band: up to 25, up to 35, up to 45, then all older ages. For
     * example, 30 gives age_26_35_ and 40 gives age_36_45_.
     */
    private static String band(int age) {
        return age <= 25 ? "age_18_25_" : age <= 35 ? "age_26_35_" : age <= 45 ? "age_36_45_" : "age_46_55_";
    }

    @Test
    void dashboardFiguresAreCountedAndCached() throws Exception {
        newCorp();
        LocalDate today = LocalDate.now();
        int year = today.getYear();
        String month = String.format("%02d", today.getMonthValue());
        // Gives the month after the current one, wrapping December to 01 (12 % 12 + 1 = 1), so
        // A2's birthday never falls in the current month.
        String otherMonth = String.format("%02d", today.getMonthValue() % 12 + 1);
        // The distribution figures below expect only A1 and A2, so A3 (status 2), A4 (status 0)
        // and A5 (status 3) are each kept out of them by their WorkStatus_.
        addStaff("A1", "A1", "IDNumber_", "110101" + (year - 30) + month + "011234",
                "Education_", "本科", "Gender_", 1, "Nation_", "汉族", "EntryDate_", LocalDate.of(year, 1, 1));
        addStaff("A2", "A2", "IDNumber_", "110101" + (year - 40) + otherMonth + "011234",
                "Education_", "", "Gender_", 2, "Nation_", "", "EntryDate_", today.minusYears(1));
        addStaff("A3", "A3", "WorkStatus_", 2, "IDNumber_", "110101" + (year - 50) + month + "011234",
                "Education_", "硕士", "Gender_", 1, "Nation_", "回族", "EntryDate_", LocalDate.of(year, 1, 1));
        addStaff("A4", "A4", "WorkStatus_", 0, "IDNumber_", "110101" + (year - 20) + month + "011234",
                "Education_", "本科", "Gender_", 1, "Nation_", "汉族", "EntryDate_", today);
        addStaff("A5", "A5", "WorkStatus_", 3, "IDNumber_", "110101" + (year - 20) + month + "011234",
                "Education_", "本科", "Gender_", 1, "Nation_", "汉族", "EntryDate_", today);

        // A total of 4 leaves out A4 alone, and the single leaving staff member is A3.
        assertTrue(get("/services/SvrHrMc.getStaffCount").contains("\"staff_total_\":4"));
        assertTrue(get("/services/SvrHrMc.workStaffCount").contains("\"working_staff_\":2"));
        assertTrue(get("/services/SvrHrMc.leaveStaffCount").contains("\"leaving_staff_\":1"));
        assertTrue(get("/services/SvrHrMc.yearJoinStaff").contains("\"year_join_staff_\":3"));
        assertTrue(get("/services/SvrHrMc.monthJoinStaff").contains("\"month_join_staff_\":1"));
        assertTrue(get("/services/SvrHrMc.monthBirthdayStars").contains("\"birthday_this_month_\":1"));
        String education = get("/services/SvrHrMc.educationalCount");
        // A2's empty education is reported as other_, and A3's 硕士 must not appear at all.
        assertTrue(education.contains("{\"Education_\":\"other_\",\"education_count_\":1}")
                && education.contains("{\"Education_\":\"本科\",\"education_count_\":1}")
                && !education.contains("硕士"), education);
        String age = get("/services/SvrHrMc.ageDistributionCount");
        assertTrue(age.contains("\"" + band(30) + "\":1") && age.contains("\"" + band(40) + "\":1")
                && age.contains("\"other_\":0"), age);
        String gender = get("/services/SvrHrMc.genderDistributionCount");
        assertTrue(gender.contains("{\"gender_\":1,\"gender_count_\":1}") && gender.contains("{\"gender_\":2,\"gender_count_\":1}"),
                gender);
        String nation = get("/services/SvrHrMc.nationDistributionCount");
        // An empty nation is grouped under 其他, not under other_ as education is.
        assertTrue(nation.contains("{\"Nation_\":\"其他\",\"nation_count_\":1}")
                && nation.contains("{\"Nation_\":\"汉族\",\"nation_count_\":1}") && !nation.contains("回族"), nation);

        // the figures come from the Redis cache until it expires
        addStaff("A6", "A6", "IDNumber_", "110101" + (year - 30) + month + "011234",
                "Education_", "本科", "Gender_", 1, "Nation_", "汉族", "EntryDate_", today);
        // A6 was just added, yet the total stays 4; the test takes this as the cached figure being
        // served.
        assertTrue(get("/services/SvrHrMc.getStaffCount").contains("\"staff_total_\":4"));
        // another corp has its own figures
        newCorp();
        // The corp made by the second newCorp has no staff, so its answer must be a fresh 0 rather
        // than the first corp's cached 4. The exact string also pins the response shape.
        assertEquals("{\"state\":1,\"fields\":[\"staff_total_\"],\"body\":[{\"staff_total_\":0}]}",
                get("/services/SvrHrMc.getStaffCount"));
    }
}
