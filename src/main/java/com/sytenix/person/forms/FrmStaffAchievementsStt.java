/*
 * Renders the performance dashboard as a React view. The page loads the ECharts script from its
 * online source, adds help and a link back to the management list, and mounts the component
 * configured in AuiConfig, passing the company's short name as its only data.
 */
package com.sytenix.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Lang;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.options.corp.CustomCorpNoShowName;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.UIVersionReact;
import site.diteng.common.my.forms.ui.config.AuiConfig;
import site.diteng.common.my.forms.ui.config.VenderJSConfig;
import site.diteng.common.my.forms.ui.mvc.PageHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;

@Webform(module = "hr", name = "研发绩效统计", group = MenuGroupEnum.选购菜单)
@Component
@Scope("prototype")
@Permission("hr.report.staff.count")
@Description("统计研发绩效")
public class FrmStaffAchievementsStt extends CustomForm {
    /**
     * Injected by Spring; supplies the component reference given to addReact.
     */
    @Autowired
    private AuiConfig auiConfig;

    @Override
    public IPage execute() throws ServiceExecuteException {
        UICustomPage page = new UICustomPage(this);
        page.addScriptFile(VenderJSConfig.getEchartsOnline());
        UIToolbar htmlUIToolbar = page.getToolBar();
        PageHelp.get(htmlUIToolbar, "FrmStaffAchievements");
        UISheetUrl sheetUrl = new UISheetUrl(htmlUIToolbar);
        sheetUrl.addUrl().setSite("FrmStaffAchievements").setName(Lang.as("研发绩效管理"));
        // The short name is read through the option bean for this form's context and reaches the
        // component as corpName.
        String shortName = Application.getBean(CustomCorpNoShowName.class).getValue(this);
        // fullContent names the container the React view is mounted into.
        UIVersionReact react = new UIVersionReact(page.getContent(), "fullContent");
        react.addReact(auiConfig.FrmStaffAchievementsStt, DataRow.of("corpName", shortName));
        return page;
    }

    @Override
    public String _call(String funcCode) throws Exception {
        // Passes the function code to the base class's default dispatch.
        return super.callDefault(funcCode);
    }
}
