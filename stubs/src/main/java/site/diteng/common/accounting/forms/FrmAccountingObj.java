/**
 * Stand-in for the accounting module's accounting object form: appendAll (type 3 staff, 4
 * departments) adds through SvrAccountingObj an object for each staff member or department of the
 * corp that has none yet, and answers how many it added.
 */
package site.diteng.common.accounting.forms;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.JsonPage;
import site.diteng.common.admin.entity.DeptEntity;
import site.diteng.common.person.entity.PhrEntity;
import site.diteng.common.sign.FinanceServices;

@Component
@Scope("prototype")
public class FrmAccountingObj extends AbstractForm {

    public IPage appendAll() {
        String type = getRequest().getParameter("type");
        Map<String, String> items = new LinkedHashMap<>();
        if ("3".equals(type))
            EntityMany.open(this, PhrEntity.class).forEach(item -> items.put(item.getCode_(), item.getName_()));
        else if ("4".equals(type))
            EntityMany.open(this, DeptEntity.class).forEach(item -> items.put(item.getCode_(), item.getName_()));
        int count = 0;
        for (Map.Entry<String, String> item : items.entrySet()) {
            // the service refuses a code that already has an object
            if (FinanceServices.SvrAccountingObj.append.callLocal(this,
                    DataRow.of("code_", item.getKey(), "name_", item.getValue(), "obj_type_", type)).isOk())
                count++;
        }
        return new JsonPage(this).setResultMessage(true, String.format("已生成 %d 个对象代码", count));
    }
}
