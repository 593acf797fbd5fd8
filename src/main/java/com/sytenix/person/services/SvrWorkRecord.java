/*
 * Keeps employees' work history records (entry and leave dates, place, job, pay) for the caller's
 * company. search lists them with display names, append adds one, and modify and delete act on one
 * record found by UID_. search reads through BuildQuery and fills in names from the PhrEntity
 * batch and the injected UserList cache. The write methods go through EntityMany and EntityOne on
 * PhrWorkrecordEntity.
 */
package com.sytenix.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IService;

import com.sytenix.person.entity.PhrWorkrecordEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.UserList;
import site.diteng.common.person.entity.PhrEntity;

@Component
public class SvrWorkRecord implements IService {
    /**
     * Cache that search uses to turn the AppUser_ and UpdateUser_ codes into user names.
     */
    @Autowired
    private UserList userList;

    public DataSet search(IHandle handle, DataRow headIn) {
        BuildQuery f = new BuildQuery(handle);
        // The company filter is always applied; employee code and UID_ narrow the result only when
        // present.
        f.byField("p.CorpNo_", handle.getCorpNo());
        if (headIn.hasValue("Code_"))
            f.byField("p.Code_", headIn.getString("Code_"));
        if (headIn.hasValue("UID_"))
            f.byField("p.UID_", headIn.getString("UID_"));
        // The dates pick one of three forms. Both ends give a between on InDate_, DateFrom alone
        // gives InDate_ >= DateFrom, and DateTo alone gives InDate_ <= DateTo. With neither,
        // InDate_ is not filtered.
        if (headIn.hasValue("DateFrom")) {
            if (headIn.hasValue("DateTo"))
                f.byBetween("p.InDate_", headIn.getFastDate("DateFrom"), headIn.getFastDate("DateTo"));
            else
                f.byParam(String.format("p.InDate_ >= '%s'", headIn.getFastDate("DateFrom")));
        } else if (headIn.hasValue("DateTo"))
            f.byParam(String.format("p.InDate_ <= '%s'", headIn.getFastDate("DateTo")));
        f.add("select p.UID_,p.Code_,p.CorpNo_,p.InDate_,p.LeaveDate_,p.Address_,p.Name_,p.TechName_,");
        f.add("p.Pay_,p.Remark_,p.AppUser_,p.AppDate_,p.UpdateUser_,p.UpdateDate_");
        f.add("from %s p", "p_hr_workrecord");
        // Rows are grouped by employee code, with the latest entry date first within each
        // employee.
        f.setOrderText("order by p.Code_,p.InDate_ desc");
        f.openReadonly();
        var hrEntity = EntityQuery.findBatch(handle, PhrEntity.class);
        // Adds three display columns to each row: PName from the employee record matching Code_,
        // and the names of the last updater and of the creator.
        while (f.dataSet().fetch()) {
            f.dataSet().setValue("PName", hrEntity.getOrDefault(PhrEntity::getName_, f.dataSet().getString("Code_")));
            f.dataSet().setValue("UpdateName", userList.getName(f.dataSet().getString("UpdateUser_")));
            f.dataSet().setValue("AppName", userList.getName(f.dataSet().getString("AppUser_")));
        }
        return f.dataSet().setState(1);
    }

    public DataSet append(IHandle handle, DataRow headIn) throws WorkingException {
        if (Utils.isEmpty(headIn.getString("Code_")))
            throw new WorkingException(Lang.as("员工代码不能为空"));
        // Both dates are required; a blank one stops the insert before any database access.
        if (Utils.isEmpty(headIn.getString("InDate_")) || Utils.isEmpty(headIn.getString("LeaveDate_")))
            throw new WorkingException(Lang.as("入职日期或离职日期不能为空"));
        // The set is opened on the employee code and a new row is inserted with the fields below.
        // The company number comes from the handle, not from headIn.
        var cdsTmp = EntityMany.open(handle, PhrWorkrecordEntity.class, where -> {
            where.eq("Code_", headIn.getString("Code_"));
        }).insert(item -> {
            item.setCorpNo_(handle.getCorpNo());
            item.setCode_(headIn.getString("Code_"));
            item.setInDate_(headIn.getDatetime("InDate_"));
            item.setLeaveDate_(headIn.getDatetime("LeaveDate_"));
            item.setName_(headIn.getString("Name_"));
            item.setAddress_(headIn.getString("Address_"));
            item.setTechName_(headIn.getString("TechName_"));
            item.setPay_(headIn.getDouble("Pay_"));
            item.setRemark_(headIn.getString("Remark_"));
        });

        DataSet dataOut = new DataSet();
        // Only the new record's UID_ is returned, in the head of a fresh data set.
        dataOut.head().setValue("UID_", cdsTmp.getUID_());
        return dataOut.setState(1);
    }

    public DataSet modify(IHandle handle, DataRow headIn) throws DataValidateException, WorkingException {
        if (Utils.isEmpty(headIn.getString("Code_")))
            throw new WorkingException(Lang.as("员工代码不能为空"));
        if (Utils.isEmpty(headIn.getString("InDate_")) || Utils.isEmpty(headIn.getString("LeaveDate_")))
            throw new WorkingException(Lang.as("入职日期或离职日期不能为空"));
        // The record is found by UID_ alone. The Code_ from headIn is then written onto it, so a
        // record can be moved to another employee, while CorpNo_ is left as it was.
        final var entity = EntityOne.open(handle, PhrWorkrecordEntity.class, where -> {
            where.eq("UID_", headIn.getString("UID_"));
        });
        // A missing record raises WorkingException before update runs.
        entity.isEmptyThrow(() -> new WorkingException(Lang.as("该条记录不存在")));
        entity.update(item -> {
            item.setCode_(headIn.getString("Code_"));
            item.setInDate_(headIn.getDatetime("InDate_"));
            item.setLeaveDate_(headIn.getDatetime("LeaveDate_"));
            item.setName_(headIn.getString("Name_"));
            item.setAddress_(headIn.getString("Address_"));
            item.setTechName_(headIn.getString("TechName_"));
            item.setPay_(headIn.getDouble("Pay_"));
            item.setRemark_(headIn.getString("Remark_"));
        });
        return entity.dataSet().setState(1);
    }

    /**
     * Needs only UID_ and checks no other field, unlike append and modify; it fails when no record
     * matches.
     */
    public DataSet delete(IHandle handle, DataRow headIn) throws WorkingException {
        var entity = EntityOne.open(handle, PhrWorkrecordEntity.class, where -> {
            where.eq("UID_", headIn.getString("UID_"));
        });
        entity.isEmptyThrow(() -> new WorkingException(Lang.as("员工履历记录不存在！")));
        entity.delete();
        return entity.dataSet().setState(1);
    }
}
