/*
 * Manages leave-type records for attendance. It can list them by filters, list them across several
 * company accounts, load one by its code, add one and edit one. Each method opens its own query or
 * entity set through the handle, so calls share no state and can come in any order. Failures such
 * as a duplicate name, an unknown code or an empty result return a DataSet carrying a message
 * rather than throwing. Success returns the affected rows marked ok.
 */
package com.sytenix.attend.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.SqlWhere.LinkOptionEnum;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.DataQueryException;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;

import com.sytenix.attend.entity.AttendanceTypeEntity;

import java.util.LinkedList;
import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SvrLeaveTypeMange implements IService {

    @Description("查询请假类型")
    public DataSet search(IHandle handle, DataRow headIn) {
        // The filter is built only from fields present in headIn, so an empty head adds no
        // conditions; name_ and SearchText_ both add a like match on name_, and sending both
        // requires both to match.
        EntityMany<AttendanceTypeEntity> many = EntityMany.open(handle, AttendanceTypeEntity.class, where -> {
            if (headIn.hasValue("name_"))
                where.like("name_", headIn.getString("name_"), LinkOptionEnum.All);
            if (headIn.hasValue("status_"))
                where.eq("status_", headIn.getInt("status_"));
            if (headIn.hasValue("SearchText_")) {
                String searchText = headIn.getString("SearchText_").trim();
                where.AND().like("name_", searchText, LinkOptionEnum.All);
            }
        });
        return many.dataSet().setOk();
    }

    @Description("查询多个公司的请假类型")
    public DataSet searchByCorps(IHandle handle, DataSet DataIn) {
        List<String> corps = new LinkedList<>();
        // Every incoming record contributes its corp_no_, duplicates included, and together they
        // form the IN list below.
        DataIn.records().stream().forEach(dr -> corps.add(dr.getString("corp_no_")));
        // The query stops here because an IN list with no values has nothing to match.
        if (corps.isEmpty()) {
            return new DataSet().setMessage(Lang.as("查询多个公司的请假类型时公司账套不能为空！"));
        }
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select corp_no_,code_,name_ from %s", "p_attendance_type");
        SqlWhere where = query.addWhere();
        where.in("corp_no_", corps);
        if (DataIn.head().hasValue("name_"))
            where.like("name_", DataIn.head().getString("name_"), LinkOptionEnum.All);
        if (DataIn.head().hasValue("status_"))
            where.eq("status_", DataIn.head().getInt("status_"));
        where.build();
        query.openReadonly();
        // eof right after opening means no row matched, and this is reported as a message instead
        // of an empty ok set.
        if (query.eof()) {
            return new DataSet().setMessage(Lang.as("无法查询到请假类型！"));
        }
        // The query itself is returned as the result, holding corp_no_, code_ and name_ of each
        // matching row.
        return query.setOk();
    }

    @Description("查询请假类型详情")
    @DataValidate(value = "code_", name = "类型代码", message = "%s 不能为空")
    public DataSet download(IHandle handle, DataRow headIn) {
        String code = headIn.getString("code_");
        try {
            // isEmptyThrow turns a missing record into a DataQueryException, which the catch below
            // converts to a message result; for example, unknown code 99 yields the text with 99
            // filled in.
            return EntityOne.open(handle, AttendanceTypeEntity.class, code)
                    .isEmptyThrow(() -> new DataQueryException(Lang.as("类型代码 %s 不存在！"), code)).dataSet()
                    .setOk();
        } catch (DataQueryException e) {
            return new DataSet().setMessage(e.getMessage());
        }
    }

    @Description("新增请假类型")
    @DataValidates({
            @DataValidate(value = "name_", name = "类型名称", message = "%s不能为空"),
            @DataValidate(value = "short_name_", name = "类型名简称", message = "%s不能为空"),
            @DataValidate(value = "status_", name = "启用状态", message = "%s不能为空")})
    public DataSet append(IHandle handle, DataRow headIn) {
        // 查询请假类型中最大的编号
        MysqlQuery query = new MysqlQuery(handle);
        // The highest existing code for the caller's company is read before the insert, so the new
        // record gets the next number.
        query.add("select max(code_) as code_ from %s", "p_attendance_type");
        query.addWhere().eq("corp_no_", handle.getCorpNo()).build();
        query.openReadonly();
        // 查询请假类型中是否存在类型名称或类型名简称
        EntityMany<AttendanceTypeEntity> many = EntityMany.open(handle, AttendanceTypeEntity.class, where -> {
            // 类型名称 || 类型名简称
            where.AND().eq("name_", headIn.getString("name_")).or().eq("short_name_", headIn.getString("short_name_"));
        });
        // The insert is rejected when any matched record already uses the same name or the same
        // short name.
        if (many.isPresent()) {
            return new DataSet().setMessage(Lang.as("“类型名称”或者“类型名简称”已存在！"));
        }
        // 执行新增请假类型
        many.insert(item -> {
            // 判断类型代码是否默认为空
            int code = 11;
            // When the maximum reads as 0, numbering starts at 11; otherwise a maximum of 15 gives
            // 16.
            if (query.getInt("code_") != 0) {
                code = query.getInt("code_") + 1;
            }
            item.setName_(headIn.getString("name_"));
            item.setShort_name_(headIn.getString("short_name_"));
            // The code is computed as a number but stored as text.
            item.setCode_(String.valueOf(code));
            item.setStatus_(headIn.getInt("status_"));
        });
        return many.dataSet().setOk();
    }

    @Description("修改请假类型")
    @DataValidates({@DataValidate(value = "name_", name = "类型名称", message = "%s不能为空"),
            @DataValidate(value = "short_name_", name = "类型名简称", message = "%s不能为空"),
            @DataValidate(value = "code_", name = "类型代码", message = "%s不能为空"),
            @DataValidate(value = "status_", name = "状态", message = "%s不能为空")})
    public DataSet modify(IHandle handle, DataRow headIn) {
        // code_ picks the record to update and is also excluded from the duplicate check, so an
        // edit may keep the record's own names.
        String code = headIn.getString("code_");
        //看原数据中是否存在“类型名称”或“类型名简称”
        EntityMany<AttendanceTypeEntity> many = EntityMany.open(handle, AttendanceTypeEntity.class, where -> {
            where.neq("code_", code);   //排除当前记录
            where.AND().eq("name_", headIn.getString("name_")).or().eq("short_name_", headIn.getString("short_name_"));
        });
        if (many.isPresent()) {
            return new DataSet().setMessage(Lang.as("“类型名称”或者“类型名简称”已存在！"));
        }
        // 查询请假类型是否存在
        EntityOne<AttendanceTypeEntity> one = EntityOne.open(handle, AttendanceTypeEntity.class, code);
        // An unknown code returns a message and nothing is written.
        if (one.isEmpty()) {
            return new DataSet().setMessage(Lang.as("没有查询到这个请假类型!"));
        }
        // 修改请假类型
        one.update(item -> {
            item.setName_(headIn.getString("name_"));
            item.setShort_name_(headIn.getString("short_name_"));
            item.setStatus_(headIn.getInt("status_"));
        });
        return one.dataSet().setOk();
    }
}
