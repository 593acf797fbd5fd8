/*
 * Serves salary plans: search, default lookup, detail, create and edit, plus the list of users
 * registered to a plan. A plan with any permission rows is hidden from every caller not registered
 * on it, unless the caller is a super user; search and download both apply this filter through
 * isSuperUser. New plans take the next number after the highest existing P code. When append or
 * modify marks a plan as default, clearDefault first removes the flag from every flagged plan
 * inside the same transaction, so the saved plan ends up the only one flagged.
 */
package com.sytenix.salary.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Operators;
import cn.cerc.mis.security.Permission;

import com.sytenix.salary.entity.SalaryCalculatePlanEntity;
import com.sytenix.salary.entity.SalaryCalculatePlanPermissionEntity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.UserInfoEntity;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.UserList;
import site.diteng.csp.api.ApiUserInfo;
import site.diteng.csp.api.CspServer;

/**
 * 薪资方案：方案代码为 P 加三位流水号（P001），员工档案只认 P 开头的方案代码。 方案登记了权限管控用户后，只有这些用户与超级用户看得到它。
 */
@Component
@Description("薪资方案")
public class SvrSalaryCalculatePlan implements IService {

    /**
     * User cache; isSuperUser reads the caller's super-user flag from it and does nothing else
     * with it.
     */
    @Autowired
    private UserList userList;

    /**
     * 搜索
     *
     * @param headIn SearchText_ - 查找内容（代码、名称、备注） <br>
     *               Used_ - 使用状态
     * @return Code_, Name_, Used_, IsDefault_, Remark_（默认方案排在最前）
     */
    public DataSet search(IHandle handle, DataRow headIn) {
        DataSet dataSet = EntityMany.open(handle, SalaryCalculatePlanEntity.class, where -> {
            // The text is trimmed and matched anywhere in code, name or remark, and a match in any
            // one of the three is enough.
            if (headIn.hasValue("SearchText_")) {
                String text = headIn.getString("SearchText_").trim();
                where.AND().like("Code_", text, SqlWhere.LinkOptionEnum.All)
                        .or().like("Name_", text, SqlWhere.LinkOptionEnum.All)
                        .or().like("Remark_", text, SqlWhere.LinkOptionEnum.All);
            }
            // The Used_ filter applies only when a value is sent, so an empty value lists plans in
            // every state.
            if (headIn.hasValue("Used_"))
                where.eq("Used_", headIn.getInt("Used_"));
        }).dataSet().disableStorage();

        // 登记了权限管控的方案，只留给登记的用户与超级用户
        Set<String> controlled = new HashSet<>();
        // controlled collects every plan code that has at least one permission row, and granted
        // keeps the codes whose row names the caller. For a super user both sets stay empty, so
        // the filter below lets every plan through.
        Set<String> granted = new HashSet<>();
        if (!isSuperUser(handle)) {
            DataSet permission = EntityMany.open(handle, SalaryCalculatePlanPermissionEntity.class)
                    .dataSet().disableStorage();
            // The whole permission table is read once, not once per plan.
            while (permission.fetch()) {
                controlled.add(permission.getString("calculate_code_"));
                if (handle.getUserCode().equals(permission.getString("user_code_")))
                    granted.add(permission.getString("calculate_code_"));
            }
        }

        // 默认方案在前，其余按代码排列
        dataSet.setSort("Code_");
        DataSet dataOut = new DataSet();
        // There are two passes over the rows sorted by code: the first copies only default plans
        // and the second copies the rest. For example, P001, P002 (default) and P003 come out as
        // P002, P001, P003.
        for (boolean isDefault : new boolean[] { true, false }) {
            // first() rewinds the cursor so that the second pass sees every row again.
            for (dataSet.first(); dataSet.fetch();) {
                String code = dataSet.getString("Code_");
                if (dataSet.getBoolean("IsDefault_") != isDefault)
                    continue;
                // A controlled plan is dropped unless the caller was granted it. Plans with no
                // permission rows pass for everyone.
                if (controlled.contains(code) && !granted.contains(code))
                    continue;
                dataOut.append().current().copyValues(dataSet.current());
            }
        }
        // The cursor is reset so that callers start reading at the first copied row.
        dataOut.first();
        return dataOut.setState(1);
    }

