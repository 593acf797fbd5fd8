/*
 * Builds and posts monthly summaries of the enterprise share of staff insurance, one row per
 * department, month and insurance type. yearMonthTotal rebuilds a past month's summary: it sums
 * p_hr_insurance by department and takes the debit account and the type-specific credit account
 * from the department account mapping. wareToAccBook then turns each unposted summary row into a
 * debit line and a credit line on one accounting voucher and marks the row with the voucher
 * number. Once a month's rows are posted (to_acc_ = 1), yearMonthTotal refuses to rebuild that
 * month. search only reads the summary rows back and adds names to them.
 */
package com.sytenix.salary.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IService;

import com.sytenix.person.entity.PhrInsuranceEntity;
import com.sytenix.person.entity.SalarySummaryEntity;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.diteng.common.accounting.config.AccBaseImpl;
import site.diteng.common.accounting.config.TAccType;
import site.diteng.common.accounting.entity.Acctype2Entity;
import site.diteng.common.accounting.services.FinancialDocument;
import site.diteng.common.admin.entity.DeptEntity;
import site.diteng.common.admin.other.TBType;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.utils.BuildTBNo;

@Component
public class SvrSalarySummary implements IService {

    @Description("资产部门分摊查询")
    public DataSet search(IHandle handle, DataRow headIn) {
        // This method takes the month under the key Date, while the other two methods use
        // YearMonth.
        String yearMonth = headIn.getString("Date");
        int type = headIn.getInt("Type");
        // The entity is opened by the key values month and type, both given as strings.
        EntityMany<SalarySummaryEntity> salryEntitys = EntityMany.open(handle, SalarySummaryEntity.class, new String[]{yearMonth, type + ""});
        DataSet dataSet = salryEntitys.dataSet();
        // The data set is made writable so the display-name columns can be added row by row.
        dataSet.setReadonly(false);

        BatchCache<DeptEntity> findDeptBatch = EntityQuery.findBatch(handle, DeptEntity.class);
        BatchCache<Acctype2Entity> findAccBatch = EntityQuery.findBatch(handle, Acctype2Entity.class);
        while (dataSet.fetch()) {
            // The local variable names are swapped, but each looked-up name goes into the column
            // that matches its own account code.
            String crAccName = findAccBatch.getOrDefault(Acctype2Entity::getName_, dataSet.getString("dr_acc_code_"));
            dataSet.setValue("dr_acc_name_", crAccName);
            String drAccName = findAccBatch.getOrDefault(Acctype2Entity::getName_, dataSet.getString("cr_acc_code_"));
            dataSet.setValue("cr_acc_name_", drAccName);
            String deptName = findDeptBatch.getOrDefault(DeptEntity::getName_, dataSet.getString("dept_code_"));
            dataSet.setValue("dept_name_", deptName);
        }

        return dataSet.setState(1);
    }

