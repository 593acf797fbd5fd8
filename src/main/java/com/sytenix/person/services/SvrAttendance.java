/*
 * Backs a business-trip attendance feature over two tables: hr_travelapplication holds trip
 * applications per proposer, and hr_attendance holds location punches per user. Most public
 * methods check required head fields with DataValidateException.stopRun, build SQL limited to the
 * caller's corporation, and return a DataSet marked with state 1. append keeps a person's
 * applications contiguous by inserting filler rows whose reason is 未出差 and plan 无 for days not
 * covered. searchRecord hides those fillers, and delete removes a filler together with the
 * application after it. Trips are matched to punches by the window from StartDate_ to EndDate_
 * plus one day, and text put into hand-built SQL passes through escape.
 */
package com.sytenix.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Datetime.DateType;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IService;

import java.text.ParseException;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.my.services.MyOss;
import site.diteng.common.pdm.forms.ImageGather;

/**
 * Prototype scope gives each lookup a fresh instance; the class keeps no fields, so all state
 * lives in the two tables and the request rows.
 */
@Description("出差考勤")
@Component
@Scope("prototype")
public class SvrAttendance implements IService {

    // 查询出差申请单
    public DataSet search(IHandle handle, DataRow headIn) throws DataValidateException, ParseException {
        // Date is only read as text here; type 0 filters by the month containing it, and any other
        // type switches to the AppDate_ day filter below.
        String date = headIn.getString("Date");
        int type = headIn.getInt("Type_");

        DataValidateException.stopRun(Lang.as("人员不允许为空"), !headIn.hasValue("Proposer_"));
        String proposer = headIn.getString("Proposer_");

        // 创建动态Query
        BuildQuery bq = new BuildQuery(handle);
        // Rows are limited to the caller's corporation and the given proposer; SearchText_ adds a
        // link match on Reason_ only.
        bq.byField("CorpNo_", handle.getCorpNo());
        bq.byField("Proposer_", proposer);
        if (headIn.hasValue("SearchText_")) {
            String[] items = new String[]{"Reason_"};
            bq.byLink(items, headIn.getString("SearchText_").trim());
        }
        // 开始时间查询,根据应用时间查询
        if (type == 0) {
            // Without Date, type 0 applies no date filter and returns all of the proposer's
            // applications.
            if (headIn.hasValue("Date"))
                bq.byBetween("StartDate_", new Datetime(date).toMonthBof(), new Datetime(date).toMonthEof());
        } else {
            DataValidateException.stopRun(Lang.as("查询日期不允许为空!"), !headIn.hasValue("AppDate_"));
            Datetime appDate = headIn.getDatetime("AppDate_");
            // Selects trips covering AppDate_: they started on or before it and end after the day
            // before it. E.g. with AppDate_ on the 10th, a trip from the 8th to the 10th matches
            // (it ends later than the 9th), but one ending on the 9th does not.
            bq.byParam(String.format("StartDate_<='%s' and '%s'<EndDate_", appDate, appDate.inc(DateType.Day, -1)));
        }
        // 读取出差记录
        bq.add("select UID_,Proposer_,StartDate_,Reason_,EndDate_");
        bq.add("from %s ", "hr_travelapplication");
        bq.setOrderText("order by StartDate_ desc");
        MysqlQuery ds = bq.openReadonly();
        // Rewinds the cursor so the fetch loop visits every row, adding an AttendCount field
        // through one count query per row.
        ds.first();

        // 拼接考勤打卡次数
        while (ds.fetch())
            ds.setValue("AttendCount", getAttendCount(handle, ds.getFastDate("StartDate_"), ds.getFastDate("EndDate_"), ds.getString("Proposer_")));
        return ds.setState(1).disableStorage();
    }

