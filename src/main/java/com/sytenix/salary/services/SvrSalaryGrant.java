/*
 * Serves salary payout data for one salary plan. search loads calculated salary rows and reads the
 * plan's actual-salary formula to find its addition and deduction columns. It then writes per-row
 * addition and deduction totals and fills in employee, position and department details from batch
 * caches. updatePayoff sets the head's payout flag on each listed employee-month record.
 * getDeptByCount totals actual salary per department and month and swaps department codes for
 * names. The SQL queries filter by the handle's company number, and main generates the service
 * signature source for the class.
 */
package com.sytenix.salary.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IService;

import com.sytenix.salary.entity.SalaryCalculateEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.DeptEntity;
import site.diteng.common.person.entity.PhrEntity;
import site.diteng.common.person.entity.PhrPositionEntity;

/**
 * Each public method returns a DataSet whose state 1 marks success; search's early-exit paths
 * return a message without that state.
 */
@Component
public class SvrSalaryGrant implements IService {
    /**
     * 查询字段
     *
     * @param headIn <br>
     *               CalculatePlan_ - 薪资方案 <br>
     *               DeptCode_ - 部门编号 <br>
     *               HCode_ - 人员编号 <br>
     *               MaxRecord_ - 最大查询记录 <br>
     *               YM_ - 归属月 <br>
     *               ContractType_ - 合同类型
     * @return ReduceAll_ - 扣除总数 <br>
     * AddAll_ - 追加总数 <br>
     * HName_ - 员工姓名 <br>
     * Mobile_ - 手机 <br>
     * BankName_ - 银行 <br>
     * EntryDate_ - 入职日期 <br>
     * ChangeDate_ - 变动日期 <br>
     * AccountBank_ - 开户行 <br>
     * AccountNo_ - 银行账户 <br>
     * Position_ - 职位 <br>
     * DeptName_ - 部门名称<br>
     */
    public DataSet search(IHandle handle, DataRow headIn) throws DataValidateException {
        // 判断一下当前的薪资方案是不是空的
        if (!headIn.hasValue("CalculatePlan_")) {
            // Thrown before any query runs, so every later step can assume a plan is present.
            throw new DataValidateException(Lang.as("\u85aa\u8d44\u65b9\u6848\u4e3a\u7a7a\uff0c\u8bf7\u5148\u521b\u5efa\u85aa\u8d44\u65b9\u6848\uff01"));
        }
        // Only the plan condition is always applied; each other filter is added only when its head
        // field has a value, and MaxRecord_ caps the number of rows returned.
        DataSet dataSet = EntityMany.open(handle, SalaryCalculateEntity.class, where -> {
            if (headIn.hasValue("HCode_")) {
                where.eq("HCode_", headIn.getString("HCode_"));
            }
            if (headIn.hasValue("DeptCode_")) {
                where.eq("DeptCode_", headIn.getString("DeptCode_"));
            }
            if (headIn.hasValue("MaxRecord_")) {
                where.sqlText().setMaximum(headIn.getInt("MaxRecord_"));
            }
            if (headIn.hasValue("YM_")) {
                where.eq("YM_", headIn.getString("YM_"));
            }
            if (headIn.hasValue("ContractType_")) {
                // The value "01" matches contract types 0 and 1 together; any other value is
                // matched exactly.
                if ("01".equals(headIn.getString("ContractType_"))) {
                    where.in("ContractType_", List.of(0, 1));
                } else {
                    where.eq("ContractType_", headIn.getString("ContractType_"));
                }
            }
            where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
        }).dataSet().disableStorage();

        //薪资为最近月份的在最前面
        dataSet.setSort("YM_ DESC");
        // Batch caches serve the per-row lookups inside the fetch loop below instead of one query
        // per row.
        BatchCache<PhrEntity> hr = EntityQuery.findBatch(handle, PhrEntity.class);
        BatchCache<DeptEntity> dept = EntityQuery.findBatch(handle, DeptEntity.class);
        BatchCache<PhrPositionEntity> pp = EntityQuery.findBatch(handle, PhrPositionEntity.class);

        // 获取实发工资公式
        MysqlQuery query = new MysqlQuery(handle);
        // Reads the formula of the ActualSalary_ field defined for table t_salary_calculate under
        // this plan; only the first matching row is used.
        query.add("select Formula_ from %s", "t_custom_field");
        query.addWhere()
                .eq("CorpNo_", handle.getCorpNo())
                .eq("TCode_", "t_salary_calculate")
                .eq("FCode_", "ActualSalary_")
                .eq("CalculatePlan_", headIn.getString("CalculatePlan_"))
                .build();
        query.openReadonly();
        // A plan without this formula returns an empty dataset carrying a message rather than
        // throwing.
        if (query.eof()) {
            return new DataSet().setMessage(Lang.as("\u85aa\u8d44\u7ed3\u679c\u680f\u4f4d\u672a\u8bbe\u7f6e\uff01"));
        }

        // 实发工资公式
        String formula = query.getString("Formula_");
        // The length check comes first so an empty formula is rejected before charAt(0) is read.
        if (formula.length() == 0 || formula.charAt(0) != '=') { // 判断结算工资公式
            return new DataSet().setMessage(Lang.as("\u5b9e\u53d1\u5de5\u8d44\u516c\u5f0f\u6709\u8bef\uff01"));
        }

        // 获取所有加项和扣项，取每项中两个#之间的栏位
        int start = 0;
        int end = 0;
        List<String> addCol = new ArrayList<>();
        List<String> reduceCol = new ArrayList<>();

        // For "=#A#+(#B#)-(#C#)": at '+' (index 4) the inner loop stops at ')' (index 9), "+(#B#"
        // splits on '#' so B goes to additions. Scanning resumes at '-' (index 10), giving "-(#C#"
        // and C for deductions. The leading term A is never counted, and signs inside a term
        // before its ')' are skipped over.
        for (int i = 0; i < formula.length(); i++) {
            if (formula.charAt(i) == '+' || formula.charAt(i) == '-') {
                start = i;
                for (; ; ) {
                    if (i < formula.length() && formula.charAt(i) != ')') {
                        i++;
                    } else {
                        break;
                    }
                }
                end = i;
                String temp = formula.substring(start, end);
                String[] arr = temp.split("#");
                // The sign character at the start of the term decides which list gets the column.
                if (formula.charAt(start) == '+') {
                    addCol.add(arr[1]);
                } else {
                    reduceCol.add(arr[1]);
                }
            }
        }

        // 加项和扣项对应的字段编号
        List<String> addCode = new ArrayList<>();
        List<String> reduceCode = new ArrayList<>();

        // 查询表格字段
        reduceCol.forEach(col -> {
            query.clear();
            query.add("select FCode_ from %s", "t_custom_field");
            query.addWhere()
                    .eq("CorpNo_", handle.getCorpNo())
                    .eq("Col_", col)
                    .eq("CalculatePlan_", headIn.getString("CalculatePlan_"))
                    .build();
            query.openReadonly();
            String fCode = query.getString("FCode_");
            reduceCode.add(fCode);
        });
        addCol.forEach(col -> {
            query.clear();
            query.add("select FCode_ from %s", "t_custom_field");
            query.addWhere()
                    .eq("CorpNo_", handle.getCorpNo())
                    .eq("Col_", col)
                    .eq("CalculatePlan_", headIn.getString("CalculatePlan_"))
                    .build();
            query.openReadonly();
            String fCode = query.getString("FCode_");
            addCode.add(fCode);
        });

        // 查询到追加和扣除总数
        dataSet.first();
        while (dataSet.fetch()) {
            // Totals restart at zero for every salary row and sum that row's values under each
            // addition and deduction field code.
            double reduceAll = 0, addAll = 0;
            for (String reCode : reduceCode) {
                double reduct = dataSet.getDouble(reCode);
                reduceAll += reduct;
            }

            for (String adCode : addCode) {
                double add = dataSet.getDouble(adCode);
                addAll += add;
            }

            dataSet.setValue("ReduceAll_", reduceAll);
            dataSet.setValue("AddAll_", addAll);

            Optional<PhrEntity> entity = hr.get(dataSet.getString("HCode_"));
            // Employee details are written only when the cache finds the row's HCode_.
            if (!entity.isEmpty()) {
                PhrEntity p = entity.get();
                dataSet.setValue("HName_", p.getName_());
                dataSet.setValue("Mobile_", p.getMobile_());
                dataSet.setValue("BankName_", p.getBankName_());
                dataSet.setValue("EntryDate_", p.getEntryDate_());
                dataSet.setValue("ChangeDate_", p.getChangeDate_());
                dataSet.setValue("AccountBank_", p.getAccountBank_());
                dataSet.setValue("AccountNo_", p.getAccountNo_());
            }
            // Position_ and DeptCode_ hold codes; the names looked up from the caches go into
            // Position_ (overwriting it) and into DeptName_.
            dataSet.setValue("Position_", pp.getOrDefault(PhrPositionEntity::getName_, dataSet.getString("Position_")));
            dataSet.setValue("DeptName_", dept.getOrDefault(DeptEntity::getName_, dataSet.getString("DeptCode_")));
        }

        return dataSet.setState(1);
    }

