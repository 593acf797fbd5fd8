/*
 * Runs the salary-basis maintenance pages for the current salary year-month: a filtered list, an
 * import from staff records, batch and single approve or unapprove, and a single-record edit page.
 * execute builds the search form and grid, and each grid checkbox carries a "YM_StaffCode" value
 * that updateFinal splits apart. importAll and updateFinal do not render pages. They store a "msg"
 * in a per-user MemoryBuffer named "FrmSalaryBasis" and redirect, and execute or modify then shows
 * that message and clears it. The salary amount columns are not fixed: each head field of the
 * service result becomes a numeric column whose caption is that head field's value.
 */
package com.sytenix.salary.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.CustomField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.options.corp.SalaryWorkYM;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.sign.HrServices;

@Webform(module = "McSalary", name = "薪资基础档资料维护", group = MenuGroupEnum.日常操作)
@Description("维护薪资基础档资料，可进行查询、新增、修改、删除、审核、反审核等操作")
@Permission("hr.data.maintain")
@Component
@Scope("prototype")
public class FrmSalaryBasis extends CustomForm {

    /**
     * Builds the list page. The search form must read the request before the SvrSalaryBasis search
     * call so that call sees the submitted filters. If either service fails, the page returns
     * early with only the toolbar, the search form and the error message.
     */
    @Override
    public IPage execute() throws Exception {

        // 创建页面
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolBar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine(Lang.as("注：已审核的记录无法再修改！"));
        UISheetUrl importSection = new UISheetUrl(toolBar);
        UrlRecord importUrl = importSection.addUrl();
        importUrl.setName(Lang.as("导入人事档案"));
        // The script receives the form id, the plan field name and the target action; importAll
        // reads the chosen plan from the "opera" request parameter.
        importUrl.setSite("javascript:staffManImportAll('form2','CalculatePlan_','FrmSalaryBasis.importAll')");

        UISheetUrl fieldSection = new UISheetUrl(toolBar);
        UrlRecord fieldUrl = fieldSection.addUrl();
        fieldUrl.setName(Lang.as("薪资基础档栏位定义"));
        fieldUrl.setSite("FrmSalaryBasisField");

        // 取得记忆信息
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryBasis")) {

            jspPage.addScriptFile("js/salary/FrmSalaryBasis.js");
            jspPage.addScriptCode(html -> {
                html.print("page_main();");
                html.print("trCheck();");
            });

            // The current salary work month is written to the buffer and, further down, to the
            // search row, so the list always uses that month and the field is read-only.
            String dateYM = SalaryWorkYM.value(this);
            buff.setValue("YM_", dateYM);

            // 表单查询区域
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmSalaryBasis").buffer(buff).dataRow(new DataRow()).strict(false);
            // 表单查询条件分支显示
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            // 取得默认样式
            SsrFormStyleDefault formStyle = search.defaultStyle();

            // search 载入
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(
                    formStyle.getString(Lang.as("员工工号"), "StaffCode_")
                            .dialog(DialogConfig.showstaffSupDialog())
                            .readonly(true), "MaxRecord_"));
            // Caps the rows requested from the search service at 500.
            search.dataRow().setValue("MaxRecord_", 500); // 设置显示条数最大值

            search.addBlock(formStyle.getString(Lang.as("薪资年月"), "YM_").readonly(true));
            search.dataRow().setValue("YM_", dateYM);

            // 引用服务之获取薪资方案
            ServiceSign planSvr = HrServices.SvrSalaryCalculatePlan.search.callLocal(this, DataRow.of("Used_", 1));
            if (planSvr.isFail()) {
                jspPage.setMessage(planSvr.dataOut().message());
                return jspPage;
            }
            DataSet planData = planSvr.dataOut();
            // Reads Code_ at the data set's current position before the fetch loop, and that code
            // becomes the default plan.
            search.dataRow().setValue("CalculatePlan_", planData.getString("Code_"));

            // LinkedHashMap keeps the service's plan order in the dropdown; a repeated code keeps
            // only the last name.
            LinkedHashMap<String, String> calculatePlanMap = new LinkedHashMap<>();
            while (planData.fetch()) {
                calculatePlanMap.put(planData.getString("Code_"),
                        planData.getString("Name_"));
            }
            search.addBlock(formStyle.getString(Lang.as("薪资方案"), "CalculatePlan_").toMap(calculatePlanMap));
            search.addBlock(formStyle.getString(Lang.as("审核否"), "Final_")
                    .toMap("", Lang.as("请选择")).toMap("1", Lang.as("已审核")).toMap("0", Lang.as("未审核")))
                    .display(display);
            search.loadConfig(this);
            // Copies submitted values into search.dataRow(), which is then passed as-is to the
            // SvrSalaryBasis search call.
            search.readAll(getRequest(), "submit");