    // 新增出差申请，申请人、事由、计划、起止时间不可为空
    public DataSet append(IHandle handle, DataRow headIn) throws DataValidateException, WorkingException {
        // Each field checked here is required; CusCode_ is optional and copied as given.
        DataValidateException.stopRun(Lang.as("申请人不允许为空"), !headIn.hasValue("Proposer_"));
        String proposer = headIn.getString("Proposer_");
        DataValidateException.stopRun(Lang.as("出差事由不允许为空"), !headIn.hasValue("Reason_"));
        String reason = headIn.getString("Reason_");
        DataValidateException.stopRun(Lang.as("出差计划不允许为空"), !headIn.hasValue("Plan_"));
        String plan = headIn.getString("Plan_");
        DataValidateException.stopRun(Lang.as("起始时间不允许为空"), !headIn.hasValue("StartDate_"));
        Datetime startDate = headIn.getFastDate("StartDate_");
        DataValidateException.stopRun(Lang.as("截止时间不允许为空"), !headIn.hasValue("EndDate_"));
        Datetime endDate = headIn.getFastDate("EndDate_");
        // An end before the start is refused; a same-day trip, with a difference of 0, passes.
        if (endDate.subtract(DateType.Day, startDate) < 0) {
            throw new WorkingException(Lang.as("请输入正确的时间段！"));
        }
        // Refuses starts before today: for a start of today, start plus one day is still later
        // than now, while for yesterday it is not.
        if (new Datetime().compareTo(startDate.inc(DateType.Day, 1)) >= 0) {
            throw new WorkingException(Lang.as("不可申请今天之前的时间段！"));
        }

        // Finds the proposer's latest application whose end falls in the start's month; it decides
        // whether the days before the new start need a filler row.
        MysqlQuery ds = new MysqlQuery(handle);
        ds.setMaximum(1);
        ds.add("select * from %s ", "hr_travelapplication");
        ds.add("where CorpNo_='%s'", handle.getCorpNo());
        ds.add("and Proposer_='%s' ", escape(proposer));
        ds.add("and EndDate_ between '%s' and '%s' ", startDate.toMonthBof(), startDate.toMonthEof());
        ds.add("order by EndDate_ desc");
        ds.open();
        if (ds.eof()) {
            // No earlier application ends in this month. A start on the 1st inserts the real
            // application directly; otherwise a filler covers the 1st through the day before the
            // start. E.g. a start on the 5th gives a filler for the 1st to the 4th.
            if (startDate.getDate().equals(startDate.toMonthBof().getDate())) {
                ds.append();
                ds.setValue("CorpNo_", handle.getCorpNo());
                ds.setValue("Proposer_", proposer);
                ds.setValue("CusCode_", headIn.getString("CusCode_"));
                ds.setValue("Reason_", reason);
                ds.setValue("Plan_", plan);
                ds.setValue("StartDate_", startDate);
                ds.setValue("EndDate_", endDate);

                ds.setValue("UpdateUser_", handle.getUserCode());
                ds.setValue("UpdateDate_", new Datetime());
                ds.setValue("AppUser_", handle.getUserCode());
                ds.setValue("AppDate_", new Datetime());
                ds.post();
            } else {
                ds.append();
                ds.setValue("CorpNo_", handle.getCorpNo());
                ds.setValue("Proposer_", proposer);
                ds.setValue("Reason_", Lang.as("未出差"));
                ds.setValue("Plan_", Lang.as("无"));
                ds.setValue("StartDate_", startDate.toMonthBof());
                ds.setValue("EndDate_", startDate.inc(DateType.Day, -1));

                ds.setValue("UpdateUser_", handle.getUserCode());
                ds.setValue("UpdateDate_", new Datetime());
                ds.setValue("AppUser_", handle.getUserCode());
                ds.setValue("AppDate_", new Datetime());
                ds.post();
            }
        } else {
            // A gap of more than one day after the latest end is covered by a filler. E.g. a
            // latest end on the 3rd and a start on the 7th give a filler for the 4th to the 6th.
            if (startDate.subtract(DateType.Day, ds.getDatetime("EndDate_")) > 1) {
                Datetime nullStartDate = ds.getDatetime("EndDate_").inc(DateType.Day, 1);
                ds.append();
                ds.setValue("CorpNo_", handle.getCorpNo());
                ds.setValue("Proposer_", proposer);
                ds.setValue("Reason_", Lang.as("未出差"));
                ds.setValue("Plan_", Lang.as("无"));
                ds.setValue("StartDate_", nullStartDate);
                ds.setValue("EndDate_", startDate.inc(DateType.Day, -1));

                ds.setValue("UpdateUser_", handle.getUserCode());
                ds.setValue("UpdateDate_", new Datetime());
                ds.setValue("AppUser_", handle.getUserCode());
                ds.setValue("AppDate_", new Datetime());
                ds.post();
            } else if (startDate.subtract(DateType.Day, ds.getDatetime("EndDate_")) == 1) {
                ds.append();
                ds.setValue("CorpNo_", handle.getCorpNo());
                ds.setValue("Proposer_", proposer);
                ds.setValue("CusCode_", headIn.getString("CusCode_"));
                ds.setValue("Reason_", reason);
                ds.setValue("Plan_", plan);
                ds.setValue("StartDate_", startDate);
                ds.setValue("EndDate_", endDate);

                ds.setValue("UpdateUser_", handle.getUserCode());
                ds.setValue("UpdateDate_", new Datetime());
                ds.setValue("AppUser_", handle.getUserCode());
                ds.setValue("AppDate_", new Datetime());
                ds.post();
            } else
                throw new WorkingException(Lang.as("起始时间已有出差申请，请输入正确的起始时间！"));
        }
        // 添加出差记录
        MysqlQuery ds1 = new MysqlQuery(handle);
        // Inserts the real application only if none of the proposer's rows end inside start..end.
        // When a branch above already inserted it, that row ends on endDate, so it is found here
        // and skipped. A filler ends the day before the start, so after one the real row is added
        // here.
        ds1.add("select * from %s ", "hr_travelapplication");
        ds1.add("where CorpNo_='%s'", handle.getCorpNo());
        ds1.add("and Proposer_='%s' ", escape(proposer));
        ds1.add("and EndDate_ between '%s' and '%s' ", startDate, endDate);
        ds1.open();
        if (ds1.eof()) {
            ds1.append();
            ds1.setValue("CorpNo_", handle.getCorpNo());
            ds1.setValue("Proposer_", proposer);
            ds1.setValue("CusCode_", headIn.getString("CusCode_"));
            ds1.setValue("Reason_", reason);
            ds1.setValue("Plan_", plan);
            ds1.setValue("StartDate_", startDate);
            ds1.setValue("EndDate_", endDate);

            ds1.setValue("UpdateUser_", handle.getUserCode());
            ds1.setValue("UpdateDate_", new Datetime());
            ds1.setValue("AppUser_", handle.getUserCode());
            ds1.setValue("AppDate_", new Datetime());
            ds1.post();
        }
        // Returns an empty set; the new UID_ is not reported back.
        return new DataSet().setState(1).disableStorage();
    }

