/*
 * Registers a prototype-scoped hr web form, listed in the optional menu group and guarded by the
 * hr.other.manage permission; its entry page returns no page and its function ids go to the
 * default handling.
 */
package com.sytenix.exam.forms;

import cn.cerc.mis.core.IPage;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.my.forms.ui.CustomForm;

@Component
@Scope("prototype")
@Webform(module = "hr", name = "问卷管理", group = MenuGroupEnum.选购菜单)
@Permission("hr.other.manage")
public class FrmExamManger extends CustomForm {

    @Override
    public IPage execute() throws Exception {

        return null;

    }

    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}
