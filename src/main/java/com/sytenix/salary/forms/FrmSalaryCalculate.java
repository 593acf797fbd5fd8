/*
 * Builds the salary calculation screen and its sub-actions. execute shows filters and a grid of
 * calculated salary rows for the configured salary year-month, with one numeric column per enabled
 * field of the chosen plan. Each row links to modify, which shows one employee's values, formulas
 * and results; its buttons call computerOneRow (JSON, one field) and computerOne (all fields, then
 * redirect back). importAll and computeAll run whole-plan service calls, and setSalaryWorkYm reads
 * and saves the year-month option. Two per-user MemoryBuffers carry state between requests:
 * "FrmSalaryCalculate" holds the flash message for execute, and "FrmSalaryCalculate.modify" holds
 * the plan that modify stores and that computerOneRow and computerOne read, so modify must run
 * before them.
 */
package com.sytenix.salary.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.JsonPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;

import java.util.ArrayList;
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
import site.diteng.csp.api.ApiVineOptions;
import site.diteng.csp.api.CspServer;

/**
 * Registered as a prototype-scoped Spring bean, so each lookup gets a new form instance; access
 * needs the hr.report.salary.compute permission.
 */
@Webform(module = "McSalary", name = "薪资表计算", group = MenuGroupEnum.管理报表)
@Description("用于计算员工薪资")
@Permission("hr.report.salary.compute")
@Component
@Scope("prototype")
public class FrmSalaryCalculate extends CustomForm {

    /**
     * On any failed service call the page returns early with only the service message, so later
     * steps never run on a missing plan or result set.
     */
    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolBar = jspPage.getToolBar();
        // 顶部按钮说明
        UISheetHelp helpSection = new UISheetHelp(toolBar);
        helpSection.addLine(Lang.as("注：全部导入会从人事基本档导入人事资料。"));
        helpSection.addLine(Lang.as("切换到新的薪资方案需要重新导入人事资料。"));

        // 调整薪资字段
        UISheetUrl fieldUrlSection = new UISheetUrl(toolBar);
        UrlRecord fieldUrl = fieldUrlSection.addUrl();
        fieldUrl.setName(Lang.as("薪资栏位定义"));
        fieldUrl.setSite("FrmSalaryResultField");

        // The buffer is keyed by user code and form name; importAll writes its message into this
        // same buffer, and it is read back at the end of this method.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryCalculate")) {
            // The year-month always comes from the option, is stored in the buffer and shown
            // read-only, so users change it only through setSalaryWorkYm.
            String dateYM = SalaryWorkYM.value(this);
            buff.setValue("YM_", dateYM);
            DataRow dataRow = new DataRow();
            dataRow.setValue("YM_", dateYM);
            dataRow.setValue("WorkStatus_", "1");//在职中
            // Default row cap for the search; it is passed to the staff search button block as its
            // record-limit field.
            dataRow.setValue("MaxRecord_", 500);

            // search
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.dataRow(dataRow);
            search.action(FrmSalaryCalculate.class.getSimpleName());

            // Phones get the optional filters hidden by default and their own template; other
            // clients get selectable display and the _pc template.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!this.isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            SsrFormStyleDefault style = search.defaultStyle();

