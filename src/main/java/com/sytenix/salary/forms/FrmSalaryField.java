/*
 * Abstract base form that lists, edits, exports and imports the field definitions of one salary or
 * attendance table, chosen by the subclass through getTableCode. execute builds a search form and
 * shows the results of SvrSalaryField.search, as a card chunk on phones and as a grid on PCs.
 * modify downloads one field, shows an edit form and posts to SvrSalaryField.modify when the
 * request carries opera=modify, then redirects back to itself. Both pages open a per-user
 * MemoryBuffer keyed by the form name, which carries a one-shot "msg" across redirects. The four
 * codes accepted by getTable are scoped by salary plan, which adds CalculatePlan_ filters, URL
 * parameters and the export and import links.
 */
package com.sytenix.salary.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock1201;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.VuiForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import site.diteng.common.admin.entity.ImportFileEntity;
import site.diteng.common.admin.other.excel.ExportExcelQueue;
import site.diteng.common.admin.other.excel.IimportExcel;
import site.diteng.common.admin.other.excel.ImportExcelPage;
import site.diteng.common.admin.other.excel.ImportResult;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UISheetExportUrl;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.common.sign.HrServices;

/**
 * Subclasses supply the menu name, the extra toolbar links and the table code; every page method
 * branches on that table code.
 */
@LastModified(name = "王小明", date = "2023-09-20")
public abstract class FrmSalaryField extends CustomForm implements IimportExcel {
    /**
     * Mode that modify sends to the modify service as model_, so the service can tell whether a
     * duplicate field name is allowed.
     */
    public enum FieldModel {
        栏位名称可以重复,
        栏位名称不可重复,
    }

    // 栏位名称是否可重复的模式
    public FieldModel getFieldModel() {
        // Default mode; a subclass overrides this to allow repeated field names.
        return FieldModel.栏位名称不可重复;
    }

    /**
     * Maps a subclass's simple class name to its Excel import page; for any other subclass the
     * lookup in execute returns null.
     */
    private static Map<String, String> items = new HashMap<>();

    static {
        items.put("FrmAttendanceType", "FrmAttendanceType.importExcel");
        items.put("FrmDriverAttendanceType", "FrmDriverAttendanceType.importExcel");
        items.put("FrmSalaryBasisField", "FrmSalaryBasisField.importExcel");
        items.put("FrmSalaryLevelField", "FrmSalaryLevelField.importExcel");
        items.put("FrmSalaryResultField", "FrmSalaryResultField.importExcel");
    }

