/*
 * Module entry form for attendance management, registered as McAttend with menu id 310, which the
 * leave type form names as its module. Calls go to the base default dispatch, and its readme text
 * describes employee attendance calculation.
 */
package com.sytenix.attend.forms;

import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.my.forms.ui.ModuleForm;

@Webform(id = 310, module = "McAttend", name = "考勤管理", group = MenuGroupEnum.管理模组)
@Permission()
@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2024-03-08")
public class McAttend extends ModuleForm {
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

    @Override
    public String getModuleReadme() {
        return Lang.as("提供员工考勤计算功能");
    }
}