    // 获取出差考勤详情（每天的打卡记录）
    @DataValidate("UID_")
    public DataSet download(IHandle handle, DataRow headIn) throws WorkingException {
        // The DataValidate annotation requires UID_ before this method runs.
        String uid = headIn.getString("UID_");
        // 出差记录
        MysqlQuery dsTra = new MysqlQuery(handle);
        dsTra.add("select * from %s ", "hr_travelapplication");
        dsTra.add("where CorpNo_='%s'", handle.getCorpNo());
        dsTra.add("and UID_='%s'", escape(uid));
        dsTra.open();
        if (dsTra.eof())
            throw new WorkingException((String.format(Lang.as("%s 出差申请记录为空"), uid)));

        // 根据出差记录找考勤记录
        MysqlQuery dsAtt = new MysqlQuery(handle);
        dsAtt.add("select * from %s ", "hr_attendance");
        dsAtt.add("where CorpNo_='%s'", handle.getCorpNo());
        dsAtt.add("and AppUser_ ='%s'", escape(dsTra.getString("Proposer_")));
        // The upper bound is the end plus one day, so punches stamped with a time during the last
        // trip day still fall inside the between range.
        dsAtt.add("and AppDate_ between '%s' and '%s' ", dsTra.getDatetime("StartDate_"), dsTra.getDatetime("EndDate_").inc(DateType.Day, 1));
        dsAtt.add("order by AppDate_ desc");
        dsAtt.openReadonly();

        // The trip row is copied into the head, so callers get the application fields together
        // with one body row per punch, newest first.
        dsAtt.head().copyValues(dsTra.current());
        return dsAtt.setState(1).disableStorage();
    }

