/**
 * Stand-in for the front end's salary plan dialog (showCalculatePlanDialog): lists the plans in
 * use, each linked to the caller's selectTarget with workerCode=&lt;plan code&gt;.
 */
package site.diteng.common.my.forms.dialog;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.security.Permission;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.sign.HrServices;

@Permission("users")
@Component
@Scope("prototype")
public class SelectCalculatePlan extends AbstractForm {

    @Override
    public IPage execute() throws Exception {
        ServiceSign svr = HrServices.SvrSalaryCalculatePlan.search.callLocal(this, DataRow.of("Used_", 1));
        if (svr.isFail())
            return new UICustomPage(this).setMessage(svr.dataOut().message());
        return SelectDialogs.page(this, "选择薪资方案", SelectDepartment.selectTarget(this, "SelectCalculatePlan"),
                svr.dataOut(), "方案名称");
    }
}
