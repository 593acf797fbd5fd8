/*
 * Maintains the income tax bracket table: search, next-level lookup, create, detail and edit. The
 * service numbers the levels itself, and each new level is one above the current highest. The
 * level number, turned into text, is the key for single-row lookups. append and modify both run
 * check before writing, which rejects negative amounts and rates outside 0 to 100.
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

import com.sytenix.salary.entity.SalaryTaxRateEntity;

import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.csp.api.ApiUserInfo;
import site.diteng.csp.api.CspServer;

/**
 * 所得税率表：每个等级一行，所得金额（Amount_）为该级的起点，税率（TaxRate_）为百分数， 扣除额（DeductAmount_）为速算扣除数；公式函数 tax 按此表计税。
 */
@Component
@Description("所得税率")
public class SvrSalaryTaxRate implements IService {

    /**
     * 搜索
     *
     * @param headIn SearchText_ - 查找内容（等级、备注） <br>
     *               Used_ - 使用状态
     * @return Level_, Amount_, DeductAmount_, TaxRate_, Used_, Remark_（按等级排列）
     */
    public DataSet search(IHandle handle, DataRow headIn) {
        DataSet dataSet = EntityMany.open(handle, SalaryTaxRateEntity.class, where -> {
            if (headIn.hasValue("SearchText_")) {
                String text = headIn.getString("SearchText_").trim();
                // The remark match is always added. A level match joins it with OR only when the
                // text is one to nine digits. For example, "3" finds level 3 or any remark
                // containing 3, while "abc" searches remarks only. Nine digits keep parseInt
                // within int range.
                SqlWhere group = where.AND().like("Remark_", text, SqlWhere.LinkOptionEnum.All);
                if (text.matches("\\d{1,9}"))
                    group.or().eq("Level_", Integer.parseInt(text));
            }
            if (headIn.hasValue("Used_"))
                where.eq("Used_", headIn.getInt("Used_"));
        }).dataSet().disableStorage();
        // Rows come out ordered by level number.
        dataSet.setSort("Level_");
        dataSet.first();
        return dataSet.setState(1);
    }

    /**
     * 新增时的等级：现有最大等级加 1
     *
     * @return AppendLevel_（一行）
     */
    public DataSet getAppendLevel(IHandle handle, DataRow headIn) {
        DataSet dataOut = new DataSet();
        // The single row holds the level computed by nextLevel, the same way append computes it.
        dataOut.append().setValue("AppendLevel_", nextLevel(handle));
        return dataOut.setState(1);
    }

    /**
     * Scans every level and returns the highest plus one. An empty table gives 1, and levels 1, 2
     * and 5 give 6, so gaps are never filled.
     */
    private int nextLevel(IHandle handle) {
        int max = 0;
        DataSet dataSet = EntityMany.open(handle, SalaryTaxRateEntity.class).dataSet().disableStorage();
        while (dataSet.fetch())
            max = Math.max(max, dataSet.getInt("Level_"));
        return max + 1;
    }

    /**
     * 新增等级（等级由系统递增产生，不取传入值）
     *
     * @param headIn Amount_ - 所得金额 <br>
     *               DeductAmount_ - 扣除额 <br>
     *               TaxRate_ - 税率（百分数） <br>
     *               Remark_ - 备注
     * @return 新增的资料
     */
    @Permission("hr.data.maintain")
    @Operators("insert")
    public DataSet append(IHandle handle, DataRow headIn) throws WorkingException {
        check(headIn);
        int level = nextLevel(handle);
        // The level is passed as text for the key, and any Level_ sent in the input is ignored.
        // orElseInsert writes only when that level is absent.
        EntityOne<SalaryTaxRateEntity> entity = EntityOne.open(handle, SalaryTaxRateEntity.class, String.valueOf(level));
        entity.orElseInsert(item -> {
            item.setLevel_(level);
            item.setAmount_(headIn.getDouble("Amount_"));
            item.setDeductAmount_(headIn.getDouble("DeductAmount_"));
            item.setTaxRate_(headIn.getDouble("TaxRate_"));
            item.setRemark_(headIn.getString("Remark_"));
        });
        return entity.dataSet().setState(1);
    }

    /**
     * 等级详情
     *
     * @param headIn Level_ - 等级
     * @return 等级资料，UpdateUser_/AppUser_ 换成用户名称
     */
    @DataValidate(value = "Level_", message = "等级不允许为空！")
    public DataSet download(IHandle handle, DataRow headIn) throws DataException {
        int level = headIn.getInt("Level_");
        // A level that doesn't exist fails before the user-name lookup.
        DataSet dataSet = EntityOne.open(handle, SalaryTaxRateEntity.class, String.valueOf(level))
                .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("等级 %s 不存在！"), level)))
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
     * 修改等级
     *
     * @param headIn Level_ - 等级 <br>
     *               Amount_, DeductAmount_, TaxRate_, Used_, Remark_
     */
    @Permission("hr.data.maintain")
    @Operators("update")
    @DataValidates({ @DataValidate(value = "Level_", message = "等级不允许为空！") })
    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException {
        check(headIn);
        int level = headIn.getInt("Level_");
        // Amount, deduction, rate and remark are overwritten from the input every time; Used_
        // changes only when it is sent.
        return EntityOne.open(handle, SalaryTaxRateEntity.class, String.valueOf(level))
                .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("等级 %s 不存在！"), level)))
                .update(item -> {
                    item.setAmount_(headIn.getDouble("Amount_"));
                    item.setDeductAmount_(headIn.getDouble("DeductAmount_"));
                    item.setTaxRate_(headIn.getDouble("TaxRate_"));
                    if (headIn.hasValue("Used_"))
                        item.setUsed_(headIn.getInt("Used_"));
                    item.setRemark_(headIn.getString("Remark_"));
                }).dataSet().setState(1);
    }

    /**
     * The bounds are inclusive. Amounts of 0 and rates of 0 or 100 pass, while a rate of -1 or
     * 100.5 is rejected.
     */
    private void check(DataRow headIn) throws WorkingException {
        if (headIn.getDouble("Amount_") < 0)
            throw new WorkingException(Lang.as("所得金额不能小于 0！"));
        if (headIn.getDouble("DeductAmount_") < 0)
            throw new WorkingException(Lang.as("扣除额不能小于 0！"));
        double rate = headIn.getDouble("TaxRate_");
        if (rate < 0 || rate > 100)
            throw new WorkingException(Lang.as("税率须在 0 到 100 之间（百分数）！"));
    }

    public static void main(String[] args) {
        // This standalone entry point only passes this class to ServiceSign.buildSourceCode.
        ServiceSign.buildSourceCode(SvrSalaryTaxRate.class);
    }
}
