/*
 * Runs the column-settings page for the salary basis table, reusing FrmSalaryField behaviour and
 * supplying only the menu name, the table code "t_salary_basis" and a link back to the basis list
 * page.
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

@Webform(module = "McSalary", name = "薪资基础档栏位设置", group = MenuGroupEnum.基本设置)
@Submenu(order = 10, parent = "FrmSalaryBasis", subname = "基础栏位设置")
@Description("维护薪资基础档栏位信息，可进行查询、修改、停用、启用操作")
@Permission("hr.data.set")
@Component
@Scope("prototype")
public class FrmSalaryBasisField extends FrmSalaryField {

    @Override
    public String getMenuName() {
        return Lang.as("薪资基础档栏位设置");
    }

    @Override
    public String getTableCode() {
        return "t_salary_basis";
    }

    // 栏位设置-导入Excel文件
    @Override
    public IPage importExcel() throws Exception {
        return super.importExcel();
    }

    @Override
    public Map<String, String> getLinkForm() {
        // Single entry keyed "FrmSalaryBasis", the same form id that the list page uses in its own
        // links.
        return Map.of(FrmSalaryBasis.class.getSimpleName(), Lang.as("薪资基础档资料维护"));
    }

    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