    // 考勤详情
    public DataSet findByDate(IHandle handle, DataRow headIn) throws DataValidateException {
        DataValidateException.stopRun(Lang.as("查询日期不允许为空!"), !headIn.hasValue("AppDate_"));
        Datetime appDate = headIn.getDatetime("AppDate_");
        DataValidateException.stopRun(Lang.as("人员不允许为空"), !headIn.hasValue("Proposer_"));

        String proposer = headIn.getString("Proposer_");
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select * from %s ", "hr_attendance");
        ds.add("where CorpNo_='%s'", handle.getCorpNo());
        ds.add("and AppUser_ ='%s'", escape(proposer));
        // Covers the given AppDate_ up to the same moment one day later; for a date without time,
        // that is the whole day.
        ds.add("and AppDate_ between '%s' and '%s' ", appDate, appDate.inc(DateType.Day, 1));
        ds.add("order by AppDate_ desc");
        ds.openReadonly();

        return ds.setState(1).disableStorage();
    }

    // 主界面出差记录查询，只显示出差理由和计划时间
    public DataSet searchRecord(IHandle handle, DataRow headIn) {
        // Proposer_ is not required here. Date, when given, limits the result to applications
        // starting in its month.
        String date = headIn.getString("Date");

        BuildQuery bq = new BuildQuery(handle);
        bq.byField("CorpNo_", handle.getCorpNo());
        bq.byField("Proposer_", headIn.getString("Proposer_"));
        // 开始时间查询
        if (headIn.hasValue("Date"))
            bq.byBetween("StartDate_", new Datetime(date).toMonthBof(), new Datetime(date).toMonthEof());

        bq.add("select UID_,Reason_,Plan_,StartDate_,Reason_,EndDate_");
        bq.add("from %s", "hr_travelapplication");
        MysqlQuery ds = bq.openReadonly();
        // Drops the filler rows written by append, recognised by their plan 无 in the current
        // language, so only real applications are returned.
        while (ds.fetch()) {
            if (Lang.as("无").equals(ds.getString("Plan_")))
                ds.delete();
        }
        return ds.setState(1).disableStorage();
    }


    // 添加考勤
    public DataSet appendAttendance(IHandle handle, DataRow headIn) throws DataValidateException {
        // The punch is stored under the caller's own user code and the current time. It has no
        // link to a trip row; trips find their punches later by date range.
        DataValidateException.stopRun(Lang.as("出差地址不允许为空"), !headIn.hasValue("Address_"));
        String address = headIn.getString("Address_");
        DataValidateException.stopRun(Lang.as("地址坐标不允许为空"), !headIn.hasValue("Position_"));
        String position = headIn.getString("Position_");

        MysqlQuery dsAtt = new MysqlQuery(handle);
        dsAtt.add("select * from %s", "hr_attendance");
        dsAtt.add("where CorpNo_='%s'", handle.getCorpNo());
        // A maximum of 0 opens the query for its structure only, so append adds a row without
        // loading existing punches.
        dsAtt.setMaximum(0);
        dsAtt.open();
        dsAtt.append();
        dsAtt.setValue("CorpNo_", handle.getCorpNo());
        dsAtt.setValue("Address_", address);
        dsAtt.setValue("Position_", position);
        dsAtt.setValue("Remark_", headIn.getString("Remark_"));
        dsAtt.setValue("AppUser_", handle.getUserCode());
        dsAtt.setValue("AppDate_", new Datetime());
        dsAtt.post();
        // UID_ is read back after post and returned in the head; searchAttendanceLocation uses the
        // same UID_ to build the photo folder name.
        int uid = dsAtt.getInt("UID_");

        DataSet dataSet = new DataSet();
        dataSet.head().setValue("UID_", uid);
        return dataSet.setState(1).disableStorage();
    }