    /**
     * 更新计发状态
     *
     * @param dataIn <br>
     *               HCode_ - 员工编号 <br>
     *               YM_ - 归属月<br>
     *               Payoff_ - 计发状态（表头）
     */
    public DataSet updatePayoff(IHandle handle, DataSet dataIn) throws DataValidateException {
        // One flag from the head is applied to every body row.
        boolean payoff = dataIn.head().getBoolean("Payoff_");

        while (dataIn.fetch()) {
            // Records are matched by employee code and month only; a missing one throws with the
            // month and code in the message.
            EntityOne<SalaryCalculateEntity> entity = EntityOne.open(handle, SalaryCalculateEntity.class, where -> {
                        where.eq("HCode_", dataIn.getString("HCode_"));
                        where.eq("YM_", dataIn.getString("YM_"));
                    })
                    .isEmptyThrow(() -> new DataValidateException(String.format(Lang.as("%s\u7684%s\u8bb0\u5f55\u4e0d\u5b58\u5728\uff0c\u66f4\u65b0\u53d1\u653e\u72b6\u6001\u5931\u8d25\uff01"), dataIn.getString("YM_"), dataIn.getString("HCode_"))));

            entity.update(item -> item.setPayoff_(payoff));
        }

        return new DataSet().setState(1);
    }

