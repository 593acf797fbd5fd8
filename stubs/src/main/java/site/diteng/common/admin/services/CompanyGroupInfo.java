/** Stand-in for the platform's corp group info: a corp is a child when its group corp option names another corp. */
package site.diteng.common.admin.services;

import cn.cerc.db.core.IHandle;
import cn.cerc.mis.core.Application;
import site.diteng.common.admin.services.options.corp.MyGroupCorpNo;

public class CompanyGroupInfo {
    private final IHandle handle;

    public CompanyGroupInfo(IHandle handle) {
        this.handle = handle;
    }

    public boolean isChildCorp() {
        String group = Application.getBean(MyGroupCorpNo.class).getValue(handle);
        return !group.isEmpty() && !group.equals(handle.getCorpNo());
    }
}
