/*
 * Builds the staff birthday report page: a search form takes a date range, department and job
 * status, and its values are passed to the local HrServices.SvrStaffBirthday.search service. The
 * result set is shown as scrolling chunk blocks on phones or as a paged grid on PCs. Search values
 * live in a memory buffer keyed by user and form, so the form opens with the user's last entries.
 * Saved settings are loaded and the request is read before the service call, so the service
 * receives the submitted values rather than the defaults.
 */
package com.sytenix.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock2201;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.grid.SsrGridStyleDefault;
import cn.cerc.ui.ssr.grid.VuiGrid;

import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.FlipMutiPage;
import site.diteng.common.my.forms.ui.ScrollMutiPage;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.sign.HrServices;

/**
 * Registered in the hr module's management report menu and requires the hr.base.manage permission;
 * prototype scope gives each lookup a fresh form instance.
 */
@Webform(module = "hr", name = "员工生日提醒", group = MenuGroupEnum.管理报表)
@Description("查询当月生日的员工")
@Permission("hr.base.manage")
@Component
@Scope("prototype")
public class FrmStaffBirthday extends CustomForm {
    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("员工生日提醒"));
        UIToolbar toolbar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(
            Lang.as("注：查询时，开始日期与结束日期必须为同一个月"));

        // The buffer key pairs the user code with the form name, so each user keeps separate
        // search values. Try-with-resources closes the buffer on every exit, including the early
        // return after a failed call.
        try (MemoryBuffer buff = new MemoryBuffer(
            BufferType.getUserForm, new String[] { getUserCode(),
            "FrmStaffBirthday" })) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmStaffBirthday");
            // Defaults used when nothing is saved or submitted: on the 10th of a month, BeginDate_
            // is that day and EndDate_ is the last day of the same month, which keeps the
            // one-month rule from the help line. WorkStatus_ 1 matches the 在职 option below.
            DataRow dataIn = new DataRow();
            dataIn.setValue("BeginDate_", new Datetime().getDate());
            dataIn.setValue("EndDate_", new Datetime().toMonthEof().getDate());
            dataIn.setValue("WorkStatus_", 1);
            search.buffer(buff).dataRow(dataIn).strict(false);

            // Phones hide the department field by default and use the base template id. PCs use
            // selectable display and a separate _pc template, so saved layouts for the two do not
            // mix.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(getClass().getSimpleName() + "_execute_search_pc");
            }

            SsrFormStyleDefault formStyle = search.defaultStyle();
            // The date range is required and must match four, two and two digits, so the service
            // always gets both dates in yyyy-MM-dd form.
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(
                formStyle.getDateRange(Lang.as("生日起止"), "BeginDate_", "EndDate_")
                    .placeholder("yyyy-MM-dd")
                    .pattern("\\d{4}-\\d{2}-\\d{2}")
                    .required(true)));
            // The department code is read-only and can be filled only through the department
            // dialog; the display mode chosen above applies to this block.
            search.addBlock(formStyle
                .getCodeName(Lang.as("部门名称"), "DeptCode_",
                    new String[] { DialogConfig.showDepartmentDialog() })
                .readonly(true)).display(display);
            search.addBlock(formStyle.getString(Lang.as("职位状态"), "WorkStatus_")
                .toMap("0", Lang.as("未入职"))
                .toMap("1", Lang.as("在职"))
                .toMap("2", Lang.as("离职")));
            // 装载用户设定
            search.loadConfig(this);
            // 接收用户已经填写后的数据
            search.readAll(getRequest(), "submit");

            // 调用服务，获取结果
            ServiceSign svr = HrServices.SvrStaffBirthday.search.callLocal(this,
                search.dataRow());
            // On failure the service message is shown and the page returns without a result view.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            // An empty result still builds the view below, so the page shows this message with an
            // empty list.
            if (svr.dataOut().eof()) {
                jspPage.setMessage(Lang.as("检查结果：近期无员工生日名单"));
            }

            // 展示数据
            DataSet dataOut = svr.dataOut();
            if (getClient().isPhone()) {
                // 手机端用图块的形式展现
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                ScrollMutiPage muti = new ScrollMutiPage();
                // The phone view loads 50 rows per scroll page.
                muti.setPageSize(50);
                chunk.setPage(muti);
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault style = chunk.defaultStyle();
                VuiBlock2101 block11 = new VuiBlock2101(chunk);
                block11.slot0(style.getIt());
                block11.slot1(style.getString("", "Code_"));
                VuiBlock3201 block2 = new VuiBlock3201(chunk);
                block2.slot0(style.getString(Lang.as("员工姓名"), "Name_"));
                block2.slot1(style.getString(Lang.as("手机"), "Mobile_"));
                block2.slot2(style.getString(Lang.as("部门名称"), "DeptCode_"));
                VuiBlock2201 block3 = new VuiBlock2201(chunk);
                block3.slot0(style.getString(Lang.as("员工职位"), "Position_"));
                block3.slot1(style.getString(Lang.as("出生日期"), "BirthDate_"));
                // Position and birth date share the row in a 1:2 width ratio.
                block3.ratio(1, 2);
                VuiBlock1101 block4 = new VuiBlock1101(chunk);
                block4.slot0(style.getRowString(Lang.as("备注"), "Remark_"));
            } else {
                // PC端用网格展现
                VuiGrid grid = new VuiGrid(jspPage.getContent());
                grid.setPage(new FlipMutiPage());
                grid.dataSet(dataOut);
                grid.templateId(getClass().getSimpleName() + "_execute_grid");

                SsrGridStyleDefault style = grid.defaultStyle();
                grid.addBlock(style.getIt());
                grid.addBlock(style.getString(Lang.as("员工代码"), "Code_", 5));
                grid.addBlock(style.getString(Lang.as("员工姓名"), "Name_", 5));
                grid.addBlock(style.getString(Lang.as("手机"), "Mobile_", 6));
                grid.addBlock(style.getString(Lang.as("部门名称"), "DeptCode_", 4));
                grid.addBlock(style.getString(Lang.as("员工职位"), "Position_", 4));
                // WorkStatus_ is treated as an index into this list: 0 is 未入职, 1 在职 and 2 离职, the
                // same codes offered by the search form.
                grid.addBlock(style.getNumber(Lang.as("职位状态"), "WorkStatus_", 4).toList(
                    List.of(Lang.as("未入职"), Lang.as("在职"), Lang.as("离职"))));
                grid.addBlock(style.getString(Lang.as("出生日期"), "BirthDate_", 6));
                grid.addBlock(style.getString(Lang.as("备注"), "Remark_", 6));
                // 装载用户设定
                grid.loadConfig(this);
            }

            // A message left in the buffer under "msg" is shown once and then cleared, so it does
            // not appear again on the next load.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * No form-specific functions; every funcId goes to the default dispatch.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