    /**
     * Builds the list page: help and link sections, a search form, then a service search filtered
     * by the form values and TCode_, rendered for the current client type.
     */
    public IPage execute() {
        var jspPage = new UICustomPage(this);
        var header = jspPage.getHeader();
        header.setPageTitle(this.getMenuName());
        var toolBar = jspPage.getToolBar();
        var section = new UISheetHelp(toolBar);
        section.addLine(Lang.as("内容链接可以修改项目名称、备注等以及停启用功能。"));
        var urlSection = new UISheetUrl(toolBar);
        var link = this.getLinkForm();
        link.forEach((k, v) -> {
            var url = urlSection.addUrl();
            url.setSite(k);
            url.setName(v);
        });
        // Opened with the same user and form key as in modify, so a message stored there before a
        // redirect is shown and cleared at the end of this page.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), this.getFormName())) {
            var search = new VuiForm(jspPage.getContent());
            var row = new DataRow();
            search.action(getFormName()).buffer(buff).dataRow(row).strict(false);
            // Filters start hidden on phones and selectable on PCs; the two template ids keep the
            // phone and PC search layouts stored apart.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!this.isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            var formStyle = search.defaultStyle();
            search.addBlock(
                    formStyle.getSearchTextButton().field("SearchText_").autofocus(true));
            // Only plan-scoped tables get the plan filter, filled from the enabled plans
            // (Used_=1).
            if (this.getTable(this.getTableCode())) {
                var fdCalculatePlan = formStyle.getString(Lang.as("薪资方案"), "CalculatePlan_");
                search.addBlock(fdCalculatePlan).display(display);
                // 获取所有的启用中的薪资方案
                var svrPlan = HrServices.SvrSalaryCalculatePlan.search.callLocal(this,
                        DataRow.of("Used_", 1));
                if (svrPlan.isFail()) {
                    jspPage.setMessage(svrPlan.dataOut().message());
                    return jspPage;
                }
                var dataOut = svrPlan.dataOut();
                // The default plan is the Code_ of the record the result is on before the loop
                // starts, and the loop then adds each plan as a code-to-name option.
                row.setValue("CalculatePlan_", dataOut.getString("Code_"));
                while (dataOut.fetch()) {
                    fdCalculatePlan.toMap(dataOut.getString("Code_"), dataOut.getString("Name_"));
                }
            }
            if (this.getTableCode().equals("t_salary_level")) {
                search.addBlock(
                        formStyle.getString(Lang.as("加减项目"), "Symbol_")
                                .toMap("", Lang.as("请选择"))
                                .toMap("1", Lang.as("加项目"))
                                .toMap("-1", Lang.as("减项目"))
                                .toMap("0", Lang.as("非加减"))
                ).display(display);
                // An empty Symbol_ matches the "请选择" option, so by default the list is not
                // filtered by add or subtract type.
                row.setValue("Symbol_", "");
            }
            search.addBlock(
                    formStyle.getString(Lang.as("启用状态"), "Enable_")
                            .toMap("", Lang.as("全部"))
                            .toMap("0", Lang.as("未启用"))
                            .toMap("1", Lang.as("已启用"))
                            .toMap("2", Lang.as("已停用"))
            ).display(display);
            // The defaults are set before loadConfig and readAll so that saved or submitted values
            // can replace them; by default only Enable_=1 rows are listed.
            row.setValue("Enable_", 1);
            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit");
            var dataRow = search.dataRow();
            var tCode = this.getTableCode();
            // Set after readAll so a submitted value can never point the search at another table.
            dataRow.setValue("TCode_", tCode);
            var svr = HrServices.SvrSalaryField.search.callLocal(this, dataRow);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            var cols = new ArrayList<AbstractField>();
            var dataOut = svr.dataOut();

            if (getClient().isPhone()) {
                var chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);

                var style = chunk.defaultStyle();
                var styleCustom = new SsrChunkStyleCommon();
                // editor
                var block1 = new VuiBlock310101(chunk);
                block1.slot0(style.getIt());
                block1.slot1(style.getString(Lang.as("栏位名称"), "FName_").hideTitle(true));
                // The lambda reads dataOut when each card is drawn, so the edit link uses that
                // card's FCode_, plus its CalculatePlan_ for plan-scoped tables.
                block1.slot2(style.getOpera(() -> {
                    var url = new UrlRecord();
                    url.setSite(String.format("%s.modify", this.getFormName()));
                    url.putParam("fCode", dataOut.getString("FCode_"));
                    if (this.getTable(this.getTableCode()))
                        url.putParam("plan", dataOut.getString("CalculatePlan_"));
                    return url.getUrl();
                }));

                var block2 = new VuiBlock2101(chunk);
                block2.slot0(style.getRowString(Lang.as("排序"), "It_"));
                block2.slot1(style.getNumber(Lang.as("启用状态："), "Enable_").toList(new String[] {
                        Lang.as("未启用"), Lang.as("已启用"), Lang.as("已停用")}));

                var block3 = new VuiBlock1101(chunk);
                block3.slot0(style.getRowString(Lang.as("栏位代码"), "Col_"));

                if (getTableCode().equals("t_attendance_total")) {
                    var blockExtra = new VuiBlock1101(chunk);
                    blockExtra.slot0(styleCustom.getCustomRowString(Lang.as("最大值"), "MaxValue_", () -> {
                        var value = dataOut.getString("MaxValue_");
                        // A stored MaxValue_ of -1 means no maximum was set.
                        if ("-1".equals(value)) {
                            value = Lang.as("（未设置）");
                        }
                        return value;
                    }));
                }

                if (getTableCode().equals("t_salary_level")) {
                    var blockExtra = new VuiBlock1101(chunk);
                    blockExtra.slot0(styleCustom.getCustomRowString(Lang.as("加减项目"), "Symbol_", () -> {
                        var value = dataOut.getString("Symbol_");
                        // Any value other than "1" or "-1", including an empty one, is shown as
                        // 非加减.
                        if ("1".equals(value)) {
                            value = Lang.as("加项目");
                        } else if ("-1".equals(value)) {
                            value = Lang.as("减项目");
                        } else {
                            value = Lang.as("非加减");
                        }
                        return value;
                    }));
                }

                if (getTableCode().equals("t_attendance_total")) {
                    var blockExtra = new VuiBlock1101(chunk);
                    blockExtra.slot0(styleCustom.getCustomRowString(Lang.as("绑定日期"), "BindingDate_", () -> {
                        // A BindingDate_ of "0" means no day is bound; any other value is shown as
                        // it is.
                        var value = "0".equals(dataOut.getString("BindingDate_")) ? Lang.as("（未设置）") : dataOut.getString("BindingDate_");
                        return value;
                    }));
                }

                if (getTableCode().equals("t_salary_calculate") || getTableCode().equals("t_attendance_total")) {
                    var blockFormula = new VuiBlock1201(chunk);
                    blockFormula.slot0(style.getString(Lang.as("计算公式"), "Formula_"));
                }

                var blockBottom = new VuiBlock1101(chunk);
                blockBottom.slot0(style.getRowString(Lang.as("备注"), "Remark_"));

            } else {
                // The grid shows the same columns as the phone cards; the trailing numbers are
                // column widths.
                var grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                new StringField(grid, Lang.as("排序"), "It_", 2);
                new StringField(grid, Lang.as("栏位代码"), "Col_", 3);
                var fdName = new StringField(grid, Lang.as("栏位名称"), "FName_", 4);
                fdName.setShortName("");
                if (getTableCode().equals("t_attendance_total")) {
                    var col = new StringField(grid, Lang.as("最大值"), "MaxValue_", 3);
                    col.createText((ds, html) -> {
                        if ("-1".equals(ds.getString("MaxValue_")))
                            html.println(Lang.as("（未设置）"));
                        else
                            html.println(ds.getString("MaxValue_"));
                    });
                    cols.add(col);
                }
                if (getTableCode().equals("t_salary_level")) {
                    var col = new StringField(grid, Lang.as("加减项目"), "Symbol_", 4);
                    col.createText((ds, html) -> {
                        if ("1".equals(ds.getString("Symbol_")))
                            html.println(Lang.as("加项目"));
                        else if ("-1".equals(ds.getString("Symbol_")))
                            html.println(Lang.as("减项目"));
                        else
                            html.println(Lang.as("非加减"));
                    });
                    cols.add(col);
                }
                // Labels are matched to values by position, as in the binding-date column below,
                // so Enable_ 0, 1 and 2 show 未启用, 已启用 and 已停用.
                var fdEnable = new RadioField(grid, Lang.as("启用状态"), "Enable_", 3);
                fdEnable.add(Lang.as("未启用"), Lang.as("已启用"), Lang.as("已停用"));
                if (getTableCode().equals("t_attendance_total")) {
                    var col = new RadioField(grid, Lang.as("绑定日期"), "BindingDate_", 3);
                    // Value 0 shows as "not set", and days 1-31 show as the day number.
                    col.add(Lang.as("（未设置）"));
                    for (int day = 1; day <= 31; day++)
                        col.add(String.valueOf(day));
                    cols.add(col);
                }
                if (getTableCode().equals("t_salary_calculate") || getTableCode().equals("t_attendance_total")) {
                    var col = new StringField(grid, Lang.as("计算公式"), "Formula_", 11);
                    cols.add(col);
                }
                new StringField(grid, Lang.as("备注"), "Remark_", 6);
                var opera = new OperaField(grid);
                opera.setShortName("");
                // Builds the same edit link as the phone card: FCode_ always, and CalculatePlan_
                // for plan-scoped tables.
                opera.createUrl((ds, url) -> {
                    url.setSite(String.format("%s.modify", this.getFormName()));
                    url.putParam("fCode", ds.getString("FCode_"));
                    if (this.getTable(this.getTableCode()))
                        url.putParam("plan", ds.getString("CalculatePlan_"));
                });
            }

