/*
 * Shows an employee's salary history month by month so the months can be compared. A horizontal
 * search form, backed by a per-user buffer, collects a start month, an employee and a salary plan.
 * Plan options come from a service call filtered by Used_ = 1, made before the form reads its
 * values. The filled search row is passed unchanged to the salary-compare search, and its rows
 * fill a grid with extra line grouping on phones.
 */
package com.sytenix.salary.forms;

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
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.parts.UIFormHorizontal;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.sign.HrServices;

/**
 * Registered under the McSalary module and gated by the hr.data.maintain permission; prototype
 * scope gives each lookup a fresh instance.
 */
@Webform(module = "McSalary", name = "员工历史薪资比较", group = MenuGroupEnum.管理报表)
@Description("维护员工历史薪资信息")
@Permission("hr.data.maintain")
@Component
@Scope("prototype")
public class FrmSalaryCompare extends CustomForm {
    /**
     * A failing plan or compare call, or a submit without an employee, returns the page with only
     * a message.
     */
    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        // 工具栏
        UIToolbar toolbar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("员工历史薪资比较。"));
        // 搜索表
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryCompare")) {
            // 创建搜索表
            UIFormHorizontal search = jspPage.createSearch(buff);
            // The form posts back to this same form.
            search.setAction("FrmSalaryCompare");

            StringField fdDateFrom = new StringField(search, Lang.as("起始年月"), "DateFrom_");
            fdDateFrom.setRequired(true);
            fdDateFrom.setDialog(DialogConfig.showYMDialog());
            // The current year-month is written before readAll, so a buffered or submitted value
            // replaces it.
            search.current().setValue(fdDateFrom.getField(), new Datetime().getYearMonth());

            CodeNameField fdSupCode = new CodeNameField(search, Lang.as("员工名称"), "HCode_");
            fdSupCode.setPlaceholder(Lang.as("请点击获取员工"));
            // Read-only and required, so the employee can only be chosen through the staff dialog.
            fdSupCode.setReadonly(true);
            fdSupCode.setDialog(DialogConfig.showstaffSupDialog());
            fdSupCode.setRequired(true);

            // 添加薪资方案下拉框
            OptionField fdCalculatePlan = new OptionField(search, Lang.as("薪资方案"), "CalculatePlan_");
            // Only active plans, those with Used_ = 1, are offered as options.
            ServiceSign planSvr = HrServices.SvrSalaryCalculatePlan.search.callLocal(this, DataRow.of("Used_", 1));
            if (planSvr.isFail()) {
                jspPage.setMessage(planSvr.dataOut().message());
                return jspPage;
            }
            DataSet planData = planSvr.dataOut();
            // Each plan row adds one option, with the code as value and the name as label.
            while (planData.fetch()) {
                fdCalculatePlan.put(planData.getString("Code_"), planData.getString("Name_"));
            }
            // The button's name is submit, which is what getSubmit checks below.
            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");
            // 读取搜索表的buffer
            search.readAll();
            // The empty-employee check applies only to a submitted search; a first load with no
            // submit goes on to the compare query with whatever the buffer holds.
            if (search.getSubmit() != null && Utils.isEmpty(fdSupCode.getString())) {
                jspPage.setMessage(Lang.as("员工名称不允许为空！"));
                return jspPage;
            }
            // 查询薪资比较数据
            ServiceSign svr = HrServices.SvrSalaryCompare.search.callLocal(this, search.current());
            if (svr.isFail()) {
                // 错误提示
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut(); // 查询到的结果集
            // 结果列表
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            // 序号部件
            ItField it = new ItField(grid);
            // 定义表的每一列
            StringField ymCol = new StringField(grid, Lang.as("薪资年月"), "YM_", 4);
            // An empty short name is set on the year-month and employee-code columns.
            ymCol.setShortName("");
            StringField hCodeCol = new StringField(grid, Lang.as("员工工号"), "HCode_", 4);
            hCodeCol.setShortName("");
            StringField hNameCol = new StringField(grid, Lang.as("员工姓名"), "HName_", 4);
            StringField deptCol = new StringField(grid, Lang.as("部门名称"), "DeptName_", 4);
            StringField levelCol = new StringField(grid, Lang.as("薪资等级"), "SalaryLevel_", 4);
            StringField baseCol = new StringField(grid, Lang.as("基本工资"), "BaseSalary_", 4);
            StringField payableCol = new StringField(grid, Lang.as("应发工资"), "PayableSalary_", 4);
            StringField actualCol = new StringField(grid, Lang.as("实发工资"), "ActualSalary_", 4);
            // 手机版
            if (getClient().isPhone()) {
                grid.addLine().addItem(it, ymCol, hCodeCol);
                grid.addLine().addItem(hNameCol, deptCol).setTable(true);
                grid.addLine().addItem(levelCol, baseCol).setTable(true);
                grid.addLine().addItem(payableCol, actualCol).setTable(true);
            }
            // A pending buffered message is shown once and then cleared.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Function ids fall through to the base class's default dispatch.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
