/*
 * Serves search, add, edit and delete requests for monthly salary rows in p_salary, each scoped to
 * the caller's company by CorpNo_. append and modify need an order: append stores a row for the
 * current month with every amount at 0 and returns its UID_, and modify then fills in the amounts
 * by that UID_. search, modify and delete all look rows up by CorpNo_ plus UID_ and treat a
 * missing row as an error. Month text from callers goes through toYM, and amount text goes through
 * toNumber, so bad input fails with a readable WorkingException before any query runs.
 */
package com.sytenix.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Operators;
import cn.cerc.mis.security.Permission;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.person.entity.PhrEntity;

/**
 * 员工薪资登记（p_salary）：每行为一位员工一个发薪年月的薪资。
 */
@Component
@Description("员工薪资")
public class SvrSalary implements IService {

    /**
     * 搜索
     *
     * @param headIn UID_ - 单笔 <br>
     *               SearchText - 员工名称或代码 <br>
     *               DateFrom、DateTo - 发薪年月（yyyyMM）范围 <br>
     *               BasicFrom、BasicTo - 基本工资范围
     * @return UID_, HCode_, Name_（员工名称）, ProvideMonth_, Basic_, Predict_, Performance_, Reality_, Other_, Remark_
     */
    @Permission("hr.data.maintain")
    public DataSet search(IHandle handle, DataRow headIn) throws WorkingException {
        // The left join keeps salary rows whose employee code has no match in p_hr; for those rows
        // Name_ comes back empty instead of the row being dropped.
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select s.UID_,s.HCode_,h.Name_,s.ProvideMonth_,s.Basic_,s.Predict_,s.Performance_,");
        query.add("s.Reality_,s.Other_,s.Remark_,s.AppUser_,s.AppDate_,s.UpdateUser_,s.UpdateDate_");
        query.add("from %s s", "p_salary");
        query.add("left join %s h on s.CorpNo_=h.CorpNo_ and s.HCode_=h.Code_", "p_hr");
        SqlWhere where = query.addWhere();
        where.eq("s.CorpNo_", handle.getCorpNo());
        if (headIn.hasValue("UID_"))
            where.eq("s.UID_", headIn.getInt("UID_"));
        if (headIn.hasValue("SearchText")) {
            // The trimmed text is matched against both the employee name and the employee code, so
            // either one finds the row.
            String text = headIn.getString("SearchText").trim();
            where.AND().like("h.Name_", text, SqlWhere.LinkOptionEnum.All)
                    .or().like("s.HCode_", text, SqlWhere.LinkOptionEnum.All);
        }
        // Month bounds are converted by toYM into yyyyMM integers and compared as numbers, which
        // keeps them in calendar order across year boundaries.
        if (headIn.hasValue("DateFrom"))
            where.gte("s.ProvideMonth_", toYM(headIn.getString("DateFrom")));
        if (headIn.hasValue("DateTo"))
            where.lte("s.ProvideMonth_", toYM(headIn.getString("DateTo")));
        // Basic-wage bounds go through toNumber, so text that is not a number fails with a message
        // instead of reaching the SQL.
        if (headIn.hasValue("BasicFrom"))
            where.gte("s.Basic_", toNumber(headIn.getString("BasicFrom")));
        if (headIn.hasValue("BasicTo"))
            where.lte("s.Basic_", toNumber(headIn.getString("BasicTo")));
        where.build();
        // Newest month first, then employee code within a month.
        query.add("order by s.ProvideMonth_ desc,s.HCode_");
        query.openReadonly();
        // An empty result is an error only when a single UID_ was asked for; filter-only searches
        // may return an empty set.
        if (headIn.hasValue("UID_") && query.eof())
            throw new WorkingException(String.format(Lang.as("薪资记录 %s 不存在！"), headIn.getString("UID_")));
        return query.setState(1);
    }

    /**
     * 为员工新增一笔本月的薪资记录（金额为 0，再用 modify 填写）
     *
     * @param headIn HCode_ - 员工代码
     * @return 表头 UID_ - 新记录
     */
    @Permission("hr.data.maintain")
    @Operators("insert")
    @DataValidate(value = "HCode_", message = "员工代码不允许为空！")
    public DataSet append(IHandle handle, DataRow headIn) throws WorkingException {
        // The employee must exist in PhrEntity before anything is written, so no salary row can
        // point to an unknown code.
        String hCode = headIn.getString("HCode_");
        EntityQuery.findOne(handle, PhrEntity.class, hCode)
                .orElseThrow(() -> new WorkingException(String.format(Lang.as("员工 %s 不存在！"), hCode)));
        // The current year and month as an integer, in the same yyyyMM form that toYM produces for
        // the other methods.
        int ym = Integer.parseInt(new Datetime().getYearMonth());

        int uid;
        try (Transaction tx = new Transaction(handle)) {
            MysqlQuery query = new MysqlQuery(handle);
            query.add("select * from %s", "p_salary");
            // UID_ -1 selects no rows, which gives an empty dataset shaped like p_salary that the
            // new row can be appended to.
            query.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("UID_", -1).build();
            query.open();
            query.append();
            query.setValue("CorpNo_", handle.getCorpNo());
            query.setValue("HCode_", hCode);
            query.setValue("ProvideMonth_", ym);
            query.setValue("Basic_", 0);
            query.setValue("Predict_", 0);
            query.setValue("Performance_", 0);
            query.setValue("Reality_", 0);
            query.setValue("Other_", 0);
            query.setValue("Remark_", "");
            query.setValue("AppUser_", handle.getUserCode());
            query.setValue("AppDate_", new Datetime());
            query.setValue("UpdateUser_", handle.getUserCode());
            query.setValue("UpdateDate_", new Datetime());
            // Amounts start at 0 and Remark_ empty; callers set real values afterwards through
            // modify.
            query.post();

            // 取回新记录的主键
            MysqlQuery last = new MysqlQuery(handle);
            // The new key is taken as the largest UID_ for this company and employee, read inside
            // the same transaction as the insert.
            last.add("select max(UID_) as UID_ from %s", "p_salary");
            last.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("HCode_", hCode).build();
            last.openReadonly();
            uid = last.getInt("UID_");
            // Commit comes only after the key has been read, so an exception anywhere above ends
            // the block without commit.
            tx.commit();
        }
        DataSet dataOut = new DataSet();
        // Only the key is returned, in the header, for the caller to pass to modify.
        dataOut.head().setValue("UID_", uid);
        return dataOut.setState(1);
    }

