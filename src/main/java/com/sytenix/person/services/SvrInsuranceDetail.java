/*
 * Keeps monthly social insurance and housing fund contribution records in p_hr_insurance, one row
 * per year-month, type and staff code, each holding enterprise and personal ratios and amounts.
 * The payment bases themselves live on the employee's p_hr row, in one column per type. importAll
 * and importLastMonth fill the working month returned by SalaryWorkYM. save and importDetail write
 * ratios and amounts for single records. search lists one type for one month, and searchAll pivots
 * all six types into one row per staff and month, with a totals row at the end.
 */
package com.sytenix.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;

import com.sytenix.person.entity.PhrInsuranceEntity;
import com.sytenix.person.entity.PhrInsuranceEntity.PhrInsuranceEnum;

import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.options.corp.SalaryWorkYM;
import site.diteng.common.person.entity.PhrEntity;

@Component
public class SvrInsuranceDetail implements IService {

    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrInsuranceDetail.class);
    }

    /**
     * Maps a type number to the p_hr column that holds that type's payment base. Pension and any
     * unrecognised number both fall through to PaymentBase_.
     */
    private static String paymentBaseField(int type) {
        if (PhrInsuranceEnum.失业保险.ordinal() == type)
            return "UnEmployPaymentBase_";
        if (PhrInsuranceEnum.城市职工医疗保险.ordinal() == type)
            return "MedicalPaymentBase_";
        if (PhrInsuranceEnum.生育险.ordinal() == type)
            return "BirthPaymentBase_";
        if (PhrInsuranceEnum.工伤险.ordinal() == type)
            return "JobInjuryPaymentBase_";
        if (PhrInsuranceEnum.住房公积金.ordinal() == type)
            return "AccumulationPaymentBase_";
        return "PaymentBase_";
    }

    // 根据类型(0:养老 1:失业 2:医疗 3:生育 4:工伤 5:住房公积金)搜索员工缴纳明细
    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select p.corp_no_,p.ym_,p.type_,p.dept_code_,dp.Name_ as dept_name_,");
        ds.add("p.staff_code_,hr.Name_ as staff_name_,");
        // The type picks which p_hr base column is exposed as payment_base_. A number outside the
        // six known types adds no payment_base_ column, and the rest of the select list still
        // joins up.
        int type = headIn.getInt("type_");
        if (PhrInsuranceEnum.养老保险.ordinal() == type) {
            ds.add("hr.PaymentBase_ as payment_base_,");
        } else if (PhrInsuranceEnum.失业保险.ordinal() == type) {
            ds.add("hr.UnEmployPaymentBase_ as payment_base_,");
        } else if (PhrInsuranceEnum.城市职工医疗保险.ordinal() == type) {
            ds.add("hr.MedicalPaymentBase_ as payment_base_,");
        } else if (PhrInsuranceEnum.生育险.ordinal() == type) {
            ds.add("hr.BirthPaymentBase_ as payment_base_,");
        } else if (PhrInsuranceEnum.工伤险.ordinal() == type) {
            ds.add("hr.JobInjuryPaymentBase_ as payment_base_,");
        } else if (PhrInsuranceEnum.住房公积金.ordinal() == type) {
            ds.add("hr.AccumulationPaymentBase_ as payment_base_,");
        }
        ds.add("p.enterprise_ratio_,p.enterprise_amount_,p.personal_ratio_,p.personal_amount_,");
        // MySQL format() rounds and returns text, so the subtotals come back as strings, e.g.
        // ratios 0.16 and 0.08 give "0.2400" and amounts 800 and 400 give "1,200.00".
        ds.add("format(p.enterprise_ratio_+p.personal_ratio_,4) as subtotal_ratio_,");
        ds.add("format(p.enterprise_amount_+p.personal_amount_,2) as subtotal_amount_");
        ds.add("from %s p", "p_hr_insurance");
        ds.add("left join %s hr", "p_hr");
        ds.add("on p.corp_no_ = hr.CorpNo_ and p.staff_code_ = hr.Code_");
        // The department name is looked up through the employee's current DeptCode_, not through
        // the dept_code_ stored on the insurance record.
        ds.add("left join %s dp", "dept");
        ds.add("on hr.CorpNo_=dp.CorpNo_ and hr.DeptCode_ = dp.Code_");
        SqlWhere where = ds.addWhere();
        where.eq("p.corp_no_", handle.getCorpNo());
        where.eq("p.type_", headIn.getString("type_"));
        where.eq("p.ym_", headIn.getString("YM_"));
        // Department and staff filters are added only when the caller supplies them; corp, type
        // and month are always applied.
        if (headIn.hasValue("DeptCode_"))
            where.eq("dept_code_", headIn.getString("DeptCode_"));
        if (headIn.hasValue("StaffCode_"))
            where.eq("staff_code_", headIn.getString("StaffCode_"));
        where.build();
        ds.openReadonly();
        return ds.setState(1);
    }

    // 根据类型(0:养老 1:失业 2:医疗 3:生育 4:工伤 5:住房公积金)导入所有员工数据
    public DataSet importAll(IHandle handle, DataRow headIn) {
        int type = headIn.getInt("type_");
        // The working month comes back as a digit string such as "202405". It is used both for the
        // quit-date cutoff and, parsed with Integer.valueOf, as the ym_ key.
        String strYM = SalaryWorkYM.value(handle);
        // 查询所有在职和当月有离职记录的员工
        MysqlQuery dataSet = new MysqlQuery(handle);
        dataSet.add("select CorpNo_,Code_,DeptCode_,%s as PaymentBase_", paymentBaseField(type));
        dataSet.add("from %s", "p_hr");
        dataSet.add("where CorpNo_='%s'", handle.getCorpNo());
        // Contract type 3 is excluded. Work statuses 1 and 3 are kept. Status 2 is kept only when
        // QuitDate_ falls on or after the first day of the working month, so someone who left
        // during that month still gets a row.
        dataSet.add("and ContractType_ <> 3");
        dataSet.add("and (WorkStatus_ in (1,3)");
        dataSet.add("or (WorkStatus_=2 and QuitDate_ >='%s'))", new Datetime(strYM).toMonthBof());
        dataSet.openReadonly();
        // 判断员工是否存在，不存在则添加，存在则按缴纳基数更新金额
        int ym = Integer.valueOf(strYM);
        // Each selected employee gets exactly one record for this month and type: it is created if
        // missing, otherwise refreshed.
        while (dataSet.fetch()) {
            String staffCode = dataSet.getString("Code_");
            String deptCode = dataSet.getString("DeptCode_");
            double paymentBase = dataSet.getDouble("PaymentBase_");
            // 执行插入或更新
            var entity = EntityOne.open(handle, PhrInsuranceEntity.class, where -> {
                where.eq("ym_", ym);
                where.eq("type_", type);
                where.eq("staff_code_", staffCode);
            });
            // New records start with zero ratios, so their amounts stay zero until ratios are
            // written by save or importDetail.
            if (entity.isEmpty()) {
                entity.orElseInsert(item -> {
                    item.setCorp_no_(handle.getCorpNo());
                    item.setYm_(ym);
                    item.setType_(type);
                    item.setDept_code_(deptCode);
                    item.setStaff_code_(staffCode);
                    item.setEnterprise_ratio_(0d);
                    item.setEnterprise_amount_(0d);
                    item.setPersonal_ratio_(0d);
                    item.setPersonal_amount_(0d);
                });
            } else {
                // Existing records keep their ratios, and only the amounts are recalculated from
                // the current base, e.g. base 5000 with enterprise ratio 0.16 gives 800.
                entity.update(item -> {
                    item.setDept_code_(deptCode);
                    item.setEnterprise_amount_(paymentBase * item.getEnterprise_ratio_());
                    item.setPersonal_amount_(paymentBase * item.getPersonal_ratio_());
                });
            }
        }
        // 删除系统中已经离职的员工
        var insurance = EntityMany.open(handle, PhrInsuranceEntity.class, where -> {
            where.eq("ym_", ym);
            where.eq("type_", type);
        });
        // Any record for this month and type whose staff code is not in the employee list just
        // read is deleted. Rows inserted above are in that list, so they survive.
        insurance.deleteIf(s -> !dataSet.locate("Code_", s.getStaff_code_()));
        // Returns an empty DataSet with state 1; the written records are not returned.
        return new DataSet().setState(1);
    }

    // 根据类型(0:养老 1:失业 2:医疗 3:生育 4:工伤 5:住房公积金)复制上月数据
    public DataSet importLastMonth(IHandle handle, DataRow dataIn) throws WorkingException {
        int type = dataIn.getInt("type_");
        int ym = Integer.valueOf(SalaryWorkYM.value(handle));
        // 获取上个月年月
        var fastDate = new FastDate(String.valueOf(ym));
        // The working month is stepped back one month, e.g. 202401 becomes 202312, and read back
        // as a year-month string for the ym_ filter.
        Datetime lastDate = fastDate.inc(Datetime.DateType.Month, -1);
        String lastYm = lastDate.getYearMonth();
        // If no record of this type exists for the previous month, a WorkingException stops the
        // copy before anything is written.
        var dataSet = EntityMany.open(handle, PhrInsuranceEntity.class, where -> {
                    where.eq("type_", type);
                    where.eq("ym_", lastYm);
                })
                .isEmptyThrow(() -> new WorkingException(Lang.as("未查询到上月数据！")))
                .dataSet()
                .disableStorage();
        // 仅复制在职员工的数据
        while (dataSet.fetch()) {
            // Each copied row looks up both the working-month record and the employee. A row is
            // only read if the employee still exists.
            var entity = EntityOne.open(handle, PhrInsuranceEntity.class, where -> {
                where.eq("ym_", ym);
                where.eq("type_", type);
                where.eq("staff_code_", dataSet.getString("staff_code_"));
            });
            EntityOne<PhrEntity> entity2 = EntityOne.open(handle, PhrEntity.class, where -> {
                where.eq("Code_", dataSet.getString("staff_code_"));
            });
            // A row whose employee record no longer exists is skipped; otherwise the copy reads
            // the employee's work status.
            if (entity2.isEmpty())
                continue;
            var status = entity2.get().getWorkStatus_();
            // Only employees whose current status is 1 are copied. Records for other employees in
            // the working month are left as they are, neither created nor removed.
            if (status == 1) {
                if (entity.isEmpty()) {
                    entity.orElseInsert(item -> {
                        item.setCorp_no_(handle.getCorpNo());
                        item.setYm_(ym);
                        item.setType_(type);
                        item.setDept_code_(dataSet.getString("dept_code_"));
                        item.setStaff_code_(dataSet.getString("staff_code_"));
                        item.setEnterprise_ratio_(dataSet.getDouble("enterprise_ratio_"));
                        item.setEnterprise_amount_(dataSet.getDouble("enterprise_amount_"));
                        item.setPersonal_ratio_(dataSet.getDouble("personal_ratio_"));
                        item.setPersonal_amount_(dataSet.getDouble("personal_amount_"));
                    });
                } else {
                    // An existing working-month record is overwritten with last month's
                    // department, ratios and amounts, replacing any values from importAll.
                    entity.update(item -> {
                        item.setDept_code_(dataSet.getString("dept_code_"));
                        item.setEnterprise_ratio_(dataSet.getDouble("enterprise_ratio_"));
                        item.setEnterprise_amount_(dataSet.getDouble("enterprise_amount_"));
                        item.setPersonal_ratio_(dataSet.getDouble("personal_ratio_"));
                        item.setPersonal_amount_(dataSet.getDouble("personal_amount_"));
                    });
                }
            }
        }
        return new DataSet().setState(1);
    }

    // 根据类型(0:养老 1:失业 2:医疗 3:生育 4:工伤 5:住房公积金)更新数据
    public DataSet save(IHandle handle, DataSet dataIn) throws WorkingException {
        // Each incoming row names one existing record by ym_, type_ and staff_code_ and carries
        // the edited values plus payment_base_.
        while (dataIn.fetch()){
            // Both lookups run before the transaction opens. A missing record or employee throws a
            // WorkingException for that row, while rows already processed stay committed.
            EntityOne<PhrInsuranceEntity> entity = EntityOne.open(handle, PhrInsuranceEntity.class, where -> {
                        where.eq("ym_", dataIn.getString("ym_"));
                        where.eq("type_", dataIn.getInt("type_"));
                        where.eq("staff_code_", dataIn.getString("staff_code_"));
                    })
                    .isEmptyThrow(() -> new WorkingException(Lang.as("该记录不存在，修改失败！")));
            EntityOne<PhrEntity> entity2 = EntityOne.open(handle, PhrEntity.class, where -> {
                        where.eq("Code_", dataIn.getString("staff_code_"));
                    })
                    .isEmptyThrow(() -> new WorkingException(Lang.as("员工不存在，保存失败")));
            int type = dataIn.getInt("type_");
            // Each row gets its own transaction, so the insurance record and the employee's base
            // are committed together, row by row.
            try (Transaction tx = new Transaction(handle)) {
                // Amounts are stored exactly as sent; they are not recalculated from the ratios
                // and base.
                entity.update(item -> {
                    item.setEnterprise_ratio_(dataIn.getDouble("enterprise_ratio_"));
                    item.setEnterprise_amount_(dataIn.getDouble("enterprise_amount_"));
                    item.setPersonal_ratio_(dataIn.getDouble("personal_ratio_"));
                    item.setPersonal_amount_(dataIn.getDouble("personal_amount_"));
                });
                entity2.update(item -> {
                    // The type number picks which base column on the employee is overwritten. An
                    // unknown type throws inside the transaction, so tx.commit below is never
                    // reached for that row.
                    switch (type) {
                        case 0:
                            item.setPaymentBase_(dataIn.getDouble("payment_base_"));
                            break;
                        case 1:
                            item.setUnEmployPaymentBase_(dataIn.getDouble("payment_base_"));
                            break;
                        case 2:
                            item.setMedicalPaymentBase_(dataIn.getDouble("payment_base_"));
                            break;
                        case 3:
                            item.setBirthPaymentBase_(dataIn.getDouble("payment_base_"));
                            break;
                        case 4:
                            item.setJobInjuryPaymentBase_(dataIn.getDouble("payment_base_"));
                            break;
                        case 5:
                            item.setAccumulationPaymentBase_(dataIn.getDouble("payment_base_"));
                            break;
                        default:
                            throw new RuntimeException(Lang.as("缴纳基数非法，请重试"));
                    }
                });
                tx.commit();
            }
        }
        return new DataSet().setState(1);
    }

    // 按年月区间汇总各险种的企业与个人缴纳明细，末行追加合计
    @DataValidates({
            @DataValidate(value = "start_ym_", message = "起始年月不允许为空！"),
            @DataValidate(value = "end_ym_", message = "截止年月不允许为空！")
    })
    public DataSet searchAll(IHandle handle, DataRow headIn) {
        // Both bounds are required by the validation annotations and compared as ym_ values, so
        // the range includes both ends.
        String startYm = headIn.getString("start_ym_");
        String endYm = headIn.getString("end_ym_");

        MysqlQuery ds = new MysqlQuery(handle);
        // pension, unemployment, health, birth, injured and house hold the employee's current
        // payment bases for each type, not amounts.
        ds.add("select p.corp_no_,p.ym_,p.dept_code_,dp.Name_ as dept_name_,p.staff_code_,");
        ds.add("hr.Name_ as staff_name_,hr.PaymentBase_ as pension,");
        ds.add("hr.UnEmployPaymentBase_ as unemployment,hr.MedicalPaymentBase_ as health,");
        ds.add("hr.BirthPaymentBase_ as birth,hr.JobInjuryPaymentBase_ as injured,");
        ds.add("hr.AccumulationPaymentBase_ as house");
        ds.add("from %s p", "p_hr_insurance");
        ds.add("left join %s hr on p.corp_no_ = hr.CorpNo_", "p_hr");
        ds.add("and p.staff_code_ = hr.Code_");
        ds.add("left join %s dp", "dept");
        // Unlike search, the department here is joined on the dept_code_ stored on the insurance
        // record.
        ds.add("on p.corp_no_ = dp.CorpNo_ and p.dept_code_ = dp.Code_");
        // Only type 0 rows drive the result, so a staff member appears once per month only if a
        // pension record exists for that month.
        SqlWhere sqlWhere = ds.addWhere()
                .eq("p.corp_no_", handle.getCorpNo())
                .gte("p.ym_", startYm)
                .lte("p.ym_", endYm)
                .eq("p.type_", 0);
        if (headIn.hasValue("dept_code_")) {
            sqlWhere.eq("p.dept_code_", headIn.getString("dept_code_"));
        }
        sqlWhere.build();
        // The query is opened writable because per-type columns are added to each row and a totals
        // row is appended.
        ds.open();
        // The order matches type numbers 0 to 5, so fields[i] names the column prefix for type i.
        String[] fields = {"pension", "unemployment", "health", "birth", "injured", "house"};
        // Running totals per type and side across all rows. personalESum and personalPSum collect
        // the pension enterprise and pension personal amounts.
        double personalPSum = 0d, unemploymentPSum = 0d, healthPSum = 0d, birthPSum = 0d,
                injuredPSum = 0d, housePSum = 0d, personalESum = 0d, unemploymentESum = 0d,
                healthESum = 0d, birthESum = 0d, injuredESum = 0d, houseESum = 0d,
                enterpriseSums = 0d, personalSums = 0d;
        ds.first();
        while (ds.fetch()) {
            double enterpriseSum = 0d, personalSum = 0d;
            String ym = ds.getString("ym_");
            String staffCode = ds.getString("staff_code_");
            // One lookup per type for the same staff and month, six queries per result row. A
            // missing type leaves zeros in its columns.
            for (int i = 0; i <= 5; i++) {
                int type = i;
                double enterpriseRatio = 0d, enterpriseAmount = 0d,
                        personalRatio = 0d, personalAmount = 0d;
                EntityOne<PhrInsuranceEntity> entity = EntityOne.open(handle, PhrInsuranceEntity.class, where -> {
                    where.eq("ym_", ym);
                    where.eq("staff_code_", staffCode);
                    where.eq("type_", type);
                });
                if (entity.isPresent()) {
                    enterpriseRatio = entity.get().getEnterprise_ratio_();
                    enterpriseAmount = entity.get().getEnterprise_amount_();
                    personalRatio = entity.get().getPersonal_ratio_();
                    personalAmount = entity.get().getPersonal_amount_();
                    enterpriseSum += enterpriseAmount;
                    personalSum += personalAmount;
                }
                // Column names are built from the prefix, e.g. type 2 writes
                // health_enterprise_ratio_, health_enterprise_amount_ and so on.
                ds.setValue(fields[i] + "_enterprise_ratio_", enterpriseRatio);
                ds.setValue(fields[i] + "_enterprise_amount_", enterpriseAmount);
                ds.setValue(fields[i] + "_personal_ratio_", personalRatio);
                ds.setValue(fields[i] + "_personal_amount_", personalAmount);
                // Ratio sums are kept as 4-decimal text and amount sums as 2-decimal text, e.g.
                // 0.1 + 0.02 gives "0.1200".
                ds.setValue(fields[i] + "_ratio_sum_", String.format("%.4f", enterpriseRatio + personalRatio));
                ds.setValue(fields[i] + "_amount_sum_", String.format("%.2f", enterpriseAmount + personalAmount));
            }
            // The per-type totals are read back from the columns just written, so missing types
            // add zero.
            personalESum += ds.getDouble("pension_enterprise_amount_");
            unemploymentESum += ds.getDouble("unemployment_enterprise_amount_");
            healthESum += ds.getDouble("health_enterprise_amount_");
            birthESum += ds.getDouble("birth_enterprise_amount_");
            injuredESum += ds.getDouble("injured_enterprise_amount_");
            houseESum += ds.getDouble("house_enterprise_amount_");
            personalPSum += ds.getDouble("pension_personal_amount_");
            unemploymentPSum += ds.getDouble("unemployment_personal_amount_");
            healthPSum += ds.getDouble("health_personal_amount_");
            birthPSum += ds.getDouble("birth_personal_amount_");
            injuredPSum += ds.getDouble("injured_personal_amount_");
            housePSum += ds.getDouble("house_personal_amount_");
            enterpriseSums += enterpriseSum;
            personalSums += personalSum;
            ds.setValue("enterprise_sum_", enterpriseSum);
            ds.setValue("personal_sum_", personalSum);
        }
        // The totals row is appended only when at least one record matched. It carries only amount
        // totals and the two grand sums, with no ratios or per-type sums.
        if (ds.size() > 0) {
            ds.append();
            ds.setValue("dept_name_", Lang.as("合计"));
            ds.setValue("pension_enterprise_amount_", personalESum);
            ds.setValue("unemployment_enterprise_amount_", unemploymentESum);
            ds.setValue("health_enterprise_amount_", healthESum);
            ds.setValue("birth_enterprise_amount_", birthESum);
            ds.setValue("injured_enterprise_amount_", injuredESum);
            ds.setValue("house_enterprise_amount_", houseESum);
            ds.setValue("pension_personal_amount_", personalPSum);
            ds.setValue("unemployment_personal_amount_", unemploymentPSum);
            ds.setValue("health_personal_amount_", healthPSum);
            ds.setValue("birth_personal_amount_", birthPSum);
            ds.setValue("injured_personal_amount_", injuredPSum);
            ds.setValue("house_personal_amount_", housePSum);
            ds.setValue("enterprise_sum_", enterpriseSums);
            ds.setValue("personal_sum_", personalSums);
        }
        return ds.setState(1);
    }


    public DataSet importDetail(IHandle handle, DataRow headIn) throws WorkingException {
        // The employee is matched by name plus ID number, and a WorkingException naming both is
        // thrown if no one matches.
        PhrEntity phr = EntityOne.open(handle, PhrEntity.class, where -> {
                    where.eq("Name_", headIn.getString("Name_"));
                    where.eq("IDNumber_", headIn.getString("IDNumber_"));
                })
                .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("员工%s-%s 不存在！"), headIn.getString("Name_"), headIn.getString("IDNumber_"))))
                .get();
        // The record key is the supplied YM_ and Type_ with the matched employee's code, so
        // re-importing the same line updates instead of duplicating.
        EntityOne<PhrInsuranceEntity> entity = EntityOne.open(handle, PhrInsuranceEntity.class, where -> {
            where.eq("ym_", headIn.getString("YM_"));
            where.eq("type_", headIn.getString("Type_"));
            where.eq("staff_code_", phr.getCode_());
        });
        // Insert and update write the same values, and the department is taken from the employee's
        // current DeptCode_.
        if (entity.isEmpty()) {
            entity.orElseInsert(item -> {
                item.setCorp_no_(handle.getCorpNo());
                item.setYm_(headIn.getInt("YM_"));
                item.setType_(headIn.getInt("Type_"));
                item.setStaff_code_(phr.getCode_());
                item.setDept_code_(phr.getDeptCode_());
                item.setEnterprise_ratio_(headIn.getDouble("Enterprise_Ratio_"));
                // Amounts are the employee's PaymentBase_ times the supplied ratio, e.g. 6000 *
                // 0.02 = 120.
                item.setEnterprise_amount_(phr.getPaymentBase_() * headIn.getDouble("Enterprise_Ratio_"));
                item.setPersonal_ratio_(headIn.getDouble("Personal_Ratio_"));
                item.setPersonal_amount_(phr.getPaymentBase_() * headIn.getDouble("Personal_Ratio_"));
            });
        } else {
            entity.update(item -> {
                item.setDept_code_(phr.getDeptCode_());
                item.setEnterprise_ratio_(headIn.getDouble("Enterprise_Ratio_"));
                item.setEnterprise_amount_(phr.getPaymentBase_() * headIn.getDouble("Enterprise_Ratio_"));
                item.setPersonal_ratio_(headIn.getDouble("Personal_Ratio_"));
                item.setPersonal_amount_(phr.getPaymentBase_() * headIn.getDouble("Personal_Ratio_"));
            });
        }
        // Returns the dataset of the single inserted or updated record, marked with state 1.
        return entity.dataSet().setState(1);
    }
}
