/*
 * Lists employees' salary payments for one salary month and lets the user mark or unmark them as
 * paid, with three side pages: a read-only detail view, an Excel export and a per-department
 * summary. The main page fills a search form and calls the salary-grant search service with it.
 * The results show as cards on a phone or as a grid elsewhere, each row with a checkbox holding
 * "month_employeeCode". Checked rows are posted to updatePayoff, which calls the update service
 * and redirects back. The outcome message passes between the two requests through the user's form
 * buffer named "FrmSalaryGrant", which execute shows once and then clears.
 */
package com.sytenix.salary.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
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
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2201;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.DatetimeKindEnum;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.excel.ExportExcelQueue;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.options.corp.SalaryWorkYM;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetExportUrl;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.sign.HrServices;

/**
 * Form class whose public methods are the page entry points; the footer buttons, row links and
 * toolbar links built in execute target them by the "FrmSalaryGrant.<method>" site names.
 */
@Webform(module = "McSalary", name = "银行系统发放", group = MenuGroupEnum.管理报表)
@Description("用于记录和导出薪资发放信息")
@Permission("hr.report.salary.compute")
@Component
@Scope("prototype")
@LastModified(name = "王五", date = "2023-10-18")
public class FrmSalaryGrant extends CustomForm {
    /**
     * Builds the main list page: search form, salary-plan lookup, grant search, a phone or desktop
     * layout of the results, toolbar links, and any message left in the buffer by updatePayoff.
     */
    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toobar = jspPage.getToolBar(this);
        // 提示
        UISheetHelp section1 = new UISheetHelp(toobar);
        section1.addLine(Lang.as("根据月份查询工资发放情况"));

        // The buffer is keyed by user code and form name, so saved search values and the pending
        // message belong to one user on this form; try-with-resources closes it whenever the
        // method returns.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryGrant")) {
            jspPage.addScriptCode(html -> {
                html.print("trCheck();");
            });

            // Defaults for the search: the company's current salary work month, contract type "01"
            // (labour and service contracts together) and a 500-row limit. The same row object is
            // bound to the form below and later passed to the search service, so what the form
            // reads into it becomes the query.
            DataRow dataRow = new DataRow();
            dataRow.setValue("YM_", SalaryWorkYM.value(this));
            dataRow.setValue("ContractType_", "01");
            dataRow.setValue("MaxRecord_", 500);

            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.dataRow(dataRow);
            search.action(FrmSalaryGrant.class.getSimpleName());
            // On a phone the optional search fields start hidden; elsewhere they show as
            // selectable. Each case also picks its own template id.
            int display;
            if (this.isPhone()) {
                display = ViewDisplay.默认隐藏.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search");
            } else {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            SsrFormStyleDefault style = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends()
                    .getCustomSearchButton(style
                                    .getCodeName(Lang.as("员工名称"), "HCode_", DialogConfig.showstaffSupDialog())
                                    .placeholder(Lang.as("请点击获取员工"))
                                    .readonly(true),
                            "MaxRecord_"));

            // The month is read-only and always shown, so users cannot search a month other than
            // the one set as the salary work month.
            search.addBlock(style.getString(Lang.as("薪资年月"), "YM_").readonly(true)).display(0);
            search.addBlock(style
                            .getCodeName(Lang.as("部门名称"), "DeptCode_", "showDepartmentDialog")
                            .placeholder(Lang.as("请点击选择部门"))
                            .readonly(true))
                    .display(display);

            // Only plans flagged Used_ = 1 are offered. If the lookup fails the page returns early
            // with just its message, and no grant search runs.
            ServiceSign svrPlan = HrServices.SvrSalaryCalculatePlan.search.callLocal(this, DataRow.of("Used_", 1));
            if (svrPlan.isFail()) {
                jspPage.setMessage(svrPlan.dataOut().message());
                return jspPage;
            }
            DataSet planOut = svrPlan.dataOut();
            // The plan code of the plan dataset's current record becomes the default plan before
            // the form reads the request, so a search runs even when the user picks none.
            dataRow.setValue("CalculatePlan_", planOut.getString("Code_"));
            search.addBlock(style.getString(Lang.as("薪资方案"), "CalculatePlan_")
                            .toMap(planOut.toMap("Code_", "Name_"))
                    ).display(display);

