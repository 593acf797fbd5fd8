/*
 * Reuses the shared FrmSalaryField page for salary level columns. The menu name, the table code
 * "t_salary_level" and a link back to the salary level page are supplied here. importExcel only
 * calls the parent, and _call routes requests through the parent's default dispatch.
 */
package com.sytenix.salary.forms;

import cn.cerc.db.core.Lang;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Submenu;
import cn.cerc.mis.security.Webform;

import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Webform(module = "McSalary", name = "薪资等级表栏位设置", group = MenuGroupEnum.基本设置)
@Submenu(order = 10, parent = "FrmSalaryLevel", subname = "栏位设置")
@Description(value = "维护薪资等级栏位，可进行查询、修改、停用、启用操作")
@Permission(value = "hr.data.set")
@Component
@Scope(value = "prototype")
public class FrmSalaryLevelField extends FrmSalaryField {

    @Override
    public String getMenuName() {
        return Lang.as("薪资等级表栏位设置");
    }

    @Override
    public String getTableCode() {
        // This code is the one value that separates this setup page from the salary result field
        // page, which uses the same parent.
        return "t_salary_level";
    }

    @Override
    public IPage importExcel() throws Exception {
        return super.importExcel();
    }

    @Override
    public Map<String, String> getLinkForm() {
        // Map.of returns an unmodifiable map with a single entry, linking back to the salary level
        // page.
        return Map.of("FrmSalaryLevel", Lang.as("薪资等级维护"));
    }

    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
