/*
 * Provides the web pages for maintaining employees' five insurances and housing fund records, with
 * each page backed by a call to HrServices.SvrInsuranceDetail. execute shows a summary of all six
 * kinds over a month range, as a chunk list on phones and as a grid elsewhere. detail shows one
 * kind, chosen by the type code 0 to 5, in an editable grid; its save button sends the edited rows
 * as JSON to save. importAll and importLastMonth run a service, store the outcome in the user's
 * "FrmInsuranceDetail.detail" buffer under "msg", and redirect to detail, which shows that message
 * once and then clears it. Excel import goes through ImportExcelPage, which calls importExecute
 * once for each row.
 */
package com.sytenix.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.IHandle;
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
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock2201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.ImportFileEntity;
import site.diteng.common.admin.other.excel.ExportExcelQueue;
import site.diteng.common.admin.other.excel.IimportExcel;
import site.diteng.common.admin.other.excel.ImportExcelPage;
import site.diteng.common.admin.other.excel.ImportResult;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.options.corp.SalaryWorkYM;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormHorizontal;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetExportUrl;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.sign.HrServices;

/**
 * Spring's prototype scope creates a fresh instance on each lookup, so request-bound state read
 * through getRequest() is not shared between users; the Permission value gates every entry point
 * of the form.
 */
@Webform(module = "hr", name = "五险一金维护", group = MenuGroupEnum.日常操作)
@Description("维护员工的五险一金信息，可进行查询、新增、修改、删除等操作")
@Permission("hr.base.manage")
@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2023-09-11")
public class FrmInsuranceDetail extends CustomForm implements IimportExcel {