    @Description("资产按年月进行薪资汇总")
    public DataSet yearMonthTotal(IHandle handle, DataRow headIn) throws DataValidateException {
        // The validations run inside the transaction, so a refused request leaves before anything
        // is committed.
        try (Transaction tx = new Transaction(handle)) {
            DataValidateException.stopRun(Lang.as("薪资汇总年月不允许为空！"), !(headIn.hasValue("YearMonth")));
            DataValidateException.stopRun(Lang.as("薪资汇总类型不允许为空！"), !(headIn.hasValue("Type")));
            String yearMonth = headIn.getString("YearMonth");
            int type = headIn.getInt("Type");

            // dataMax is true when the requested month starts on or after the start of the current
            // month, so only months already past can be summarized.
            boolean dataMax = new Datetime(yearMonth).toMonthBof().compareTo(new Datetime().toMonthBof()) > -1;
            DataValidateException.stopRun(String.format(Lang.as(" %s 薪资汇总失败，原因：薪资汇总年月需要小于当前年月 "), yearMonth), dataMax);

            EntityMany<SalarySummaryEntity> salryEntitys = EntityMany.open(handle, SalarySummaryEntity.class,
                    new String[]{yearMonth, type + ""});
            DataSet dsTotal = salryEntitys.dataSet();
            dsTotal.setReadonly(false);
            //如生成过凭证不重新插入
            if (!(dsTotal.eof())) {
                while (dsTotal.fetch()) {
                    if (dsTotal.getInt("to_acc_") == 1) {
                        DataValidateException.stopRun(String.format(Lang.as("%s已生成会计凭证不允许重新汇总"), headIn.getString("YearMonth")), true);
                    }
                }
                // The check loop has fetched to the end, so the cursor is rewound before the
                // delete loop walks the rows again.
                dsTotal.first();
                while (dsTotal.fetch()) {
                    dsTotal.delete();
                }
            }

            // The sums are per department and skip zero amounts. The left join keeps departments
            // that have no account mapping, whose account codes then come back null.
            MysqlQuery ds = new MysqlQuery(handle);
            ds.add("select phri.corp_no_,phri.dept_code_,sum(phri.enterprise_amount_) as enterprise_amount_,");
            ds.add("tsda.dr_acc_code_,tsda.cr_pension_code_,tsda.cr_unemployment_code_,tsda.cr_medical_code_,");
            ds.add("tsda.cr_birth_code_,tsda.cr_Injury_code_,tsda.cr_housing_code_ from %s phri", "p_hr_insurance");
            ds.add("left join %s tsda on phri.corp_no_=tsda.corp_no_ and phri.dept_code_=tsda.dept_code_", "t_salary_dept_acc");
            SqlWhere where = ds.addWhere();
            where.eq("phri.corp_no_", handle.getCorpNo());
            where.eq("phri.ym_", yearMonth);
            where.eq("phri.type_", type);
            where.neq("phri.enterprise_amount_", 0);
            where.build();
            // The GROUP BY is appended after where.build() so that it follows the WHERE clause.
            ds.add("group by phri.dept_code_");
            ds.openReadonly();

            while (ds.fetch()) {
                salryEntitys.insert(item -> {
                    item.setCorp_no_(handle.getCorpNo());
                    // The month string must be numeric, or parseInt throws.
                    item.setYm_(Integer.parseInt(yearMonth));
                    item.setType_(type);
                    item.setDept_code_(ds.getString("dept_code_"));
                    item.setEnterprise_amount_(ds.getDouble("enterprise_amount_"));
                    item.setDr_acc_code_(ds.getString("dr_acc_code_"));
                    // Type chooses which credit account column is used. A type that matches none
                    // of the six insurance values leaves the credit account empty.
                    String crAccCode = "";
                    if (headIn.getEnum("Type", PhrInsuranceEntity.PhrInsuranceEnum.class) == PhrInsuranceEntity.PhrInsuranceEnum.养老保险) {
                        crAccCode = ds.getString("cr_pension_code_");
                    } else if (headIn.getEnum("Type", PhrInsuranceEntity.PhrInsuranceEnum.class) == PhrInsuranceEntity.PhrInsuranceEnum.失业保险) {
                        crAccCode = ds.getString("cr_unemployment_code_");
                    } else if (headIn.getEnum("Type", PhrInsuranceEntity.PhrInsuranceEnum.class) == PhrInsuranceEntity.PhrInsuranceEnum.城市职工医疗保险) {
                        crAccCode = ds.getString("cr_medical_code_");
                    } else if (headIn.getEnum("Type", PhrInsuranceEntity.PhrInsuranceEnum.class) == PhrInsuranceEntity.PhrInsuranceEnum.生育险) {
                        crAccCode = ds.getString("cr_birth_code_");
                    } else if (headIn.getEnum("Type", PhrInsuranceEntity.PhrInsuranceEnum.class) == PhrInsuranceEntity.PhrInsuranceEnum.工伤险) {
                        crAccCode = ds.getString("cr_Injury_code_");
                    } else if (headIn.getEnum("Type", PhrInsuranceEntity.PhrInsuranceEnum.class) == PhrInsuranceEntity.PhrInsuranceEnum.住房公积金) {
                        crAccCode = ds.getString("cr_housing_code_");
                    }
                    item.setCr_acc_code_(crAccCode);
                    // New rows start unposted, with an empty voucher number and to_acc_ = 0, which
                    // is what wareToAccBook looks for.
                    item.setAcc_no_("");
                    item.setTo_acc_(0);
                });
            }
            tx.commit();
            return new DataSet().setState(1);
        }
    }