            // Codes are strings. "" means all types; "01" selects both labour and service
            // contracts, matching the default set above.
            search.addBlock(style
                            .getString(Lang.as("合同类型"), "ContractType_")
                            .toMap("", Lang.as("全部"))
                            .toMap("0", Lang.as("劳动合同"))
                            .toMap("1", Lang.as("劳务合同"))
                            .toMap("3", Lang.as("劳务派遣合同"))
                            .toMap("2", Lang.as("其他"))
                            .toMap("01", Lang.as("劳动合同、劳务合同"))
                    ).display(display);

            // Config is loaded and strict mode turned off before readAll, so readAll works with
            // the final field set and the loose setting.
            search.loadConfig(this);
            search.strict(false);
            search.readAll(getRequest(), "submit");

            // The id "form2" is what the footer buttons submit, and the per-row checkboxes inside
            // it carry the selected rows.
            UIForm uiForm = new UIForm(jspPage.getContent());
            uiForm.setId("form2");

            UIFooter footer = jspPage.getFooter();
            // The footer's check-all toggles every input named "checkBoxName", the same name the
            // row checkboxes use in both layouts.
            footer.setCheckAllTargetId("checkBoxName");
            // The second argument, '1' for confirm and '0' for cancel, is the flag updatePayoff
            // reads; any value other than "1" gives the cancel message.
            footer.addButton(Lang.as("确认发放"), "javascript:submitForm('form2','1','FrmSalaryGrant.updatePayoff')");
            footer.addButton(Lang.as("取消发放"), "javascript:submitForm('form2','0','FrmSalaryGrant.updatePayoff')");

