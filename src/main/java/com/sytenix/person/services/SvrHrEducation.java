/*
 * Provides search, create, read-back, update and delete operations for employee education records
 * in p_hr_education, limited to the caller's corporation. search joins p_hr so that each row
 * carries the employee's Name_, while download fills Name_ through a batch cache of employees.
 * append and modify apply the same required-field checks. download, modify and delete each find a
 * single record by its UID_. Each method that returns a DataSet marks it with state 1.
 */
package com.sytenix.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.IService;

import com.sytenix.person.entity.PhrEducationEntity;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.person.entity.PhrEntity;

@Description(value = "员工教育经历")
@Component
public class SvrHrEducation implements IService {

    public DataSet search(IHandle handle, DataRow headIn) {

        BuildQuery query = new BuildQuery(handle);
        // The corporation filter always applies. The two optional filters below are added only
        // when headIn has a value for that field, so a headIn without them lists every education
        // record of the corporation.
        query.byField("e.CorpNo_", handle.getCorpNo());
        // byLink matches the search text against the four school columns only, so the employee
        // Name_ from p_hr is not searched.
        if (headIn.hasValue("SearchText_"))
            query.byLink(new String[]{"SchoolName_", "SchoolAddress_", "Department_", "Major_"},
                    headIn.getString("SearchText_"));
        if (headIn.hasValue("Code_"))
            query.byField("e.Code_", headIn.getString("Code_"));
        // The inner join on both Code_ and CorpNo_ supplies p.Name_. An education row whose Code_
        // has no p_hr row in the same corporation is left out of the result.
        query.add("select e.*,p.Name_ from %s e join %s p on e.Code_=p.Code_ and e.CorpNo_=p.CorpNo_",
                "p_hr_education", "p_hr");
        query.openReadonly();
        return query.dataSet().setState(1);
    }

    //新增教育经历
    public DataSet append(IHandle handle, DataRow headIn) throws WorkingException {

        String code = headIn.getString("Code_");
        // The employee is opened by code first, so an education record can only be attached to an
        // existing employee. A missing code raises WorkingException before any field is checked.
        EntityOne<PhrEntity> hrEntity = EntityOne.open(handle, PhrEntity.class, code);
        hrEntity.isEmptyThrow(()-> new WorkingException(String.format(Lang.as("员工编号%s不存在，无法添加"), code)));

        // Both dates and both school fields are required. Department_, Major_, Prove_ and Remark_
        // may be left empty.
        if (Utils.isEmpty(headIn.getString("EnterDate_")) || Utils.isEmpty(headIn.getString("LeaveDate_")))
            throw new WorkingException(Lang.as("入校时间或离校时间不能为空"));
        if (Utils.isEmpty(headIn.getString("SchoolName_")) || Utils.isEmpty(headIn.getString("SchoolAddress_")))
            throw new WorkingException(Lang.as("学校名称或学校地址不能为空"));

        EntityMany<PhrEducationEntity> entity = EntityMany.open(handle, PhrEducationEntity.class);

        // Dates are read with getFastDate and Prove_ with getBoolean. The employee Code_ comes
        // from the already verified code variable.
        entity.insert(item -> {
            item.setCode_(code);
            item.setEnterDate_(headIn.getFastDate("EnterDate_"));
            item.setLeaveDate_(headIn.getFastDate("LeaveDate_"));
            item.setSchoolName_(headIn.getString("SchoolName_"));
            item.setSchoolAddress_(headIn.getString("SchoolAddress_"));
            item.setDepartment_(headIn.getString("Department_"));
            item.setMajor_(headIn.getString("Major_"));
            item.setProve_(headIn.getBoolean("Prove_"));
            item.setRemark_(headIn.getString("Remark_"));
        });

        return entity.dataSet().setState(1);
    }

    //回显
    public DataSet download(IHandle handle, DataRow headIn) throws WorkingException {
        EntityOne<PhrEducationEntity> entity = EntityOne.open(handle, PhrEducationEntity.class,
                where -> where.eq("UID_", headIn.getString("UID_")));

        entity.isEmptyThrow(() -> new WorkingException(Lang.as("该条记录不存在")));
        DataRow record = entity.current();

        // The batch cache looks up employee names by the record's Code_, so Name_ does not need a
        // join here.
        BatchCache<PhrEntity> findBatch = EntityQuery.findBatch(handle, PhrEntity.class);

        DataSet dataSet = new DataSet();
        DataRow head = dataSet.head();
        // The record is copied into the head of a new DataSet, so callers read its fields from the
        // head and not from a body row.
        head.copyValues(record);
        String name = findBatch.getOrDefault(PhrEntity::getName_, head.getString("Code_"));
        head.setValue("Name_", name);
        return dataSet.setState(1);
    }

    //修改
    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException {
        if (Utils.isEmpty(headIn.getString("EnterDate_")) || Utils.isEmpty(headIn.getString("LeaveDate_")))
            throw new WorkingException(Lang.as("入校时间或离校时间不能为空"));
        if (Utils.isEmpty(headIn.getString("SchoolName_")) || Utils.isEmpty(headIn.getString("SchoolAddress_")))
            throw new WorkingException(Lang.as("学校名称或学校名称不能为空"));

        // The record is found by UID_ and only the editable fields are overwritten. Code_ is not
        // changed, so the record stays with its employee.
        EntityOne<PhrEducationEntity> entity = EntityOne.open(handle, PhrEducationEntity.class,
                where -> where.eq("UID_", headIn.getString("UID_")));

        entity.update(item -> {
            item.setEnterDate_(headIn.getFastDate("EnterDate_"));
            item.setLeaveDate_(headIn.getFastDate("LeaveDate_"));
            item.setSchoolName_(headIn.getString("SchoolName_"));
            item.setSchoolAddress_(headIn.getString("SchoolAddress_"));
            item.setDepartment_(headIn.getString("Department_"));
            item.setMajor_(headIn.getString("Major_"));
            item.setProve_(headIn.getBoolean("Prove_"));
            item.setRemark_(headIn.getString("Remark_"));
        });

        return entity.dataSet().setState(1);
    }

    public boolean delete(IHandle handle, DataRow headIn) throws WorkingException {
        EntityOne<PhrEducationEntity> entity = EntityOne.open(handle, PhrEducationEntity.class,
                where -> where.eq("UID_", headIn.getString("UID_")));

        // The record is deleted only after it is found. A UID_ with no matching record raises
        // WorkingException, so true is returned only when a delete was issued.
        entity.isEmptyThrow(() -> new WorkingException(Lang.as("该条记录不存在")));

        entity.delete();
        return true;
    }
}