    @Description("资产按年月生成会计凭证")
    public boolean wareToAccBook(IHandle handle, DataRow headIn) throws ParseException, DataException {
        DataValidateException.stopRun(Lang.as("生成会计凭证年月不允许为空！"), !(headIn.hasValue("YearMonth")));
        DataValidateException.stopRun(Lang.as("生成会计凭证类型不允许为空！"), !(headIn.hasValue("Type")));
        String yearMonth = headIn.getString("YearMonth");
        String type = headIn.getString("Type");

        boolean dataMax = new Datetime(yearMonth).toMonthBof().compareTo(new Datetime().toMonthBof()) > -1;
        DataValidateException.stopRun(String.format(Lang.as("生成 %s 会计凭证失败，原因：生成会计凭证年月需要小于当前年月 "), yearMonth), dataMax);

        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select * from %s", "t_salary_summary");
        SqlWhere where = ds.addWhere();
        where.eq("corp_no_", handle.getCorpNo());
        where.eq("ym_", yearMonth);
        where.eq("type_", type);
        where.build();
        // This condition is appended after the built WHERE clause, so only rows without a voucher
        // number are picked.
        ds.add("and (acc_no_='' or acc_no_ is null)");
        // The query is opened writable because each posted row is marked below.
        ds.open();
        DataValidateException.stopRun(Lang.as("没有待生成会计凭证的记录"), ds.eof());

        // Maps department code to department name for the voucher line descriptions. A code that
        // is not in the map shows as "null" in the description.
        Map<String, String> classMap = new HashMap<>();
        EntityQuery.findMany(handle, DeptEntity.class)
                .forEach(item -> {
                    classMap.put(item.getCode_(), item.getName_());
                });

        FinancialDocument abr = Application.getBean(handle, FinancialDocument.class);
        // The voucher subject is the insurance type's enum name followed by the word for summary.
        abr.setSubject(headIn.getEnum("Type", PhrInsuranceEntity.PhrInsuranceEnum.class).name() + Lang.as("汇总"));
        TBType tbType = TBType.AC;
        // The voucher number is generated before the transaction starts. The voucher is dated now,
        // not in the summarized month.
        String tbNo = BuildTBNo.CreateOfTB(handle, tbType);
        abr.setTB(tbType.name());
        abr.setTBNo(tbNo);
        abr.setTBDate(new Datetime());
        try (Transaction tx = new Transaction(handle)) {
            while (ds.fetch()) {
                // Rows with a zero amount add no lines, and they stay unmarked.
                if (ds.getDouble("enterprise_amount_") == 0) {
                    continue;
                }
                String deptCode = ds.getString("dept_code_");
                // The description is month, department code and department name joined by dashes.
                String desc = String.format("%s-%s-%s", ds.getString("ym_"), deptCode, classMap.get(deptCode));
                // Each row adds a debit and a credit of the same amount, so every row keeps the
                // voucher balanced.
                abr.addRecordDesc(AccBaseImpl.accDr, ds.getString("dr_acc_code_"),
                        ds.getDouble("enterprise_amount_"), desc);
                abr.addRecordDesc(AccBaseImpl.accCr, ds.getString("cr_acc_code_"),
                        ds.getDouble("enterprise_amount_"), desc);
                // Marked in the voucher's transaction: a refused voucher leaves the rows unposted.
                ds.edit();
                ds.setValue("acc_no_", tbNo);
                ds.setValue("to_acc_", 1);
                ds.post();
            }
            DataRow data = new DataRow();
            // checkAcc writes its failure text into Result_, which becomes the exception message.
            // The throw leaves the transaction uncommitted.
            boolean checkAcc = abr.checkAcc(data);
            if (!checkAcc) {
                throw new WorkingException(data.getString("Result_"));
            }
            // Returning false here also skips the commit, so the row marks made above are not
            // committed.
            if (!abr.saveToBook(1, TAccType.记账凭证)) {
                return false;
            }
            tx.commit();
            return true;
        }
    }

}