            // The export link carries the search service id and its export key, so the export
            // reruns this search; the import link comes from the items map.
            if (this.getTable(tCode)) {
                var export = new UISheetExportUrl(toolBar);
                var url = export.addUrl();
                url.setSite("%s.export", this.getFormName()).setName(Lang.as("导出到excel"))
                        .putParam("service", svr.id()).putParam("exportKey", svr.getExportKey());
                var sectionImport = new UISheetUrl(toolBar);
                sectionImport.addUrl().setName(Lang.as("从Excel导入栏位设置")).setSite(items.get(
                        this.getClass().getSimpleName()));
            }
            // 输出消息提示框
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Shows one field for editing and saves it when the request carries opera=modify, then
     * redirects back with fCode so the page reloads from the service.
     */
    public IPage modify() throws ServiceExecuteException {
        var jspPage = new UICustomPage(this);
        var header = jspPage.getHeader();
        header.addLeftMenu(this.getFormName(), this.getMenuName());
        header.setPageTitle(Lang.as("修改"));
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), this.getFormName())) {
            jspPage.addScriptFile("js/clipboard.min.js");

            // Fields of t_salary_calculate can be edited only by a super user; others are sent
            // back to the list, which shows the buffered message.
            if (this.getTableCode().equals("t_salary_calculate")) {
                if (!this.isSuperUser()) {
                    buff.setValue("msg", Lang.as("仅超级管理员可修改！"));
                    return new RedirectPage(this, this.getFormName());
                }
            }
            // 获取参数
            var fCode = jspPage.getValue(buff, "fCode");
            var plan = jspPage.getValue(buff, "plan");
            if (Utils.isEmpty(fCode)) {
                jspPage.setMessage(Lang.as("出错了，请重新进入此页面！"));
                return jspPage;
            }
            // 下载数据
            var headIn = new DataRow();
            headIn.setValue("TCode_", this.getTableCode());
            headIn.setValue("FCode_", fCode);
            // Only plan-scoped tables send the plan, so the same FCode_ under different plans
            // stays distinct.
            if (this.getTable(this.getTableCode())) {
                headIn.setValue("CalculatePlan_", plan);
            }
            var svr = HrServices.SvrSalaryField.download.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            // 工具栏及小节
            var toolBar = jspPage.getToolBar();
            var section = new UISheetHelp(toolBar);
            section.addLine(Lang.as("点击生成公式输入框即可复制。"));
            section.addLine(String.format(Lang.as("更新人员 %s %s"), svr.dataOut().getString("UpdateUser_"),
                    svr.dataOut().getString("UpdateDate_")));
            section.addLine(String.format(Lang.as("建档人员 %s %s"), svr.dataOut().getString("AppUser_"),
                    svr.dataOut().getString("AppDate_")));
            if (this.getTableCode().equals("t_salary_calculate")) {
                // The plan is escaped because it is placed inside a single-quoted JavaScript
                // string in each javascript: link below.
                var planArg = jsString(plan);
                var sectionFunctions = new UISheetUrl(toolBar);
                sectionFunctions.addUrl(new UrlRecord(String.format("javascript: showLocateDialog('%s');", planArg),
                        Lang.as("locate函数生成器")));
                sectionFunctions.addUrl(new UrlRecord(String.format("javascript: showMeDialog('%s');", planArg),
                        Lang.as("me函数生成器")));
                // The level generator needs no plan, so it only copies a fixed expression.
                sectionFunctions.addUrl(new UrlRecord(String.format("javascript:copyText('level(me(),0)')"),
                        Lang.as("level函数生成器")));
                sectionFunctions.addUrl(new UrlRecord(String.format("javascript: showTaxDialog('%s');", planArg),
                        Lang.as("tax函数生成器")));
                sectionFunctions.addUrl(new UrlRecord(String.format("javascript: showInsuranceDialog('%s');", planArg),
                        Lang.as("insurance函数生成器")));
            }
            // 创建表单
            var form = jspPage.createForm();
            form.setRecord(svr.dataOut().current());
            // The field name can be edited only when Property_ is 2; for every other value it is
            // read-only.
            int property = svr.dataOut().getInt("Property_");
            new StringField(form, Lang.as("排序"), "It_");
            var fdCol = new StringField(form, Lang.as("栏位代码"), "Col_");
            fdCol.setReadonly(true);
            var fdFName = new StringField(form, Lang.as("栏位名称"), "FName_");
            fdFName.setReadonly(property != 2);
            var fdEnable = new OptionField(form, Lang.as("启用状态"), "Enable_");
            fdEnable.put("0", Lang.as("未启用"));
            fdEnable.put("1", Lang.as("已启用"));
            fdEnable.put("2", Lang.as("已停用"));
            if (this.getTableCode().equals("t_salary_level")) {
                var fdSymbol = new OptionField(form, Lang.as("加减项目"), "Symbol_");
                fdSymbol.put("1", Lang.as("加项目"));
                fdSymbol.put("-1", Lang.as("减项目"));
                fdSymbol.put("0", Lang.as("非加减"));
            } else if (this.getTableCode().equals("t_salary_calculate")) {
                new TextAreaField(form, Lang.as("计算公式"), "Formula_");
            } else if (this.getTableCode().equals("t_attendance_total")) {
                new StringField(form, Lang.as("最大值"), "MaxValue_");
                new TextAreaField(form, Lang.as("计算公式"), "Formula_");
                new StringField(form, Lang.as("绑定日期"), "BindingDate_");
            }
            // 此部门不是计算项目模式，所以不显示生成公式输入框等内容
            if (!this.getTableCode().equals("t_salary_calculate")) {
                var fdFunction = new StringField(form, Lang.as("生成公式"), "Function_");
                fdFunction.setReadonly(true);
                var svrFunction = HrServices.SvrSalaryField.getFunction.callLocal(this, DataRow
                        .of("TCode_", this.getTableCode(), "Col_", fdCol.getString()));
                if (svrFunction.isFail()) {
                    jspPage.setMessage(svrFunction.dataOut().message());
                    return jspPage;
                }
                // The value is written into the form record so it is rendered, and a click copies
                // it to the clipboard.
                form.current().setValue(fdFunction.getField(), svrFunction.dataOut().getString("Function_"));
                fdFunction.setOnclick("javascript:copyText($(this).val())");
            }
            new StringField(form, Lang.as("备注"), "Remark_");
            var footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));
            // 处理修改
            form.readAll();
            var fName = fdFName.getString();
            var dataRow = form.current();
            dataRow.setValue("TCode_", this.getTableCode());
            // TCode_, the name mode and, for plan-scoped tables, the plan are set after readAll so
            // the posted form cannot change them.
            dataRow.setValue("model_", this.getFieldModel());
            if (this.getTable(this.getTableCode())) {
                dataRow.setValue("CalculatePlan_", plan);
            }
            // The save button submits with 'modify', so only a real submit saves; a plain visit
            // just shows the record.
            var opera = this.getRequest().getParameter("opera");
            if (!Utils.isEmpty(opera) && "modify".equals(opera)) {
                // An empty name is rejected here, before the service is called.
                if (Utils.isEmpty(fName)) {
                    jspPage.setMessage(Lang.as("项目名称不允许为空！"));
                    return jspPage;
                }
                // 保存数据
                var svrModify = HrServices.SvrSalaryField.modify.callLocal(this, dataRow);
                if (!svrModify.isFail()) {
                    buff.setValue("msg", String.format(Lang.as("%s 修改成功！"), fName));
                    // On success the message goes into the buffer and the page is reloaded with
                    // fCode, so it shows the stored values.
                    return new RedirectPage(this, String.format("%s.modify", this.getFormName())).put("fCode", fCode);
                } else {
                    // On failure the page stays as it is, keeping the posted values, and shows the
                    // service message.
                    jspPage.setMessage(svrModify.dataOut().message());
                }
            }
            // 输出提示消息
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Takes the last dot-separated part of the runtime class name, for example
     * "a.b.FrmAttendanceType" gives "FrmAttendanceType"; it names the subclass, not this base
     * class.
     */
    String getFormName() {
        String[] name = this.getClass().getName().split("\\.");
        return name[name.length - 1];
    }

    private static String jsString(String value) {
        if (value == null)
            return null;
        var sb = new StringBuilder();
        for (char ch : value.toCharArray()) {
            if (ch < 128 && Character.isLetterOrDigit(ch))
                sb.append(ch);
            else
                sb.append(String.format("\\u%04x", (int) ch));
        }
        return sb.toString();
    }

    public abstract String getMenuName();

    public abstract Map<String, String> getLinkForm();

    public abstract String getTableCode();

    /**
     * Lists the four table codes that are scoped by salary plan; other codes skip every plan
     * filter, parameter, export and import link.
     */
    private boolean getTable(String tCode) {
        return tCode.equals("t_salary_calculate") || tCode.equals("t_attendance_total")
                || tCode.equals("t_salary_level") || tCode.equals("t_salary_basis");
    }

    /**
     * Queues an export under the subclass form name, using the shared "FrmSalaryField.export" key
     * for every subclass.
     */
    public IPage export() throws WorkingException {
        return new ExportExcelQueue(this).export(getFormName(), "FrmSalaryField.export");
    }

    /**
     * Defines the Excel columns of the import page, keyed by the field codes that importExecute
     * passes on to the import service in each row.
     */
    public IPage importExcel() throws Exception {
        var page = new ImportExcelPage(this);
        page.setMenuCode(this.getId());
        page.setFuncCode("importExcel");
        page.addColumn("It_", Lang.as("序号"));
        page.addColumn("CalculatePlan_", Lang.as("薪资方案"));
        page.addColumn("TCode_", Lang.as("表代码"));
        page.addColumn("TName_", Lang.as("表名称"));
        page.addColumn("FCode_", Lang.as("栏位代码"));
        page.addColumn("FName_", Lang.as("栏位名称"));
        page.addColumn("MaxValue_", Lang.as("最大值"));
        page.addColumn("Symbol_", Lang.as("加减项目(-1减项目 0非加减 1加项目)"));
        page.addColumn("Enable_", Lang.as("启用否（0未启用 1已启用 2已停用）"));
        page.addColumn("Formula_", Lang.as("计算公式"));
        page.addColumn("BindingDate_", Lang.as("绑定日期（1-31天，0则不显示）"));
        page.addColumn("Remark_", Lang.as("备注"));
        return page.show();
    }

    /**
     * No preparation is needed before an import.
     */
    @Override
    public void importBefore(IHandle handle) throws Exception {
    }

    /**
     * Imports one row through the service; a failure returns false, 0 and the service message, a
     * success returns the UID_ it reports.
     */
    @Override
    public ImportResult importExecute(IHandle handle, DataRow current) {
        ServiceSign svr;
        svr = HrServices.SvrSalaryField.importExcel.callLocal(handle, current);
        if (svr.isFail()) {
            return new ImportResult(false, 0, svr.dataOut().message());
        }
        var dataOut = svr.dataOut();
        return new ImportResult(true, dataOut.getInt("UID_"), Lang.as("导入成功！"));
    }

    /**
     * Nothing is done after an import finishes.
     */
    @Override
    public void importAfter(IHandle handle, DataSet dataSet, ImportFileEntity importFileEntity,
                            ResultMessage result) throws Exception {

    }
}
