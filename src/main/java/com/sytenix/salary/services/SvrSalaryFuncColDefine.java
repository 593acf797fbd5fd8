/*
 * Serves custom field column definitions for salary functions by combining the field list from the
 * remote ApiSystemCustomField service with locally stored CustomFieldEntity records. search reads
 * both sources and lays each local name and column over the remote row with the same table and
 * field code, then optionally filters by text. modify stores a display name for one column,
 * creating the local record from the remote definition when none exists yet. getEnableFields
 * returns the enabled local fields of one table as head values keyed by field code.
 */
package com.sytenix.salary.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Permission;

import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.CustomFieldEntity;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.csp.api.ApiSystemCustomField;
import site.diteng.csp.api.CspServer;

@Component
public class SvrSalaryFuncColDefine implements IService {

    public DataSet search(IHandle handle, DataRow headIn) {
        // Remote rows form the result; a local row only renames or renumbers the remote row it
        // matches, so a local row with no remote counterpart never appears.
        DataSet dataSet = CspServer.target(ApiSystemCustomField.class).search(handle, headIn);
        // The optional filters narrow only this local query, while the remote call receives headIn
        // unchanged.
        DataSet dataSet2 = EntityMany.open(handle, CustomFieldEntity.class, where -> {
            if (headIn.hasValue("TCode_"))
                where.eq("TCode_", headIn.getString("TCode_"));
            if (headIn.hasValue("Col_"))
                where.eq("Col_", headIn.getInt("Col_"));
            if (headIn.hasValue("CalculatePlan_"))
                where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
        }).dataSet().disableStorage();
        while (dataSet2.fetch()) {
            if (dataSet.locate("TCode_;FCode_", dataSet2.getString("TCode_"), dataSet2.getString("FCode_"))) {
                dataSet.setValue("FName_", dataSet2.getString("FName_"));
                dataSet.setValue("Col_", dataSet2.getString("Col_"));
            }
        }
        if (headIn.hasValue("SearchText_")) {
            // Rewinds before scanning, since the loops above move the cursor. A row is kept when
            // SearchText_ occurs as a case-sensitive substring of any of the four columns, so
            // "Sal" keeps FName_ "Salary" but not "salary".
            dataSet.first();
            while (dataSet.fetch()) {
                if (!dataSet.getString("TCode_").contains(headIn.getString("SearchText_"))
                        && !dataSet.getString("TName_").contains(headIn.getString("SearchText_"))
                        && !dataSet.getString("FCode_").contains(headIn.getString("SearchText_"))
                        && !dataSet.getString("FName_").contains(headIn.getString("SearchText_")))
                    dataSet.delete();
            }
        }
        return dataSet.setState(1);
    }

    @Permission("hr.data.set")
    public DataSet modify(IHandle handle, DataRow headIn) throws DataException {
        String col = headIn.getString("Col_");
        // elseThrow ends the call when the remote service fails, and any new record is built from
        // this dataset's current row.
        DataSet dataSet = CspServer.target(ApiSystemCustomField.class).search(handle, DataRow.of("Col_", col)).elseThrow();
        EntityOne<CustomFieldEntity> entity = EntityOne.open(handle, CustomFieldEntity.class, where -> {
            where.eq("Col_", col);
            if (headIn.hasValue("CalculatePlan_"))
                where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
        });
        if (entity.isEmpty()) {
            entity.orElseInsert(item -> {
                int property = dataSet.getInt("Property_");
                // Property_ 2 creates the field disabled with Enable_ 0, and any other value
                // enables it. Only FName_ comes from the request; the other values come from the
                // remote definition.
                int enable = property == 2 ? 0 : 1;
                item.setCol_(dataSet.getInt("Col_"));
                item.setTCode_(dataSet.getString("TCode_"));
                item.setTName_(dataSet.getString("TName_"));
                item.setFCode_(dataSet.getString("FCode_"));
                item.setFName_(headIn.getString("FName_"));
                item.setProperty_(dataSet.getInt("Property_"));
                item.setEnable_(enable);
            });
        } else {
            // An existing record keeps its codes and enable flag, and only its name changes.
            entity.update(item -> item.setFName_(headIn.getString("FName_")));
        }
        return new DataSet().setState(1);
    }

    public DataSet getEnableFields(IHandle handle, DataRow headIn) throws WorkingException {
        if (!headIn.hasValue("TCode_"))
            throw new WorkingException(Lang.as("表代码不允许为空！"));
        DataSet dataSet = new DataSet();
        // Each enabled field becomes one head value, so FCode_ "F01" with FName_ "Bonus" gives
        // head F01 = "Bonus".
        EntityMany.open(handle, CustomFieldEntity.class, where -> {
            where.eq("TCode_", headIn.getString("TCode_"));
            where.eq("Enable_", 1);
        }).dataSet().disableStorage()
                .toMap("FCode_", "FName_")
                .forEach((k, v) -> dataSet.head().setValue(k, v));
        return dataSet.setOk();
    }

    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrSalaryFuncColDefine.class);
    }
}