            UIForm form2 = new UIForm(jspPage.getContent());
            form2.setId("form2");

            // 底部按钮
            UIFooter footer = jspPage.getFooter();
            // Select-all targets the name checkBoxName, the same name given to each row checkbox
            // below.
            footer.setCheckAllTargetId("checkBoxName");// 底部全选勾选框
            // The second argument is the 1 (approve) or 0 (unapprove) flag that updateFinal reads
            // as opera; a non-empty value sends it down the batch path.
            footer.addButton(Lang.as("审核"), "javascript:submitForm('form2','1','FrmSalaryBasis.updateFinal')");
            footer.addButton(Lang.as("反审核"), "javascript:submitForm('form2','0','FrmSalaryBasis.updateFinal')");

            ServiceSign svr = HrServices.SvrSalaryBasis.search.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            DataGrid grid = jspPage.createGrid(form2, svr.dataOut());

            AbstractField select = new CustomField(grid, Lang.as("选择"), 2).setAlign("center").setShortName("");
            select.createText((ds, html) -> {
                // Value joins the row's YM_ and StaffCode_ with "_", which updateFinal splits back
                // into its two parts.
                html.print("<input type=\"checkbox\" name=\"checkBoxName\" value=\"%s_%s\"/>", ds.getString("YM_"), ds.getString("StaffCode_"));
            });

            ItField it = new ItField(grid);
            StringField colStaffCode = new StringField(grid, Lang.as("员工工号"), "StaffCode_", 8);
            StringField colStaffName = new StringField(grid, Lang.as("员工姓名"), "StaffName_", 6);
            colStaffName.setShortName("");
            StringField colDeptName = new StringField(grid, Lang.as("部门名称"), "DeptName_", 6);
            StringField colLevelName = new StringField(grid, Lang.as("薪资等级"), "LevelName_", 5);
            StringField colPosition = new StringField(grid, Lang.as("职务"), "Position_", 6);
            DateField colEntryDate = new DateField(grid, Lang.as("入职日期"), "EntryDate_", 7);
            BooleanField colFinal = new BooleanField(grid, Lang.as("审核否"), "Final_", 4);
            List<DoubleField> cols = new ArrayList<>();
            // Every head field of the result is one salary item: the field code names the row
            // value and the head value is the caption. For example, a head field "A1" whose value
            // is "Base" gives a column titled Base showing each row's A1.
            svr.dataOut().head().fields().forEach((item) -> {
                String code = item.code();
                String name = svr.dataOut().head().getString(code);
                DoubleField dataCol = new DoubleField(grid, name, code, 6);
                cols.add(dataCol);
            });
            StringField colRemark = new StringField(grid, Lang.as("备注"), "Remark_", 8);
            OperaField operaCol = new OperaField(grid);
            operaCol.createUrl((ds, url) -> {
                url.setSite("FrmSalaryBasis.modify");
                url.putParam("staffCode", ds.getString("StaffCode_"));
                url.putParam("ym", ds.getString("YM_"));
                // The plan comes from the input head, meaning the CalculatePlan_ that was sent in
                // the search row.
                url.putParam("plan", svr.dataIn().head().getString("CalculatePlan_"));
            });

            // The explicit line layout is built only for phones.
            if (getClient().isPhone()) {
                grid.addLine().addItem(it, colStaffName, operaCol);
                grid.addLine().addItem(colStaffCode, colDeptName).setTable(true);
                grid.addLine().addItem(colLevelName, colPosition).setTable(true);
                grid.addLine().addItem(colEntryDate, colFinal).setTable(true);
                // Puts the amount columns two per line; i is advanced inside the body, so each
                // pass uses two columns. With 5 columns: i=0 pairs 0 and 1, i=2 pairs 2 and 3, and
                // i=4 becomes 5, which equals the size, so column 4 sits alone.
                for (int i = 0; i < cols.size(); i++) {
                    DoubleField col = cols.get(i);
                    i++;
                    if (i == cols.size()) {
                        grid.addLine().addItem(col).setTable(true);
                    } else {
                        grid.addLine().addItem(col, cols.get(i)).setTable(true);
                    }
                }
                grid.addLine().addItem(colRemark);
            }