    /**
     * Builds the summary page: toolbar links to each kind's detail page, a search form for a
     * department and a year-month range, then the searchAll results with one block of seven
     * figures per kind and two overall totals.
     */
    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar(this);
        {
            UISheetHelp section = new UISheetHelp(toolbar);
            section.addLine(Lang.as("五险一金全部的汇总表。"));
        }
        {
            // Adds six links that all open detail, differing only in the type parameter 0 to 5;
            // detail uses the same codes for its title, its column header and the type_ value
            // passed to its search service.
            UISheetUrl section = new UISheetUrl(toolbar);
            UrlRecord url = section.addUrl();
            url.setName(Lang.as("养老保险明细"));
            url.setSite("FrmInsuranceDetail.detail");
            url.putParam("type", "0");
            url = section.addUrl();
            url.setName(Lang.as("失业保险明细"));
            url.setSite("FrmInsuranceDetail.detail");
            url.putParam("type", "1");
            url = section.addUrl();
            url.setName(Lang.as("城市职工医疗保险明细"));
            url.setSite("FrmInsuranceDetail.detail");
            url.putParam("type", "2");
            url = section.addUrl();
            url.setName(Lang.as("生育险明细"));
            url.setSite("FrmInsuranceDetail.detail");
            url.putParam("type", "3");
            url = section.addUrl();
            url.setName(Lang.as("工伤险明细"));
            url.setSite("FrmInsuranceDetail.detail");
            url.putParam("type", "4");
            url = section.addUrl();
            url.setName(Lang.as("住房公积金明细"));
            url.setSite("FrmInsuranceDetail.detail");
            url.putParam("type", "5");
        }
        // The buffer is keyed by user code and form name so the search conditions survive between
        // requests; try-with-resources closes it once the page is built.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmInsuranceDetail")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmInsuranceDetail");
            // Default range covers the last twelve months: the start is one year before today and
            // the end is the current month, so a page opened in May starts at May of the previous
            // year.
            DataRow dataIn = new DataRow();
            {
                dataIn.setValue("start_ym_", new FastDate().inc(Datetime.DateType.Year, -1).getYearMonth());
                dataIn.setValue("end_ym_", new FastDate().getYearMonth());
            }
            search.buffer(buff).dataRow(dataIn).strict(false);
            // Sets the phone template first; on a non-phone client the id is replaced with the
            // "_pc" variant, so only one of the two ids stays in effect.
            search.templateId("%s_execute_search".formatted(this.getClass().getSimpleName()));
            if (!this.isPhone()) {
                search.templateId("%s_execute_search_pc".formatted(this.getClass().getSimpleName()));
            }
            // 搜索條件
            SsrFormStyleDefault formStyle = search.defaultStyle();
            // The department field is readonly, so a value can only be set through the department
            // dialog behind the custom search button.
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(
                    formStyle.getCodeName(Lang.as("部门"), "dept_code_", DialogConfig.showDepartmentDialog())
                            .readonly(true)));
            // Both range bounds are required and forced visible, so the range fields are shown on
            // every device layout.
            search.addBlock(formStyle.getString(Lang.as("起始年月"), "start_ym_").dialog(DialogConfig.showYMDialog()).required(true))
                    .display(ViewDisplay.强制显示.ordinal());
            search.addBlock(formStyle.getString(Lang.as("截止年月"), "end_ym_").dialog(DialogConfig.showYMDialog()).required(true))
                    .display(ViewDisplay.强制显示.ordinal());
            // Config is loaded before readAll so that request values submitted with "submit" are
            // read into a form that is already fully set up.
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");
            // On failure the page returns with only the service message, so no grid and no export
            // link are added.
            ServiceSign svr = HrServices.SvrInsuranceDetail.searchAll.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            List<DoubleField> cols = new ArrayList<>();
            // LinkedHashMap keeps the insertion order, so the six kinds appear in this order on
            // both layouts; each key is the prefix of the output field names, e.g. "pension" gives
            // pension_enterprise_ratio_ and pension_amount_sum_.
            Map<String, String> map = new LinkedHashMap<>();
            map.put("pension", Lang.as("养老"));
            map.put("unemployment", Lang.as("失业"));
            map.put("health", Lang.as("医疗"));
            map.put("birth", Lang.as("生育"));
            map.put("injured", Lang.as("工伤"));
            map.put("house", Lang.as("公积金"));
            // The phone branch renders stacked blocks through VuiChunk, and the other branch
            // renders a DataGrid; both read the same field names from svr.dataOut().
            if (this.getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(svr.dataOut());
                chunk.strict(false);
                SsrBlockStyleDefault style = chunk.defaultStyle();
                SsrChunkStyleCommon styleChunk = new SsrChunkStyleCommon();
                {
                    VuiBlock2101 block = new VuiBlock2101(chunk);
                    block.slot0(style.getIt());
                    // Renders the year-month and department name side by side as two HTML spans,
                    // reading both values from the service output dataset instead of from a bound
                    // field.
                    block.slot1(styleChunk.getCustomString("", "ym_", () -> {
                        return String.format("<span style='margin-right: 0.5rem;'>%s</span><span>%s</span>",
                                svr.dataOut().getString("ym_"), svr.dataOut().getString("dept_name_"));
                    }));
                }
                {
                    VuiBlock1101 block = new VuiBlock1101(chunk);
                    block.slot0(style.getString(Lang.as("员工名称："), "staff_name_"));
                }
                // For each kind, this adds one base row and three two-slot rows: the enterprise
                // ratio and amount, the personal ratio and amount, and the subtotal ratio and
                // amount. The housing fund base label omits the word for insurance.
                map.forEach((field, name) -> {
                    String allName = "";
                    if ("house".equals(field)) {
                        allName = name + Lang.as("缴纳基数");
                    } else {
                        allName = name + Lang.as("保险缴纳基数");
                    }
                    VuiBlock1101 block01 = new VuiBlock1101(chunk);
                    block01.slot0(style.getString(allName, field));
                    VuiBlock2201 block02 = new VuiBlock2201(chunk);
                    block02.slot0(style.getString(name + Lang.as("比例-企业"), field + "_enterprise_ratio_"));
                    block02.slot1(style.getString(name + Lang.as("-企业承担金额"), field + "_enterprise_amount_"));
                    VuiBlock2201 block03 = new VuiBlock2201(chunk);
                    block03.slot0(style.getString(name + Lang.as("比例-个人"), field + "_personal_ratio_"));
                    block03.slot1(style.getString(name + Lang.as("-个人承担金额"), field + "_personal_amount_"));
                    VuiBlock2201 block04 = new VuiBlock2201(chunk);
                    block04.slot0(style.getString(name + Lang.as("（小计）比例"), field + "_ratio_sum_"));
                    block04.slot1(style.getString(name + Lang.as("（小计）金额"), field + "_amount_sum_"));
                });
                {
                    // The closing block shows the totals across all kinds, split between the
                    // company and the employee.
                    VuiBlock2201 block = new VuiBlock2201(chunk);
                    block.slot0(style.getString(Lang.as("总计承担金额（公司）"), "enterprise_sum_"));
                    block.slot1(style.getString(Lang.as("总计承担金额（个人）"), "personal_sum_"));
                }
            } else {
                // The desktop grid uses the same seven-fields-per-kind layout as the phone branch,
                // as numeric DoubleField columns; the trailing number passed to each field is its
                // width.
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), svr.dataOut());
                new ItField(grid);
                StringField col = new StringField(grid, Lang.as("年月"), "ym_", 4);
                col.setShortName("");
                col = new StringField(grid, Lang.as("部门名称"), "dept_name_", 6);
                col.setShortName("");

                new StringField(grid, Lang.as("员工名称"), "staff_name_", 6);
                map.forEach((field, name) -> {
                    DoubleField col1 = null;
                    if ("house".equals(field)) {
                        col1 = new DoubleField(grid, name + Lang.as("缴纳基数"), field, 5);
                    } else {
                        col1 = new DoubleField(grid, name + Lang.as("保险缴纳基数"), field, 5);
                    }
                    DoubleField col2 = new DoubleField(grid, name + Lang.as("比例-企业"), field + "_enterprise_ratio_", 6);
                    DoubleField col3 = new DoubleField(grid, name + Lang.as("-企业承担金额"), field + "_enterprise_amount_", 6);
                    DoubleField col4 = new DoubleField(grid, name + Lang.as("比例-个人"), field + "_personal_ratio_", 6);
                    DoubleField col5 = new DoubleField(grid, name + Lang.as("-个人承担金额"), field + "_personal_amount_", 6);
                    DoubleField col6 = new DoubleField(grid, name + Lang.as("（小计）比例"), field + "_ratio_sum_", 6);
                    DoubleField col7 = new DoubleField(grid, name + Lang.as("（小计）金额"), field + "_amount_sum_", 6);
                    // Gathers the seven columns of the current kind, so after the loop the list
                    // holds forty-two fields for the six kinds.
                    cols.addAll(Arrays.asList(col1, col2, col3, col4, col5, col6, col7));
                });

                new DoubleField(grid, Lang.as("总计承担金额（公司）"), "enterprise_sum_", 8);
                new DoubleField(grid, Lang.as("总计承担金额（个人）"), "personal_sum_", 8);
            }
            {
                // The export link carries the id and export key of the service call just made, so
                // the export can refer to that same query.
                UISheetExportUrl section = new UISheetExportUrl(toolbar);
                section.addUrl().setSite("FrmInsuranceDetail.export").setName(Lang.as("导出到Excel"))
                        .putParam("service", svr.id()).putParam("exportKey", svr.getExportKey());
            }
            // The message is read once and blanked in the buffer, so it shows on this render only
            // and not on the next refresh.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Builds the maintenance page for one kind, selected by the "type" request parameter, with
     * import actions, a readonly salary working month, department and staff filters, and a grid
     * whose edits are saved through save.
     */
    public IPage detail() {
        UICustomPage jspPage = new UICustomPage(this);
        // This type is reused for the page title, the links, the search action and the service's
        // type_ field; in the title chain, a type that is not 0 to 4 (including a missing one)
        // falls through to the housing fund title.
        String type = jspPage.getRequest().getParameter("type");
        //设置标题和提示信息
        String text = "0".equals(type) ? Lang.as("养老保险明细") : "1".equals(type) ? Lang.as("失业保险明细") : "2".equals(type)
                ? Lang.as("城市职工医疗保险明细") : "3".equals(type) ? Lang.as("生育险明细") : "4".equals(type) ? Lang.as("工伤险明细") : Lang.as("住房公积金明细");
        UIToolbar toolbar = jspPage.getToolBar(this);
        {
            UIHeader header = jspPage.getHeader();
            header.setPageTitle(text);
        }
        {
            UISheetHelp section = new UISheetHelp(toolbar);
            section.addLine(text);
            section.addLine(Lang.as("下载excel模板请先填写正确数据后导入"));
            // Tells users that the category column of the Excel template takes the same numeric
            // codes 0 to 5 as the type parameter.
            section.addLine(Lang.as("类别请填写数字：0-养老保险，1-失业保险，2-城市职工医疗保险，3-生育险，4-工伤险，5-住房公积金"));
        }

        {
            //导入按钮
            UISheetUrl section = new UISheetUrl(toolbar);
            // Passes the current type along, so importAll fills records only for the kind being
            // viewed and then redirects back here.
            UrlRecord url = section.addUrl();
            url.setName(Lang.as("导入人事档案"));
            url.setSite("FrmInsuranceDetail.importAll");
            url.putParam("type", type);
        }

        {
            //导入按钮
            UISheetUrl section = new UISheetUrl(toolbar);
            UrlRecord url = section.addUrl();
            // This link carries no type, because each Excel row supplies its own category in the
            // Type_ column.
            url.setSite("FrmInsuranceDetail.importExcel").setName(Lang.as("从Excel导入"));
        }

        {
            //导入按钮
            UISheetUrl section = new UISheetUrl(toolbar);
            UrlRecord url = section.addUrl();
            url.setName(Lang.as("按上个月缴纳记录导入"));
            url.setSite("FrmInsuranceDetail.importLastMonth");
            url.putParam("type", type);
        }

        {//保存按钮
            UIFooter footer = jspPage.getFooter();
            // The button calls the client-side updateData with the save endpoint; save expects the
            // rows as a JSON dataset in the "data" request parameter.
            footer.addButton(Lang.as("保存"), "javascript:updateData('FrmInsuranceDetail.save')");
        }

        // Same buffer key that importAll and importLastMonth write "msg" into, so their results
        // appear when their redirect lands on this page.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmInsuranceDetail.detail")) {
            jspPage.addScriptFile("js/salary/FrmInsuranceDetail.js");
            // The month always comes from the salary working-month setting and is written to both
            // the buffer and the search row, so the readonly field cannot drift from that setting.
            String dateYM = SalaryWorkYM.value(this);
            buff.setValue("YM_", dateYM);
            UIFormHorizontal search = jspPage.createSearch(buff);
            // Keeps the type in the action URL, so submitting the search re-renders the same kind
            // and does not fall back to the default title.
            search.setAction(String.format("FrmInsuranceDetail.detail?type=%s", type));
            // The grid sits in its own form "form2", separate from the search form, so the rows
            // can be collected for saving without the search fields.
            UIForm form1 = new UIForm(jspPage.getContent());
            form1.setId("form2");

            {
                StringField field = new StringField(search, Lang.as("年月"), "YM_");
                field.setReadonly(true);
                search.current().setValue(field.getField(), dateYM);
            }
            {
                CodeNameField field = new CodeNameField(search, Lang.as("部门"), "DeptCode_");
                field.setReadonly(true);
                field.setPlaceholder(Lang.as("请点击选择获取部门"));
                field.setDialog("showDepartmentDialog");
            }
            {
                CodeNameField field = new CodeNameField(search, Lang.as("员工工号"), "StaffCode_");
                field.setDialog(DialogConfig.showstaffSupDialog());
                field.setPlaceholder(Lang.as("请点击选择获取员工"));
                field.setReadonly(true);
            }
            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");

            search.readAll();
            DataRow current = search.current();
            // type_ is added after readAll, so a value read from the request cannot overwrite it
            // before the search service is called.
            current.setValue("type_", type);
            ServiceSign svr = HrServices.SvrInsuranceDetail.search.callLocal(this, current);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            DataGrid grid = jspPage.createGrid(form1, svr.dataOut());
            ItField it = new ItField(grid);
            // Untitled columns bound to ym_, type_ and staff_code_ put these values into each grid
            // row next to the editable figures.
            new StringField(grid, "", "ym_");
            new StringField(grid, "", "type_");
            new StringField(grid, "", "staff_code_");

            StringField colDept = new StringField(grid, Lang.as("所属部门"), "dept_name_", 4);
            colDept.setAlign("center");
            StringField colStaff = new StringField(grid, Lang.as("人员姓名"), "staff_name_", 4);
            colStaff.setAlign("center");
            colStaff.setShortName("");
            StringField col1 = null;
            // Maps the type code to the name of the kind, which is used only to build the base
            // column header.
            Map<String, String> map = new HashMap<>();
            map.put("0", Lang.as("养老保险"));
            map.put("1", Lang.as("失业保险"));
            map.put("2", Lang.as("城市职工医疗保险"));
            map.put("3", Lang.as("生育保险"));
            map.put("4", Lang.as("工伤保险"));
            map.put("5", Lang.as("住房公积金"));
            col1 = new StringField(grid, map.get(type) + Lang.as("缴纳基数"), "payment_base_", 4);
            // Only the base, enterprise ratio and personal ratio columns are set editable and
            // hooked to onGridEdit(); the amount and subtotal columns are not.
            col1.getEditor().setOnUpdate("onGridEdit()");
            col1.setReadonly(false);

            StringField col2 = new StringField(grid, Lang.as("企业承担（比例）"), "enterprise_ratio_", 6);
            col2.setReadonly(false);
            col2.getEditor().setOnUpdate("onGridEdit()");

            StringField col3 = new StringField(grid, Lang.as("企业承担（金额）"), "enterprise_amount_", 6);

            StringField col4 = new StringField(grid, Lang.as("个人承担（比例）"), "personal_ratio_", 6);
            col4.setReadonly(false);
            col4.getEditor().setOnUpdate("onGridEdit()");

            StringField col5 = new StringField(grid, Lang.as("个人承担（金额）"), "personal_amount_", 6);

            StringField col6 = new StringField(grid, Lang.as("小计（比例）"), "subtotal_ratio_", 4);

            StringField col7 = new StringField(grid, Lang.as("小计（金额）"), "subtotal_amount_", 4);

            // On phones, the columns are regrouped into five lines: the row number with the staff
            // name, then the department with the base, then each ratio beside its amount, and
            // finally the subtotals.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, colStaff);
                grid.addLine().addItem(colDept, col1).setTable(true);
                grid.addLine().addItem(col2, col3).setTable(true);
                grid.addLine().addItem(col4, col5).setTable(true);
                grid.addLine().addItem(col6, col7).setTable(true);
            }

            // A message left by importAll or importLastMonth is shown once here and then cleared.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Runs the service that imports records of the requested kind from personnel files. The
     * success or failure text goes into the detail buffer rather than onto this page, because the
     * response is a redirect to detail with the same type.
     */
    public IPage importAll() {
        UICustomPage jspPage = new UICustomPage(this);
        String type = jspPage.getRequest().getParameter("type");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmInsuranceDetail.detail")) {
            ServiceSign sign = HrServices.SvrInsuranceDetail.importAll.callLocal(this, DataRow.of("type_", type));
            if (sign.isFail()) {
                buff.setValue("msg", sign.dataOut().message());
            } else {
                buff.setValue("msg", Lang.as("导入人事档案成功！"));
            }
        }
        return new RedirectPage(this, "FrmInsuranceDetail.detail").put("type", type);
    }

    /**
     * Hands the export to ExportExcelQueue under this form's name, with
     * "FrmInsuranceDetail.export" as the function it targets.
     */
    public IPage export() throws WorkingException {
        return new ExportExcelQueue(this).export("FrmInsuranceDetail", "FrmInsuranceDetail.export");
    }

    /**
     * Same flow as importAll, but the service copies the previous month's payment records for the
     * requested kind.
     */
    public IPage importLastMonth() {
        UICustomPage jspPage = new UICustomPage(this);
        String type = jspPage.getRequest().getParameter("type");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmInsuranceDetail.detail")) {
            ServiceSign sign = HrServices.SvrInsuranceDetail.importLastMonth.callLocal(this, DataRow.of("type_", type));
            if (sign.isFail()) {
                buff.setValue("msg", sign.dataOut().message());
            } else {
                buff.setValue("msg", Lang.as("导入成功！"));
            }
        }
        return new RedirectPage(this, "FrmInsuranceDetail.detail").put("type", type);
    }

    /**
     * Receives the grid rows as JSON, passes them as one dataset to the save service, and writes a
     * ResultMessage to the response instead of returning a page.
     */
    public void save() throws IOException {
        ResultMessage result = new ResultMessage();
        String val = getRequest().getParameter("data");
        DataSet dataSet = new DataSet();
        dataSet.setJson(val);
        // An empty dataset means nothing was changed, so the method replies with a refusal message
        // and the result flag left unset, without calling the service.
        if (dataSet.eof()) {
            result.setMessage(Lang.as("未做任何改动，拒绝处理"));
            getResponse().getWriter().print(result);
            return;
        }
        ServiceSign svr = HrServices.SvrInsuranceDetail.save.callLocal(this, dataSet);
        if (svr.isFail()) {
            result.setMessage(svr.dataOut().message());
        } else {
            // The result flag is set only on success, so a client checking the flag can tell a
            // failed save even when a message is present.
            result.setResult(true);
            result.setMessage(Lang.as("保存成功！"));
        }
        getResponse().getWriter().print(result);
    }

    /**
     * Delegates to callDefault from the parent form, with no form-specific dispatch added here.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

    /**
     * Defines the upload template: each column key is paired with its header text, and the
     * category column takes the numeric codes 0 to 5 listed on the detail page.
     */
    @Override
    public IPage importExcel() throws Exception {
        ImportExcelPage page = new ImportExcelPage(this);
        page.setMenuCode(this.getId());
        page.setFuncCode("importExcel");
        page.addColumn("Name_", Lang.as("姓名"));
        page.addColumn("IDNumber_", Lang.as("身份证号"));
        page.addColumn("YM_", Lang.as("年月"));
        page.addColumn("Type_", Lang.as("类别"));
        page.addColumn("Enterprise_Ratio_", Lang.as("企业承担比例"));
        page.addColumn("Personal_Ratio_", Lang.as("个人承担比例"));
        return page.show();
    }

    /**
     * No preparation is done before rows are processed.
     */
    @Override
    public void importBefore(IHandle iHandle) throws Exception { }

    /**
     * Called once per uploaded row; it returns a failed ImportResult with the service message and
     * 0 for the id on failure, or success with the UID_ value from the service output.
     */
    @Override
    public ImportResult importExecute(IHandle iHandle, DataRow row) {
        ServiceSign svr = HrServices.SvrInsuranceDetail.importDetail.callLocal(iHandle, row);
        if (svr.isFail()) {
            return new ImportResult(false, 0, svr.dataOut().message());
        }
        DataSet dataOut = svr.dataOut();
        return new ImportResult(true, dataOut.getInt("UID_"), Lang.as("导入成功！"));
    }

    /**
     * No follow-up work is done after all rows are imported.
     */
    @Override
    public void importAfter(IHandle iHandle, DataSet dataSet, ImportFileEntity importFileEntity, ResultMessage resultMessage) throws Exception { }
}