    /**
     * 修改薪资记录
     *
     * @param headIn UID_ - 记录 <br>
     *               HCode_ - 员工代码（须与记录一致） <br>
     *               ProvideMonth_ - 发薪年月（yyyyMM） <br>
     *               Basic_, Predict_, Performance_, Reality_, Other_, Remark_
     */
    @Permission("hr.data.maintain")
    @Operators("update")
    @DataValidates({
            @DataValidate(value = "UID_", message = "薪资记录不允许为空！"),
            @DataValidate(value = "ProvideMonth_", message = "发薪年月不允许为空！") })
    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException {
        // The month is validated before the lookup, so a malformed month fails without touching
        // the database.
        int ym = toYM(headIn.getString("ProvideMonth_"));
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "p_salary");
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("UID_", headIn.getInt("UID_")).build();
        query.open();
        if (query.eof())
            throw new WorkingException(String.format(Lang.as("薪资记录 %s 不存在！"), headIn.getString("UID_")));
        // HCode_ is optional, but when it is given it must equal the stored code; the employee of
        // an existing row can never be changed here.
        if (headIn.hasValue("HCode_") && !headIn.getString("HCode_").equals(query.getString("HCode_")))
            throw new WorkingException(Lang.as("员工代码与薪资记录不一致！"));
        query.edit();
        query.setValue("ProvideMonth_", ym);
        // Every amount and the remark are overwritten from the input on each call, so a caller
        // must send all of them, not only the ones that changed.
        query.setValue("Basic_", headIn.getDouble("Basic_"));
        query.setValue("Predict_", headIn.getDouble("Predict_"));
        query.setValue("Performance_", headIn.getDouble("Performance_"));
        query.setValue("Reality_", headIn.getDouble("Reality_"));
        query.setValue("Other_", headIn.getDouble("Other_"));
        query.setValue("Remark_", headIn.getString("Remark_"));
        // Only the update audit fields are stamped; AppUser_ and AppDate_ keep their values from
        // append.
        query.setValue("UpdateUser_", handle.getUserCode());
        query.setValue("UpdateDate_", new Datetime());
        query.post();
        return query.setState(1);
    }

    /**
     * 删除薪资记录
     *
     * @param headIn UID_ - 记录
     */
    @Permission("hr.data.maintain")
    @Operators("delete")
    @DataValidate(value = "UID_", message = "薪资记录不允许为空！")
    public DataSet delete(IHandle handle, DataRow headIn) throws WorkingException {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "p_salary");
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("UID_", headIn.getInt("UID_")).build();
        query.open();
        if (query.eof())
            throw new WorkingException(String.format(Lang.as("薪资记录 %s 不存在！"), headIn.getString("UID_")));
        // The row is first confirmed to exist for this company, so a bad UID_ raises an error
        // instead of silently deleting nothing.
        query.delete();
        return new DataSet().setState(1);
    }

    /**
     * Turns month text into a yyyyMM integer; dashes are removed first, so a yyyy-MM value becomes
     * the same six digits.
     */
    private int toYM(String value) throws WorkingException {
        String text = value.trim().replace("-", "");
        // After trimming and removing dashes, the text must be exactly six digits, so five or
        // seven digits, or any letters, are rejected.
        if (!text.matches("\\d{6}"))
            throw new WorkingException(String.format(Lang.as("年月 %s 格式不正确，应为 yyyyMM！"), value));
        // The last two digits are the month and must be 01 to 12; text ending in 00 or 13 fails
        // with the same format message.
        int month = Integer.parseInt(text.substring(4));
        if (month < 1 || month > 12)
            throw new WorkingException(String.format(Lang.as("年月 %s 格式不正确，应为 yyyyMM！"), value));
        return Integer.parseInt(text);
    }

    /**
     * Parses after trimming, so surrounding spaces are accepted, and a value such as "1e3" parses
     * to 1000.0 because it is standard Double syntax.
     */
    private double toNumber(String value) throws WorkingException {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new WorkingException(String.format(Lang.as("%s 不是数值！"), value));
        }
    }

    /**
     * Running this class by itself only calls ServiceSign.buildSourceCode with this service class;
     * requests never go through main.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrSalary.class);
    }
}