    // 按月查询打卡记录
    public DataSet searchAttendance(IHandle handle, DataRow headIn) throws DataValidateException, ParseException {
        String date = headIn.getString("Date");
        DataValidateException.stopRun(Lang.as("人员不允许为空"), !headIn.hasValue("AppUser_"));

        BuildQuery bq = new BuildQuery(handle);
        bq.byField("CorpNo_", handle.getCorpNo());
        bq.byField("AppUser_", headIn.getString("AppUser_"));
        // 开始时间查询,根据AppDate时间查询
        Datetime monthBof = new Datetime(date).toMonthBof(), monthEof = new Datetime(date).toMonthEof().inc(DateType.Day, 1);
        if (headIn.hasValue("Date")) bq.byBetween("AppDate_", monthBof, monthEof);

        bq.add("select UID_,AppDate_,Address_");
        bq.add("from %s ", "hr_attendance");
        MysqlQuery ds = bq.openReadonly();

        return ds.setState(1).disableStorage();
    }

    // 查看拍照记录和位置信息
    public DataSet searchAttendanceLocation(IHandle handle, DataRow headIn) throws WorkingException {
        // Loads one punch by UID_ and attaches its photo link.
        String uid = headIn.getString("UID_");
        // 考勤记录
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select * from %s", "hr_attendance");
        ds.add("where CorpNo_='%s'", handle.getCorpNo());
        ds.add("and UID_='%s'", escape(uid));
        ds.openReadonly();

        if (ds.eof())
            throw new WorkingException(Lang.as("打卡记录为空！"));
        MyOss myOss = new MyOss(handle);
        while (ds.fetch()) {
            // Photos are looked up in a folder named from the third ImageGather folder entry, a
            // hyphen and the punch UID_; url_ from the returned set becomes FileUrl_.
            DataSet data = myOss.getFileLinkList(null, handle.getCorpNo(), null, ImageGather.folders.get(2) + "-" + uid, true);
            ds.setValue("FileUrl_", data.getString("url_"));
            // Copying each row into the head leaves the head with the last row's values, FileUrl_
            // included.
            ds.head().copyValues(ds.current());
        }
        return ds.setState(1).disableStorage();
    }

    // 更新出差记录
    public DataSet updateRecord(IHandle handle, DataRow headIn) throws DataValidateException {
        DataValidateException.stopRun(Lang.as("出差事由不允许为空"), !headIn.hasValue("Reason_"));
        String reason = headIn.getString("Reason_");
        DataValidateException.stopRun(Lang.as("出差计划不允许为空"), !headIn.hasValue("Plan_"));
        String plan = headIn.getString("Plan_");
        // UID_ is read as an int, so it goes into the SQL without escape.
        int uid = headIn.getInt("UID_");

        // 出差记录
        MysqlQuery dsTra = new MysqlQuery(handle);
        dsTra.add("select * from %s ", "hr_travelapplication");
        dsTra.add("where CorpNo_='%s'", handle.getCorpNo());
        dsTra.add("and UID_='%s'", uid);
        dsTra.open();
        // 根据出差记录找考勤记录
        MysqlQuery dsAtt = new MysqlQuery(handle);
        dsAtt.add("select * from %s ", "hr_attendance");
        dsAtt.add("where CorpNo_='%s'", handle.getCorpNo());
        dsAtt.add("and AppUser_ ='%s'", escape(dsTra.getString("Proposer_")));
        dsAtt.add("and AppDate_ between '%s' and '%s' ", dsTra.getDatetime("StartDate_"), dsTra.getDatetime("EndDate_").inc(DateType.Day, 1));
        dsAtt.open();
        // 已有打卡记录，不可修改
        DataValidateException.stopRun(Lang.as("出差申请时间内已有打卡记录，不可修改！"), !dsAtt.eof());

        // 已到出差日期，不可修改
        boolean flag = new Datetime().compareTo(dsTra.getDatetime("StartDate_")) >= 0;
        DataValidateException.stopRun(Lang.as("现在已经到出差日期，不可修改！"), flag);

        // Only CusCode_, reason and plan change; the dates stay as they are, so the chain of
        // ranges built by append is unchanged.
        dsTra.edit();
        dsTra.setValue("CusCode_", headIn.getString("CusCode_"));
        dsTra.setValue("Reason_", reason);
        dsTra.setValue("Plan_", plan);
        dsTra.post();
        return new DataSet().setState(1).disableStorage();
    }