            // 人事
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(
                style.getString(Lang.as("员工"), "HCode_")
                    .dialog(DialogConfig.showstaffSupDialog())
                    .placeholder(Lang.as("请点击获取员工"))
                    .readonly(true),
                "MaxRecord_"
            ));

            // 薪资年月
            search.addBlock(style.getString(Lang.as("薪资年月"), "YM_")
                .readonly(true)).display(0);

            // 获取可用的薪资方案
            ServiceSign planSvr = HrServices.SvrSalaryCalculatePlan.search.callLocal(this, DataRow.of("Used_", 1));
            // Only plans with Used_ = 1 are offered; if that lookup fails there is nothing to
            // choose, so no grid is built.
            if (planSvr.isFail()) {
                jspPage.setMessage(planSvr.dataOut().message());
                return jspPage;
            }

            DataSet planData = planSvr.dataOut();
            // Default plan is the Code_ of the plan set's current record; readAll below runs after
            // this, so a plan read from the request replaces the default.
            dataRow.setValue("CalculatePlan_", planData.getString("Code_"));
            // 薪资方案
            search.addBlock(style.getString(Lang.as("薪资方案"), "CalculatePlan_")
                    .toMap(planData.toMap("Code_", "Name_")));

            // 员工状态
            search.addBlock(style.getString(Lang.as("职位状态"), "WorkStatus_")
                    .toMap("", Lang.as("全部"))
                    .toMap("0", Lang.as("未入职"))
                    .toMap("3", Lang.as("试用期"))
                    .toMap("1", Lang.as("在职中"))
                    .toMap("2", Lang.as("已离职"))
            ).display(display);

            // 合同类型
            search.addBlock(style.getString(Lang.as("合同类型"), "ContractType_")
                    .toMap("", Lang.as("全部"))
                    .toMap("0", Lang.as("劳动合同"))
                    .toMap("1", Lang.as("劳务合同"))
                    .toMap("3", Lang.as("劳务派遣合同"))
                    .toMap("2", Lang.as("其他"))
            ).display(display);

            // readAll must come after every block is added and after the defaults are set in
            // dataRow, so the search service below sees the user's filters rather than the
            // defaults.
            search.loadConfig(this);
            search.strict(false);
            search.readAll(this.getRequest(), "submit");

            // The search uses the whole dataRow: year-month, plan, staff code, status, contract
            // type and the record cap.
            ServiceSign svr = HrServices.SvrSalaryCalculate.search.callLocal(this, dataRow);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            UIForm gridForm = new UIForm(jspPage.getContent());
            gridForm.setId("form2");
            // The id form2 is the form the import link script submits, together with its
            // CalculatePlan_ field.
            DataGrid grid = jspPage.createGrid(gridForm, svr.dataOut());
            // 序号
            ItField it = new ItField(grid);
            it.setWidth(3);
            // 员工工号
            StringField col1 = new StringField(grid, Lang.as("员工工号"), "HCode_", 6);
            col1.setShortName("");
            // 员工名称
            StringField col2 = new StringField(grid, Lang.as("员工名称"), "HName_", 6);
            col2.setShortName("");
            // 部门名称
            StringField col3 = new StringField(grid, Lang.as("部门名称"), "DeptName_", 6);
            // 职务
            StringField col4 = new StringField(grid, Lang.as("职务"), "Position_", 6);

            // 入职日期
            DateField col6 = new DateField(grid, Lang.as("入职日期"), "EntryDate_", 8);
            //职位状态
            RadioField col12 = new RadioField(grid, Lang.as("职位状态"), "WorkStatus_", 6);
            // Labels are listed in code order 0 to 3, the same codes the status filter above uses.
            col12.add(Lang.as("未入职"), Lang.as("在职中"), Lang.as("已离职"), Lang.as("试用期"));
            // 合同类型
            RadioField col11 = new RadioField(grid, Lang.as("合同类型"), "ContractType_", 6);
            // Labels are in code order 0 to 3, matching the contract type filter codes (0 labour,
            // 1 service, 2 other, 3 dispatch).
            col11.add(Lang.as("劳动合同"), Lang.as("劳务合同"), Lang.as("其他"), Lang.as("劳务派遣合同"));

            // 薪资等级
            StringField col5 = new StringField(grid, Lang.as("薪资等级"), "LevelName_", 5);

            // Kept so the phone layout below can place the dynamic columns two per line.
            List<DoubleField> cols = new ArrayList<>();
            // 获取抬头可用的工资栏位
            ServiceSign fieldSvr = HrServices.SvrSalaryCalculate.getEnableField.callLocal(this, DataRow.of("CalculatePlan_", dataRow.getString("CalculatePlan_")));
            if (fieldSvr.isFail()) {
                jspPage.setMessage(fieldSvr.dataOut().message());
                return jspPage;
            }

            DataSet dataOut = fieldSvr.dataOut();
            // Each enabled field adds a column whose field code is FCode_, so the grid reads that
            // amount from the column of the same name in the search result.
            while (dataOut.fetch()) {
                String fCode = dataOut.getString("FCode_");
                String fName = dataOut.getString("FName_");
                DoubleField col = new DoubleField(grid, fName, fCode, 6);
                cols.add(col);
            }

            // 备注
            StringField col8 = new StringField(grid, Lang.as("备注"), "Remark_", 12);
            // 操作
            OperaField opera = new OperaField(grid);
            opera.setShortName("");
            // Year-month comes from the search row, while staff code and plan come from each grid
            // record; modify reads them back as ym, hCode and plan.
            opera.createUrl((ds, opUrl) -> {
                opUrl.setSite("FrmSalaryCalculate.modify");
                opUrl.putParam("ym", dataRow.getString("YM_"));
                opUrl.putParam("hCode", ds.getString("HCode_"));
                opUrl.putParam("plan", ds.getString("CalculatePlan_"));
            });

            // 导入人事档案
            UISheetUrl importUrlSection = new UISheetUrl(toolBar);
            UrlRecord importUrl = importUrlSection.addUrl();
            importUrl.setName(Lang.as("导入人事档案"));
            // importAll reads the plan from the request parameter opera, not from this form's plan
            // field name.
            importUrl.setSite("javascript:staffManImportAll('form2','CalculatePlan_','FrmSalaryCalculate.importAll')");
            jspPage.addScriptFile("js/salary/FrmSalaryBasis.js");

            // 设置薪资年月
            UISheetUrl setYmUrlSection = new UISheetUrl(toolBar);
            UrlRecord setYmUrl = setYmUrlSection.addUrl();
            setYmUrl.setName(Lang.as("设置薪资年月"));
            setYmUrl.setSite("FrmSalaryCalculate.setSalaryWorkYm");

            // 页面底部 - 重新计算
            UIFooter footer = jspPage.getFooter();
            // computeAll reads the plan from the plan query parameter, so the footer link carries
            // the plan that was searched.
            footer.addButton(Lang.as("重新计算"), String.format("FrmSalaryCalculate.computeAll?plan=%s", dataRow.getString("CalculatePlan_")));
            // Phone only: lines are built by hand so several fields share a row; other clients
            // keep the grid's default layout.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col1, col2);
                grid.addLine().addItem(col3, col4).setTable(true);
                grid.addLine().addItem(col5, col6).setTable(true);
                grid.addLine().addItem(col11, col12).setTable(true);
                // The loop advances i twice per pass to pair columns; with 5 fields it makes lines
                // (0,1), (2,3), then (4) alone when i reaches the size.
                for (int i = 0; i < cols.size(); i++) {
                    DoubleField field = cols.get(i);
                    i++;
                    if (i == cols.size()) {
                        grid.addLine().addItem(field).setTable(true);
                    } else {
                        grid.addLine().addItem(field, cols.get(i)).setTable(true);
                    }
                }
                grid.addLine().addItem(col8).setTable(true);
            }

            // 提示信息显示
            String msg = jspPage.getValue(buff, "msg");
            // Message is shown once and then cleared, so a reload of the page does not repeat it.
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * 导入人事档案全部的资料
     *
     * @return FrmSalaryCalculate
     */
    public IPage importAll() {
        // Uses the execute buffer so the message written here shows after the redirect below.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryCalculate")) {
            String ym = SalaryWorkYM.value(this);
            String plan = this.getRequest().getParameter("opera");
            ServiceSign svr = HrServices.SvrSalaryCalculate.importAll.callLocal(this, DataRow.of("YM_", ym, "CalculatePlan_", plan));
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
            } else {
                buff.setValue("msg", Lang.as("人事档案已全部导入到了薪资系统中！"));
            }
        }
        // Redirect back to the list, which shows and clears the buffered message.
        return new RedirectPage(this, "FrmSalaryCalculate");
    }

    /**
     * Recalculates every employee of the plan for the configured year-month and lists the
     * per-employee Result_ text; on failure only the message is shown.
     */
    public IPage computeAll() {
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        header.setPageTitle(Lang.as("计算结果"));
        String workYM = SalaryWorkYM.value(this);
        String plan = this.getRequest().getParameter("plan");
        ServiceSign svr = HrServices.SvrSalaryCalculate.computerAll.callLocal(this, DataRow.of("YM_", workYM, "CalculatePlan_", plan));
        if (svr.isFail()) {
            page.setMessage(svr.dataOut().message());
            return page;
        }
        DataSet dataOut = svr.dataOut();
        DataGrid grid = page.createGrid(page.getContent(), dataOut);
        ItField it = new ItField(grid);
        StringField col1 = new StringField(grid, Lang.as("薪资年月"), "YM_", 4);
        StringField col2 = new StringField(grid, Lang.as("员工工号"), "HCode_", 4);
        StringField col3 = new StringField(grid, Lang.as("员工姓名"), "HName_", 4);
        StringField col4 = new StringField(grid, Lang.as("计算结果"), "Result_", 12);

        // Phone only: compact layout with the long result text on its own line.
        if (this.getClient().isPhone()) {
            grid.addLine().addItem(it, col1);
            grid.addLine().addItem(col2, col3).setTable(true);
            grid.addLine().addItem(col4);
        }
        return page;
    }

    /**
     * Edits the view of one employee's calculation; the entry link supplies ym, hCode and plan.
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("修改"));

        // This buffer is the one computerOneRow and computerOne read the plan from.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryCalculate.modify")) {
            jspPage.addScriptFile("js/salary/FrmSalaryCalculate.js");
            String ym = jspPage.getValue(buff, "ym");
            String hCode = jspPage.getValue(buff, "hCode");
            String plan = jspPage.getValue(buff, "plan");
            // Plan is stored before the empty check, so even an incomplete request overwrites the
            // buffered plan.
            buff.setValue("plan", plan);
            // All three keys are required; without them the single-employee search would not
            // identify one row.
            if (Utils.isEmpty(ym) || Utils.isEmpty(hCode) || Utils.isEmpty(plan)) {
                jspPage.setMessage(Lang.as("出错了，请重新进入此页面！"));
                return jspPage;
            }
            // Search is narrowed to one employee, and the form binds to the result's current
            // record.
            ServiceSign svr = HrServices.SvrSalaryCalculate.search.callLocal(this, DataRow.of("YM_", ym, "HCode_", hCode, "CalculatePlan_", plan));
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            UIFormVertical form = jspPage.createForm();
            form.setId("modify");
            form.setCssClass("modify");
            form.setRecord(svr.dataOut().current());

            form.addGroup(Lang.as("基本资料"));
            // 员工工号
            StringField fdHCode = new StringField(form, Lang.as("员工工号"), "HCode_");
            fdHCode.setReadonly(true);
            // 员工名称
            StringField fdHName = new StringField(form, Lang.as("员工名称"), "HName_");
            fdHName.setReadonly(true);
            // 部门名称
            StringField fdDeptName = new StringField(form, Lang.as("部门名称"), "DeptName_");
            fdDeptName.setReadonly(true);
            // 职务
            StringField fdPosition = new StringField(form, Lang.as("职务"), "Position_");
            fdPosition.setReadonly(true);
            // 薪资等级
            StringField fdLevelName = new StringField(form, Lang.as("薪资等级"), "LevelName_");
            fdLevelName.setReadonly(true);
            // 入职日期
            StringField fdEntryDate = new StringField(form, Lang.as("入职日期"), "EntryDate_");
            fdEntryDate.setReadonly(true);
            // 备注
            StringField fdRemark = new StringField(form, Lang.as("备注"), "Remark_");
            fdRemark.setReadonly(true);

            form.readAll();

            // 获取抬头可用的工资栏位
            ServiceSign fieldSvr = HrServices.SvrSalaryCalculate.getEnableField.callLocal(this, DataRow.of("CalculatePlan_", plan));
            if (fieldSvr.isFail()) {
                jspPage.setMessage(fieldSvr.dataOut().message());
                return jspPage;
            }

            DataSet dataOut = fieldSvr.dataOut();
            // Each enabled field gets its own group: the stored amount, its formula, the last
            // result text, and Test and Compute buttons.
            while (dataOut.fetch()) {
                String fCode = dataOut.getString("FCode_");
                String fName = dataOut.getString("FName_");
                form.addGroup(fName);
                String formula = dataOut.getString("Formula_");
                // 工资结果
                DoubleField fd = new DoubleField(form, fName, fCode);
                fd.setReadonly(true);
                // 公式
                TextAreaField fdFormula = new TextAreaField(form, Lang.as("公式"), "Formula_");
                fdFormula.setReadonly(true);
                fdFormula.setValue(formula);

                // The fCode_result key is the same one computerOneRow reads from the service
                // output as its message.
                String temp = fCode + "_result";
                // 计算结果
                TextAreaField fdReuslt = new TextAreaField(form, Lang.as("计算结果"), temp);
                String value = jspPage.getValue(buff, temp);
                if (!Utils.isEmpty(value)) {
                    fdReuslt.setValue(value);
                }
                fdReuslt.setReadonly(true);

                // 测试
                new ButtonField(form, Lang.as("测试"), "text")
                        .setType("button")
                        .setOnclick(String.format("javascript:updateResult('FrmSalaryCalculate.computerOneRow', '%s~%s', 'TEST')", jsString(hCode), jsString(fCode)));
                // 计算
                new ButtonField(form, Lang.as("计算"), "computer")
                        .setType("button")
                        .setOnclick(String.format("javascript:updateResult('FrmSalaryCalculate.computerOneRow', '%s~%s', 'COMPUTER')", jsString(hCode), jsString(fCode)));
            }

            // 底部按钮
            UIFooter footer = jspPage.getFooter();
            // computerOne reads the staff code from the HCode_ request parameter, which this form
            // holds.
            footer.addButton(Lang.as("计算全部"), String.format("javascript:submitForm('%s','ALL','FrmSalaryCalculate.computerOne')", form.getId()));

            // 提示信息显示
            String msg = jspPage.getValue(buff, "msg");
            // Shows the message left by computerOne after its redirect, then clears it.
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Returns JSON for one field of one employee. codes must be present and hold at least one '~':
     * "E01~F3" gives staff E01 and field F3.
     */
    public IPage computerOneRow() {
        JsonPage page = new JsonPage(this);
        String ym = SalaryWorkYM.value(this);
        String codes = this.getRequest().getParameter("codes");
        String[] strs = codes.split("~");
        String hCode = strs[0];
        String fCode = strs[1];
        String type = this.getRequest().getParameter("type");
        DataRow dataRow = new DataRow();
        dataRow.setValue("YM_", ym);
        dataRow.setValue("HCode_", hCode);
        dataRow.setValue("Type_", type);
        dataRow.setValue("FCode_", fCode);
        // The plan comes from the buffer modify filled, not from the request.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryCalculate.modify")) {
            String plan = buff.getString("plan");
            dataRow.setValue("CalculatePlan_", plan);
            ServiceSign svr = HrServices.SvrSalaryCalculate.computerAll.callLocal(this, dataRow);
            if (svr.isFail()) {
                return page.setResultMessage(false, svr.dataOut().message());
            }
            String temp = fCode + "_result";
            DataSet dataOut = svr.dataOut();
            // The service output holds the amount in the column named by fCode and the explanation
            // in fCode_result.
            String value = dataOut.getString(fCode);
            String msg = dataOut.getString(temp);
            page.put("fCode", fCode);
            // A TEST call returns only the message; any other type also returns value for the page
            // to show.
            if (!"TEST".equals(type)) {
                page.put("value", value);
            }
            page.setResultMessage(true, msg);
        }

        return page;
    }

    /**
     * 计算一人
     */
    public IPage computerOne() {
        // Recomputes every field for one employee using a DataSet head rather than a DataRow; no
        // Type_ or FCode_ is sent.
        String hCode = this.getRequest().getParameter("HCode_");
        DataSet dataSet = new DataSet();
        String ym = SalaryWorkYM.value(this);
        dataSet.head().setValue("YM_", ym);
        dataSet.head().setValue("HCode_", hCode);

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryCalculate.modify")) {
            String plan = buff.getString("plan");
            dataSet.head().setValue("CalculatePlan_", plan);
            ServiceSign svr = HrServices.SvrSalaryCalculate.computerAll.callLocal(this, dataSet);
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
            } else {
                buff.setValue("msg", Lang.as("计算全部成功！"));
            }
        }

        // Redirect to modify, which shows the buffered message.
        return new RedirectPage(this, "FrmSalaryCalculate.modify");
    }

    /**
     * 设置 薪资年月 jspPage
     */
    public IPage setSalaryWorkYm() {
        // Shows the salary year-month option and saves it when the form is submitted back here.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("设置薪资年月"));
        jspPage.addCssFile("css/TFrmVineOptions.css");

        // 读取系统参数值
        DataSet svr = CspServer.target(ApiVineOptions.class).getOptionValue(this, DataRow.of("CorpNo_", getCorpNo(), "Code_", SalaryWorkYM.class.getSimpleName()));
        if (svr.isFail()) {
            jspPage.setMessage(svr.message());
            return jspPage;
        }

        UIFormVertical form = jspPage.createForm();

        form.setAction("FrmSalaryCalculate.setSalaryWorkYm");
        form.setId("form1");
        StringField fdSalaryWorkYm = new StringField(form, Lang.as("薪资计算工作年月（默认为当前月的上一个月）"), SalaryWorkYM.class.getSimpleName());
        // The field is pre-filled only when the option already exists; readAll afterwards lets a
        // submitted value replace it.
        if (!svr.eof()) {
            form.current().setValue(fdSalaryWorkYm.getField(), svr.current().getString("Value_"));
        }
        form.readAll();

        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));

        // A non-empty opera parameter marks a save; a plain visit only displays the current value.
        String submit = this.getRequest().getParameter("opera");
        // 如果需要保存的时候，保存数据后提交
        if (!Utils.isEmpty(submit)) {
            String ym = fdSalaryWorkYm.getString();
            SalaryWorkYM bean = Application.getBean(SalaryWorkYM.class);
            // Saving uses the bean's key and title rather than the class name used for the lookup
            // above.
            DataSet saveResult = CspServer.target(ApiVineOptions.class).saveOption(this, DataRow.of("CorpNo_", getCorpNo(), "Code_", bean.getKey(), "Name_", bean.getTitle(), "Value_", ym));
            if (saveResult.isFail()) {
                jspPage.setMessage(saveResult.message());
            } else {
                jspPage.setMessage(Lang.as("修改成功！"));
            }
        }
        return jspPage;
    }

    /**
     * Dispatches a function id through the base form's default call handling.
     */
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

    private static String jsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            if ((ch < 128 && Character.isLetterOrDigit(ch)) || ch == '_' || ch == '-' || ch == '.') {
                sb.append(ch);
            } else {
                sb.append(String.format("\\u%04x", (int) ch));
            }
        }
        return sb.toString();
    }
}
