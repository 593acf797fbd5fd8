/*
 * Serves three dashboard statistics for the current corporation, all drawn from last month's
 * salary rows: average salary by education, headcount by salary band, and salary share by
 * department. Each method first checks a permission; when it is denied, the method returns fixed
 * zero placeholder rows and touches neither Redis nor MySQL. Otherwise it reads a Redis entry
 * keyed by method name and corp number and returns that entry if it holds rows. If not, it runs a
 * read-only query, builds the rows and stores their JSON for five minutes.
 */
package com.sytenix.salary.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.PassportRecord;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

@Component
@Scope("prototype")
@Description(value = "薪资管理MC统计")
public class SvrMcSalaryStatis implements IService {

    /**
     * Cache lifetime in seconds for setex: 60 * 5 = 300.
     */
    private static final int TIMEOUT_5_MINUTES = 60 * 5;

    /**
     * Shared gate for the three statistics methods, checked before any cache or database access.
     */
    private boolean isExecute(IHandle handle) {
        PassportRecord ps = new PassportRecord(handle, "hr.report.salary.compute");
        return ps.isExecute();
    }

    /**
     * Returns four rows with the codes education_0_ to education_3_, each holding an average
     * salary or 0.
     */
    @Description("统计员工学历（大专）、员工学历（本科）、员工学历（其他）以及员工学历（硕博）")
    public DataSet getData(IHandle handle, DataRow headIn) {
        DataSet dataSet = new DataSet();

        // The placeholders keep the same four codes, so callers get four rows whether or not
        // access is allowed.
        if (!isExecute(handle)) {
            dataSet.append().setValue("code_", "education_0_").setValue("value_", 0);
            dataSet.append().setValue("code_", "education_1_").setValue("value_", 0);
            dataSet.append().setValue("code_", "education_2_").setValue("value_", 0);
            dataSet.append().setValue("code_", "education_3_").setValue("value_", 0);
            return dataSet.setOk();
        }

        // 读取缓存
        String cacheKey = MemoryBuffer.buildObjectKey(this.getClass(), String.join(".", "getData", handle.getCorpNo()), 10);
        String cacheData = null;
        try (Jedis redis = JedisFactory.getJedis()) {
            cacheData = redis.get(cacheKey);
        }
        // A cached but empty set falls through to a fresh query instead of returning zero rows.
        if (!Utils.isEmpty(cacheData)) {
            dataSet.setJson(cacheData);
            if (dataSet.size() > 0) {
                return dataSet.setOk();
            }
        }

        //上个月的月份
        String lastMonth_ = new Datetime().inc(Datetime.DateType.Month, -1).getYearMonth();
        // YM_ is matched against the year-month one month before the current date, so the current
        // month's rows are never counted.
        MysqlQuery query = new MysqlQuery(handle);
        // ActualSalary_ is the per-group average (sum / count); Total_ and Count_ are also kept so
        // that two groups can be merged further down.
        query.add("select sum(s.ActualSalary_)/count(*) as ActualSalary_,sum(s.ActualSalary_) as Total_,count(*) as Count_,h.Education_ from %s s", "t_salary_calculate");
        query.add("inner join %s h on s.CorpNo_=h.CorpNo_ and s.HCode_=h.Code_", "p_hr");
        query.addWhere().eq("s.CorpNo_", handle.getCorpNo()).eq("YM_", lastMonth_).build();
        query.add("group by Education_");
        query.openReadonly();

        //大专
        dataSet.append().setValue("code_", "education_0_").setValue("value_", 0);
        // Each row starts at 0 and is overwritten only if locate finds that education group, so a
        // group with no salary rows shows 0.
        if (query.locate("Education_", Lang.as("大专"))) {
            dataSet.setValue("value_", query.getDouble("ActualSalary_", -2));
        }
        //本科
        dataSet.append().setValue("code_", "education_1_").setValue("value_", 0);
        if (query.locate("Education_", Lang.as("本科"))) {
            dataSet.setValue("value_", query.getDouble("ActualSalary_", -2));
        }
        //其他
        dataSet.append().setValue("code_", "education_2_").setValue("value_", 0);
        // The education_2_ row is filled from this single group only.
        if (query.locate("Education_", Lang.as("高中及以下"))) {
            dataSet.setValue("value_", query.getDouble("ActualSalary_", -2));
        }
        //硕博
        dataSet.append().setValue("code_", "education_3_").setValue("value_", 0);
        // These accumulators carry the masters' totals forward so the doctors' figures can be
        // added to them.
        double total3 = 0;
        int count3 = 0;
        if (query.locate("Education_", Lang.as("硕士"))) {
            dataSet.setValue("value_", query.getDouble("ActualSalary_", -2));
            total3 = query.getDouble("Total_");
            count3 = query.getInt("Count_");
        }
        // Master and doctor salaries are averaged together over all employees of both groups.
        if (query.locate("Education_", Lang.as("博士"))) {
            total3 += query.getDouble("Total_");
            count3 += query.getInt("Count_");
            // For example, masters with Total_ 30000 and Count_ 3 plus doctors with Total_ 20000
            // and Count_ 1 give 50000 / 4 = 12500, not (10000 + 20000) / 2 = 15000. If there are
            // no masters, total3 starts at 0 and this is the doctors' own average. If there are no
            // doctors, the value set for masters stands.
            dataSet.setValue("value_", Utils.roundTo(total3 / count3, -2));
        }

        // 写入缓存
        try (Jedis redis = JedisFactory.getJedis()) {
            // Later calls for the same corporation within 300 seconds return these four rows
            // without querying.
            redis.setex(cacheKey, TIMEOUT_5_MINUTES, dataSet.json());
        }

        return dataSet.setOk();
    }