    /**
     * 取得默认方案（使用中且为默认）
     *
     * @return Code_, Name_ 等方案资料；没有默认方案时为空
     */
    public DataSet searchDefault(IHandle handle, DataRow headIn) {
        // Both conditions must hold, so a plan flagged default but with Used_ other than 1 is left
        // out. When nothing matches, the result is an empty set, not an error.
        return EntityMany.open(handle, SalaryCalculatePlanEntity.class, where -> {
            where.eq("IsDefault_", true);
            where.eq("Used_", 1);
        }).dataSet().disableStorage().setState(1);
    }

    /**
     * 方案详情
     *
     * @param headIn Code_ - 方案代码
     * @return 方案资料，UpdateUser_/AppUser_ 换成用户名称
     */
    @DataValidate(value = "Code_", message = "方案代码不允许为空！")
    public DataSet download(IHandle handle, DataRow headIn) throws DataException {
        String code = headIn.getString("Code_");
        // A missing code fails here with the not-found error, before any permission check.
        DataSet dataSet = EntityOne.open(handle, SalaryCalculatePlanEntity.class, code)
                .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("薪资方案 %s 不存在！"), code)))
                .dataSet()
                .disableStorage();
        // 登记了权限管控的方案，只留给登记的用户与超级用户
        if (!isSuperUser(handle)) {
            DataSet permission = EntityMany.open(handle, SalaryCalculatePlanPermissionEntity.class,
                    where -> where.eq("calculate_code_", code)).dataSet().disableStorage();
            // A plan whose permission rows don't include the caller raises the same message as a
            // plan that doesn't exist, so the two cases look alike to the caller.
            if (permission.size() > 0 && !permission.locate("user_code_", handle.getUserCode()))
                throw new WorkingException(String.format(Lang.as("薪资方案 %s 不存在！"), code));
        }
        // Creator and updater codes are resolved in one remote call. The returned Code_ to Name_
        // map then replaces each code with a name.
        Map<String, String> map = CspServer.target(ApiUserInfo.class).searchUsers(handle,
                DataRow.of("create_code_", dataSet.getString("AppUser_"),
                        "update_code_", dataSet.getString("UpdateUser_")).toDataSet())
                .toMap("Code_", "Name_");
        // getOrDefault keeps the raw user code when the lookup returned no name for it.
        dataSet.setValue("UpdateUser_", map.getOrDefault(dataSet.getString("UpdateUser_"), dataSet.getString("UpdateUser_")));
        dataSet.setValue("AppUser_", map.getOrDefault(dataSet.getString("AppUser_"), dataSet.getString("AppUser_")));
        return dataSet.setState(1);
    }

    /**
     * 新增方案
     *
     * @param headIn Name_ - 方案名称 <br>
     *               Remark_ - 备注 <br>
     *               IsDefault_ - 默认方案
     * @return 表头 Code_ - 新方案代码
     */
    @Permission("hr.data.set")
    @Operators("insert")
    @DataValidate(value = "Name_", message = "方案名称不允许为空！")
    public DataSet append(IHandle handle, DataRow headIn) throws WorkingException {
        // The name is trimmed before both the duplicate check and the save, so " A " and "A" count
        // as the same name.
        String name = headIn.getString("Name_").trim();
        if (EntityOne.open(handle, SalaryCalculatePlanEntity.class, where -> where.eq("Name_", name)).isPresent())
            throw new WorkingException(String.format(Lang.as("薪资方案名称 %s 已存在！"), name));

        // 取得最大流水号
        int max = 0;
        // Every plan is scanned, but only codes made of exactly P followed by digits count toward
        // the highest number. For example, P001, P009 and X5 give max 9.
        DataSet plans = EntityMany.open(handle, SalaryCalculatePlanEntity.class).dataSet().disableStorage();
        while (plans.fetch()) {
            String code = plans.getString("Code_");
            if (code.matches("P\\d+"))
                max = Math.max(max, Integer.parseInt(code.substring(1)));
        }
        // %03d pads to at least three digits: max 9 gives P010, and max 999 gives P1000.
        String code = "P" + String.format("%03d", max + 1);
        boolean isDefault = headIn.getBoolean("IsDefault_");

        // commit() runs only after the default has been cleared and the new row inserted, so both
        // writes are committed together.
        try (Transaction tx = new Transaction(handle)) {
            if (isDefault)
                clearDefault(handle);
            // orElseInsert writes the row only when no plan with this code exists yet.
            EntityOne.open(handle, SalaryCalculatePlanEntity.class, code).orElseInsert(item -> {
                item.setCode_(code);
                item.setName_(name);
                item.setRemark_(headIn.getString("Remark_"));
                item.setIsDefault_(isDefault);
            });
            tx.commit();
        }
        // The result carries only the new code in its head and has no data rows.
        DataSet dataOut = new DataSet();
        dataOut.head().setValue("Code_", code);
        return dataOut.setState(1);
    }

    /**
     * 修改方案
     *
     * @param headIn Code_ - 方案代码 <br>
     *               Name_ - 方案名称 <br>
     *               Used_ - 使用状态 <br>
     *               IsDefault_ - 默认方案 <br>
     *               Remark_ - 备注
     */
    @Permission("hr.data.set")
    @Operators("update")
    @DataValidates({
            @DataValidate(value = "Code_", message = "方案代码不允许为空！"),
            @DataValidate(value = "Name_", message = "方案名称不允许为空！") })
    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException {
        String code = headIn.getString("Code_");
        String name = headIn.getString("Name_").trim();
        // The name lookup may find this same plan. It counts as a duplicate only when it belongs
        // to a different code, so saving with an unchanged name passes.
        EntityOne<SalaryCalculatePlanEntity> one = EntityOne.open(handle, SalaryCalculatePlanEntity.class,
                where -> where.eq("Name_", name));
        if (one.isPresent() && !code.equals(one.get().getCode_()))
            throw new WorkingException(String.format(Lang.as("薪资方案名称 %s 已存在！"), name));
        boolean isDefault = headIn.getBoolean("IsDefault_");
        // A missing Used_ is taken as 1, so leaving it out puts the plan back in use.
        int used = headIn.hasValue("Used_") ? headIn.getInt("Used_") : 1;
        // A default plan must be in use. For example, IsDefault_ true with Used_ 0 is rejected
        // before any write.
        if (isDefault && used != 1)
            throw new WorkingException(Lang.as("默认薪资方案必须是使用中！"));

        DataSet dataOut;
        try (Transaction tx = new Transaction(handle)) {
            // The existence check runs before clearDefault, so a missing code fails before any
            // default flag is cleared.
            EntityOne<SalaryCalculatePlanEntity> entity = EntityOne.open(handle, SalaryCalculatePlanEntity.class, code)
                    .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("薪资方案 %s 不存在！"), code)));
            if (isDefault)
                clearDefault(handle);
            // All four fields are overwritten from the input on every save. A default plan saved
            // with IsDefault_ false loses its flag, which leaves no default plan.
            dataOut = entity.update(item -> {
                item.setName_(name);
                item.setUsed_(used);
                item.setIsDefault_(isDefault);
                item.setRemark_(headIn.getString("Remark_"));
            }).dataSet();
            tx.commit();
        }
        return dataOut.setState(1);
    }

    /**
     * Turns off the default flag on every plan that has it. append and modify call it inside their
     * transaction just before saving the new default.
     */
    private void clearDefault(IHandle handle) {
        EntityMany.open(handle, SalaryCalculatePlanEntity.class, where -> where.eq("IsDefault_", true))
                .updateAll(item -> item.setIsDefault_(false));
    }

    /**
     * 方案的权限管控登记
     *
     * @param headIn Code_ - 方案代码
     * @return 公司每个用户一行：user_code_, user_name_, status_（已登记）
     */
    @DataValidate(value = "Code_", message = "方案代码不允许为空！")
    public DataSet downloadPermission(IHandle handle, DataRow headIn) throws DataException {
        String code = headIn.getString("Code_");
        // This call only checks that the plan exists; its result is not used.
        EntityOne.open(handle, SalaryCalculatePlanEntity.class, code)
                .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("薪资方案 %s 不存在！"), code)));
        // Holds the user codes registered for this plan.
        Set<String> granted = new HashSet<>();
        EntityMany.open(handle, SalaryCalculatePlanPermissionEntity.class, where -> where.eq("calculate_code_", code))
                .dataSet().disableStorage().forEach(row -> granted.add(row.getString("user_code_")));

        // Lists every user of the caller's company, not just the registered ones. status_ is true
        // only for users found in granted.
        DataSet users = EntityMany.open(handle, UserInfoEntity.class, where -> where.eq("CorpNo_", handle.getCorpNo()))
                .dataSet().disableStorage();
        // Rows come out ordered by user code.
        users.setSort("Code_");
        DataSet dataOut = new DataSet();
        for (users.first(); users.fetch();) {
            String userCode = users.getString("Code_");
            dataOut.append();
            dataOut.setValue("user_code_", userCode);
            dataOut.setValue("user_name_", users.getString("Name_"));
            dataOut.setValue("status_", granted.contains(userCode));
        }
        dataOut.first();
        return dataOut.setState(1);
    }

    /**
     * 保存权限管控登记：方案的登记用户换成传入的用户
     *
     * @param dataIn 表头 code_ - 方案代码；每行 user_code_ - 用户代码（没有行即取消管控）
     */
    @Permission("hr.data.set")
    @Operators("update")
    public DataSet savePermission(IHandle handle, DataSet dataIn) throws DataException {
        // The plan code is read from the head field code_ in lower case and is checked by hand
        // here.
        String code = dataIn.head().getString("code_");
        if (Utils.isEmpty(code))
            throw new WorkingException(Lang.as("方案代码不允许为空！"));
        EntityOne.open(handle, SalaryCalculatePlanEntity.class, code)
                .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("薪资方案 %s 不存在！"), code)));
        Set<String> users = new HashSet<>();
        // Blank user codes are skipped, and the set drops duplicates, so a user sent twice is
        // registered once.
        for (dataIn.first(); dataIn.fetch();) {
            if (!Utils.isEmpty(dataIn.getString("user_code_")))
                users.add(dataIn.getString("user_code_"));
        }
        try (Transaction tx = new Transaction(handle)) {
            // Rows for users missing from the new list are deleted first, and then the missing
            // ones are inserted. Users already registered keep their rows. An empty list deletes
            // every row, which makes the plan visible to all users again.
            EntityMany.open(handle, SalaryCalculatePlanPermissionEntity.class, where -> where.eq("calculate_code_", code))
                    .deleteIf(item -> !users.contains(item.getUser_code_()));
            for (String userCode : users) {
                // The row is looked up by plan code and user code, and orElseInsert adds it only
                // when that pair is absent.
                EntityOne.open(handle, SalaryCalculatePlanPermissionEntity.class, code, userCode).orElseInsert(item -> {
                    item.setCalculate_code_(code);
                    item.setUser_code_(userCode);
                });
            }
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    private boolean isSuperUser(IHandle handle) {
        // A user code that isn't found in the cache is treated as not being a super user.
        return userList.get(handle.getUserCode()).map(UserInfoEntity::getSuperUser_).orElse(false);
    }

    public static void main(String[] args) {
        // This standalone entry point only passes this class to ServiceSign.buildSourceCode.
        ServiceSign.buildSourceCode(SvrSalaryCalculatePlan.class);
    }
}
