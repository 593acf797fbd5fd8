/*
 * Looks up staff records by exact name, mobile number or both, through a prototype-scoped service
 * whose input head is typed by HeadInEntity.
 */
package com.sytenix.person.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EmptyEntity;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.CustomEntityService;

import jakarta.persistence.Column;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.person.entity.PhrEntity;
import site.diteng.fpl.api.common.ApiStaffManBaseSearch;

@Component
@Scope("prototype")
public class SvrStaffManBaseSearch extends CustomEntityService<SvrStaffManBaseSearch.HeadInEntity, EmptyEntity, EmptyEntity, EmptyEntity> implements ApiStaffManBaseSearch {
    /**
     * Declares the accepted head fields; each Column gives the field's label and maximum length.
     */
    public static class HeadInEntity extends CustomEntity {
        @Column(name = "员工名称", length = 15)
        String Name_;
        @Column(name = "联系电话", length = 20)
        String Mobile_;
    }

    @Override
    protected DataSet process(IHandle handle, HeadInEntity headIn, List<EmptyEntity> bodyIn) throws DataException {
        // Each condition is added only when its value is non-empty, so a head with neither value
        // adds no condition here, and with both set a row must match both. The result has storage
        // disabled and is marked OK.
        return EntityQuery.findDataSet(handle, PhrEntity.class, where -> {
            if (!Utils.isEmpty(headIn.Name_)) {
                where.eq("Name_", headIn.Name_);
            }
            if (!Utils.isEmpty(headIn.Mobile_)) {
                where.eq("Mobile_", headIn.Mobile_);
            }
        }).disableStorage().setOk();
    }
}