            // Runs after readAll, so the search uses the user's submitted or buffered conditions.
            // On failure only the message is shown, and the export and summary links below are
            // never added.
            ServiceSign svr = HrServices.SvrSalaryGrant.search.callLocal(this, dataRow);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            DataSet dataOut = svr.dataOut();
            // Card layout for phones; each record of dataOut becomes one chunk built from the
            // blocks below.
            if (this.getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(uiForm);
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                SsrChunkStyleCommon chunkStyleCommon = new SsrChunkStyleCommon();
                // 选择框
                var block1 = new VuiBlock310101(chunk);
                // The checkbox value is "YM_HCode_", e.g. "202310_A001" for month 202310 and
                // employee A001; updatePayoff splits this string on "_" to get the two keys back.
                block1.slot0(chunkStyle.getCheckboxIt("checkBoxName",
                        () -> String.format("%s_%s", dataOut.getString("YM_"), dataOut.getString("HCode_"))));

                block1.slot1(chunkStyle.getRowString(Lang.as("员工名称"), "HName_"));
                // Link to the detail page. It passes month, employee code and plan, the three keys
                // modify needs to repeat the search for a single row.
                block1.slot2(chunkStyle.getOpera(() -> {
                    var url = new UrlRecord();
                    url.setSite("FrmSalaryGrant.modify");
                    url.putParam("ym", dataOut.getString("YM_"));
                    url.putParam("hCode", dataOut.getString("HCode_"));
                    url.putParam("plan", dataOut.getString("CalculatePlan_"));
                    return url.getUrl();
                }));

                var block2 = new VuiBlock3201(chunk);
                block2.slot0(chunkStyle.getString(Lang.as("薪资年月"), "YM_"));
                block2.slot1(chunkStyle.getString(Lang.as("员工编号"), "HCode_"));
                block2.slot2(chunkStyle.getString(Lang.as("联系电话"), "Mobile_"));

                var block3 = new VuiBlock3201(chunk);
                block3.slot0(chunkStyle.getString(Lang.as("部门名称"), "DeptName_"));
                block3.slot1(chunkStyle.getString(Lang.as("职位"), "Position_"));
                block3.slot2(chunkStyle.getString(Lang.as("入职日期"), "EntryDate_"));

                var block4 = new VuiBlock3201(chunk);
                block4.slot0(chunkStyle.getString(Lang.as("转正日期"), "ChangeDate_"));

                // The list position is the displayed code: 0 labour, 1 service, 2 other, 3
                // dispatch. For example, ContractType_ 3 shows the dispatch-contract label, which
                // matches the codes used in the search map.
                List<String> list = new ArrayList<>();
                list.add(Lang.as("劳动合同"));
                list.add(Lang.as("劳务合同"));
                list.add(Lang.as("其他"));
                list.add(Lang.as("劳务派遣合同"));
                block4.slot1(chunkStyle
                        .getNumber(Lang.as("合同类型"), "ContractType_")
                        .toList(list));
                block4.slot2(chunkStyleCommon.getCustomString(Lang.as("应发工资"), "PayableSalary_",
                        () -> "" + dataOut.getDouble("PayableSalary_", -2)));

                var block5 = new VuiBlock3201(chunk);
                block5.slot0(chunkStyleCommon.getCustomString(Lang.as("总扣款"), "ReduceAll_",
                        () -> "" + dataOut.getDouble("ReduceAll_", -2)));
                block5.slot1(chunkStyleCommon.getCustomString(Lang.as("总补贴"), "AddAll_",
                        () -> "" + dataOut.getDouble("AddAll_", -2)));
                block5.slot2(chunkStyleCommon.getCustomString(Lang.as("实发工资"), "ActualSalary_",
                        () -> "" + dataOut.getDouble("ActualSalary_", -2)));

                // The payoff flag gets one part and the bank name two parts of the row (ratio
                // 1:2). The account bank and account number each follow on a full-width row.
                var block6 = new VuiBlock2201(chunk);
                block6.slot0(chunkStyle.getBoolean(Lang.as("发放否"), "Payoff_"));
                block6.slot1(chunkStyle.getString(Lang.as("银行名称"), "BankName_"));
                block6.ratio(1, 2);
                var block8 = new VuiBlock1101(chunk);
                block8.slot0(chunkStyle.getRowString(Lang.as("开户行名称"), "AccountBank_"));

                var block7 = new VuiBlock1101(chunk);
                block7.slot0(chunkStyle.getRowString(Lang.as("银行账号"), "AccountNo_"));
            } else {
                // Desktop grid. Its columns cover the same fields as the phone cards, plus a
                // row-number column.
                DataGrid grid = jspPage.createGrid(uiForm, dataOut);
                // Custom column that prints a raw checkbox with the same "YM_HCode_" value as the
                // phone card, so updatePayoff handles both layouts alike.
                AbstractField select = new CustomField(grid, Lang.as("选择"), 2).setAlign("center").setShortName("");
                select.createText((ds, html) -> html.print(
                        "<input type=\"checkbox\" name=\"checkBoxName\" value=\"%s_%s\">",
                        ds.getString("YM_"), ds.getString("HCode_")));
                new ItField(grid);
                new StringField(grid, Lang.as("薪资年月"), "YM_", 4);
                new StringField(grid, Lang.as("员工名称"), "HName_", 5);
                new StringField(grid, Lang.as("员工编号"), "HCode_", 6);
                new StringField(grid, Lang.as("联系电话"), "Mobile_", 7);
                new StringField(grid, Lang.as("部门名称"), "DeptName_", 6);
                new StringField(grid, Lang.as("职位"), "Position_", 8);
                new DateField(grid, Lang.as("入职日期"), "EntryDate_", 6);
                new DateField(grid, Lang.as("转正日期"), "ChangeDate_", 6);
                // Labels are added in the same 0,1,2,3 order as the phone list, so the stored code
                // picks the matching label.
                RadioField contractType = new RadioField(grid, Lang.as("合同类型"), "ContractType_", 7);
                contractType.add(Lang.as("劳动合同"), Lang.as("劳务合同"), Lang.as("其他"), Lang.as("劳务派遣合同"));
                new DoubleField(grid, Lang.as("应发工资"), "PayableSalary_", 4);
                new DoubleField(grid, Lang.as("总扣款"), "ReduceAll_", 4);
                new DoubleField(grid, Lang.as("总补贴"), "AddAll_", 4);
                new DoubleField(grid, Lang.as("实发工资"), "ActualSalary_", 4);
                new BooleanField(grid, Lang.as("发放否"), "Payoff_", 3);
                new StringField(grid, Lang.as("银行名称"), "BankName_", 8);
                new StringField(grid, Lang.as("开户行名称"), "AccountBank_", 14);
                new StringField(grid, Lang.as("银行账号"), "AccountNo_", 10);
                // Per-row operation link to the detail page, built with the same three parameters
                // as the phone card link.
                var opera = new OperaField(grid);
                opera.createUrl((ds, url) -> {
                    url.setSite("FrmSalaryGrant.modify");
                    url.putParam("ym", ds.getString("YM_"));
                    url.putParam("hCode", ds.getString("HCode_"));
                    url.putParam("plan", ds.getString("CalculatePlan_"));

                });
            }

