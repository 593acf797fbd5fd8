/*
 * Maintains per-month salary basis rows for each employee and salary plan. importAll builds or
 * refreshes the rows for the working month from employee records and deletes rows for people not
 * in that list. search and download return rows with codes replaced by names. save and modify
 * write the remark and any underscore-free numeric columns straight into t_salary_basis.
 * updateFinal sets or clears Final_ after a passport check. In search and download, the enabled
 * custom-field captions for the plan are stored on the result head, keyed by field code.
 */
package com.sytenix.salary.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Operators;
import cn.cerc.mis.security.PassportRecord;
import cn.cerc.mis.security.Permission;

import com.sytenix.salary.entity.SalaryBasisEntity;
import com.sytenix.salary.entity.SalaryLevelEntity;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.CustomFieldEntity;
import site.diteng.common.admin.entity.DeptEntity;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.options.corp.SalaryWorkYM;
import site.diteng.common.person.entity.PhrEntity;
import site.diteng.common.person.entity.PhrPositionEntity;
import site.diteng.csp.api.ApiUserInfo;
import site.diteng.csp.api.CspServer;

@Component
public class SvrSalaryBasis implements IService {

    /**
     * CalculatePlan_ is mandatory, but every other filter below is applied only when the request
     * carries it.
     */
    @DataValidate(value = "CalculatePlan_", message = "薪资方案为空，请先创建薪资方案！")
    public DataSet search(IHandle handle, DataRow headIn) {
        DataSet dataSet = EntityMany.open(handle, SalaryBasisEntity.class, where -> {
            if (headIn.hasValue("YM_"))
                where.eq("YM_", headIn.getInt("YM_"));
            if (headIn.hasValue("StaffCode_"))
                where.eq("StaffCode_", headIn.getString("StaffCode_"));
            if (headIn.hasValue("Final_"))
                where.eq("Final_", headIn.getInt("Final_"));
            // MaxRecord_ caps how many rows the query returns.
            if (headIn.hasValue("MaxRecord_"))
                where.sqlText().setMaximum(headIn.getInt("MaxRecord_"));
            where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
        }).dataSet().disableStorage();

        // One batch cache per lookup table, so each code-to-name lookup in the loop reads from its
        // cache.
        BatchCache<PhrPositionEntity> pp = EntityQuery.findBatch(handle, PhrPositionEntity.class);
        BatchCache<PhrEntity> phr = EntityQuery.findBatch(handle, PhrEntity.class);
        BatchCache<DeptEntity> dept = EntityQuery.findBatch(handle, DeptEntity.class);
        BatchCache<SalaryLevelEntity> level = EntityQuery.findBatch(handle, SalaryLevelEntity.class);
        dataSet.first();
        while (dataSet.fetch()) {
            // Position_ is overwritten with the position name, while the staff, department and
            // level names go into separate display columns and the codes are kept.
            dataSet.setValue("Position_", pp.getOrDefault(PhrPositionEntity::getName_, dataSet.getString("Position_")));
            dataSet.setValue("StaffName_", phr.getOrDefault(PhrEntity::getName_, dataSet.getString("StaffCode_")));
            dataSet.setValue("DeptName_", dept.getOrDefault(DeptEntity::getName_, dataSet.getString("DeptCode_")));
            dataSet.setValue("LevelName_", level.getOrDefault(SalaryLevelEntity::getName_, dataSet.getString("SalaryLevel_")));
        }

        // 增加自定义字段
        DataSet data = EntityMany.open(handle, CustomFieldEntity.class, where -> {
            where.eq("TCode_", "t_salary_basis");
            where.eq("Enable_", 1);
            // The plan filter is guarded here, though the validator already requires it for this
            // call.
            if (headIn.hasValue("CalculatePlan_")) {
                where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
            }
        }).dataSet().disableStorage();
        // Sorting by It_ puts captions onto the head in the configured order.
        data.setSort("It_");
        data.forEach(item -> {
            String fCode = item.getString("FCode_");
            String fName = item.getString("FName_");
            // The head maps each custom field code to its caption, for example an FCode_ of a
            // column to the FName_ shown for it.
            dataSet.head().setValue(fCode, fName);
        });
        return dataSet.setState(1);
    }