    /**
     * Returns six rows of headcounts, one per monthly salary band, in ascending band order.
     */
    @Description("薪资登记数据")
    public DataSet getLineData1(IHandle handle, DataRow headIn) {
        DataSet ds = new DataSet();

        // The placeholder names and order match the computed rows.
        if (!isExecute(handle)) {
            ds.append().setValue("name_", Lang.as("6k以下")).setValue("value_", 0);
            ds.append().setValue("name_", "6k-7k").setValue("value_", 0);
            ds.append().setValue("name_", "7k-8k").setValue("value_", 0);
            ds.append().setValue("name_", "8k-9k").setValue("value_", 0);
            ds.append().setValue("name_", "9k-10k").setValue("value_", 0);
            ds.append().setValue("name_", Lang.as("10k以上")).setValue("value_", 0);
            return ds.setOk();
        }

        // 读取缓存
        String cacheKey = MemoryBuffer.buildObjectKey(this.getClass(), String.join(".", "getGrantTotal", handle.getCorpNo()), 10);
        // This key uses a different name part from the other two methods, so the three caches
        // never overwrite each other.
        String cacheData = null;
        try (Jedis redis = JedisFactory.getJedis()) {
            cacheData = redis.get(cacheKey);
        }
        if (!Utils.isEmpty(cacheData)) {
            ds.setJson(cacheData);
            if (ds.size() > 0) {
                return ds.setOk();
            }
        }

        //上个月的月份
        String lastMonth_ = new Datetime().inc(Datetime.DateType.Month, -1).getYearMonth();

        MysqlQuery query = new MysqlQuery(handle);
        // The bands include their lower bound: a salary of 6000 counts in 6k-7k and 10000 counts
        // in 10k以上. The column names run from t1 for the highest band down to t6 for the lowest.
        query.add("select sum(case when ActualSalary_<6000 then 1 else 0 end) as t6,");
        query.add("sum(case when ActualSalary_>=6000 and ActualSalary_<7000 then 1 else 0 end) as t5,");
        query.add("sum(case when ActualSalary_>=7000 and ActualSalary_<8000 then 1 else 0 end) as t4,");
        query.add("sum(case when ActualSalary_>=8000 and ActualSalary_<9000 then 1 else 0 end) as t3,");
        query.add("sum(case when ActualSalary_>=9000 and ActualSalary_<10000 then 1 else 0 end) as t2,");
        query.add("sum(case when ActualSalary_>=10000 then 1 else 0 end) as t1");
        query.add("from %s", "t_salary_calculate");
        // With no group by, the query returns a single row of six counts.
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("YM_", lastMonth_).build();
        query.openReadonly();

        // The rows are appended from t6 up to t1 so the chart reads from lowest band to highest.
        ds.append().setValue("name_",Lang.as("6k以下")).setValue("value_", query.getInt("t6"));
        ds.append().setValue("name_","6k-7k").setValue("value_", query.getInt("t5"));
        ds.append().setValue("name_","7k-8k").setValue("value_", query.getInt("t4"));
        ds.append().setValue("name_","8k-9k").setValue("value_", query.getInt("t3"));
        ds.append().setValue("name_","9k-10k").setValue("value_", query.getInt("t2"));
        ds.append().setValue("name_",Lang.as("10k以上")).setValue("value_", query.getInt("t1"));

        //写入缓存
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(cacheKey, TIMEOUT_5_MINUTES, ds.json());
        }

