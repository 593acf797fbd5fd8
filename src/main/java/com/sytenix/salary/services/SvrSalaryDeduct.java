/*
 * Maintains deduction items: search, create, detail and edit. A new item gets both a code and a
 * sequence number It_, each derived by scanning all existing items. Search returns items ordered
 * by that sequence number. Names are kept unique on create and on edit. The detail call replaces
 * creator and updater codes with user names through the user-info service.
 */
package com.sytenix.salary.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Operators;
import cn.cerc.mis.security.Permission;

import com.sytenix.salary.entity.SalaryDeductEntity;

import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.csp.api.ApiUserInfo;
import site.diteng.csp.api.CspServer;

/**
 * 扣补项目：代码为 D 加三位流水号（D001），由系统产生；公式 adjust(me(), D001) 取员工当月该项目的扣补金额。
 */
@Component
@Description("扣补项目")
public class SvrSalaryDeduct implements IService {

    /**
     * 搜索
     *
     * @param headIn SearchText_ - 查找内容（代码、名称、备注） <br>
     *               Used_ - 使用状态
     * @return It_, Code_, Name_, Used_, Remark_（按序号排列）
     */
    public DataSet search(IHandle handle, DataRow headIn) {
        DataSet dataSet = EntityMany.open(handle, SalaryDeductEntity.class, where -> {
            // The text is trimmed and matched anywhere in code, name or remark. Used_ narrows the
            // results only when it is sent.
            if (headIn.hasValue("SearchText_")) {
                String text = headIn.getString("SearchText_").trim();
                where.AND().like("Code_", text, SqlWhere.LinkOptionEnum.All)
                        .or().like("Name_", text, SqlWhere.LinkOptionEnum.All)
                        .or().like("Remark_", text, SqlWhere.LinkOptionEnum.All);
            }
            if (headIn.hasValue("Used_"))
                where.eq("Used_", headIn.getInt("Used_"));
        }).dataSet().disableStorage();
        // Rows are ordered by It_ rather than by code, so changing It_ through modify changes the
        // list order.
        dataSet.setSort("It_");
        dataSet.first();
        return dataSet.setState(1);
    }

    /**
     * 新增项目
     *
     * @param headIn Name_ - 项目名称 <br>
     *               Remark_ - 备注
     * @return 新增的资料（Code_ 为新项目代码）
     */
    @Permission("hr.data.maintain")
    @Operators("insert")
    @DataValidate(value = "Name_", message = "项目名称不允许为空！")
    public DataSet append(IHandle handle, DataRow headIn) throws WorkingException {
        // The name is trimmed before the duplicate check, so a name padded with spaces still
        // clashes.
        String name = headIn.getString("Name_").trim();
        if (EntityOne.open(handle, SalaryDeductEntity.class, where -> where.eq("Name_", name)).isPresent())
            throw new WorkingException(String.format(Lang.as("扣补项目 %s 已存在！"), name));

        // One scan yields both the highest D number and the highest It_. Codes that are not D
        // followed by digits count only toward It_. For example, D001 with It_ 4 and D003 with It_
        // 2 give code D004 and It_ 5.
        int maxCode = 0;
        int maxIt = 0;
        DataSet dataSet = EntityMany.open(handle, SalaryDeductEntity.class).dataSet().disableStorage();
        while (dataSet.fetch()) {
            String code = dataSet.getString("Code_");
            if (code.matches("D\\d+"))
                maxCode = Math.max(maxCode, Integer.parseInt(code.substring(1)));
            maxIt = Math.max(maxIt, dataSet.getInt("It_"));
        }
        // %03d pads to at least three digits, so max 999 gives D1000.
        String code = "D" + String.format("%03d", maxCode + 1);
        int it = maxIt + 1;

        EntityOne<SalaryDeductEntity> entity = EntityOne.open(handle, SalaryDeductEntity.class, code);
        // orElseInsert writes the row only when the new code is not already taken. The entity's
        // data set is returned.
        entity.orElseInsert(item -> {
            item.setIt_(it);
            item.setCode_(code);
            item.setName_(name);
            item.setRemark_(headIn.getString("Remark_"));
        });
        return entity.dataSet().setState(1);
    }

    /**
     * 项目详情
     *
     * @param headIn Code_ - 项目代码
     * @return 项目资料，UpdateUser_/AppUser_ 换成用户名称
     */
    @DataValidate(value = "Code_", message = "项目代码不允许为空！")
    public DataSet download(IHandle handle, DataRow headIn) throws DataException {
        String code = headIn.getString("Code_");
        // A missing code fails with the not-found error before the user-name lookup.
        DataSet dataSet = EntityOne.open(handle, SalaryDeductEntity.class, code)
                .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("扣补项目 %s 不存在！"), code)))
                .dataSet()
                .disableStorage();
        // One remote call resolves both user codes. getOrDefault keeps a raw code when no name
        // came back for it.
        Map<String, String> map = CspServer.target(ApiUserInfo.class).searchUsers(handle,
                DataRow.of("create_code_", dataSet.getString("AppUser_"),
                        "update_code_", dataSet.getString("UpdateUser_")).toDataSet())
                .toMap("Code_", "Name_");
        dataSet.setValue("UpdateUser_", map.getOrDefault(dataSet.getString("UpdateUser_"), dataSet.getString("UpdateUser_")));
        dataSet.setValue("AppUser_", map.getOrDefault(dataSet.getString("AppUser_"), dataSet.getString("AppUser_")));
        return dataSet.setState(1);
    }

    /**
     * 修改项目
     *
     * @param headIn Code_ - 项目代码 <br>
     *               It_ - 序号 <br>
     *               Name_ - 项目名称 <br>
     *               Used_ - 使用状态 <br>
     *               Remark_ - 备注
     */
    @Permission("hr.data.maintain")
    @Operators("update")
    @DataValidates({
            @DataValidate(value = "Code_", message = "项目代码不允许为空！"),
            @DataValidate(value = "Name_", message = "项目名称不允许为空！") })
    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException {
        String code = headIn.getString("Code_");
        String name = headIn.getString("Name_").trim();
        // A matching name on this same item is allowed, so saving with an unchanged name passes.
        // The same name on a different code is rejected.
        EntityOne<SalaryDeductEntity> same = EntityOne.open(handle, SalaryDeductEntity.class, where -> where.eq("Name_", name));
        if (same.isPresent() && !code.equals(same.get().getCode_()))
            throw new WorkingException(String.format(Lang.as("扣补项目 %s 已存在！"), name));
        return EntityOne.open(handle, SalaryDeductEntity.class, code)
                .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("扣补项目 %s 不存在！"), code)))
                .update(item -> {
                    // It_ and Used_ change only when they are sent, while name and remark are
                    // written from the input every time.
                    if (headIn.hasValue("It_"))
                        item.setIt_(headIn.getInt("It_"));
                    item.setName_(name);
                    if (headIn.hasValue("Used_"))
                        item.setUsed_(headIn.getInt("Used_"));
                    item.setRemark_(headIn.getString("Remark_"));
                }).dataSet().setState(1);
    }

    public static void main(String[] args) {
        // This standalone entry point only passes this class to ServiceSign.buildSourceCode.
        ServiceSign.buildSourceCode(SvrSalaryDeduct.class);
    }
}
