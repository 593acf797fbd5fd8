/*
 * Spring service for employees' family and social relations in the caller's corp. search lists
 * rows and fills in display names. append, modify and delete each change one row; append and
 * modify share check for validation and copyFields for the editable fields. modify and delete
 * address a row by UID_, while append ties the new row to an existing employee Code_.
 */
package com.sytenix.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.IService;

import com.sytenix.person.entity.PhrFamilysEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.UserList;
import site.diteng.common.person.entity.PhrEntity;

@Description(value = "员工社会关系登记")
@Component
public class SvrFamilys implements IService {
    /**
     * Used in search to turn the AppUser_ and UpdateUser_ codes into names.
     */
    @Autowired
    private UserList userList;

    /**
     * UID_ and Code_ are optional filters. SearchText_ is ANDed as one group matching name,
     * relation or remark. Rows come ordered by employee code, then UID_.
     */
    public DataSet search(IHandle handle, DataRow headIn) throws WorkingException {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", PhrFamilysEntity.TABLE);
        SqlWhere where = query.addWhere();
        where.eq("CorpNo_", handle.getCorpNo());
        if (headIn.hasValue("UID_"))
            where.eq("UID_", headIn.getInt("UID_"));
        if (headIn.hasValue("Code_"))
            where.eq("Code_", headIn.getString("Code_"));
        if (headIn.hasValue("SearchText_")) {
            String searchText = headIn.getString("SearchText_").trim();
            where.AND().like("Name_", searchText, SqlWhere.LinkOptionEnum.All)
                    .or().like("Relation_", searchText, SqlWhere.LinkOptionEnum.All)
                    .or().like("Remark_", searchText, SqlWhere.LinkOptionEnum.All);
        }
        where.build();
        query.add("order by Code_,UID_");
        query.openReadonly();
        // 按 UID_ 查询单笔记录时，记录必须存在
        if (headIn.hasValue("UID_") && query.eof())
            throw new WorkingException(Lang.as("该条记录不存在"));

        // 补充员工姓名、建档人员与更新人员姓名
        var hrEntity = EntityQuery.findBatch(handle, PhrEntity.class);
        // Each row gets PName from the batch-loaded employee entities for its Code_, plus the
        // names of its creator and last updater from the user cache.
        while (query.fetch()) {
            query.setValue("PName", hrEntity.getOrDefault(PhrEntity::getName_, query.getString("Code_")));
            query.setValue("AppName", userList.getName(query.getString("AppUser_")));
            query.setValue("UpdateName", userList.getName(query.getString("UpdateUser_")));
        }
        // 游标回到第一笔，供按 UID_ 查询的调用者直接读取当前记录
        query.first();
        return query.setState(1);
    }

    // 新增社会关系，返回新记录的 UID_
    public DataSet append(IHandle handle, DataRow headIn) throws WorkingException {
        // The employee code is checked for presence and existence before field validation, so an
        // unknown employee is reported before any field error.
        String code = headIn.getString("Code_");
        if (Utils.isEmpty(code))
            throw new WorkingException(Lang.as("员工代码不能为空"));
        EntityOne.open(handle, PhrEntity.class, code)
                .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("员工编号%s不存在，无法添加"), code)));
        check(headIn);

        // The code is set explicitly and the other editable fields come from copyFields. The
        // returned entity carries the generated UID_, which is sent back in the head.
        PhrFamilysEntity entity = EntityMany.open(handle, PhrFamilysEntity.class, code).insert(item -> {
            item.setCode_(code);
            copyFields(headIn, item);
        });

        DataSet dataOut = new DataSet();
        dataOut.head().setValue("UID_", entity.getUID_());
        return dataOut.setState(1);
    }

    // 修改社会关系，员工代码不允许修改
    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException {
        // Field validation runs before the lookup, so bad input is reported even when no record
        // matches UID_. copyFields never sets Code_, so the row stays with its employee.
        if (!headIn.hasValue("UID_"))
            throw new WorkingException(Lang.as("UID_ 不允许为空"));
        check(headIn);
        EntityOne<PhrFamilysEntity> entity = EntityOne.open(handle, PhrFamilysEntity.class,
                where -> where.eq("UID_", headIn.getInt("UID_")));
        entity.isEmptyThrow(() -> new WorkingException(Lang.as("该条记录不存在")));
        entity.update(item -> copyFields(headIn, item));
        return entity.dataSet().setState(1);
    }

    public boolean delete(IHandle handle, DataRow headIn) throws WorkingException {
        if (!headIn.hasValue("UID_"))
            throw new WorkingException(Lang.as("UID_ 不允许为空"));
        EntityOne<PhrFamilysEntity> entity = EntityOne.open(handle, PhrFamilysEntity.class,
                where -> where.eq("UID_", headIn.getInt("UID_")));
        entity.isEmptyThrow(() -> new WorkingException(Lang.as("该条记录不存在")));
        entity.delete();
        return true;
    }

    // 关系人姓名、关系不允许为空；年龄为 0-150 的整数；性别 0未知,1男,2女
    private void check(DataRow headIn) throws WorkingException {
        // The values are trimmed before the test, so Name_ and Relation_ must be non-blank.
        if (Utils.isEmpty(headIn.getString("Name_").trim()))
            throw new WorkingException(Lang.as("关系人姓名不能为空"));
        if (Utils.isEmpty(headIn.getString("Relation_").trim()))
            throw new WorkingException(Lang.as("关系不能为空"));
        String age = headIn.getString("Age_").trim();
        // Age may be blank. Otherwise it must be one to three digits and no more than 150, so
        // "200" and "-1" fail while "0" passes.
        if (!Utils.isEmpty(age) && (!age.matches("\\d{1,3}") || Integer.parseInt(age) > 150))
            throw new WorkingException(Lang.as("年龄必须是 0-150 的整数"));
        // Gender_ is read as an int, and only 0, 1 and 2 pass.
        int gender = headIn.getInt("Gender_");
        if (gender < 0 || gender > 2)
            throw new WorkingException(Lang.as("性别不正确"));
    }

    /**
     * Shared by append and modify. Name and relation are trimmed; Duty_, TechName_ and Remark_ are
     * stored as sent.
     */
    private void copyFields(DataRow headIn, PhrFamilysEntity item) {
        item.setName_(headIn.getString("Name_").trim());
        item.setRelation_(headIn.getString("Relation_").trim());
        item.setAge_(headIn.getInt("Age_"));
        item.setGender_(headIn.getInt("Gender_"));
        item.setDuty_(headIn.getString("Duty_"));
        item.setTechName_(headIn.getString("TechName_"));
        item.setRemark_(headIn.getString("Remark_"));
    }
}