    /**
     * 部门工资统计
     *
     * @param headIn DateFrom_ - 起始时间 <br>
     *               DateTo_ - 结束时间 <br>
     *               DeptCode_ - 部门编号
     * @return YM_ - 归属月 <br>
     * DeptCode_ - 部门名称 <br>
     * Sum_ - 总和 <br>
     * Avg_ - 平均 <br>
     * Total_ - 总条数
     */
    @DataValidate(value = "DateFrom_", message = "\u8d77\u59cb\u65e5\u671f\u4e0d\u5141\u8bb8\u4e3a\u7a7a\uff01")
    public DataSet getDeptByCount(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        // One output row per department and month, with row count, sum and average of
        // ActualSalary_.
        query.add("select YM_,DeptCode_,count(*) Total_,");
        query.add("sum(ActualSalary_) Sum_,avg(ActualSalary_) Avg_");
        query.add("from %s", "t_salary_calculate");
        SqlWhere where = query.addWhere().eq("CorpNo_", handle.getCorpNo());

        // With DateTo_ the month range is inclusive at both ends; without it only the DateFrom_
        // month is counted, DateFrom_ being required by the annotation.
        if (headIn.hasValue("DateTo_")) {
            where.between("YM_", headIn.getString("DateFrom_"), headIn.getString("DateTo_"));
        } else {
            where.eq("YM_", headIn.getString("DateFrom_"));
        }
        if (headIn.hasValue("DeptCode_")) {
            where.eq("DeptCode_", headIn.getString("DeptCode_"));
        }
        where.build();

        query.add("group by DeptCode_,YM_");
        // Newest month first, then the largest salary total within each month.
        query.add("order by YM_ desc,Sum_ desc");
        query.openReadonly();

        BatchCache<DeptEntity> dept = EntityQuery.findBatch(handle, DeptEntity.class);

        // 部门编号转成名称
        while (query.fetch()) {
            // The DeptCode_ column is overwritten, so callers receive department names under that
            // field.
            query.setValue("DeptCode_", dept.getOrDefault(DeptEntity::getName_, query.getString("DeptCode_")));
        }

        return query.setState(1);
    }

    /**
     * Generates the service signature source for this class.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrSalaryGrant.class);
    }
}
