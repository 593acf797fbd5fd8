/** Stand-in for the platform's accounting object service: append adds an object (AccountingObjEntity) and links a staff object to its p_hr row. */
package site.diteng.common.accounting.services;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.IService;
import site.diteng.common.accounting.entity.AccountingObjEntity;
import site.diteng.common.accounting.entity.AccountingObjEntity.ObjTypeEnum;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.person.entity.PhrEntity;

@Component
public class SvrAccountingObj implements IService {

    /** code_, name_, obj_type_ (ObjTypeEnum, its ordinal or name). */
    public DataSet append(IHandle handle, DataRow headIn) throws WorkingException {
        String code = headIn.getString("code_").trim();
        String name = headIn.getString("name_").trim();
        if (code.isEmpty())
            throw new WorkingException("对象代码不允许为空");
        if (name.isEmpty())
            throw new WorkingException("对象名称不允许为空");
        ObjTypeEnum objType = toType(headIn.getValue("obj_type_"));
        if (objType == null)
            throw new WorkingException("对象类型不正确");
        EntityOne<AccountingObjEntity> entity = EntityOne.open(handle, AccountingObjEntity.class, code);
        if (entity.isPresent())
            throw new WorkingException(String.format("对象代码 %s 已存在", code));
        entity.orElseInsert(item -> {
            item.setCorp_no_(handle.getCorpNo());
            item.setCode_(code);
            item.setName_(name);
            item.setObj_type_(objType);
        });
        // A staff object carries the staff code, and the staff record points back at it.
        if (objType == ObjTypeEnum.员工) {
            EntityOne<PhrEntity> staff = EntityOne.open(handle, PhrEntity.class, code);
            if (staff.isPresent())
                staff.update(item -> item.setObjCode_(code));
        }
        DataSet dataOut = new DataSet();
        dataOut.head().setValue("code_", code);
        return dataOut.setState(1);
    }

    private static ObjTypeEnum toType(Object value) {
        if (value instanceof ObjTypeEnum item)
            return item;
        if (value == null || Utils.isEmpty(value.toString()))
            return null;
        String text = value.toString().trim();
        ObjTypeEnum[] items = ObjTypeEnum.values();
        try {
            int index = Integer.parseInt(text);
            return index >= 0 && index < items.length ? items[index] : null;
        } catch (NumberFormatException e) {
            for (ObjTypeEnum item : items)
                if (item.name().equals(text))
                    return item;
            return null;
        }
    }
}
