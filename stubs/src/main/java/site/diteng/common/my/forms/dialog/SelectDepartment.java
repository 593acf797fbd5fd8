/**
 * Stand-in for the platform's department dialog (DialogConfig.showDepartmentDialog): lists the
 * corp's departments, each linked to the caller's selectTarget with workerCode=&lt;department code&gt;.
 */
package site.diteng.common.my.forms.dialog;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataSet;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.Permission;
import site.diteng.common.admin.entity.DeptEntity;
import site.diteng.common.admin.services.cache.BufferType;

@Permission("users")
@Component
@Scope("prototype")
public class SelectDepartment extends AbstractForm {

    @Override
    public IPage execute() throws Exception {
        DataSet dataSet = EntityMany.open(this, DeptEntity.class).dataSet().disableStorage();
        dataSet.setSort("Code_");
        return SelectDialogs.page(this, "选择部门", selectTarget(this, "SelectDepartment"), dataSet, "部门名称");
    }

    static String selectTarget(AbstractForm form, String formId) {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, form.getUserCode(), formId)) {
            return buff.getString("selectTarget");
        }
    }
}
