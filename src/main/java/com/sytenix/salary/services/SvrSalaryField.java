/*
 * Keeps the custom field definitions (CustomFieldEntity rows) for salary and attendance tables,
 * one set per table code. For four plan-scoped tables, each set is also kept per calculation plan.
 * Before reading or importing, search and importExcel compare the stored row count with the system
 * field list. When fewer are stored, initDB inserts the missing defaults inside a transaction.
 * download returns one field with user codes turned into names. modify and importExcel overwrite a
 * field's editable columns, and getFunction builds a locate(...) formula text from stored column
 * codes.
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
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Operators;
import cn.cerc.mis.security.Permission;

import com.sytenix.salary.entity.SalaryCalculatePlanEntity;
import com.sytenix.salary.forms.FrmSalaryField;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.CustomFieldEntity;
import site.diteng.common.admin.entity.UserInfoEntity;
import site.diteng.common.admin.other.exception.UserNotFindException;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.UserList;
import site.diteng.csp.api.ApiSystemCustomField;
import site.diteng.csp.api.ApiUserInfo;
import site.diteng.csp.api.CspServer;

@Component
public class SvrSalaryField implements IService {

    /**
     * Used only by modify and importExcel to read the caller's super-user flag; an unknown user
     * code raises UserNotFindException.
     */
    @Autowired
    private UserList userList;

    /**
     * Returns the visible fields of one table, seeding missing defaults first, sorted by It_.
     */
    @DataValidate(value = "TCode_", message = "表代码不允许为空！")
    public DataSet search(IHandle handle, DataRow headIn) throws DataException {
        String tCode = headIn.getString("TCode_");
        // Plan-scoped tables cannot be listed or seeded without a plan, so the plan is required
        // before any database work.
        boolean table = getTable(tCode);
        if (table && !headIn.hasValue("CalculatePlan_"))
            throw new WorkingException(Lang.as("薪资方案为空，请先创建薪资方案！"));

        // Seeding is triggered by counts, not by matching codes: with 20 system fields and 18
        // stored rows initDB runs, but with 20 stored it does not, even if some codes differ.
        var sysSize = CspServer.target(ApiSystemCustomField.class).search(handle, DataRow.of("TCode_", tCode)).size();
        var cusSize = EntityMany.open(handle, CustomFieldEntity.class, where -> {
            where.eq("TCode_", tCode);
            if (table)
                where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
        }).dataSet().size();

        if (sysSize > cusSize)
            initDB(handle, tCode, headIn.getString("CalculatePlan_"));

        // Rows with Property_ equal to 1 are never returned here.
        DataSet dataSet = EntityMany.open(handle, CustomFieldEntity.class, where -> {
            where.eq("TCode_", tCode);
            where.neq("Property_", 1);
            // The search text is matched against several columns joined by OR, and the group is
            // ANDed with the other filters.
            if (headIn.hasValue("SearchText_")) {
                SqlWhere like = where.AND().like("TCode_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All)
                        .or().like("TName_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All)
                        .or().like("FCode_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All)
                        .or().like("FName_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All)
                        .or().like("Remark_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All);
                // Only the calculation table also matches formulas, and only the attendance table
                // also matches MaxValue_.
                if (tCode.equals("t_salary_calculate"))
                    like.or().like("Formula_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All);
                if (tCode.equals("t_attendance_total"))
                    like.or().like("MaxValue_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All);
            }
            if (headIn.hasValue("Enable_"))
                where.eq("Enable_", headIn.getInt("Enable_"));
            if (headIn.hasValue("Symbol_"))
                where.eq("Symbol_", headIn.getInt("Symbol_"));
            // The plan filter applies whenever a plan is given, even for tables that are not
            // plan-scoped.
            if (headIn.hasValue("CalculatePlan_"))
                where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
        }).dataSet().disableStorage();
        dataSet.setSort("It_");
        return dataSet.setState(1);
    }

    /**
     * Inserts every system field of tCode that has no stored row yet (within calPlan for
     * plan-scoped tables); rows that already exist are left unchanged.
     */
    private void initDB(IHandle handle, String tCode, String calPlan) throws WorkingException {
        var dataSet = CspServer.target(ApiSystemCustomField.class).search(handle, DataRow.of("TCode_", tCode));

        try (var tx = new Transaction(handle)) {
            int[] i = {1};
            DataSet data = EntityMany.open(handle, CustomFieldEntity.class, where -> {
                where.eq("TCode_", tCode);
                if (getTable(tCode))
                    where.eq("CalculatePlan_", calPlan);
            }).dataSet().disableStorage();
            // New rows continue after the current highest It_; with a stored maximum of 7, the
            // first new field gets 8.
            if (!data.eof())
                i[0] = data.setSort("It_ DESC").getInt("It_") + 1;
            while (dataSet.fetch()) {
                String fCode = dataSet.getString("FCode_");
                // orElseInsert below only inserts when this lookup finds nothing, so calling
                // initDB again adds no duplicates.
                EntityOne<CustomFieldEntity> entity = EntityOne.open(handle, CustomFieldEntity.class, where -> {
                    where.eq("TCode_", tCode);
                    where.eq("FCode_", fCode);
                    if (getTable(tCode))
                        where.eq("CalculatePlan_", calPlan);
                });

                // Only the payable and actual salary fields start enabled; all other seeded fields
                // start disabled.
                int enable = "ActualSalary_".equals(fCode) || "PayableSalary_".equals(fCode) ? 1 : 0;
                // payable and actual salary keep fixed sort positions
                int it;
                // The two salary totals take fixed positions and do not advance the counter: with
                // the counter at 8 and fields A, PayableSalary_, B in that order, A gets 8,
                // PayableSalary_ 88 and B 9.
                if ("PayableSalary_".equals(fCode))
                    it = 88;
                else if ("ActualSalary_".equals(fCode))
                    it = 188;
                else
                    i[0] = (it = i[0]) + 1;

                entity.orElseInsert(item -> {
                    item.setCol_(dataSet.getInt("Col_"));
                    item.setIt_(it);
                    if (getTable(tCode))
                        item.setCalculatePlan_(calPlan);
                    // Seeded attendance fields get a MaxValue_ of -1.
                    if ("t_attendance_total".equals(tCode))
                        item.setMaxValue_((double) -1);
                    item.setTCode_(tCode);
                    item.setTName_(dataSet.getString("TName_"));
                    item.setFCode_(fCode);
                    item.setFName_(dataSet.getString("FName_"));
                    item.setProperty_(dataSet.getInt("Property_"));
                    item.setEnable_(enable);
                    item.setFormula_("");
                    item.setRemark_("");
                });
            }
            tx.commit();
        }
    }

    /**
     * Returns one field definition, with creator and last updater codes replaced by user names.
     */
    @DataValidates({
            @DataValidate(value = "TCode_", message = "表代码不允许为空！"),
            @DataValidate(value = "FCode_", message = "项目代码不允许为空！")
    })
    public DataSet download(IHandle handle, DataRow headIn) throws DataException {
        String tCode = headIn.getString("TCode_");
        String fCode = headIn.getString("FCode_");
        DataSet dataSet = EntityMany.open(handle, CustomFieldEntity.class, where -> {
            where.eq("TCode_", tCode);
            where.eq("FCode_", fCode);
            // Without a plan, every plan's copy of the field can match, and the name lookup below
            // reads the current row.
            if (headIn.hasValue("CalculatePlan_"))
                where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
        }).isEmptyThrow(() -> new WorkingException(String.format(Lang.as("%s 不存在，修改失败！"), fCode)))
                .dataSet().disableStorage();
        // Both user codes are resolved in one call and turned into a code-to-name map; a code
        // missing from the result becomes null in the returned row.
        Map<String, String> map = CspServer.target(ApiUserInfo.class).searchUsers(handle, DataRow.of(
                "create_code_", dataSet.getString("AppUser_"),
                "update_code_", dataSet.getString("UpdateUser_")
        ).toDataSet()).toMap("Code_", "Name_");
        dataSet.setValue("UpdateUser_", map.get(dataSet.getString("UpdateUser_")));
        dataSet.setValue("AppUser_", map.get(dataSet.getString("AppUser_")));
        return dataSet.setState(1);
    }

    /**
     * Updates one existing field; fields of the calculation table may be changed only by a super
     * user.
     */
    @Permission("hr.data.set")
    @Operators("update")
    @DataValidates({
            @DataValidate(value = "TCode_", message = "表代码不允许为空！"),
            @DataValidate(value = "FCode_", message = "项目代码不允许为空！"),
            @DataValidate(value = "FName_", message = "项目名称不允许为空！"),
            @DataValidate(value = "It_", message = "排序代码不允许为空！"),
    })
    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException, ServiceExecuteException, UserNotFindException {
        String tCode = headIn.getString("TCode_");
        String fCode = headIn.getString("FCode_");
        String fName = headIn.getString("FName_");
        if (tCode.equals("t_salary_calculate")) {
            boolean isSuperUser = userList.get(handle.getUserCode())
                    .orElseThrow(() -> new UserNotFindException(handle.getUserCode()))
                    .getSuperUser_();
            if (!isSuperUser)
                throw new WorkingException(Lang.as("仅超级管理员可修改！"));
        }

        // In the unique-name mode, another field of the same table (and plan, if given) may not
        // already use this name; the field itself may keep its own name.
        if (headIn.getEnum("model_", FrmSalaryField.FieldModel.class)
                .equals(FrmSalaryField.FieldModel.栏位名称不可重复)) {
            EntityOne<CustomFieldEntity> one = EntityOne.open(handle, CustomFieldEntity.class, where -> {
                where.eq("TCode_", tCode);
                where.eq("FName_", fName);
                if (headIn.hasValue("CalculatePlan_"))
                    where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
            });
            if (one.isPresent() && !one.get().getFCode_().equals(fCode))
                throw new WorkingException(Lang.as("已有相同栏位名称，栏位名称不能重复！"));
        }

        return EntityOne.open(handle, CustomFieldEntity.class, where -> {
            where.eq("TCode_", tCode);
            where.eq("FCode_", fCode);
            if (headIn.hasValue("CalculatePlan_"))
                where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
        }).isEmptyThrow(() -> new WorkingException(String.format(Lang.as("%s 不存在，修改失败！"), fCode))).update(item -> {
            // Formula_ is written only for plan-scoped tables, MaxValue_ and BindingDate_ only for
            // attendance, and Symbol_ only for the salary level table.
            if (getTable(tCode))
                item.setFormula_(headIn.getString("Formula_"));
            if (tCode.equals("t_attendance_total")) {
                item.setMaxValue_(headIn.getDouble("MaxValue_"));
                item.setBindingDate_(headIn.getInt("BindingDate_"));
            }
            if (tCode.equals("t_salary_level"))
                item.setSymbol_(headIn.getInt("Symbol_"));
            item.setIt_(headIn.getInt("It_"));
            // A nonzero binding date replaces the submitted name: a binding date of 15 gives the
            // name "15号". For tables other than attendance, the stored binding date decides this.
            if (item.getBindingDate_() != 0)
                item.setFName_(String.format(Lang.as("%s号"), item.getBindingDate_()));
            else
                item.setFName_(fName);
            item.setEnable_(headIn.getInt("Enable_"));
            item.setRemark_(headIn.getString("Remark_"));
        }).dataSet().setState(1);
    }

    /**
     * Builds the text locate(#keyCol,me(...),#Col_,0). keyCol is the column of the table's key
     * field: Code_ for salary level, HCode_ for attendance, otherwise StaffCode_. With key column
     * 3 and input column 5, a non-level table gives "locate(#3,me(),#5,0)".
     */
    public DataSet getFunction(IHandle handle, DataRow headIn) throws WorkingException {
        String tCode = headIn.getString("TCode_");
        String oneFind = "t_salary_level".equals(tCode) ? "Code_"
                : "t_attendance_total".equals(tCode) ? "HCode_" : "StaffCode_";
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select Col_ from %s", "t_custom_field");
        query.addWhere().eq("CorpNo_", handle.getCorpNo())
                .eq("FCode_", oneFind)
                .eq("TCode_", tCode)
                .build();
        query.openReadonly();
        String first = "#" + query.getString("Col_");
        String second = "";
        // For the salary level table, the second argument refers to the SalaryLevel_ column, found
        // by field code within the company only. Without that field, generation fails.
        if ("t_salary_level".equals(tCode)) {
            query.clear();
            query.add("select Col_ from %s", "t_custom_field");
            query.addWhere().eq("CorpNo_", handle.getCorpNo())
                    .eq("FCode_", "SalaryLevel_")
                    .build();
            query.openReadonly();
            if (query.eof())
                throw new WorkingException(Lang.as("自动生成公式失败，请检查系统栏位！"));
            second = String.format("me(#%s)", query.getString("Col_"));
        } else
            second = "me()";


        String col = headIn.getString("Col_");
        String function = String.format("locate(%s,%s,#%s,0)", first, second, col);
        DataSet dataSet = new DataSet();
        dataSet.append();
        dataSet.setValue("Function_", function);
        return dataSet.setState(1);
    }

    /**
     * Tells whether a table's field definitions are kept separately for each calculation plan.
     */
    private boolean getTable(String tCode) {
        return tCode.equals("t_salary_calculate") ||
                tCode.equals("t_attendance_total") ||
                tCode.equals("t_salary_level") ||
                tCode.equals("t_salary_basis");
    }

    /**
     * Updates one field from an imported row; the plan must be given and must exist, for every
     * table code.
     */
    @Permission("hr.data.set")
    @Operators("update")
    public DataSet importExcel(IHandle handle, DataRow headIn) throws WorkingException, ServiceExecuteException, UserNotFindException {
        String calculatePlan = headIn.getString("CalculatePlan_");
        if (Utils.isEmpty(calculatePlan))
            throw new WorkingException(Lang.as("薪资方案不允许为空！"));
        EntityOne.open(handle, SalaryCalculatePlanEntity.class, calculatePlan)
                .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("薪资方案： %s 不存在！"), calculatePlan)));

        String tCode = headIn.getString("TCode_");
        if (Utils.isEmpty(tCode))
            throw new WorkingException(Lang.as("表代码不允许为空！"));

        if (tCode.equals("t_salary_calculate")) {
            boolean isSuperUser = userList.get(handle.getUserCode())
                    .orElseThrow(() -> new UserNotFindException(handle.getUserCode()))
                    .getSuperUser_();
            if (!isSuperUser)
                throw new WorkingException(Lang.as("仅超级管理员可修改！"));
        }

        // Same count-based seeding as in search, but always limited to the given plan.
        var sysSize = CspServer.target(ApiSystemCustomField.class).search(handle, DataRow.of("TCode_", tCode)).size();
        var cusSize = EntityMany.open(handle, CustomFieldEntity.class, where -> {
            where.eq("TCode_", tCode);
            where.eq("CalculatePlan_", calculatePlan);
        }).dataSet().size();
        if (sysSize > cusSize)
            initDB(handle, tCode, calculatePlan);


        String fCode = headIn.getString("FCode_");
        if (Utils.isEmpty(fCode))
            throw new WorkingException(Lang.as("栏位代码不允许为空！"));

        // The field is looked up after seeding, so a system field whose row was just inserted can
        // be updated in the same call.
        EntityOne<CustomFieldEntity> entity = EntityOne.open(handle, CustomFieldEntity.class, where -> {
            where.eq("TCode_", tCode);
            where.eq("FCode_", fCode);
            where.eq("CalculatePlan_", calculatePlan);
        }).isEmptyThrow(() -> new WorkingException(Lang.as("栏位不存在！")));

        // Unlike modify, every editable column is overwritten whatever the table, and FName_ is
        // taken as given even when a binding date is set.
        entity.update(item -> {
            item.setIt_(headIn.getInt("It_"));
            item.setFName_(headIn.getString("FName_"));
            item.setMaxValue_(headIn.getDouble("MaxValue_"));
            item.setSymbol_(headIn.getInt("Symbol_"));
            item.setEnable_(headIn.getInt("Enable_"));
            item.setFormula_(headIn.getString("Formula_"));
            item.setBindingDate_(headIn.getInt("BindingDate_"));
            item.setRemark_(headIn.getString("Remark_"));
        });
        return entity.dataSet().disableStorage().setOk();
    }

    /**
     * Passes this class to ServiceSign.buildSourceCode.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrSalaryField.class);
    }

}
