/*
 * Builds the figures for an attendance dashboard from last month's rows of t_attendance_total for
 * the caller's corporation. Each calculation plan stores its day counts in its own custom columns,
 * so every method first looks up CustomFieldEntity rows to learn which column holds a given
 * measure for which plan. It then builds SQL over those column codes. getData combines three
 * scalar helpers into one code_/value_ list, while getLineData1 and getPieData1 return chart rows.
 * Every result is cached in Redis per corporation for five minutes, and a usable cached value
 * skips all queries.
 */
package com.sytenix.attend.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.other.MemoryBuffer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

import site.diteng.common.admin.entity.CustomFieldEntity;
import site.diteng.common.admin.entity.DeptEntity;

/**
 * Prototype scope gives each lookup a fresh instance; the only field is a static constant, so no
 * state is shared between calls.
 */
@Component
@Scope("prototype")
@Description("考勤管理MC统计")
public class SvrMcAttendStatis implements IService {
    /**
     * Lifetime in seconds passed to Redis setex for every cached result in this class.
     */
    private static final int TIMEOUT_5_MINUTES = 300;

    @Description("统计上月平均出勤天数、上月平均缺勤天数、出差人数")
    public DataSet getData(IHandle handle, DataRow headIn) {
        // Yields three rows in fixed order: duty_total_, scrap_total_, overtime_total_. Each
        // helper reads or fills its own cache entry, so the three values may come from different
        // moments within the five-minute window.
        DataSet ds = new DataSet();

        ds.append().setValue("code_", "duty_total_")
                .setValue("value_", getDutyTotal(handle));

        ds.append().setValue("code_", "scrap_total_")
                .setValue("value_", getScrapTotal(handle));

        ds.append().setValue("code_", "overtime_total_")
                .setValue("value_", getOvertimeTotal(handle));

        return ds.setState(1);
    }

