package com.sytenix.attend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

import cn.cerc.db.core.DataSet;

/** Trips and clock-in (FrmAttendance). */
public class FrmAttendanceTest extends WebTest {
    private static final byte[] PHOTO = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };

    @Test
    void tripsAndClockIn() throws Exception {
        String corp = newCorp();
        LocalDate today = LocalDate.now();
        // a trip for today: the month's days before it become a "未出差" filler
        String html = post("/forms/FrmAttendance.append", "Proposer_", USER, "Reason_", "拜访客户", "Plan_",
                "当天往返", "StartDate_", today.toString(), "EndDate_", today.toString(), "opera", "append");
        assertTrue(html.contains("保存成功！"), html);
        assertTrue(html.contains("拜访客户"), html);
        DataSet trips = query("select UID_,Reason_,StartDate_ from hr_travelapplication where CorpNo_=? order by StartDate_", corp);
        assertEquals(today.getDayOfMonth() == 1 ? 1 : 2, trips.size());
        trips.last();
        int tripUid = trips.getInt("UID_");

        // clock in with a photo, as the phone page's script posts it
        String json = multipart("/forms/FrmAttendance.clockIn", "Address_", "深圳南山", "Position_", "113.9,22.5",
                "Remark_", "到达客户");
        assertTrue(json.contains("\"result\":true") && json.contains("打卡成功！"), json);
        DataSet att = query("select UID_,Address_,AppUser_ from hr_attendance where CorpNo_=?", corp);
        assertEquals(1, att.size());
        assertEquals(USER, att.getString("AppUser_"));
        int attUid = att.getInt("UID_");

        // list, detail, records, clock-in list, location
        html = get("/forms/FrmAttendance");
        assertTrue(html.contains("拜访客户") && html.contains("FrmAttendance.attendanceDetail?uid=" + tripUid), html);
        html = get("/forms/FrmAttendance.attendanceDetail?uid=" + tripUid);
        assertTrue(html.contains("当天往返") && html.contains("深圳南山"), html);
        html = get("/forms/FrmAttendance.record?proposer=" + USER);
        assertTrue(html.contains("当天往返") && !html.contains("未出差"), html);
        html = get("/forms/FrmAttendance.attendance?proposer=" + USER);
        assertTrue(html.contains("深圳南山") && html.contains("FrmAttendance.location?uid=" + attUid), html);
        html = get("/forms/FrmAttendance.location?uid=" + attUid);
        assertTrue(html.contains("打卡地址：深圳南山") && html.contains("备注：到达客户"), html);
        HttpResponse<byte[]> photo = download(find(html, "<img src=\"([^\"]+)\""));
        assertEquals(200, photo.statusCode());
        assertEquals(PHOTO.length, photo.body().length);

        // attendance by date (phone layout): the clock-ins of the trip on that day
        html = post("/forms/FrmAttendance?device=phone", "Type_", "1", "AppDate_", today.toString(), "Proposer_",
                USER, "submit", "submit");
        assertTrue(html.contains("拜访客户") && html.contains("深圳南山"), html);
        get("/forms/FrmAttendance?device=pc");

        // a later trip, then deleted: only that one goes
        LocalDate next = today.plusDays(1);
        html = post("/forms/FrmAttendance.append", "Proposer_", USER, "Reason_", "展会", "Plan_", "布展",
                "StartDate_", next.toString(), "EndDate_", next.plusDays(1).toString(), "opera", "append");
        assertTrue(html.contains("保存成功！"), html);
        int laterUid = query("select UID_ from hr_travelapplication where CorpNo_=? and Reason_='展会'", corp).getInt("UID_");
        html = get("/forms/FrmAttendance.delete?uid=" + laterUid);
        assertTrue(html.contains("删除成功！"), html);
        assertEquals(0, query("select UID_ from hr_travelapplication where CorpNo_=? and Reason_='展会'", corp).size());
        assertEquals(1, query("select UID_ from hr_travelapplication where UID_=?", tripUid).size());
    }

    @Test
    void tripRulesAndErrors() throws Exception {
        String corp = newCorp();
        LocalDate today = LocalDate.now();
        String ymd = DateTimeFormatter.ISO_LOCAL_DATE.format(today);
        // dates in the past, reversed dates, an empty reason
        String html = post("/forms/FrmAttendance.append", "Proposer_", USER, "Reason_", "r", "Plan_", "p",
                "StartDate_", today.minusDays(1).toString(), "EndDate_", ymd, "opera", "append");
        assertTrue(html.contains("不可申请今天之前的时间段！"), html);
        html = post("/forms/FrmAttendance.append", "Proposer_", USER, "Reason_", "r", "Plan_", "p",
                "StartDate_", today.plusDays(2).toString(), "EndDate_", today.plusDays(1).toString(), "opera", "append");
        assertTrue(html.contains("请输入正确的时间段！"), html);
        html = post("/forms/FrmAttendance.append", "Proposer_", USER, "Reason_", "", "Plan_", "p",
                "StartDate_", ymd, "EndDate_", ymd, "opera", "append");
        assertTrue(html.contains("出差事由不允许为空"), html);
        // a trip, then one starting inside it
        post("/forms/FrmAttendance.append", "Proposer_", USER, "Reason_", "出差一", "Plan_", "p",
                "StartDate_", ymd, "EndDate_", ymd, "opera", "append");
        html = post("/forms/FrmAttendance.append", "Proposer_", USER, "Reason_", "出差二", "Plan_", "p",
                "StartDate_", ymd, "EndDate_", ymd, "opera", "append");
        assertTrue(html.contains("起始时间已有出差申请，请输入正确的起始时间！"), html);
        // a trip that has begun (with a clock-in) can be neither deleted nor changed
        multipart("/forms/FrmAttendance.clockIn", "Address_", "a", "Position_", "1,2", "Remark_", "");
        int uid = query("select UID_ from hr_travelapplication where CorpNo_=? and Reason_='出差一'", corp).getInt("UID_");
        html = get("/forms/FrmAttendance.delete?uid=" + uid);
        assertTrue(html.contains("出差申请时间内已有打卡记录，不可删除！"), html);
        assertEquals(1, query("select UID_ from hr_travelapplication where UID_=?", uid).size());
        // clock-in needs an address; an unknown clock-in has no location
        String json = multipart("/forms/FrmAttendance.clockIn", "Address_", "", "Position_", "1,2", "Remark_", "");
        assertTrue(json.contains("\"result\":false") && json.contains("地址不允许为空！"), json);
        html = get("/forms/FrmAttendance.location?uid=999999999");
        assertTrue(html.contains("打卡记录为空！"), html);
    }

    /** Posts the clock-in as the phone page does: text fields and the photo in part "file1". */
    static String multipart(String path, String... fields) throws Exception {
        return upload(path, "file1", "photo.png", PHOTO, fields);
    }
}