        return ds.setState(1);
    }

    /**
     * Returns up to four department slices plus an optional 其他 slice, each holding last month's
     * salary sum.
     */
    @Description("统计各部门薪资占比,(前四+其他)")
    public DataSet getPieData1(IHandle handle, DataRow headIn) {
        DataSet ds = new DataSet();

        // Denied access yields a single 暂无数据 row valued "0", the same shape as the empty-data
        // case.
        if (!isExecute(handle)) {
            ds.append().setValue("name_",Lang.as("暂无数据")).setValue("value_","0");
            return ds.setOk();
        }

        // 读取缓存
        String cacheKey = MemoryBuffer.buildObjectKey(this.getClass(), String.join(".", "getPieData1", handle.getCorpNo()), 10);
        String cacheData = null;
        try ( Jedis redis = JedisFactory.getJedis()) {
            cacheData = redis.get(cacheKey);
        }
        if (!Utils.isEmpty(cacheData)) {
            ds.setJson(cacheData);
            if (ds.size() > 0) {
                return ds.setOk();
            }
        }

        //上个月的月份
        String lastMonth_ = new Datetime().inc(Datetime.DateType.Month, -1).getYearMonth();
        MysqlQuery query = new MysqlQuery(handle);
        // Salaries are summed per department and sorted largest first, so the first four records
        // are the biggest departments.
        query.add("select d.Name_,sum(s.ActualSalary_) as ActualSalary_ from %s s", "t_salary_calculate");
        query.add("inner join %s d on s.CorpNo_=d.CorpNo_ and s.DeptCode_=d.Code_", "dept");
        query.addWhere().eq("s.CorpNo_", handle.getCorpNo()).eq("YM_", lastMonth_).build();
        query.add("group by s.DeptCode_ order by ActualSalary_ desc");
        query.openReadonly();

        // The empty result is cached too, so a month with no salary rows is not re-queried for
        // five minutes.
        if (query.eof()) {
            ds.append().setValue("name_",Lang.as("暂无数据")).setValue("value_","0");

            //写入缓存
            try (Jedis redis = JedisFactory.getJedis()) {
                redis.setex(cacheKey, TIMEOUT_5_MINUTES, ds.json());
            }

            return ds.setState(1);
        }
        double total = 0;
        // The cursor is reset before the fetch loop so counting starts from record 1.
        query.first();
        while (query.fetch()) {
            // For example, departments with sums 50000, 40000, 30000, 20000, 15000 and 5000 give
            // four named slices and 其他 = 15000 + 5000 = 20000.
            if (query.recNo() > 4) {
                total += query.getDouble("ActualSalary_", -2);
            } else {
                ds.append().setValue("name_",query.getString("Name_")).setValue("value_",query.getDouble("ActualSalary_",-2));
            }
        }
        // 其他 appears only when there are more than four departments and their remaining sum is not
        // zero.
        if (total != 0) {
            ds.append().setValue("name_",Lang.as("其他")).setValue("value_",total);
        }
        //写入缓存
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(cacheKey, TIMEOUT_5_MINUTES, ds.json());
        }
        return ds.setState(1);
    }

    // 生成代码
    public static void main(String[] args) {
        // Standalone entry point that passes this service class to ServiceSign.buildSourceCode.
        ServiceSign.buildSourceCode(SvrMcSalaryStatis.class);
    }
}
