/*
 * Defines the HR module entry, with its description text and the order of its menu entries.
 * loadMenuOrder keeps the entries from the base class and then appends nine HR pages, including
 * the work-history form.
 */
package com.sytenix.person.forms;

import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.my.forms.ui.ModuleForm;

/**
 *  菜单项目中人事管理的分页的界面配置
 *
 */
@Webform(id = 300, module = "hr", name = "人事管理", group = MenuGroupEnum.管理模组)
@Permission("users")
@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2024-03-08")
public class Hr extends ModuleForm {

    @Override
    public String getModuleReadme() {
        return Lang.as("管理公司各类人员的人事档案");
    }

    @Override
    public void loadMenuOrder(List<String> menus) {
        // The base entries come first, and the HR pages follow in the order added here, from
        // departments through salary summary.
        super.loadMenuOrder(menus);
        menus.add("TFrmDeptInfo");
        menus.add("FrmPhrPosition");
        menus.add("FrmStaffMan");
        menus.add("FrmAttachment");
        menus.add("FrmWorkRecord");
        menus.add("FrmPhrEducation");
        menus.add("FrmFamilys");
        menus.add("FrmInsuranceDetail");
        menus.add("FrmSalarySummary");
    }

    /**
     * Routes the requested function id to the base class's default dispatch.
     */
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
