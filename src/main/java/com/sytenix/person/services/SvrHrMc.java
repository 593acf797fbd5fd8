/*
 * Computes headcount statistics from the p_hr table for the caller's corporation. Every method
 * uses the same read-through cache. It builds a Redis key from this class, its own method name and
 * the corporation number. It returns the cached JSON as a DataSet when that JSON parses to at
 * least one row. Otherwise it runs an aggregate MySQL query, stores the result's JSON under the
 * key for five minutes and returns the query with state 1. Employee filters compare WorkStatus_
 * with ordinals of PhrEntity.WorkStatusEnum constants, so the results depend on the declaration
 * order of that enum.
 */
package com.sytenix.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.other.MemoryBuffer;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

import site.diteng.common.person.entity.PhrEntity;

@Component
@Scope("prototype")
public class SvrHrMc implements IService {
    /**
     * This is the expiry in seconds passed to Redis setex: 5 * 60 = 300 seconds.
     */
    static final int TIMEOUT_5_MINUTES = 5 * 60;

    @Description("查询总员工数量")
    public DataSet getStaffCount(IHandle handle, DataRow headIn) {
        // The corporation number is appended to the method name, so each corporation has its own
        // cache entry, and each method uses its own name as the prefix.
        String key = MemoryBuffer.buildObjectKey(this.getClass(), "getStaffCount" + handle.getCorpNo(), 10);
        DataSet dataSet = new DataSet();
        String json = null;
        // Try-with-resources closes the Redis connection before the database query runs, so no
        // connection is held during it.
        try (Jedis redis = JedisFactory.getJedis()) {
            json = redis.get(key);
        }
        // A cached value is used only when it is non-empty and parses to at least one row.
        // Otherwise the count is computed again from the database.
        if (!Utils.isEmpty(json)) {
            dataSet.setJson(json);
            if (dataSet.size() > 0) {
                return dataSet.setState(1);
            }
        }

        MysqlQuery query = new MysqlQuery(handle);
        query.add("select count(*) as staff_total_ from %s", "p_hr");
        // This counts rows whose WorkStatus_ is greater than the ordinal of 未入职, so every status
        // declared after that constant in the enum is included.
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).gt("WorkStatus_", PhrEntity.WorkStatusEnum.未入职.ordinal()).build();
        query.openReadonly();
        try (Jedis redis = JedisFactory.getJedis()) {
            // The result is cached for TIMEOUT_5_MINUTES seconds. Calls within that window return
            // the stored count even if p_hr has changed meanwhile.
            redis.setex(key, TIMEOUT_5_MINUTES, query.json());
        }
        return query.setState(1);
    }

    @Description("查询在职员工数量、百分比")
    public DataSet workStaffCount(IHandle handle, DataRow headIn) {
        String key = MemoryBuffer.buildObjectKey(this.getClass(), "workStaffCount" + handle.getCorpNo(), 10);
        DataSet dataSet = new DataSet();
        String json = null;
        try (Jedis redis = JedisFactory.getJedis()) {
            json = redis.get(key);
        }
        if (!Utils.isEmpty(json)) {
            dataSet.setJson(json);
            if (dataSet.size() > 0) {
                return dataSet.setState(1);
            }
        }

        MysqlQuery query = new MysqlQuery(handle);
        query.add("select count(*) as working_staff_ from %s", "p_hr");
        // Only rows whose WorkStatus_ equals the 在职 ordinal are counted, and the result column is
        // working_staff_.
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("WorkStatus_", PhrEntity.WorkStatusEnum.在职.ordinal()).build();
        query.openReadonly();
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, TIMEOUT_5_MINUTES, query.json());
        }
        return query.setState(1);
    }

    @Description("已离职员工数量、百分比")
    public DataSet leaveStaffCount(IHandle handle, DataRow headIn) {
        String key = MemoryBuffer.buildObjectKey(this.getClass(), "leaveStaffCount" + handle.getCorpNo(), 10);
        DataSet dataSet = new DataSet();
        String json = null;
        try (Jedis redis = JedisFactory.getJedis()) {
            json = redis.get(key);
        }
        if (!Utils.isEmpty(json)) {
            dataSet.setJson(json);
            if (dataSet.size() > 0) {
                return dataSet.setState(1);
            }
        }

        MysqlQuery query = new MysqlQuery(handle);
        query.add("select count(*) as leaving_staff_ from %s", "p_hr");
        // Only rows whose WorkStatus_ equals the 离职 ordinal are counted, and the result column is
        // leaving_staff_.
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("WorkStatus_", PhrEntity.WorkStatusEnum.离职.ordinal()).build();
        query.openReadonly();
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, TIMEOUT_5_MINUTES, query.json());
        }
        return query.setState(1);
    }

    @Description("今年入职员工")
    public DataSet yearJoinStaff(IHandle handle, DataRow headIn) {
        String key = MemoryBuffer.buildObjectKey(this.getClass(), "yearJoinStaff" + handle.getCorpNo(), 10);
        DataSet dataSet = new DataSet();
        String json = null;
        try (Jedis redis = JedisFactory.getJedis()) {
            json = redis.get(key);
        }
        if (!Utils.isEmpty(json)) {
            dataSet.setJson(json);
            if (dataSet.size() > 0) {
                return dataSet.setState(1);
            }
        }

        Datetime now = new Datetime();
        // The window starts at the value that cut(Month) returns for the current time.
        Datetime yearStart = now.cut(Datetime.DateType.Month);
        // The end is the start moved forward one year, moved back one day, then set to the end of
        // that day. The between filter therefore covers twelve months inclusively.
        Datetime yearEnd = now.cut(Datetime.DateType.Month).inc(Datetime.DateType.Year, 1).inc(Datetime.DateType.Day, -1).toDayEnd();

        MysqlQuery query = new MysqlQuery(handle);
        query.add("select count(*) as year_join_staff_ from %s", "p_hr");
        // Besides the entry-date window, a row must have a WorkStatus_ ordinal above that of 未入职
        // to be counted.
        query.addWhere().
                eq("CorpNo_", handle.getCorpNo()).
                between("EntryDate_ ", yearStart, yearEnd).
                gt("WorkStatus_", PhrEntity.WorkStatusEnum.未入职.ordinal()).build();
        query.openReadonly();
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, TIMEOUT_5_MINUTES, query.json());
        }
        return query.setState(1);
    }

    @Description("本月入职员工")
    public DataSet monthJoinStaff(IHandle handle, DataRow headIn) {
        String key = MemoryBuffer.buildObjectKey(this.getClass(), "monthJoinStaff" + handle.getCorpNo(), 10);
        DataSet dataSet = new DataSet();
        String json = null;
        try (Jedis redis = JedisFactory.getJedis()) {
            json = redis.get(key);
        }
        if (!Utils.isEmpty(json)) {
            dataSet.setJson(json);
            if (dataSet.size() > 0) {
                return dataSet.setState(1);
            }
        }

        MysqlQuery query = new MysqlQuery(handle);
        Datetime now = new Datetime();
        // The window runs from the start to the end of the current month. The status threshold
        // here is the 离职 ordinal, not the 未入职 ordinal that yearJoinStaff uses.
        Datetime startTime = now.toMonthBof();
        Datetime endTime = now.toMonthEof();
        query.add("select count(*) as month_join_staff_ from %s", "p_hr");
        query.addWhere().
                eq("CorpNo_", handle.getCorpNo())
                .between("EntryDate_ ", startTime, endTime)
                .gt("WorkStatus_", PhrEntity.WorkStatusEnum.离职.ordinal()).build();
        query.openReadonly();
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, TIMEOUT_5_MINUTES, query.json());
        }
        return query.setState(1);
    }

    @Description("当月寿星人数")
    public DataSet monthBirthdayStars(IHandle handle, DataRow headIn) {
        String key = MemoryBuffer.buildObjectKey(this.getClass(), "monthBirthdayStars" + handle.getCorpNo(), 10);
        DataSet dataSet = new DataSet();
        String json = null;
        try (Jedis redis = JedisFactory.getJedis()) {
            json = redis.get(key);
        }
        if (!Utils.isEmpty(json)) {
            dataSet.setJson(json);
            if (dataSet.size() > 0) {
                return dataSet.setState(1);
            }
        }

        // The current month is zero-padded to two characters, so 3 becomes "03" and can equal the
        // two-character slice of the ID number compared below.
        Datetime datetime = new Datetime();
        // 身份证号第 11、12 位为出生月份
        String month = String.format("%02d", datetime.getMonth());

        MysqlQuery query = new MysqlQuery(handle);
        query.add("select count(*) as birthday_this_month_ from %s", "p_hr");
        // MySQL substring positions start at 1. Only employees whose WorkStatus_ equals the 在职
        // ordinal are counted.
        query.addWhere().eq("CorpNo_", handle.getCorpNo())
                .eq("WorkStatus_", PhrEntity.WorkStatusEnum.在职.ordinal())
                .eq("substring(IDNumber_,11,2)", month).build();
        query.openReadonly();
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, TIMEOUT_5_MINUTES, query.json());
        }
        return query.setState(1);
    }

    //学历 数量、百分比
    @Description("学历状况统计")
    public DataSet educationalCount(IHandle handle, DataRow headIn) {
        String key = MemoryBuffer.buildObjectKey(this.getClass(), "educationalCount" + handle.getCorpNo(), 10);
        DataSet dataSet = new DataSet();
        String json = null;
        try (Jedis redis = JedisFactory.getJedis()) {
            json = redis.get(key);
        }
        if (!Utils.isEmpty(json)) {
            dataSet.setJson(json);
            if (dataSet.size() > 0) {
                return dataSet.setState(1);
            }
        }

        MysqlQuery query = new MysqlQuery(handle);
        // Empty-string values are reported under 'other_', and NULL values are removed by the
        // isNull filter. count(Education_) gives the number of rows in each group.
        query.add("select case when Education_='' then 'other_' else Education_ end ");
        query.add("as Education_,count(Education_) as 'education_count_'");
        query.add("from %s", "p_hr");
        query.addWhere()
                .eq("CorpNo_", handle.getCorpNo())
                .eq("WorkStatus_ ", PhrEntity.WorkStatusEnum.在职.ordinal())
                .isNull("Education_", false).build();
        query.add("group by Education_");
        query.openReadonly();
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, TIMEOUT_5_MINUTES, query.json());
        }
        return query.setState(1);
    }

    //年龄段 百分比
    @Description("年龄段分布统计")
    public DataSet ageDistributionCount(IHandle handle, DataRow headIn) {
        String key = MemoryBuffer.buildObjectKey(this.getClass(), "ageDistributionCount" + handle.getCorpNo(), 10);
        DataSet dataSet = new DataSet();
        String json = null;
        try (Jedis redis = JedisFactory.getJedis()) {
            json = redis.get(key);
        }
        if (!Utils.isEmpty(json)) {
            dataSet.setJson(json);
            if (dataSet.size() > 0) {
                return dataSet.setState(1);
            }
        }

        MysqlQuery query = new MysqlQuery(handle);
        // Age is taken as the current year minus the four characters of IDNumber_ starting at
        // position 7, without checking whether the birthday has passed yet. For example, a gap of
        // 30 lands in age_26_35_ because 30 > 25 and 30 <= 35.
        Integer year = new Datetime().getYear();
        // count(condition or null) counts only rows where the condition is true. A false condition
        // becomes NULL through "or null", and count skips NULLs.
        query.add("select count(%d-substring(IDNumber_,7,4)>=18 and %d-substring(IDNumber_,7,4) <=25 or null) as age_18_25_,", year, year); //18-25
        query.add("count(%d-substring(IDNumber_,7,4)>25 and %d-substring(IDNumber_,7,4) <=35 or null) as age_26_35_,", year, year);        //26-35
        query.add("count(%d-substring(IDNumber_,7,4)>35 and %d-substring(IDNumber_,7,4) <=45 or null) as age_36_45_,", year, year);        //36-45
        query.add("count(%d-substring(IDNumber_,7,4)>45 and %d-substring(IDNumber_,7,4) <=55 or null) as age_46_55_,", year, year);        //46-55
        // The bands meet without overlap: a gap of 25 goes to age_18_25_ and 26 goes to
        // age_26_35_. Gaps below 18 or above 55 go to other_.
        query.add("count(%d-substring(IDNumber_,7,4)<18 or %d-substring(IDNumber_,7,4)>55 or null) as 'other_' ", year, year);             //其他
        query.add("from %s", "p_hr");
        query.addWhere().eq("CorpNo_ ", handle.getCorpNo())
                .eq("WorkStatus_ ", PhrEntity.WorkStatusEnum.在职.ordinal()).build();
        query.openReadonly();
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, TIMEOUT_5_MINUTES, query.json());
        }
        return query.setState(1);
    }

    //性别比例 数量、百分比
    @Description("性别分布统计")
    public DataSet genderDistributionCount(IHandle handle, DataRow headIn) {
        String key = MemoryBuffer.buildObjectKey(this.getClass(), "genderDistributionCount" + handle.getCorpNo(), 10);
        DataSet dataSet = new DataSet();
        String json = null;
        try (Jedis redis = JedisFactory.getJedis()) {
            json = redis.get(key);
        }
        if (!Utils.isEmpty(json)) {
            dataSet.setJson(json);
            if (dataSet.size() > 0) {
                return dataSet.setState(1);
            }
        }

        MysqlQuery query = new MysqlQuery(handle);
        // Rows with a NULL Gender_ are not filtered out. They form their own group, whose count is
        // 0 because count(Gender_) skips NULLs.
        query.add("select Gender_ as gender_,count(Gender_) as gender_count_ from %s", "p_hr");
        query.addWhere().eq("CorpNo_ ", handle.getCorpNo()).eq("WorkStatus_ ", PhrEntity.WorkStatusEnum.在职.ordinal()).build();
        query.add("group by gender_");
        query.openReadonly();
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, TIMEOUT_5_MINUTES, query.json());
        }

        return query.setState(1);
    }

    //民族比例 数量、百分比
    @Description("民族分布统计")
    public DataSet nationDistributionCount(IHandle handle, DataRow headIn) {
        String key = MemoryBuffer.buildObjectKey(this.getClass(), "nationDistributionCount" + handle.getCorpNo(), 10);
        DataSet dataSet = new DataSet();
        String json = null;
        try (Jedis redis = JedisFactory.getJedis()) {
            json = redis.get(key);
        }
        if (!Utils.isEmpty(json)) {
            dataSet.setJson(json);
            if (dataSet.size() > 0) {
                return dataSet.setState(1);
            }
        }

        MysqlQuery query = new MysqlQuery(handle);
        // Empty Nation_ values are reported as '其他', and NULL values are removed by the isNull
        // filter before grouping.
        query.add("select case when Nation_='' then '其他' else Nation_ end as Nation_,count(Nation_) as nation_count_ from %s", "p_hr");
        query.addWhere()
                .eq("CorpNo_", handle.getCorpNo())
                .eq("WorkStatus_", PhrEntity.WorkStatusEnum.在职.ordinal())
                .isNull("Nation_", false).build();
        query.add("group by Nation_");
        query.openReadonly();
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, TIMEOUT_5_MINUTES, query.json());
        }
        return query.setState(1);
    }

}
