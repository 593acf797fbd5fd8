/*
 * Keeps the monthly salary deduction records of the caller's corporation. search lists one month's
 * records with staff, department and deduction-item names joined in. append and modify write
 * single records and take the department from the staff member's personnel record. clearImportData
 * deletes the records tied to an import file, download returns one record with display names
 * filled in, and updateFinal sets or clears the Final_ flag on a batch of records inside one
 * transaction.
 */
package com.sytenix.salary.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Operators;
import cn.cerc.mis.security.PassportRecord;
import cn.cerc.mis.security.Permission;

import com.sytenix.salary.entity.SalaryDeductEntity;
import com.sytenix.salary.entity.SalaryMonthDeductEntity;

import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.excel.SvrImportFile;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.person.entity.PhrEntity;
import site.diteng.csp.api.ApiUserInfo;
import site.diteng.csp.api.CspServer;

@Component
public class SvrSalaryMonthDeduct implements IService {

    /**
     * YM_ is required and always filters. Each other filter is added only when the request carries
     * a value for it, and every query is limited to the caller's corporation.
     */
    @DataValidate(value = "YM_", message = "薪资年月不允许为空！")
    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select md.UID_,md.YM_,md.Used_,md.StaffCode_,");
        ds.add("hr.Name_ StaffName_,md.DeptCode_,md.ManageNo_,md.Remark_,");
        ds.add("dp.Name_ DeptName_,md.Amount_,md.IsDeductTax_,");
        ds.add("md.Code_,de.Name_,md.Final_,hr.ContractType_");
        ds.add("from %s md", "t_salary_month_deduct");
        ds.add("left join %s hr", "p_hr");
        ds.add("on md.CorpNo_=hr.CorpNo_ and md.StaffCode_=hr.Code_");
        ds.add("left join %s dp", "dept");
        ds.add("on md.CorpNo_=dp.CorpNo_ and md.DeptCode_=dp.Code_");
        ds.add("left join %s de", "t_salary_deduct");
        ds.add("on md.CorpNo_=de.CorpNo_ and md.Code_=de.Code_");
        SqlWhere where = ds.addWhere();
        where.eq("md.CorpNo_", handle.getCorpNo());
        where.eq("md.YM_", headIn.getInt("YM_"));
        if (headIn.hasValue("Used_")) {
            where.eq("md.Used_", headIn.getInt("Used_"));
        }
        if (headIn.hasValue("StaffCode_")) {
            where.eq("md.StaffCode_", headIn.getString("StaffCode_"));
        }
        if (headIn.hasValue("DeptCode_")) {
            where.eq("md.DeptCode_", headIn.getString("DeptCode_"));
        }
        if (headIn.hasValue("Code_")) {
            where.eq("md.Code_", headIn.getString("Code_"));
        }
        if (headIn.hasValue("Final_")) {
            where.eq("md.Final_", headIn.getString("Final_"));
        }
        // This filter is on the joined hr table, so when it is given, deductions whose staff code
        // has no personnel row drop out even though the join is a left join.
        if (headIn.hasValue("ContractType_")) {
            where.eq("hr.ContractType_", headIn.getString("ContractType_"));
        }
        where.build();
        // The result is read-only; callers edit records through append and modify, not through
        // this data set.
        ds.openReadonly();
        return ds.setState(1);
    }

    @Permission("hr.data.maintain")
    @Operators("insert")
    @DataValidates({
            @DataValidate(value = "StaffCode_", message = "员工代码不允许为空！"),
            @DataValidate(value = "Code_", message = "项目代码不允许为空！")
    })
    public DataSet append(IHandle handle, DataRow headIn) throws WorkingException {
        // The maximum of 0 means no existing rows are read. The entity is opened only as a target
        // for the insert below.
        EntityMany<SalaryMonthDeductEntity> entity = EntityMany.open(handle, SalaryMonthDeductEntity.class, where -> where.sqlText().setMaximum(0));
        BatchCache<PhrEntity> hr = EntityQuery.findBatch(handle, PhrEntity.class);
        // The department comes from the staff member's personnel record looked up by StaffCode_,
        // so any DeptCode_ sent in the request is ignored.
        String deptCode = hr.getOrDefault(PhrEntity::getDeptCode_, headIn.getString("StaffCode_"));
        entity.insert(item -> {
            // Source_ is read as an enum value of the entity's data-source type.
            var dataSource = headIn.getEnum("Source_", SalaryMonthDeductEntity.DataSourcesEnum.class);
            item.setSource_(dataSource); // 数据来源
            item.setYM_(headIn.getInt("YM_"));
            item.setStaffCode_(headIn.getString("StaffCode_"));
            item.setDeptCode_(deptCode);
            item.setCode_(headIn.getString("Code_"));
            item.setAmount_(headIn.getDouble("Amount_"));
            // A new record always starts as not final; only updateFinal changes this flag.
            item.setFinal_(false);
            item.setIsDeductTax_(headIn.getBoolean("IsDeductTax_"));
            item.setRemark_(headIn.getString("Remark_"));
            item.setManageNo_(headIn.getString("ManageNo_"));
        });
        return entity.dataSet().setState(1);
    }

    @Description("清除导入数据")
    @Permission("hr.data.maintain")
    @Operators("delete")
    @DataValidates({
            @DataValidate(value = "fileId", name = "文件ID"),
            @DataValidate(value = "menuCode", name = "菜单代码")
    })
    public boolean clearImportData(IHandle handle, DataRow headIn) throws DataValidateException {
        // 获取前端传过来的值
        String fileId = headIn.getString("fileId");
        String menuCode = headIn.getString("menuCode");

        // 根据参数获取要删除的UID_列表
        List<Integer> uidList = SvrImportFile.getAssociateDataUidList(handle, fileId, menuCode);
        // An empty or missing UID list deletes nothing and still reports success.
        if (Utils.isEmpty(uidList))
            return true;

        // 进行数据删除处理
        EntityMany.open(handle, SalaryMonthDeductEntity.class, where -> where.in("UID_", uidList))
                .deleteAll();
        return true;
    }

    @DataValidate(value = "UID_", message = "主键不允许为空！")
    public DataSet download(IHandle handle, DataRow headIn) throws DataException {
        int uid = headIn.getInt("UID_");
        // A missing record stops the call with a WorkingException.
        DataSet dataSet = EntityOne.open(handle, SalaryMonthDeductEntity.class, uid)
                .isEmptyThrow(() -> new WorkingException(Lang.as("查询不到此记录，获取失败！")))
                .dataSet().disableStorage();
        BatchCache<SalaryDeductEntity> sd = EntityQuery.findBatch(handle, SalaryDeductEntity.class);
        // Code__name and StaffCode__name are extra display columns holding the deduction-item name
        // and the staff name.
        dataSet.setValue("Code__name", sd.getOrDefault(SalaryDeductEntity::getName_, dataSet.getString("Code_")));
        BatchCache<PhrEntity> phr = EntityQuery.findBatch(handle, PhrEntity.class);
        dataSet.setValue("StaffCode__name", phr.getOrDefault(PhrEntity::getName_, dataSet.getString("StaffCode_")));

        // The creator and updater codes go out in one lookup, and the result is turned into a map
        // from user code to user name.
        Map<String, String> map = CspServer.target(ApiUserInfo.class).searchUsers(handle, DataRow.of(
                "create_code_", dataSet.getString("AppUser_"),
                "update_code_", dataSet.getString("UpdateUser_")
        ).toDataSet()).toMap("Code_", "Name_");
        // The user codes are replaced by names. A code that is not in the map becomes null.
        dataSet.setValue("UpdateUser_", map.get(dataSet.getString("UpdateUser_")));
        dataSet.setValue("AppUser_", map.get(dataSet.getString("AppUser_")));
        return dataSet.setState(1);
    }

    @Permission("hr.data.maintain")
    @Operators("update")
    @DataValidates({
            @DataValidate(value = "UID_", message = "主键不允许为空！"),
            @DataValidate(value = "StaffCode_", message = "员工代码不允许为空！"),
            @DataValidate(value = "Code_", message = "项目代码不允许为空！")
    })
    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException {
        int uid = headIn.getInt("UID_");
        BatchCache<PhrEntity> hr = EntityQuery.findBatch(handle, PhrEntity.class);
        // As in append, the department is taken from the staff member's personnel record and not
        // from the request.
        String deptCode = hr.getOrDefault(PhrEntity::getDeptCode_, headIn.getString("StaffCode_"));
        return EntityOne.open(handle, SalaryMonthDeductEntity.class, uid)
                .isEmptyThrow(() -> new WorkingException(Lang.as("查询不到此记录，修改失败！")))
                .update(item -> {
                    item.setUsed_(headIn.getInt("Used_"));
                    item.setYM_(headIn.getInt("YM_"));
                    item.setStaffCode_(headIn.getString("StaffCode_"));
                    item.setCode_(headIn.getString("Code_"));
                    item.setAmount_(headIn.getDouble("Amount_"));
                    item.setRemark_(headIn.getString("Remark_"));
                    item.setManageNo_(headIn.getString("ManageNo_"));
                    item.setDeptCode_(deptCode);
                    item.setIsDeductTax_(headIn.getBoolean("IsDeductTax_"));
                })
                .dataSet().setState(1);
    }

    /**
     * When FinalCode_ is true, the listed records are finalized and the finish permission is
     * needed. When it is false, they are un-finalized and the cancel permission is needed. The
     * permission is checked before any row is read.
     */
    public DataSet updateFinal(IHandle handle, DataSet dataIn) throws WorkingException {
        boolean finalCode = dataIn.head().getBoolean("FinalCode_");
        PassportRecord passport = new PassportRecord(handle, "hr.data.maintain");
        if (finalCode) {
            if (!passport.isFinish())
                throw new WorkingException(Lang.as("您没有审核的权限"));
        } else {
            if (!passport.isCancel())
                throw new WorkingException(Lang.as("您没有反审核的权限"));
        }
        // Any exception in the loop leaves the transaction uncommitted, so either every listed
        // record changes or none does.
        try (Transaction tx = new Transaction(handle)) {
            while (dataIn.fetch()) {
                int uid = dataIn.getInt("UID_");
                EntityOne<SalaryMonthDeductEntity> entity = EntityOne.open(handle, SalaryMonthDeductEntity.class, uid)
                        .isEmptyThrow(() -> new WorkingException(Lang.as("查询不到此记录，修改审核状态失败！")));
                // Only records with Used_ equal to 1 can be finalized. Un-finalizing has no such
                // condition.
                if (finalCode && entity.get().getUsed_() != 1) {
                    throw new WorkingException(Lang.as("只能审核正在使用的记录！审核失败！"));
                }
                entity.update(item -> item.setFinal_(finalCode));
            }
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    /**
     * Calls ServiceSign.buildSourceCode for this service class and does nothing else.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrSalaryMonthDeduct.class);
    }
}