            // Shows the message left by importAll or updateFinal, then blanks it so it does not
            // appear again on the next load.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    // 导入人事档案
    public IPage importAll() {
        // Writes success or failure to the buffer; the try block closes the buffer before the
        // redirect back to the list is returned.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryBasis")) {
            // 从URL取参数
            String plan = getRequest().getParameter("opera");

            ServiceSign svr = HrServices.SvrSalaryBasis.importAll.callLocal(this, DataRow.of("CalculatePlan_", plan));
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
            } else {
                buff.setValue("msg", Lang.as("导入成功！"));
            }
        }
        return new RedirectPage(this, FrmSalaryBasis.class.getSimpleName());
    }

    // 保存批量修改信息
    public void save() throws IOException {
        // Answers with a ResultMessage written straight into the response body, not with a page;
        // "data" must hold a DataSet in JSON form.
        ResultMessage result = new ResultMessage();
        String val = getRequest().getParameter("data");

        DataSet dataSet = new DataSet();
        dataSet.setJson(val);

        // 判断表格是否有改动
        if (dataSet.eof()) {
            result.setMessage(Lang.as("未做任何改动，拒绝处理"));
            getResponse().getWriter().print(result);
            return;
        }

        ServiceSign svr = HrServices.SvrSalaryBasis.save.callLocal(this, dataSet);

        if (svr.isFail()) {
            result.setMessage(svr.dataOut().message());
        } else {
            result.setResult(true);
            result.setMessage(Lang.as("保存成功！"));
        }
        getResponse().getWriter().print(result);
    }

    //审核
    public IPage updateFinal() {
        // There are two entry points: the list sends checkboxes plus opera, while the edit page
        // sends ym, staffCode and finalCode in the query string.
        String[] checkBox = getRequest().getParameterValues("checkBoxName");
        String finalCode = getRequest().getParameter("opera");//1-已审核

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryBasis")) {

            // 从列表页面进入审核操作
            if (!Utils.isEmpty(finalCode)) {
                // getParameterValues returns null when no checkbox is ticked, so both null and
                // empty are caught.
                if (checkBox == null || checkBox.length == 0) {
                    buff.setValue("msg", Lang.as("您未勾选任何内容，无法执行此操作！"));
                    return new RedirectPage(this, FrmSalaryBasis.class.getSimpleName());
                }

                DataSet dataIn = new DataSet();
                // Final_ in the head applies to every appended row.
                dataIn.head().setValue("Final_", finalCode);
                for (int i = 0; i < checkBox.length; i++) {
                    // Expects the "YM_StaffCode" form written by the list checkbox.
                    String[] parts = checkBox[i].split("_");
                    String ym = parts[0];
                    String staffCode = parts[1];
                    dataIn.append();
                    dataIn.setValue("YM_", ym);
                    dataIn.setValue("StaffCode_", staffCode);
                }

                ServiceSign svr = HrServices.SvrSalaryBasis.updateFinal.callLocal(this, dataIn);
                if (svr.isFail()) {
                    buff.setValue("msg", svr.dataOut().message());
                } else {
                    buff.setValue("msg", Lang.as("审核状态已更新！"));
                }
                return new RedirectPage(this, FrmSalaryBasis.class.getSimpleName());
            }

            // 从单据页面进入审核、反审核操作
            // 从URL取参数
            String ym = getRequest().getParameter("ym");
            String staffCode = getRequest().getParameter("staffCode");
            finalCode = getRequest().getParameter("finalCode");

            ServiceSign svr = HrServices.SvrSalaryBasis.updateFinal.callLocal(this, DataRow.of("YM_", ym, "StaffCode_", staffCode, "Final_", finalCode));
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
            } else {
                buff.setValue("msg", Lang.as("审核状态已更新！"));
            }
        }
        // Redirects without parameters, so modify has to recover ym, staffCode and plan through
        // getValue with the shared buffer.
        return new RedirectPage(this, FrmSalaryBasis.class.getSimpleName() + ".modify");
    }

    /**
     * Shows one record for editing and also handles its save. The identity fields are always
     * read-only, while the amounts and the remark are read-only once the record is approved. A
     * save posts back to this same method with opera=modify.
     */
    public IPage modify() {

        // 创建页面
        UICustomPage jspPage = new UICustomPage(this);
        // 表单信息
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("修改"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryBasis")) {

            // 从URL取参数
            String ym = jspPage.getValue(buff, "ym");
            String staffCode = jspPage.getValue(buff, "staffCode");
            String plan = jspPage.getValue(buff, "plan");
            // ym and staffCode are required, but plan may be empty and is passed through as it is.
            if (Utils.isEmpty(ym) || Utils.isEmpty(staffCode)) {
                jspPage.setMessage(Lang.as("出错了，请退出后重新进入此页面！"));
                return jspPage;
            }

            ServiceSign svr = HrServices.SvrSalaryBasis.download.callLocal(this, DataRow.of("YM_", ym, "StaffCode_", staffCode, "CalculatePlan_", plan));
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            // 工具栏
            UIToolbar toolBar = jspPage.getToolBar();
            // 更新与建档信息
            UISheetHelp section = new UISheetHelp(toolBar);
            // The help lines reflect the record as downloaded, before any save in this request.
            section.addLine(String.format(Lang.as("更新人员 %s %s"), svr.dataOut().getString("UpdateUser_"), svr.dataOut().getString("UpdateDate_")));
            section.addLine(String.format(Lang.as("建档人员 %s %s"), svr.dataOut().getString("AppUser_"), svr.dataOut().getString("AppDate_")));


            // 表单头部
            UIFormVertical form = jspPage.createForm();
            form.setRecord(svr.dataOut().current());

            // 定义form-head字段
            StringField fdYM = new StringField(form, Lang.as("工作年月"), "YM_");
            fdYM.setReadonly(true);
            StringField fdStaffCode = new StringField(form, Lang.as("员工代码"), "StaffCode_");
            fdStaffCode.setReadonly(true);
            StringField fdDeptCode = new StringField(form, Lang.as("部门代码"), "DeptCode_");
            fdDeptCode.setReadonly(true);
            StringField fdSalaryLevel = new StringField(form, Lang.as("薪资等级"), "SalaryLevel_");
            fdSalaryLevel.setReadonly(true);
            StringField fdPosition = new StringField(form, Lang.as("职务"), "Position_");
            fdPosition.setReadonly(true);
            StringField fdEntryDate = new StringField(form, Lang.as("入职日期"), "EntryDate_");
            fdEntryDate.setReadonly(true);
            // The approval flag decides both which fields can be edited and which footer buttons
            // are shown.
            boolean finalCode = svr.dataOut().getBoolean("Final_");

            // Uses the same head-driven amount fields as the list, one numeric input per head
            // field.
            svr.dataOut().head().fields().forEach((item) -> {
                String code = item.code();
                String name = svr.dataOut().head().getString(code);
                DoubleField fdA = new DoubleField(form, name, code);
                fdA.setReadonly(finalCode);
            });

            StringField fdRemark = new StringField(form, Lang.as("备注"), "Remark_");
            fdRemark.setReadonly(finalCode);

            // Copies submitted values into the form record, which must happen before
            // form.current() is passed to the modify service below.
            form.readAll();

            UIFooter footer = jspPage.getFooter();
            // An approved record only offers unapprove; an unapproved one offers save and approve,
            // each linking to updateFinal with finalCode 0 or 1.
            if (finalCode) {
                footer.addButton(Lang.as("反审核"), String.format("FrmSalaryBasis.updateFinal?ym=%s&staffCode=%s&finalCode=0", ym, staffCode));
            } else {
                footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));
                footer.addButton(Lang.as("审核"), String.format("FrmSalaryBasis.updateFinal?ym=%s&staffCode=%s&finalCode=1", ym, staffCode));
            }

            String opera = getRequest().getParameter("opera");
            // The save runs after the form is built and has read the request, so the edited values
            // are what get sent.
            if (!Utils.isEmpty(opera) && "modify".equals(opera)) {
                ServiceSign modifySvr = HrServices.SvrSalaryBasis.modify.callLocal(this, form.current());
                if (modifySvr.isFail()) {
                    jspPage.setMessage(modifySvr.dataOut().message());
                } else {
                    jspPage.setMessage(Lang.as("修改成功！"));
                }
            }

            // A message from updateFinal replaces the save message when both are present, and is
            // then cleared.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

        }

        return jspPage;
    }

    @Override
    public String _call(String funcId) throws Exception {
        // Dispatches the funcId through the base class's default handling.
        return super.callDefault(funcId);
    }
}
