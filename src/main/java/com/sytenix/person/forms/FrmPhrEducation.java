/*
 * Serves a web form for keeping employee education records: it lists and searches them, and it
 * adds, edits, deletes, imports from Excel and exports to Excel. All reads and writes go through
 * the SvrHrEducation services (search, append, download, modify, delete), called locally with this
 * form as the handle. The list page links to modify with a UID, modify links to delete, and delete
 * redirects back to the list or to modify. Messages pass from delete to the list through the
 * per-user "msg" value in the MemoryBuffer keyed "FrmPhrEducation". The list page shows that value
 * once and then clears it.
 */
package com.sytenix.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.PassportRecord;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.grid.SsrGridStyleDefault;
import cn.cerc.ui.ssr.grid.VuiGrid;

import org.springframework.beans.factory.annotation.Autowired;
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
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.config.ImageConfig;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetExportUrl;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.sign.HrServices;

/**
 * The same "hr.base.manage" permission code is checked again in execute to decide whether the
 * export link is offered.
 */
@Webform(module = "hr", name = "员工教育经历登记", group = MenuGroupEnum.日常操作)
@Description("维护员工教育经历信息，可进行查询、新增、修改、删除等操作")
@Permission("hr.base.manage")
@Component
@Scope("prototype")
public class FrmPhrEducation extends CustomForm implements IimportExcel {
    /**
     * Used only to give each grid template the template-configuration icon under the
     * "templateConfigImg" key.
     */
    @Autowired
    private ImageConfig imageConfig;

    @Override
    public IPage execute() throws Exception {
        // The footer's add button targets the append entry point by name, so renaming append also
        // means changing this string.
        UICustomPage jspPage = new UICustomPage(this);
        // 底部
        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("增加"), "FrmPhrEducation.append");

        // 工具栏
        UIToolbar toolBar = jspPage.getToolBar(this);
        // 提示
        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine(Lang.as("下载excel模板填写数据后导入"));
        section.addLine(Lang.as("入校时间和离校时间需自定义单元格格式。如：2019-03-07"));
        section.addLine(Lang.as("证明否格式：true or false 或者 1 or 0。"));