            // 导出到Excel
            UISheetExportUrl section2 = new UISheetExportUrl(toobar);
            // The export link carries the id and export key of the search call just made, so
            // export() can work with that result.
            section2.addUrl().setName(Lang.as("导出到Excel"))
                    .setSite("FrmSalaryGrant.export")
                    .putParam("service", svr.id())
                    .putParam("exportKey", svr.getExportKey());

            // 根据部门汇总
            UISheetUrl section4 = new UISheetUrl(toobar);
            // Opens the department summary, which keeps its own search conditions in a separate
            // buffer.
            UrlRecord url4 = section4.addUrl();
            url4.setName(Lang.as("按部门统计"));
            url4.setSite("FrmSalaryGrant.deptByCount");

            // Shows a message left by updatePayoff, then blanks it so it appears only on the first
            // page load after the redirect.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Hands the export to the shared Excel export queue under this form's name and export site. A
     * failure surfaces as WorkingException.
     */
    public IPage export() throws WorkingException {
        return new ExportExcelQueue(this).export("FrmSalaryGrant", "FrmSalaryGrant.export");
    }

    // 更新发放否
    public IPage updatePayoff() {
        // Each value is "month_employeeCode" from a checked row. The "opera" parameter carries the
        // '1' or '0' flag set by the footer button.
        String[] checkBox = getRequest().getParameterValues("checkBoxName");
        String payoff = getRequest().getParameter("opera");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryGrant")) {
            // With nothing checked, no service call is made; the warning is stored and the user is
            // sent back to the list.
            if (checkBox == null || checkBox.length == 0) {
                buff.setValue("msg", Lang.as("没有勾选数据！"));
                return new RedirectPage(this, "FrmSalaryGrant");
            }

            // One flag in the head applies to every row. The body gets one record per checked row,
            // keyed by month and employee code.
            DataSet dataSet = new DataSet();
            dataSet.head().setValue("Payoff_", payoff);

            // split("_") yields the month as parts[0] and the employee code as parts[1]; a value
            // with no "_" has no parts[1] and makes the access throw.
            for (int i = 0; i < checkBox.length; i++) {
                String[] parts = checkBox[i].split("_");
                dataSet.append();
                dataSet.setValue("YM_", parts[0]);
                dataSet.setValue("HCode_", parts[1]);
            }

            // Success or failure is not shown here; it is only written to the buffer, and execute
            // displays it after the redirect below.
            ServiceSign svr = HrServices.SvrSalaryGrant.updatePayoff.callLocal(this, dataSet);
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
            } else {
                buff.setValue("msg", "1".equals(payoff) ? Lang.as("确认发放成功！") : Lang.as("取消发放成功！"));
            }

        }
        // Runs after the try block closes the buffer, so the message is saved before the list page
        // reads it.
        return new RedirectPage(this, "FrmSalaryGrant");
    }

    // 查看发放明细
    public IPage modify() {
        // Read-only detail page for one employee's grant record, opened from a row link on the
        // list.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("内容"));

        // Both values come straight from the row link. No default month or plan is applied here,
        // unlike the search form on the list.
        String ym = getRequest().getParameter("ym");
        String hCode = getRequest().getParameter("hCode");

        // Reuses the list search with the month, employee code and plan, and shows the current row
        // of the result. Its Payoff_ flag is read from that same row.
        ServiceSign svr = HrServices.SvrSalaryGrant.search.callLocal(this, DataRow.of("YM_", ym, "HCode_", hCode,
                "CalculatePlan_", getRequest().getParameter("plan")));
        if (svr.isFail()) {
            jspPage.setMessage(svr.dataOut().message());
            return jspPage;
        }

        // The form is bound to the current record of the search result, so every field below reads
        // from that record.
        UIFormVertical form = jspPage.createForm();
        form.setAction("FrmSalaryGrant.modify");
        form.setRecord(svr.dataOut().current());

        var fdHCode = new StringField(form, Lang.as("员工编号"), "HCode_");
        fdHCode.setReadonly(true);
        var fdHName = new StringField(form, Lang.as("员工名称"), "HName_");
        fdHName.setReadonly(true);
        var fdMobile = new StringField(form, Lang.as("联系电话"), "Mobile_");
        fdMobile.setReadonly(true);
        var fdDeptName = new StringField(form, Lang.as("部门名称"), "DeptName_");
        fdDeptName.setReadonly(true);
        var fdPosition = new StringField(form, Lang.as("职位"), "Position_");
        fdPosition.setReadonly(true);
        var fdEntryDate = new StringField(form, Lang.as("入职日期"), "EntryDate_");
        fdEntryDate.setReadonly(true);
        var fdChangeDate = new StringField(form, Lang.as("转正日期"), "ChangeDate_");
        fdChangeDate.setReadonly(true);
        var fdActualSalary = new DoubleField(form, Lang.as("实发工资"), "ActualSalary_");
        fdActualSalary.setReadonly(true);
        // PayoffData_ is a display-only field: the boolean Payoff_ is turned into a paid or unpaid
        // label and written onto the bound record, so the form shows text rather than a raw flag.
        var fdPayoffData = new StringField(form, Lang.as("发放否"), "PayoffData_");
        boolean payoff = svr.dataOut().getBoolean("Payoff_");
        form.current().setValue(fdPayoffData.getField(), payoff ? Lang.as("已发放") : Lang.as("未发放"));
        fdPayoffData.setReadonly(true);
        var fdBankName = new StringField(form, Lang.as("银行名称"), "BankName_");
        fdBankName.setReadonly(true);
        var fdAccountBank = new StringField(form, Lang.as("开户行名称"), "AccountBank_");
        fdAccountBank.setReadonly(true);
        var fdAccountNo = new StringField(form, Lang.as("银行账号"), "AccountNo_");
        fdAccountNo.setReadonly(true);

        return jspPage;
    }

    // 按部门统计
    public IPage deptByCount() {
        // Department summary: one search for department and a year-month range, then a grid of
        // month, department, head count, total and average salary.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("按部门统计"));

        UIToolbar toolBar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolBar);
        // The help line states the rule that the two date fields below enforce with
        // required(true).
        section.addLine(Lang.as("起始日期不允许为空！"));

        // Uses its own buffer key, so the summary's department and dates persist apart from the
        // main list's conditions.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmSalaryGrant.deptByCount")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            // Starts from an empty row with no defaults; every condition comes from the request or
            // from this buffer.
            search.buffer(buff).dataRow(new DataRow()).strict(false);
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(
                    formStyle.getCodeName(Lang.as("部门名称"), "DeptCode_", DialogConfig.showDepartmentDialog())));
            // Both ends are year-month pickers, matching the month granularity of YM_ in the
            // result.
            search.addBlock(
                    formStyle.getDatetime(Lang.as("起始日期"), "DateFrom_").setKind(DatetimeKindEnum.YearMonth).required(true));
            search.addBlock(formStyle.getDatetime(Lang.as("截止日期"), "DateTo_").setKind(DatetimeKindEnum.YearMonth).required(true));
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            // The form's row after readAll is passed directly as the query, so an unset department
            // is simply absent from it.
            ServiceSign svr = HrServices.SvrSalaryGrant.getDeptByCount.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            DataGrid grid = jspPage.createGrid(jspPage.getContent(), svr.dataOut());
            ItField it = new ItField(grid);
            StringField col1 = new StringField(grid, Lang.as("薪资年月"), "YM_", 4);
            // Shows DeptCode_ under the department-name heading; the empty short name keeps the
            // heading from being shortened.
            StringField col2 = new StringField(grid, Lang.as("部门名称"), "DeptCode_", 4);
            col2.setShortName("");
            StringField col3 = new StringField(grid, Lang.as("总人数"), "Total_", 4);
            DoubleField col4 = new DoubleField(grid, Lang.as("总薪资"), "Sum_", 4);
            DoubleField col5 = new DoubleField(grid, Lang.as("平均薪资"), "Avg_", 4);

            // On phones the six columns are packed into three lines: row number with month, then
            // department with head count, then total with average. Other clients keep the default
            // one-row-per-record layout.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col1);
                grid.addLine().addItem(col2, col3).setTable(true);
                grid.addLine().addItem(col4, col5).setTable(true);
            }
        }

        return jspPage;
    }

    /**
     * Dispatch of a function id is left entirely to the base class's default handling.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