    // 上月平均出勤天数
    private double getDutyTotal(IHandle handle) {
        // The key joins the method name with the corp number, so each corporation and each measure
        // gets a separate cache entry.
        String code = String.join(".", "getDutyTotal", handle.getCorpNo());
        String key = MemoryBuffer.buildObjectKey(this.getClass(), code, 10);
        try (Jedis redis = JedisFactory.getJedis()) {
            String num = redis.get(key);
            // A cached string is used only if it is non-empty and numeric; anything else falls
            // through to a full recalculation.
            if (!Utils.isEmpty(num) && Utils.isNumeric(num)) {
                return Double.valueOf(num);
            }
        }

        // 获取上月月份
        String ym = new cn.cerc.db.core.Datetime()
                .inc(cn.cerc.db.core.Datetime.DateType.Month, -1)
                .getYearMonth();

        // 查询自定义字段
        EntityMany<CustomFieldEntity> customField = EntityMany.open(handle, CustomFieldEntity.class, where -> {
            where.eq("TCode_", "t_attendance_total");
            where.eq("FName_", Lang.as("出勤天数"));
        });
        // Returns 0 without writing the cache when no plan defines a 出勤天数 column, so this lookup
        // repeats on every call.
        if (customField.isEmpty()) {
            return 0;
        }

        DataSet dataSet = customField.dataSet().disableStorage();
        // 出勤天数
        double total = 0D;
        // 除数
        int i = 0;
        // 查询考勤汇总表
        MysqlQuery query = new MysqlQuery(handle);
        dataSet.first();
        // Each custom-field row pairs a plan with the column holding its attendance days. The
        // query averages that column over the plan's employee rows, and i counts the plans that
        // returned a row.
        while (dataSet.fetch()) {
            query.clear();
            String fCode = dataSet.getString("FCode_");
            query.add("select sum(%s)/count(*) total_ from %s", fCode, "t_attendance_total");
            query.addWhere().eq("CorpNo_", handle.getCorpNo())
                    .eq("YM_", ym)
                    .eq("CalculatePlan_", dataSet.getString("CalculatePlan_"))
                    .build();
            query.openReadonly();
            if (!query.eof()) {
                total += query.getDouble("total_", -2);
                i++;
            }
        }

        if (i != 0) {
            // Gives the mean of the per-plan averages, not a mean weighted by headcount. For
            // example, plans averaging 21.5 and 20.0 give 41.5 / 2 = 20.75 whatever their sizes.
            total = Utils.roundTo(total / i, -2);
        }

        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, TIMEOUT_5_MINUTES, String.valueOf(total));
        }
        return total;
    }

    // 缺勤天数
    private double getScrapTotal(IHandle handle) {
        String code = String.join(".", "getScrapTotal", handle.getCorpNo());
        String key = MemoryBuffer.buildObjectKey(this.getClass(), code, 10);
        try (Jedis redis = JedisFactory.getJedis()) {
            String num = redis.get(key);
            if (!Utils.isEmpty(num) && Utils.isNumeric(num)) {
                return Double.valueOf(num);
            }
        }

        // 获取上月月份
        String ym = new cn.cerc.db.core.Datetime()
                .inc(cn.cerc.db.core.Datetime.DateType.Month, -1)
                .getYearMonth();

        // Names of the absence and leave columns, passed through Lang.as so they match the FName_
        // stored for the current language. Unlike the lists in the chart methods, this one also
        // includes 旷工天数.
        List<String> strList = Arrays.asList(
                Lang.as("旷工天数"),
                Lang.as("事假天数"),
                Lang.as("病假天数"),
                Lang.as("年假天数"),
                Lang.as("调休天数"),
                Lang.as("实际婚假天数"),
                Lang.as("实际产假天数"),
                Lang.as("实际陪产假天数"),
                Lang.as("路途假天数"),
                Lang.as("实际丧假天数"),
                Lang.as("其他假期天数"));

        // Collects the distinct plans that have rows in last month, so only plans with data are
        // visited.
        MysqlQuery query = new MysqlQuery(handle);
        // 查询方案
        query.add("select distinct CalculatePlan_ from %s", "t_attendance_total");
        query.addWhere().eq("CorpNo_", handle.getCorpNo())
                .eq("YM_", ym).build();
        query.openReadonly();

        List<String> list = query.records().stream()
                .map(item -> item.getString("CalculatePlan_"))
                .toList();
        // 缺勤天数
        double total = 0D;
        // 除数
        int i = 0;
        for (String plan : list) {
            EntityMany<CustomFieldEntity> customField = EntityMany.open(handle, CustomFieldEntity.class, where -> {
                where.eq("TCode_", "t_attendance_total");
                where.in("FName_", strList);
                where.eq("CalculatePlan_", plan);
            });
            // A plan that defines none of the listed columns adds nothing to the total and does
            // not count toward the divisor.
            if (customField.isEmpty()) {
                continue;
            }

            StringBuffer sb = new StringBuffer();
            // Produces text such as "+sum(F1)+sum(F2)", so every absence column of the plan is
            // added into one total_.
            customField.forEach(item -> sb.append(String.format("+sum(%s)", item.getFCode_())));

            MysqlQuery cdsTmp = new MysqlQuery(handle);
            // substring(1) drops the leading "+", leaving "sum(F1)+sum(F2)"; avg_ is the plan's
            // row count.
            cdsTmp.add("select %s as total_,count(*) as avg_ from %s", sb.toString().substring(1), "t_attendance_total");
            cdsTmp.addWhere().eq("CorpNo_", handle.getCorpNo())
                    .eq("YM_", ym)
                    .eq("CalculatePlan_", plan)
                    .build();
            cdsTmp.openReadonly();

            if (cdsTmp.eof()) {
                continue;
            }

            // Per-plan absence days per employee row. For example, 30 days over 10 rows adds 3,
            // and a second plan at 5 makes the final value (3 + 5) / 2 = 4.
            total += cdsTmp.getDouble("total_") / cdsTmp.getInt("avg_");
            i++;
        }

        if (i != 0) {
            total = Utils.roundTo(total / i, -2);
        }

        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, TIMEOUT_5_MINUTES, String.valueOf(total));
        }
        return total;
    }

    // 出差人数
    private double getOvertimeTotal(IHandle handle) {
        // The cache key and lookup follow the same pattern as getDutyTotal, under this method's
        // own name.
        String code = String.join(".", "getOvertimeTotal", handle.getCorpNo());
        String key = MemoryBuffer.buildObjectKey(this.getClass(), code, 10);
        try (Jedis redis = JedisFactory.getJedis()) {
            String num = redis.get(key);
            if (!Utils.isEmpty(num) && Utils.isNumeric(num)) {
                return Double.valueOf(num);
            }
        }

        // 获取上月月份
        String ym = new cn.cerc.db.core.Datetime()
                .inc(cn.cerc.db.core.Datetime.DateType.Month, -1)
                .getYearMonth();

        // 查询自定义字段
        EntityMany<CustomFieldEntity> customField = EntityMany.open(handle, CustomFieldEntity.class, where -> {
            where.eq("TCode_", "t_attendance_total");
            where.eq("FName_", Lang.as("出差天数"));
        });
        // As in getDutyTotal, a missing 出差天数 column yields 0 and skips the cache write.
        if (customField.isEmpty()) {
            return 0;
        }

        DataSet dataSet = customField.dataSet().disableStorage();
        // 出差人数
        double total = 0D;
        // 查询考勤汇总表，出差
        MysqlQuery query = new MysqlQuery(handle);
        dataSet.first();
        // Counts employee rows whose trip-day column is above zero for each plan and adds the
        // counts with no averaging. For example, 3 rows in one plan and 2 in another give 5.
        while (dataSet.fetch()) {
            query.clear();
            String fCode = dataSet.getString("FCode_");
            query.add("select count(%s) total_ from %s", fCode, "t_attendance_total");
            query.addWhere().eq("CorpNo_", handle.getCorpNo())
                    .eq("YM_", ym)
                    .eq("CalculatePlan_", dataSet.getString("CalculatePlan_"))
                    .gt(fCode, 0)
                    .build();
            query.openReadonly();
            total += query.getInt("total_");
        }

        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, TIMEOUT_5_MINUTES, String.valueOf(total));
        }
        return total;
    }

    @Description("统计部门请假人数前四+其他")
    public DataSet getLineData1(IHandle handle, DataRow headIn) {
        // The whole chart DataSet is cached as JSON rather than as a single number.
        String code = String.join(".", "getLineData1", handle.getCorpNo());
        String key = MemoryBuffer.buildObjectKey(this.getClass(), code, 10);
        String json = null;
        DataSet ds = new DataSet();
        try (Jedis redis = JedisFactory.getJedis()) {
            json = redis.get(key);
        }

        // A cached JSON with no rows is ignored and the data is rebuilt, so the placeholder rows
        // written below are what keep an empty month cached.
        if (!Utils.isEmpty(json)) {
            ds.setJson(json);
            if (ds.size() > 0) {
                return ds.setOk();
            }
        }

        // 获取上月月份
        String ym = new cn.cerc.db.core.Datetime()
                .inc(cn.cerc.db.core.Datetime.DateType.Month, -1)
                .getYearMonth();

        List<String> strList = Arrays.asList(
                Lang.as("事假天数"),
                Lang.as("病假天数"),
                Lang.as("年假天数"),
                Lang.as("调休天数"),
                Lang.as("实际婚假天数"),
                Lang.as("实际产假天数"),
                Lang.as("实际陪产假天数"),
                Lang.as("路途假天数"),
                Lang.as("实际丧假天数"),
                Lang.as("其他假期天数"));

        MysqlQuery query = new MysqlQuery(handle);
        // 查询方案
        query.add("select distinct CalculatePlan_ from %s", "t_attendance_total");
        query.addWhere().eq("CorpNo_", handle.getCorpNo())
                .eq("YM_", ym).build();
        query.openReadonly();

        List<String> list = query.records().stream()
                .map(item -> item.getString("CalculatePlan_"))
                .toList();
        for (String plan : list) {
            EntityMany<CustomFieldEntity> customField = EntityMany.open(handle, CustomFieldEntity.class, where -> {
                where.eq("TCode_", "t_attendance_total");
                where.in("FName_", strList);
                where.eq("CalculatePlan_", plan);
            });
            if (customField.isEmpty()) {
                continue;
            }

            StringBuffer sb = new StringBuffer();
            // Builds " or F1>0 or F2>0", so a row counts when any leave column of the plan is
            // positive.
            customField.forEach(item -> sb.append(String.format(" or %s>0", item.getFCode_())));

            MysqlQuery cdsTmp = new MysqlQuery(handle);
            cdsTmp.add("select DeptCode_,count(*) as total_ from %s", "t_attendance_total");
            cdsTmp.addWhere().eq("CorpNo_", handle.getCorpNo())
                    .eq("YM_", ym)
                    .eq("CalculatePlan_", plan).build();
            // substring(4) removes the leading " or " (four characters), leaving "F1>0 or F2>0"
            // inside the parentheses. That condition is appended after the generated WHERE and
            // before the GROUP BY.
            cdsTmp.add("and (%s)", sb.toString().substring(4));
            cdsTmp.add("group by DeptCode_");
            cdsTmp.openReadonly();

            if (cdsTmp.eof()) {
                continue;
            }

            cdsTmp.first();
            while (cdsTmp.fetch()) {
                // One department can appear under several plans, so a department already in ds has
                // its count added to rather than getting a second row.
                if (ds.locate("name_", cdsTmp.getString("DeptCode_"))) {
                    ds.setValue("value_", ds.getInt("value_") + cdsTmp.getInt("total_"));
                } else {
                    ds.append()
                            .setValue("name_", cdsTmp.getString("DeptCode_"))
                            .setValue("value_", cdsTmp.getInt("total_"));
                }
            }
        }

        // Department names are resolved through a batch cache instead of one query per row.
        BatchCache<DeptEntity> dept = EntityQuery.findBatch(handle, DeptEntity.class);
        // With no data the chart still gets five rows, matching the largest shape of the other
        // branches.
        if (ds.size() == 0) {
            ds.append().setValue("name_", Lang.as("暂无数据")).setValue("value_", "0");
            ds.append().setValue("name_", Lang.as("暂无数据")).setValue("value_", "0");
            ds.append().setValue("name_", Lang.as("暂无数据")).setValue("value_", "0");
            ds.append().setValue("name_", Lang.as("暂无数据")).setValue("value_", "0");
            ds.append().setValue("name_", Lang.as("暂无数据")).setValue("value_", "0");
        } else if (ds.size() > 5) {
            // Sorting by count descending puts the four largest departments first.
            ds.setSort(new String[]{"value_ DESC"});
            int total = 0;
            ds.first();
            while (ds.fetch()) {
                // From the fifth row on, counts are summed into total and the rows deleted. For
                // example, seven departments keep four named bars and one 其他 bar carrying the
                // other three counts.
                if (ds.recNo() > 4) {
                    total += ds.getInt("value_");
                    ds.delete();
                } else {
                    // Replaces the department code in name_ with the department's name from the
                    // batch cache.
                    ds.setValue("name_", dept.getOrDefault(DeptEntity::getName_, ds.getString("name_")));
                }
            }

            ds.append().setValue("name_", Lang.as("其他")).setValue("value_", total);
        } else {
            // Five or fewer departments are all shown, with no 其他 row; only the name lookup is
            // done.
            ds.first();
            while (ds.fetch()) {
                ds.setValue("name_", dept.getOrDefault(DeptEntity::getName_, ds.getString("name_")));
            }
        }

        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, TIMEOUT_5_MINUTES, ds.json());
        }
        return ds.setState(1);
    }

    @Description("统计请假类型占比")
    public DataSet getPieData1(IHandle handle, DataRow headIn) {
        String code = String.join(".", "getPieData1", handle.getCorpNo());
        String key = MemoryBuffer.buildObjectKey(this.getClass(), code, 10);
        String json = null;
        DataSet ds = new DataSet();
        try (Jedis redis = JedisFactory.getJedis()) {
            json = redis.get(key);
        }

        if (!Utils.isEmpty(json)) {
            ds.setJson(json);
            if (ds.size() > 0) {
                return ds.setOk();
            }
        }

        // 获取上月月份
        String ym = new cn.cerc.db.core.Datetime()
                .inc(cn.cerc.db.core.Datetime.DateType.Month, -1)
                .getYearMonth();

        List<String> strList = Arrays.asList(
                Lang.as("事假天数"),
                Lang.as("病假天数"),
                Lang.as("年假天数"),
                Lang.as("调休天数"),
                Lang.as("实际婚假天数"),
                Lang.as("实际产假天数"),
                Lang.as("实际陪产假天数"),
                Lang.as("路途假天数"),
                Lang.as("实际丧假天数"),
                Lang.as("其他假期天数"));

        // Each leave type is seeded with 0 so later totals can be found by name with locate, and
        // the type order stays fixed.
        for (String itme : strList) {
            ds.append()
                    .setValue("name_", itme)
                    .setValue("value_", 0);
        }

        MysqlQuery query = new MysqlQuery(handle);
        // 查询方案
        query.add("select distinct CalculatePlan_ from %s", "t_attendance_total");
        query.addWhere().eq("CorpNo_", handle.getCorpNo())
                .eq("YM_", ym).build();
        query.openReadonly();

        List<String> list = query.records().stream()
                .map(item -> item.getString("CalculatePlan_"))
                .toList();
        for (String plan : list) {
            EntityMany<CustomFieldEntity> customField = EntityMany.open(handle, CustomFieldEntity.class, where -> {
                where.eq("TCode_", "t_attendance_total");
                where.in("FName_", strList);
                where.eq("CalculatePlan_", plan);
            });
            if (customField.isEmpty()) {
                continue;
            }

            StringBuffer sb = new StringBuffer();
            // Each leave column is summed and aliased by its own field code, such as ",sum(F1)
            // F1". The leading comma follows CalculatePlan_ in the select list, so no trimming is
            // needed.
            customField.forEach(item -> sb.append(String.format(",sum(%s) %s", item.getFCode_(), item.getFCode_())));

            MysqlQuery cdsTmp = new MysqlQuery(handle);
            cdsTmp.add("select CalculatePlan_%s from %s", sb.toString(), "t_attendance_total");
            cdsTmp.addWhere().eq("CorpNo_", handle.getCorpNo())
                    .eq("YM_", ym)
                    .eq("CalculatePlan_", plan).build();
            cdsTmp.openReadonly();

            if (cdsTmp.eof()) {
                continue;
            }

            DataSet dataSet = new DataSet();
            // Turns the single result row into one code_/value_ row per column, so the plan's
            // columns can be walked like records.
            cdsTmp.current().fields().forEach(item -> dataSet.append()
                    .setValue("code_", item.code())
                    .setValue("value_", cdsTmp.getString(item.code()))
            );

            // Maps field code to leave name for this plan. Collectors.toMap throws
            // IllegalStateException if a plan lists the same FCode_ twice.
            Map<String, String> map = customField.dataSet().records().stream()
                    .collect(Collectors.toMap(item -> item.getString("FCode_"), item -> item.getString("FName_")));

            dataSet.first();
            while (dataSet.fetch()) {
                // Totals are matched by leave name, not column code, because different plans may
                // store the same leave type in differently named columns.
                if (ds.locate("name_", map.get(dataSet.getString("code_")))) {
                    ds.setValue("value_", ds.getDouble("value_") + dataSet.getDouble("value_"));
                }
            }
        }

        // Drops leave types whose total stayed 0, so the pie shows only types that occurred.
        ds.first();
        while (ds.fetch()) {
            if (ds.getDouble("value_") == 0) {
                ds.delete();
            }
        }

        // A single placeholder row keeps the chart non-empty and also makes this result usable
        // from the cache on the next call.
        if (ds.size() == 0) {
            ds.append().setValue("name_", Lang.as("暂无数据")).setValue("value_", 0);
        }

        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, TIMEOUT_5_MINUTES, ds.json());
        }
        return ds.setState(1);
    }

    /**
     * Hands the class to ServiceSign.buildSourceCode when it is run directly rather than called as
     * a service.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrMcAttendStatis.class);
    }
}