        // 数据
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmPhrEducation")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmPhrEducation");
            DataRow dataIn = new DataRow();
            // strict(false) is passed to the search form, and the form reads the request into its
            // own dataIn row.
            search.buffer(buff).dataRow(dataIn).strict(false);
            // On phones the employee-name filter starts hidden (默认隐藏). On other clients it can be
            // chosen for display (选择显示), and a separate "_pc" template id is used so that layout
            // is stored apart from the phone one.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(getClass().getSimpleName() + "_execute_search_pc");
            }
            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends()
                    .getCustomSearchButton(formStyle.getString(Lang.as("查询条件"), "SearchText_").placeholder(Lang.as("学校名称、地址、科系、专业"))));
            search.addBlock(formStyle.getCodeName(Lang.as("员工姓名"), "Code_", DialogConfig.showstaffSupDialog())).display(display);
            search.loadConfig(this);
            // The request is read with "submit" passed as the submit key. The resulting dataRow
            // (search text and employee code) is then sent unchanged as the search service's
            // input.
            search.readAll(getRequest(), "submit");

            ServiceSign svr = HrServices.SvrHrEducation.search.callLocal(this, search.dataRow());
            // If the search fails, the page returns with only the service message. The list, the
            // import and export links, and the buffered message are all skipped, so a pending
            // "msg" stays in the buffer for the next visit.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            // 列表
            DataSet dataOut = svr.dataOut();
            // Phones get a stacked card (VuiChunk) per record, and other clients get a column
            // grid. Both bind the same dataOut, so any field added to the service output must be
            // placed in both layouts to appear everywhere.
            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault phoneStyle = chunk.defaultStyle();
                // 第1行第1块区块
                VuiBlock310101 blockCode = new VuiBlock310101(chunk);
                blockCode.slot0(phoneStyle.getIt());
                blockCode.slot1(phoneStyle.getRowString(Lang.as("员工工号"), "Code_"));
                // The callback reads UID_ from dataOut's current record at the moment it runs, so
                // the modify link carries the UID of whichever record is current then.
                blockCode.slot2(phoneStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmPhrEducation.modify");
                    url.putParam("UID", dataOut.getString("UID_"));
                    return url.getUrl();
                }));
                // 第2行第1块区块
                VuiBlock1101 blockSchoolName = new VuiBlock1101(chunk);
                blockSchoolName.slot0(phoneStyle.getRowString(Lang.as("学校名称"), "SchoolName_"));
                // 第3行第1块区块
                VuiBlock1101 blockSchoolAddress = new VuiBlock1101(chunk);
                blockSchoolAddress.slot0(phoneStyle.getRowString(Lang.as("学校地址"), "SchoolAddress_"));
                // 第4行第1块区块
                VuiBlock3201 blockStaff = new VuiBlock3201(chunk);
                blockStaff.slot0(phoneStyle.getString(Lang.as("员工姓名"), "Name_"));
                blockStaff.slot1(phoneStyle.getString(Lang.as("入校时间"), "EnterDate_"));
                blockStaff.slot2(phoneStyle.getString(Lang.as("离校时间"), "LeaveDate_"));
                // 第5行
                VuiBlock3201 blockMajor = new VuiBlock3201(chunk);
                blockMajor.slot0(phoneStyle.getString(Lang.as("科系"), "Department_"));
                blockMajor.slot1(phoneStyle.getString(Lang.as("专业"), "Major_"));
                blockMajor.slot2(phoneStyle.getBoolean(Lang.as("证明否"), "Prove_"));
                // 第6行第1块区块
                VuiBlock1101 blockRemark = new VuiBlock1101(chunk);
                blockRemark.slot0(phoneStyle.getRowString(Lang.as("备注"), "Remark_"));
            } else {
                VuiGrid grid = new VuiGrid(jspPage.getContent());
                grid.dataSet(dataOut);
                grid.templateId(getClass().getSimpleName() + "_execute_grid");
                SsrGridStyleDefault style = grid.defaultStyle();

                grid.addBlock(style.getIt());
                // The third argument is each column's width value, for example 4 for most text
                // columns and 5 for the two dates.
                grid.addBlock(style.getString(Lang.as("员工工号"), "Code_", 4));
                grid.addBlock(style.getString(Lang.as("员工姓名"), "Name_", 4));
                grid.addBlock(style.getString(Lang.as("入校时间"), "EnterDate_", 5));
                grid.addBlock(style.getString(Lang.as("离校时间"), "LeaveDate_", 5));
                grid.addBlock(style.getString(Lang.as("学校名称"), "SchoolName_", 4));
                grid.addBlock(style.getString(Lang.as("学校地址"), "SchoolAddress_", 4));
                grid.addBlock(style.getString(Lang.as("科系"), "Department_", 4));
                grid.addBlock(style.getString(Lang.as("专业"), "Major_", 4));
                grid.addBlock(style.getBoolean(Lang.as("证明否"), "Prove_", 4));
                grid.addBlock(style.getString(Lang.as("备注"), "Remark_", 4));
                // The operation column has width 2 and gets its link from the "url" callback,
                // built the same way as on phones. display(0) is passed as its display setting.
                grid.addBlock(style.getOpera(2)).onCallback("url", () -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmPhrEducation.modify");
                    url.putParam("UID", dataOut.getString("UID_"));
                    return url.getUrl();
                }).display(0);

                grid.template().forEach(t -> t.toMap("templateConfigImg", imageConfig.Icon_TemplateConfig()));
                // loadConfig runs after the templates receive the icon entry and after every
                // column is added.
                grid.loadConfig(this);
            }

            //导入
            UISheetUrl importSection = new UISheetUrl(toolBar);
            // The import link is added whenever the search succeeds, unlike the export link below,
            // which needs the output right.
            importSection.addUrl().setSite("FrmPhrEducation.importExcel").setName(Lang.as("从Excel导入"));

            // 导出
            PassportRecord ps = new PassportRecord(this, "hr.base.manage");
            // The export link appears only when the user's hr.base.manage passport allows output.
            // It carries the search service's id and export key so the export request can refer
            // back to this search.
            if (ps.isOutput()) {
                UISheetExportUrl exportSection = new UISheetExportUrl(toolBar);
                exportSection.addUrl().setSite("FrmPhrEducation.export").setName(Lang.as("导出Excel"))
                        .putParam("service", svr.id()).putParam("exportKey", svr.getExportKey());
            }

            //消息
            String msg = jspPage.getValue(buff, "msg");
            // The message is cleared right after it is set on the page, so a delete result is
            // shown only on the first list view after the redirect.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    public IPage export() throws WorkingException {
        // Hands the export to ExportExcelQueue under this form's name and the
        // "FrmPhrEducation.export" entry. The service and exportKey parameters come from the link
        // built in execute.
        return new ExportExcelQueue(this).export("FrmPhrEducation", "FrmPhrEducation.export");
    }

    /**
     * Shows the add form and, when it is submitted, validates and saves one record. The first
     * visit has no submit value, so only the empty form is shown.
     */
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);
        // 标题
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("增加"));
        // 工具栏
        UIToolbar toolBar = jspPage.getToolBar(this);
        // 提示
        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine(Lang.as("新增员工教育经历数据"));
        // 内容
        UIFormVertical form = jspPage.createForm();
        form.setAction("FrmPhrEducation.append");
        form.setId("append");
        // 底部
        UIFooter footer = jspPage.getFooter();
        // The footer button submits the form with id "append" through submitForm. It must match
        // the id set just above.
        footer.addButton(Lang.as("增加"), String.format("javascript:submitForm('%s','append')", form.getId()));

        CodeNameField fdCodeName = new CodeNameField(form, Lang.as("员工姓名"), "Code_");
        fdCodeName.setPlaceholder(Lang.as("请点击获取员工姓名"));
        fdCodeName.setDialog(DialogConfig.showstaffSupDialog());
        // The employee code is read-only, so it can only be filled through the staff dialog. The
        // Code_ check below catches a submission made without choosing anyone.
        fdCodeName.setReadonly(true);
        new DateField(form, Lang.as("入校时间"), "EnterDate_");
        new DateField(form, Lang.as("离校时间"), "LeaveDate_");
        new StringField(form, Lang.as("学校名称"), "SchoolName_");
        new StringField(form, Lang.as("学校地址"), "SchoolAddress_");
        new StringField(form, Lang.as("科系"), "Department_");
        new StringField(form, Lang.as("专业"), "Major_");
        new BooleanField(form, Lang.as("证明否"), "Prove_");
        new StringField(form, Lang.as("备注"), "Remark_");
        String submit = form.readAll();

        // Checks run in this order: employee, then both dates, then school name and address. The
        // first failure sets its message and returns, leaving the entered values in the form.
        if (!Utils.isEmpty(submit)) {
            DataRow row = form.current();
            if (Utils.isEmpty(row.getString("Code_"))) {
                jspPage.setMessage(Lang.as("员工信息不能为空"));
                return jspPage;
            }
            if (Utils.isEmpty(row.getString("EnterDate_")) || Utils.isEmpty(row.getString("LeaveDate_"))) {
                jspPage.setMessage(Lang.as("入校时间或离校时间不能为空"));
                return jspPage;
            }
            if (Utils.isEmpty(row.getString("SchoolName_")) || Utils.isEmpty(row.getString("SchoolAddress_"))) {
                jspPage.setMessage(Lang.as("学校名称或学校名称不能为空"));
                return jspPage;
            }
            // form.current() holds every field above, including Prove_ and Remark_, and is passed
            // whole to the append service.
            ServiceSign svr = HrServices.SvrHrEducation.append.callLocal(this, form.current());
            if (svr.isFail()) {
                return jspPage.setMessage(svr.dataOut().message());
            } else {
                jspPage.setMessage(Lang.as("添加成功，您可以继续添加或返回！"));
                // After a successful add the current row is cleared, so the form comes back empty
                // for the next entry while the success message stays.
                form.current().clear();
            }
        }
        return jspPage;
    }

    //修改
    public IPage modify() {
        // Loads one record by UID, shows it for editing and saves it on submit. Success and
        // failure both stay on this page with a message.
        UICustomPage jspPage = new UICustomPage(this);
        // 标题
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("修改"));
        // 工具栏
        UIToolbar toolBar = jspPage.getToolBar();
        // 提示
        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine(Lang.as("对员工教育经历信息进行修改"));
        // This buffer uses the key "FrmPhrEducation.modify", not the list page's key, so values
        // kept here do not mix with the list page's "msg".
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmPhrEducation.modify")) {
            // The uid is read through the page with this buffer. It feeds both the delete link and
            // the download call, so both act on the same record.
            String uid = jspPage.getValue(buff, "UID");
            UISheetUrl url = new UISheetUrl(toolBar);
            url.addUrl().setSite("FrmPhrEducation.delete").setName(Lang.as("删除"))
                    .putParam("UID", uid);
            // 内容
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmPhrEducation.modify");
            form.setId("modify");
            // 底部
            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));
            // 请求参数
            ServiceSign svr = HrServices.SvrHrEducation.download.callLocal(this, DataRow.of("UID_", uid));
            if (svr.isFail()) {
                return jspPage.setMessage(svr.dataOut().message());
            }
            DataRow dataIn = svr.dataOut().head();
            form.setRecord(dataIn);

            // Code_ and Name_ are read-only here. Unlike append, there is no employee check,
            // because the employee cannot be changed.
            new StringField(form, Lang.as("员工编号"), "Code_").setReadonly(true);
            new StringField(form, Lang.as("员工姓名"), "Name_").setReadonly(true);
            new DateField(form, Lang.as("入校时间"), "EnterDate_");
            new DateField(form, Lang.as("离校时间"), "LeaveDate_");
            new StringField(form, Lang.as("学校名称"), "SchoolName_");
            new StringField(form, Lang.as("学校地址"), "SchoolAddress_");
            new StringField(form, Lang.as("科系"), "Department_");
            new StringField(form, Lang.as("专业"), "Major_");
            new BooleanField(form, Lang.as("证明否"), "Prove_");
            new StringField(form, Lang.as("备注"), "Remark_");

            String submit = form.readAll();
            // No submit value means the page was only opened, so it returns showing the downloaded
            // record.
            if (Utils.isEmpty(submit)) {
                return jspPage;
            }
            DataRow row = form.current();
            if (Utils.isEmpty(row.getString("EnterDate_")) || Utils.isEmpty(row.getString("LeaveDate_"))) {
                jspPage.setMessage(Lang.as("入校时间或离校时间不能为空"));
                return jspPage;
            }
            if (Utils.isEmpty(row.getString("SchoolName_")) || Utils.isEmpty(row.getString("SchoolAddress_"))) {
                jspPage.setMessage(Lang.as("学校名称或学校名称不能为空"));
                return jspPage;
            }

            // Sends the merged row, which holds the original fields plus the edited ones, to the
            // modify service.
            ServiceSign modifyResult = HrServices.SvrHrEducation.modify.callLocal(this, form.current());
            if (!modifyResult.isFail()) {
                jspPage.setMessage(Lang.as("修改成功！"));
                return jspPage;
            }
            return jspPage.setMessage(modifyResult.dataOut().message());
        }
    }

    //删除
    public IPage delete() {
        // The message is written under the list page's buffer key so that execute can show it
        // after the redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmPhrEducation")) {
            String uid = getRequest().getParameter("UID");

            ServiceSign svr = HrServices.SvrHrEducation.delete.callLocal(this, DataRow.of("UID_", uid));
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
                // On failure the user is sent back to the modify page for the same UID. On success
                // they go to the list, where the success message is shown once.
                return new RedirectPage(this, "FrmPhrEducation.modify?UID=" + uid);
            } else {
                buff.setValue("msg", Lang.as("删除成功！"));
                return new RedirectPage(this, "FrmPhrEducation");
            }
        }
    }

    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }

    //导入
    public IPage importExcel() throws Exception {
        // The menu code, the function code "importExcel" and the column list set up the import
        // page. Each column maps a field name to the header text expected in the Excel template.
        ImportExcelPage page = new ImportExcelPage(this);
        page.setMenuCode(this.getId());
        page.setFuncCode("importExcel");
        // Name_ is not among the columns, so imported rows identify the employee only by Code_.
        // The dates must be date-formatted cells, as the help text on the list page says.
        page.addColumn("Code_", Lang.as("员工编号"));
        page.addColumn("EnterDate_", Lang.as("入校时间"));
        page.addColumn("LeaveDate_", Lang.as("离校时间"));
        page.addColumn("SchoolName_", Lang.as("学校名称"));
        page.addColumn("SchoolAddress_", Lang.as("学校地址"));
        page.addColumn("Department_", Lang.as("科系"));
        page.addColumn("Major_", Lang.as("专业"));
        page.addColumn("Prove_", Lang.as("证明否"));
        page.addColumn("Remark_", Lang.as("备注"));
        return page.show();
    }

    @Override
    public void importBefore(IHandle iHandle) throws Exception {

    }

    @Override
    public ImportResult importExecute(IHandle iHandle, DataRow dataRow) {
        // Each imported row goes through the same append service as the manual add form. The
        // form-level checks in append are not applied here, so only the service's own checks
        // apply.
        ServiceSign svr = HrServices.SvrHrEducation.append.callLocal(iHandle, dataRow);
        if (svr.isFail()) {
            return new ImportResult(false, 0, svr.dataOut().message());
        }
        DataSet dataOut = svr.dataOut();
        // On success the UID_ returned by the append service is reported as the row's id. On
        // failure the id is 0 and the service message is passed on.
        return new ImportResult(true, dataOut.getInt("UID_"), Lang.as("导入成功！"));
    }

    @Override
    public void importAfter(IHandle iHandle, DataSet dataSet, ImportFileEntity importFileEntity, ResultMessage resultMessage) throws Exception {

    }
}
