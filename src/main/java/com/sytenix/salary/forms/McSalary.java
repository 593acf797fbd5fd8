/*
 * Registers the salary module as a web form that supplies a readme line and an ordered menu of
 * salary forms. Function calls are passed straight to the default handler of ModuleForm.
 */
package com.sytenix.salary.forms;

import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.my.forms.ui.ModuleForm;

@Webform(module = "McSalary", id = 320, name = "薪资管理", group = MenuGroupEnum.管理模组)
@Permission
@Component
@Scope("prototype")
@LastModified(name = "李明", date = "2024-03-08")
public class McSalary extends ModuleForm {

    public String getModuleReadme() {
        return Lang.as("提供员工薪资计算功能");
    }

    @Override
    public void loadMenuOrder(List<String> menus) {
        // The parent's entries are added first, and the three salary forms follow in this fixed
        // order.
        super.loadMenuOrder(menus);
        menus.add("FrmSalaryCalculatePlan");//薪酬计划
        menus.add("FrmSalaryLevel");//薪酬等级
        menus.add("FrmSetSalaryLevel");//定制薪酬等级
    }

    /**
     * Every function id goes unchanged to callDefault.
     */
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}