    // 删除出差记录，根据出差申请单UID，若其前一条为未出差记录则一并删除
    public DataSet delete(IHandle handle, DataRow headIn) throws DataValidateException {
        // Only the caller's own applications can be deleted, since Proposer_ below is the user
        // code from the handle.
        int uid = headIn.getInt("UID_");

        MysqlQuery dsTra = new MysqlQuery(handle);
        // Loads at most two rows with UID_ up to the given one, newest first: the target itself
        // and the row with the next lower UID_.
        dsTra.setMaximum(2);
        dsTra.add("select * from %s ", "hr_travelapplication");
        dsTra.add("where CorpNo_='%s'", handle.getCorpNo());
        dsTra.add("and Proposer_='%s'", escape(handle.getUserCode()));
        dsTra.add("and UID_<='%s'", uid);
        dsTra.add("order by UID_ desc");
        dsTra.open();
        // Fails unless the first row is exactly the target; a missing UID_ would otherwise leave
        // an older row in first place.
        DataValidateException.stopRun(Lang.as("出差申请记录为空"), dsTra.eof() || dsTra.getInt("UID_") != uid);
        // 根据出差记录找考勤记录
        MysqlQuery dsAtt = new MysqlQuery(handle);
        dsAtt.add("select * from %s ", "hr_attendance");
        dsAtt.add("where CorpNo_='%s'", handle.getCorpNo());
        dsAtt.add("and AppUser_ ='%s'", escape(dsTra.getString("Proposer_")));
        dsAtt.add("and AppDate_ between '%s' and '%s' ", dsTra.getDatetime("StartDate_"), dsTra.getDatetime("EndDate_").inc(DateType.Day, 1));
        dsAtt.open();

        // 已有打卡记录，不可删除
        DataValidateException.stopRun(Lang.as("出差申请时间内已有打卡记录，不可删除！"), !dsAtt.eof());

        // 已到出差日期，不可删除
        boolean flag = new Datetime().compareTo(dsTra.getDatetime("StartDate_")) >= 0;
        DataValidateException.stopRun(Lang.as("现在已经到出差日期，不可删除！"), flag);

        // Checks the second row, or the target itself when it is alone. If its reason is the
        // filler 未出差, both loaded rows are deleted; otherwise only the target at the first
        // position is deleted.
        dsTra.last();
        if (Lang.as("未出差").equals(dsTra.getString("Reason_"))) {
            dsTra.first();
            while (dsTra.fetch())
                dsTra.delete();
        } else {
            dsTra.first();
            dsTra.delete();
        }
        return new DataSet().setState(1).disableStorage();
    }

    /*
     * 获取出差考勤打卡数量
     */
    private int getAttendCount(IHandle handle, Datetime startDate, Datetime endDate, String appUser) {
        // Counts punches from the start up to the end plus one day, so punches on the last trip
        // day are included; the single aggregate row is read directly.
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select count(AppDate_) as AttendCount from %s where CorpNo_='%s' and AppUser_='%s' and AppDate_ Between '%s' and '%s'",
                "hr_attendance", handle.getCorpNo(), escape(appUser), startDate.inc(DateType.Day, 0), endDate.inc(DateType.Day, 1));
        ds.open();
        return ds.getInt("AttendCount");
    }

    private static String escape(String value) {
        // Backslashes are doubled before quotes are escaped; otherwise the backslash added for a
        // quote would be doubled too. E.g. a'b becomes a\'b and a\b becomes a\\b, while null stays
        // null.
        if (value == null)
            return null;
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