    @Permission("hr.data.maintain")
    @Operators("insert")
    @DataValidate(value = "CalculatePlan_", message = "薪资方案不允许为空！")
    public DataSet importAll(IHandle handle, DataRow headIn) {
        // 取得当前需要处理的工作年月
        int ym = Integer.valueOf(SalaryWorkYM.value(handle));

        // 导入当月在职和当月离职的员工
        String calculatePlan = headIn.getString("CalculatePlan_");
        // Selects the plan's employees whose WorkStatus_ is 1 or 3, plus those with status 2 whose
        // QuitDate_ falls on or after the first day of the working month.
        DataSet dataSet = EntityMany.open(handle, PhrEntity.class, where -> {
            where.eq("CalculatePlan_", calculatePlan);
            where
                    // 当月在职
                    .AND().in("WorkStatus_", List.of(1, 3))
                    // 当月离职
                    .or().eq("WorkStatus_", 2)
                    .and().gte("QuitDate_", new Datetime(String.valueOf(ym)).toMonthBof());
        }).dataSet().disableStorage();

        while (dataSet.fetch()) {
            // The existing row is matched on staff code and month only, so a row held under
            // another plan is found and moved to this plan.
            EntityOne<SalaryBasisEntity> entity = EntityOne.open(handle, SalaryBasisEntity.class, where -> {
                where.eq("StaffCode_", dataSet.getString("Code_"));
                where.eq("YM_", ym);
            });

            if (entity.isEmpty()) {
                // New rows start with Final_ false, so each imported employee needs approval
                // again.
                entity.orElseInsert(item -> {
                    item.setYM_(ym);
                    item.setStaffCode_(dataSet.getString("Code_"));
                    item.setDeptCode_(dataSet.getString("DeptCode_"));

                    // 套用基本工资
                    item.setSalaryLevel_(dataSet.getString("SalaryLevel_"));

                    item.setPosition_(dataSet.getString("Position_"));
                    item.setEntryDate_(dataSet.getFastDate("EntryDate_"));
                    item.setFinal_(false);

                    item.setCalculatePlan_(calculatePlan);
                });
            } else {
                // Final_ is not touched here, so an approved row keeps its approval while its
                // department, level, position and entry date are refreshed.
                entity.update(item -> {
                    // 根据最新的资料表内容更新薪资基础表的信息
                    item.setDeptCode_(dataSet.getString("DeptCode_"));
                    // 套用基本工资
                    item.setSalaryLevel_(dataSet.getString("SalaryLevel_"));
                    item.setPosition_(dataSet.getString("Position_"));
                    item.setEntryDate_(dataSet.getFastDate("EntryDate_"));

                    item.setCalculatePlan_(calculatePlan);
                });
            }
        }

        // 删除不在本次导入名单中的员工
        EntityMany<SalaryBasisEntity> basis = EntityMany.open(handle, SalaryBasisEntity.class, where -> {
            where.eq("YM_", String.valueOf(ym));
            where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));

        });
        // Any row of this month and plan whose staff code is not found in the imported employee
        // list is deleted, so leavers from earlier months drop out.
        basis.deleteIf(s -> !dataSet.locate("Code_", s.getStaffCode_()));

        return new DataSet().setState(1);
    }

    @Permission("hr.data.maintain")
    @Operators("update")
    public DataSet save(IHandle handle, DataSet dataIn) throws WorkingException {
        // 取得年月
        String ym = SalaryWorkYM.value(handle);

        // All rows are saved in one transaction; a missing row throws before commit, so none of
        // the batch is kept.
        try (Transaction tx = new Transaction(handle)) {
            while (dataIn.fetch()) {
                // Each incoming row is read with a raw query scoped by CorpNo_, working month and
                // staff code.
                MysqlQuery query = new MysqlQuery(handle);
                query.add("select * from %s", "t_salary_basis");
                query.addWhere().eq("CorpNo_", handle.getCorpNo())
                        .eq("YM_", ym)
                        .eq("StaffCode_", dataIn.getString("StaffCode_"))
                        .build();
                query.open();
                // The month in the error text is the working month, not any month sent in dataIn.
                if (query.eof()) {
                    throw new WorkingException(String.format(Lang.as("%s的%s 不存在，修改失败！"), ym, dataIn.getString("StaffCode_")));
                }
                query.edit();
                // Remark_ is always overwritten, even with an empty value.
                query.setValue("Remark_", dataIn.getString("Remark_"));

                // Opening at most one salary-basis record is only a way to obtain the table's
                // column list.
                EntityOne.open(handle, SalaryBasisEntity.class, where -> {
                    // 只需取得字段定义，读取一笔记录即可
                    where.sqlText().setMaximum(1);
                }).dataSet().fields().forEach(item -> {
                    String code = item.code();
                    // Columns with an underscore are system fields and are skipped, so only
                    // underscore-free custom columns are written.
                    if (Utils.isEmpty(code) || code.contains("_")) {
                        return;
                    }
                    // A blank value leaves the stored amount unchanged instead of writing zero;
                    // otherwise the text is stored as a double, for example "1500" becomes 1500.0.
                    if (Utils.isEmpty(dataIn.getString(code))) {
                        return;
                    }
                    query.setValue(code, dataIn.getDouble(code));
                });
                query.post();
            }
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    /**
     * The rights check is done inside the method rather than by annotation, because the needed
     * right depends on the requested Final_ value.
     */
    public DataSet updateFinal(IHandle handle, DataSet dataIn) throws WorkingException {
        boolean finalCode = dataIn.head().getBoolean("Final_");

        // Setting Final_ to true needs the finish right, and setting it to false needs the cancel
        // right.
        PassportRecord passport = new PassportRecord(handle, "hr.data.maintain");
        if (finalCode) {
            if (!passport.isFinish()) {
                throw new WorkingException(Lang.as("您没有审核的权限"));
            }
        } else {
            if (!passport.isCancel()) {
                throw new WorkingException(Lang.as("您没有反审核的权限"));
            }
        }
        // A StaffCode_ in the head selects single-record mode, with YM_ also taken from the head;
        // otherwise every body row is processed.
        if (dataIn.head().hasValue("StaffCode_")) {
            String staffCode = dataIn.head().getString("StaffCode_");
            int ym = dataIn.head().getInt("YM_");

            EntityOne.open(handle, SalaryBasisEntity.class, where -> {
                        where.eq("YM_", ym);
                        where.eq("StaffCode_", staffCode);
                    })
                    .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("%s的%s 不存在，更新审核状态失败！"), ym, staffCode))).update(item -> item.setFinal_(finalCode));
        } else {
            // In batch mode the first missing row throws before commit, leaving all rows
            // unchanged.
            try (Transaction tx = new Transaction(handle)) {
                while (dataIn.fetch()) {
                    int ym = dataIn.getInt("YM_");
                    String staffCode = dataIn.getString("StaffCode_");

                    EntityOne.open(handle, SalaryBasisEntity.class, where -> {
                                where.eq("YM_", ym);
                                where.eq("StaffCode_", staffCode);
                            })
                            .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("%s的%s 不存在，更新审核状态失败！"), ym, staffCode))).update(item -> item.setFinal_(finalCode));
                }
                tx.commit();
            }
        }
        return new DataSet().setState(1);
    }

    @DataValidates({
            @DataValidate(value = "YM_", message = "工作年月不允许为空！"),
            @DataValidate(value = "StaffCode_", message = "员工代码不允许为空！"),
            @DataValidate(value = "CalculatePlan_", message = "薪资方案不允许为空！")})
    public DataSet download(IHandle handle, DataRow headIn) throws DataException {
        int ym = headIn.getInt("YM_");
        String staffCode = headIn.getString("StaffCode_");
        // The request's YM_ is used, so any month can be read, not just the working month.
        DataSet dataSet = EntityOne.open(handle, SalaryBasisEntity.class, where -> {
            where.eq("YM_", ym);
            where.eq("StaffCode_", staffCode);
        }).isEmptyThrow(() -> new WorkingException((String.format(Lang.as("%s的%s 不存在，获取失败！"), ym, staffCode)))).dataSet().disableStorage();
        // Builds one row holding the creator and updater codes, so both names come from a single
        // user lookup.
        DataSet userDS = DataRow.of("create_code_", dataSet.getString("AppUser_"), "update_code_",
                dataSet.getString("UpdateUser_")).toDataSet();
        ApiUserInfo api = CspServer.target(ApiUserInfo.class);
        Map<String, String> map = api.searchUsers(handle, userDS).toMap("Code_", "Name_");
        // The user codes are replaced by names; a code the lookup does not return becomes null.
        dataSet.setValue("UpdateUser_", map.get(dataSet.getString("UpdateUser_")));
        dataSet.setValue("AppUser_", map.get(dataSet.getString("AppUser_")));

        // 增加自定义字段
        EntityMany.open(handle, CustomFieldEntity.class, where -> {
            where.eq("TCode_", "t_salary_basis");
            where.eq("Enable_", 1);
            where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
        }).dataSet().forEach(item -> {
            String fCode = item.getString("FCode_");
            String fName = item.getString("FName_");
            dataSet.head().setValue(fCode, fName);
        });
        return dataSet.setState(1);
    }

    @Permission("hr.data.maintain")
    @Operators("update")
    @DataValidates({
            // Single-record version of save, using the month from the request instead of the
            // working month and needing no transaction.
            @DataValidate(value = "YM_", message = "工作年月不允许为空！"),
            @DataValidate(value = "StaffCode_", message = "员工代码不允许为空！")})
    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException {
        // 遍历所有字段，请更新字段内容
        MysqlQuery query = new MysqlQuery(handle);
        // The table is read directly so that columns without entity properties can be set by name.
        query.add("select * from %s", "t_salary_basis");
        query.addWhere().eq("CorpNo_", handle.getCorpNo())
                .eq("YM_", headIn.getInt("YM_"))
                .eq("StaffCode_", headIn.getString("StaffCode_"))
                .build();
        query.open();
        if (query.eof()) {
            throw new WorkingException(String.format(Lang.as("%s的%s不存在，修改失败！"), headIn.getInt("YM_"), headIn.getString("StaffCode_")));
        }
        query.edit();
        query.setValue("Remark_", headIn.getString("Remark_"));

        EntityOne.open(handle, SalaryBasisEntity.class, where -> {
            // 只需取得字段定义，读取一笔记录即可
            where.sqlText().setMaximum(1);
        }).dataSet().fields().forEach(item -> {
            // 系统字段不允许更新
            String code = item.code();
            // Underscore columns are system fields and are never changed here.
            if (Utils.isEmpty(code) || code.contains("_")) {
                return;
            }
            // Unlike save, a column is skipped only when headIn has no value for it, rather than
            // when that value is blank text.
            if (!headIn.hasValue(code)) {
                return;
            }
            query.setValue(code, headIn.getDouble(code));
        });
        query.post();
        // Returns the edited query itself, so the caller receives the row as saved.
        return query.setState(1);
    }

    /**
     * Entry point that only passes this class to ServiceSign.buildSourceCode; the service methods
     * do not use it.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrSalaryBasis.class);
    }
}
