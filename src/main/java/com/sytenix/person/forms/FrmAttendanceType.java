/*
 * Maintains the attendance column definitions by reusing the salary-field maintenance page of
 * FrmSalaryField. It points that page at the t_attendance_total table and links back to the
 * attendance total page. The Excel import and action dispatch are passed straight to the parent.
 */
package com.sytenix.person.forms;

import cn.cerc.db.core.Lang;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;

import com.sytenix.salary.forms.FrmSalaryField;

import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Webform(module = "McAttend", name = "考勤栏位定义", group = MenuGroupEnum.基本设置)
@Description("维护考勤栏位信息，可进行查询、修改、停用、启用操作")
@Permission("hr.data.maintain")
@Component
@Scope("prototype")
public class FrmAttendanceType extends FrmSalaryField {

    @Override
    public String getMenuName() {
        return Lang.as("考勤栏位定义");
    }

    @Override
    public String getTableCode() {
        // The table whose column definitions this page edits. Columns defined here are the
        // attendance fields that FrmAttendanceTotal lists.
        return "t_attendance_total";
    }

    @Override
    public Map<String, String> getLinkForm() {
        return Map.of("FrmAttendanceTotal", Lang.as("考勤总表查询"));
    }

    @Override
    public IPage importExcel() throws Exception {
        return super.importExcel();
    }

    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
