/*
 * Maintains salary levels for a salary plan, each holding amounts in plan-defined custom fields
 * listed for t_salary_level. search filters levels and computes Total_ as the sum of each enabled
 * field times its Symbol_, while getEnableFields returns the enabled field codes and names in the
 * head. append gives a new level the next "L" plus three-digit code and inserts it; modify edits
 * an existing row. Both copy only enabled custom fields that have a value in the input. download
 * returns one level with creator and updater codes replaced by user names from a remote user-info
 * service.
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
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Operators;
import cn.cerc.mis.security.Permission;

import com.sytenix.salary.entity.SalaryLevelEntity;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.CustomFieldEntity;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.csp.api.ApiUserInfo;
import site.diteng.csp.api.CspServer;

@Component
public class SvrSalaryLevel implements IService {
    /**
     * 搜索
     *
     * @param headIn SearchText_ - 查找内容 <br>
     *               Used_ - 使用状态 <br>
     *               CalculatePlan_ - 薪资方案
     * @return Code_ - 等级代码 <br>
     * Name_ - 等级 <br>
     * Remark_ - 备注 <br>
     * Used_ - 使用 <br>
     * Total_ - 合计
     */
    @DataValidate(value = "CalculatePlan_", message = "\u85aa\u8d44\u65b9\u6848\u4e3a\u7a7a\uff0c\u8bf7\u5148\u521b\u5efa\u85aa\u8d44\u65b9\u6848\uff01")
    public DataSet search(IHandle handle, DataRow headIn) throws ServiceExecuteException {
        // When SearchText_ is given, the code, name and remark conditions are joined with or.
        DataSet data = EntityMany.open(handle, SalaryLevelEntity.class, where -> {
            if (headIn.hasValue("SearchText_")) {
                where.like("Code_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All);
                where.or().like("Name_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All);
                where.or().like("Remark_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All);
            }

            if (headIn.hasValue("Used_")) {
                where.eq("Used_", headIn.getInt("Used_"));
            }
            where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
        }).dataSet().disableStorage();

        // Maps each enabled field code to its Symbol_, which acts as the multiplier in the total
        // below.
        Map<String, Integer> enableField = new HashMap<>();
        DataSet fieldData = EntityMany.open(handle, CustomFieldEntity.class, where -> {
            where.eq("TCode_", "t_salary_level");
            where.eq("Enable_", 1);
            where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
        }).dataSet().disableStorage();
        while (fieldData.fetch()) {
            String code = fieldData.getString("FCode_");
            enableField.put(code, fieldData.getInt("Symbol_"));
        }

        // 按各启用字段的正负符号累计合计
        while (data.fetch()) {
            // A one-element array lets the lambda accumulate. With F1 = 500 (Symbol_ 1) and F2 =
            // 120 (Symbol_ -1), Total_ becomes 380.
            double[] total = {0};
            enableField.forEach((k, v) -> {
                double aNum = data.getDouble(k);
                total[0] = total[0] + (aNum * v);
            });
            data.setValue("Total_", total[0]);
            total[0] = 0;
        }

        return data.setState(1);
    }

    /**
     * 获取启用字段
     *
     * @return 表头中以字段编号（FCode_）为键、字段名称（FName_）为值
     */
    @DataValidate(value = "CalculatePlan_", message = "\u85aa\u8d44\u65b9\u6848\u4e0d\u5141\u8bb8\u4e3a\u7a7a\uff01")
    public DataSet getEnableFields(IHandle handle, DataRow headIn) {
        DataSet fieldData = EntityMany.open(handle, CustomFieldEntity.class, where -> {
            where.eq("TCode_", "t_salary_level");
            where.eq("Enable_", 1);
            where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
        }).dataSet().disableStorage();
        // Sorting by It_ sets the order in which field codes are added to the result head.
        fieldData.setSort("It_");

        DataSet data = new DataSet();
        while (fieldData.fetch()) {
            // The result has no body rows; the head maps field code to field name.
            data.head().setValue(fieldData.getString("FCode_"),
                    fieldData.getString("FName_"));
        }

        return data.setState(1);
    }

    /**
     * 新增等级
     *
     * @param headIn Name_ - 名称 <br>
     *               Remark_ - 备注
     */
    @Permission("hr.data.maintain")
    @Operators("insert")
    @DataValidate(value = "CalculatePlan_", message = "\u85aa\u8d44\u65b9\u6848\u4e0d\u5141\u8bb8\u4e3a\u7a7a\uff01")
    public DataSet append(IHandle handle, DataRow headIn) throws WorkingException {
        // 获取自动增长编号
        DataSet data = EntityMany.open(handle, SalaryLevelEntity.class).dataSet().disableStorage();
        // The next number comes from the highest Code_ among all loaded levels, with no plan
        // filter. "L007" gives substring "007", then 7 + 1 = 8, so the new code is "L008". With no
        // levels it starts at "L001".
        int t = 1;
        if(!data.eof()) {
            data.setSort("Code_ DESC");
            data.first();

            String str = data.getString("Code_");
            t = Integer.parseInt(str.substring(1)) + 1;
        }
        String code = "L" + String.format("%03d", t);

        // Only the head keys (enabled field codes) are used later; the Symbol_ values stored with
        // them are not read.
        DataSet levelField = new DataSet();
        DataSet dataSet = EntityMany.open(handle, CustomFieldEntity.class, where -> {
            where.eq("TCode_", "t_salary_level");
            where.eq("Enable_", 1);
            where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
        }).dataSet().disableStorage();
        while (dataSet.fetch()) {
            levelField.head().setValue(dataSet.getString("FCode_"),
                    dataSet.getDouble("Symbol_"));
        }

        // 查找是否重复新增
        MysqlQuery query = new MysqlQuery(handle);
        // Throws if the generated code already exists for the company; otherwise the empty result
        // is reused to insert the row.
        query.add("select * from %s", "t_salary_level");
        SqlWhere where = query.addWhere();
        where.eq("CorpNo_", handle.getCorpNo());
        where.eq("Code_", code);
        where.build();
        query.open();

        if(!query.eof()) {
            throw new WorkingException(Lang.as("\u8be5\u7b49\u7ea7\u4ee3\u7801\u5df2\u5b58\u5728\uff01"));
        }

        // 组装数据
        query.append();
        query.setValue("Code_", code);
        query.setValue("Name_", headIn.getString("Name_"));
        query.setValue("Remark_", headIn.getString("Remark_"));
        query.setValue("CorpNo_", handle.getCorpNo());
        query.setValue("AppUser_", handle.getUserCode());
        query.setValue("UpdateUser_", handle.getUserCode());
        query.setValue("AppDate_", new Datetime());
        query.setValue("UpdateDate_", new Datetime());
        query.setValue("CalculatePlan_", headIn.getString("CalculatePlan_"));

        // A field missing or empty in the input is left unset; getDouble is read before the check
        // but only used when a value is present.
        levelField.head().fields().forEach(item -> {
            String field = item.code();
            double num = headIn.getDouble(field);
            if (headIn.hasValue(field)) {
                query.setValue(field, num);
            }
        });

        // After posting, the returned query holds the newly inserted record.
        query.post();

        return query.setState(1);
    }

    /**
     * 查询等级详情
     * @param headIn Code_ - 等级代码
     * @return Code_ - 等级代码 <br>
     * Name_ - 名称 <br>
     * Remark_ - 备注 <br>
     * Used_ - 使用 <br>
     * UpdateUser_ - 修改者 <br>
     * AppUser_ - 新增者 <br>
     * AppDate_ - 新增时间 <br>
     * UpdateDate_ - 修改时间
     */
    @DataValidate(value = "Code_", message = "\u7b49\u7ea7\u4ee3\u7801\u4e0d\u5141\u8bb8\u4e3a\u7a7a")
    public DataSet download(IHandle handle, DataRow headIn) throws DataException {
        String code = headIn.getString("Code_");

        // The lookup is by code alone; a missing level throws with the code in the message.
        DataSet data = EntityOne.open(handle, SalaryLevelEntity.class, code)
                .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("%s \u7b49\u7ea7\u4ee3\u7801\u4e0d\u5b58\u5728"), code)))
                .dataSet()
                .disableStorage();

        //使用调用云端服务的方式获取用户CODE转成对应的名称
        Map<String, String> map = CspServer.target(ApiUserInfo.class).searchUsers(handle,
                        DataRow.of(
                                "create_code_", data.getString("AppUser_"),
                                "update_code_", data.getString("UpdateUser_"))
                                .toDataSet())
                .toMap("Code_", "Name_");
        // A code the service did not return maps to null, so that field becomes null.
        data.setValue("UpdateUser_", map.get(data.getString("UpdateUser_")));
        data.setValue("AppUser_", map.get(data.getString("AppUser_")));

        return data.setState(1);
    }

    /**
     * 修改等级
     *
     * @param headIn Code_ - 等级代码 <br>
     *               Name_ - 名称 <br>
     *               Remark_ - 备注 <br>
     *               Used_ - 使用
     */
    @Permission("hr.data.maintain")
    @Operators("update")
    @DataValidates({
            @DataValidate(value = "Code_", message = "\u7b49\u7ea7\u4ee3\u7801\u4e0d\u5141\u8bb8\u4e3a\u7a7a"),
            @DataValidate(value = "Name_", message = "\u7b49\u7ea7\u540d\u79f0\u4e0d\u5141\u8bb8\u4e3a\u7a7a"),
            @DataValidate(value = "CalculatePlan_", message = "\u85aa\u8d44\u65b9\u6848\u4e0d\u5141\u8bb8\u4e3a\u7a7a\uff01")
    })
    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException {
        String code = headIn.getString("Code_");
        String plan = headIn.getString("CalculatePlan_");

        // The row must match company, code and plan; otherwise the method throws.
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "t_salary_level");
        SqlWhere sqlWhere = query.addWhere();
        sqlWhere.eq("CorpNo_", handle.getCorpNo());
        sqlWhere.eq("Code_", code);
        sqlWhere.eq("CalculatePlan_", plan);
        sqlWhere.build();
        query.open();
        if (query.eof()) {
            throw new WorkingException(String.format(Lang.as("%s \u7b49\u7ea7\u4ee3\u7801\u4e0d\u5b58\u5728"), code));
        }

        // Name_, Remark_ and Used_ are always overwritten from the input, even when they are empty
        // there.
        query.edit();
        query.setValue("Name_", headIn.getString("Name_"));
        query.setValue("Remark_", headIn.getString("Remark_"));
        query.setValue("Used_", headIn.getInt("Used_"));

        DataSet levelField = new DataSet();
        DataSet dataSet = EntityMany.open(handle, CustomFieldEntity.class, where -> {
            where.eq("TCode_", "t_salary_level");
            where.eq("Enable_", 1);
            where.eq("CalculatePlan_", plan);
        }).dataSet().disableStorage();
        while (dataSet.fetch()) {
            levelField.head().setValue(dataSet.getString("FCode_"),
                    dataSet.getDouble("Symbol_"));
        }

        // Same rule as in append: only enabled fields with a value in the input are changed, and
        // the rest keep their stored amounts.
        levelField.head().fields().forEach(item -> {
            String field = item.code();
            double num = headIn.getDouble(field);
            if (headIn.hasValue(field)) {
                query.setValue(field, num);
            }
        });

        query.post();

        return query.setState(1);
    }

    /**
     * Generates the service signature source for this class.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrSalaryLevel.class);
    }
}
