/*
 * A web form for manual salary records. It searches records through the HR salary service and
 * lists them as cards on phones or as a grid on other clients, and it handles adding, editing and
 * deleting records. The pages share a per-user memory buffer keyed by the class's simple name.
 * Through it, "uid" carries the record being edited from append to modify, and "msg" carries a
 * message from delete back to the list page, which shows it once. Adding runs appendStep1, then
 * the SelectStaff page (set up through its own buffer, with FrmSalary.append as its target), then
 * append, which creates the record and redirects to modify.
 */
package com.sytenix.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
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
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.DatetimeKindEnum;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.grid.SsrGridStyleDefault;
import cn.cerc.ui.ssr.grid.VuiGrid;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.forms.ui.SsrGridStyleCommon;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.common.sign.HrServices;

/**
 * Access needs the "hr.acc.manage" permission. Prototype scope gives each Spring lookup its own
 * instance, so per-request state on the form is not shared.
 */
@Permission("hr.acc.manage")
@Webform(module = "McSalary", name = "薪资表手动登记", group = MenuGroupEnum.选购菜单)
@LastModified(name = "李明", date = "2023-09-10")
@Scope("prototype")
@Component
public class FrmSalary extends CustomForm {

    /**
     * Builds the search form, reads the request into it, and sends only the non-empty criteria to
     * the search service. It then renders the rows and picks up any pending message from the
     * buffer.
     */
    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        // The same buffer key is opened by append, modify and delete, so values written under it
        // here or there are visible to all four pages.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), FrmSalary.class.getSimpleName())) {

            // 搜索
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action(FrmSalary.class.getSimpleName()).buffer(buff)
                    .dataRow(new DataRow()).strict(false);

            // 高级搜索
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!this.isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(formStyle.getSearchTextButton().field("SearchText").autofocus(true)
                    .title(Lang.as("请输入员工名称")));
            search.addBlock(formStyle.getDatetime(Lang.as("发薪起始"), "DateFrom")
                    .setKind(DatetimeKindEnum.YearMonth)
                    .placeholder("yyyyMM")
                    .pattern("\\d{4}\\d{2}"));
            // Defaults the start month to the current year-month. readAll runs later, so a
            // submitted value replaces this default.
            search.dataRow().setValue("DateFrom", new FastDate().getYearMonth());
            search.addBlock(formStyle.getDatetime(Lang.as("发薪截止"), "DateTo")
                    .setKind(DatetimeKindEnum.YearMonth)
                    .placeholder("yyyyMM")
                    .pattern("\\d{4}\\d{2}"));
            search.dataRow().setValue("DateTo", new FastDate().getYearMonth());
            // The salary range fields take the display mode chosen above, so on phones they start
            // hidden.
            search.addBlock(formStyle.getString(Lang.as("薪资起始"), "BasicFrom").autofocus(true)
                    .placeholder(Lang.as("基本工资起始")))
                    .display(display);
            search.addBlock(formStyle.getString(Lang.as("薪资截止"), "BasicTo").autofocus(true)
                    .placeholder(Lang.as("基本工资截止")))
                    .display(display);

            // 搜索表单
            search.loadConfig(this);
            // This must stay after every addBlock and default value. It copies request values over
            // the defaults, so the reads below see what the user submitted.
            search.readAll(this.getRequest(), "submit");

            // 生成JSP按钮
            UIFooter footer = jspPage.getFooter();
            // The add button starts the three-step flow at appendStep1, not at append.
            footer.addButton(Lang.as("增加"), "FrmSalary.appendStep1");

            // 获取表头信息
            String searchText = search.dataRow().getString("SearchText");
            String dateFrom = search.dataRow().getString("DateFrom");
            String dateTo = search.dataRow().getString("DateTo");
            String basicFrom = search.dataRow().getString("BasicFrom");
            String basicTo = search.dataRow().getString("BasicTo");
            DataRow headIn = new DataRow();
            // A criterion is added only when non-empty, so the service sees a missing key rather
            // than "". For example, a blank search box sends no SearchText, and cleared month
            // fields send no date bounds.
            if (!"".equals(searchText)) {
                headIn.setValue("SearchText", searchText);
            }
            if (!"".equals(dateFrom)) {
                headIn.setValue("DateFrom", dateFrom);
            }
            if (!"".equals(dateTo)) {
                headIn.setValue("DateTo", dateTo);
            }
            if (!"".equals(basicFrom)) {
                headIn.setValue("BasicFrom", basicFrom);
            }
            if (!"".equals(basicTo)) {
                headIn.setValue("BasicTo", basicTo);
            }

            // 调用服务服务
            ServiceSign svr = HrServices.SvrSalary.search.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            // 放到grid服务插件上
            DataSet dataOut = svr.dataOut();

            // An empty result skips both layouts and falls through to the no-data branch.
            if (!dataOut.eof()) {
                if (this.getClient().isPhone()) {
                    VuiChunk chunk = new VuiChunk(jspPage.getContent());
                    chunk.dataSet(dataOut);
                    SsrBlockStyleDefault style1 = chunk.defaultStyle();
                    VuiBlock310101 block11 = new VuiBlock310101(chunk);
                    SsrChunkStyleCommon style2 = new SsrChunkStyleCommon();
                    block11.slot0(style1.getIt());
                    block11.slot1(style1.getRowString(Lang.as("员工名称"), "Name_"));
                    // The supplier runs for each rendered row and reads UID_ from the dataset's
                    // current record. That gives each card an edit link to its own record.
                    block11.slot2(style1.getOpera(() -> {
                        UrlRecord url = new UrlRecord();
                        url.setSite("FrmSalary.modify");
                        url.putParam("uid", dataOut.getString("UID_"));
                        return url.getUrl();
                    }));
                    VuiBlock3201 block21 = new VuiBlock3201(chunk);
                    block21.slot0(style1.getString(Lang.as("发薪年月"), "ProvideMonth_"));
                    // Each amount is shown through a supplier that formats the double with
                    // String.valueOf, so a stored 3000 appears as "3000.0".
                    block21.slot1(style2.getCustomString(Lang.as("基本工资"), "Basic_", () -> String.valueOf(dataOut.getDouble("Basic_", -2))));
                    block21.slot2(style2.getCustomString(Lang.as("应发工资"), "Predict_", () -> String.valueOf(dataOut.getDouble("Predict_", -2))));
                    VuiBlock3201 block3 = new VuiBlock3201(chunk);
                    block3.slot0(style2.getCustomString(Lang.as("绩效工资"), "Performance_", () -> String.valueOf(dataOut.getDouble("Performance_", -2))));
                    block3.slot1(style2.getCustomString(Lang.as("实发工资"), "Reality_", () -> String.valueOf(dataOut.getDouble("Reality_", -2))));
                    block3.slot2(style2.getCustomString(Lang.as("其他加扣"), "Other_", () -> String.valueOf(dataOut.getDouble("Other_", -2))));
                    VuiBlock1101 block4 = new VuiBlock1101(chunk);
                    block4.slot0(style1.getRowString(Lang.as("备注"), "Remark_"));
                } else {
                    VuiGrid grid = new VuiGrid(jspPage.getContent());
                    grid.dataSet(dataOut);
                    grid.templateId(this.getClass().getSimpleName() + "_execute_grid");
                    SsrGridStyleDefault style3 = grid.defaultStyle();
                    SsrGridStyleCommon style4 = new SsrGridStyleCommon();
                    grid.addBlock(style3.getIt());
                    grid.addBlock(style3.getString(Lang.as("员工名称"), "Name_", 4));
                    grid.addBlock(style3.getString(Lang.as("发薪年月"), "ProvideMonth_", 6));
                    grid.addBlock(style4.getCustomString(Lang.as("基本工资"), "Basic_", () -> String.valueOf(dataOut.getDouble("Basic_", -2)), 4));
                    grid.addBlock(style4.getCustomString(Lang.as("应发工资"), "Predict_", () -> String.valueOf(dataOut.getDouble("Predict_", -2)), 4));
                    grid.addBlock(style4.getCustomString(Lang.as("绩效工资"), "Performance_", () -> String.valueOf(dataOut.getDouble("Performance_", -2)), 4));
                    grid.addBlock(style4.getCustomString(Lang.as("实发工资"), "Reality_", () -> String.valueOf(dataOut.getDouble("Reality_", -2)), 4));
                    grid.addBlock(style4.getCustomString(Lang.as("其他加扣"), "Other_", () -> String.valueOf(dataOut.getDouble("Other_", -2)), 4));
                    grid.addBlock(style3.getString(Lang.as("备注"), "Remark_", 15));
                    // The grid's operation column gets its link through the "url" callback, built
                    // the same way as the phone card's link from the current row's UID_.
                    grid.addBlock(style3.getOpera(2)).onCallback("url", () -> {
                        UrlRecord url = new UrlRecord();
                        url.setSite("FrmSalary.modify");
                        url.putParam("uid", dataOut.getString("UID_"));
                        return url.getUrl();
                    }).display(0);
                    // Loading the config comes after all columns are added, so it applies to the
                    // full column set.
                    grid.loadConfig(this);
                }
            } else {
                // The no-data message appears only when the request carries "submit". A first
                // visit that finds nothing stays silent.
                if (this.getRequest().getParameter("submit") != null) {
                    jspPage.setMessage(Lang.as("没有找到符合条件的数据，请重新查询！"));
                }
            }

            // 显示并清除缓存中的提示消息
            String msg = jspPage.getValue(buff, "msg");
            // The message is cleared right after it is shown, so a message left by delete appears
            // on one visit only.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

            // 生成工具栏及帮助提示
            UIToolbar toolbar = jspPage.getToolBar(this);
            // The toolbar gets a help line and a link to the staff page.
            UISheetHelp section1 = new UISheetHelp(toolbar);
            section1.addLine(Lang.as("点击内容链接可以对该信息进行修改。"));
            UISheetUrl section2 = new UISheetUrl(toolbar);
            section2.addUrl().setName(Lang.as("员工"))
                    .setSite("FrmStaffMan");
        }
        return jspPage;
    }

    /**
     * Reads the selected worker code through the shared buffer, asks the append service to create
     * a record for it, and stores the new UID_ under "uid" before redirecting. modify then reads
     * that value to load the record. On failure the page shows the service message and nothing is
     * stored.
     */
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), FrmSalary.class.getSimpleName())) {
            String workerCode = jspPage.getValue(buff, "workerCode");
            DataRow headIn = new DataRow();
            headIn.setValue("HCode_", workerCode);
            ServiceSign svr = HrServices.SvrSalary.append.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataRow dataRow = svr.dataOut().head();
            String uid = dataRow.getString("UID_");
            buff.setValue("uid", uid);
            return new RedirectPage(this, "FrmSalary.modify");
        }
    }

    /**
     * Loads one record by uid through the search service, binds it to a vertical form and saves it
     * only when the request's opera parameter is "modify". A plain visit just displays the record.
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("修改"));

        // 生成工具栏及帮助提示
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("薪资请依实际情况填写，请认真操作！"));

        // 获取Buffer
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), FrmSalary.class.getSimpleName())) {
            // jspPage.getValue with the buffer yields the uid set by append or passed in the edit
            // link.
            String uid = jspPage.getValue(buff, "uid");
            DataRow headIn1 = new DataRow();
            headIn1.setValue("UID_", uid);

            // 调用服务服务
            ServiceSign svr1 = HrServices.SvrSalary.search.callLocal(this, headIn1);
            if (svr1.isFail()) {
                jspPage.setMessage(svr1.dataOut().message());
                return jspPage;
            }

            // 获取表头参数
            DataSet dataOut = svr1.dataOut();

            // 建立表单，加入字段
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmSalary.modify");
            // The form edits the first row the search returned for this uid.
            form.setRecord(dataOut.current());
            UIFooter footer = jspPage.getFooter();
            // The save button submits the form with "modify" as the operation, which the opera
            // check below matches.
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));
            // The delete link puts the uid in the query string because delete reads it straight
            // from the request, not from the buffer.
            footer.addButton(Lang.as("删除"), String.format("FrmSalary.delete?uid=%s", uid));

            // The name is read-only because HCode_ for the save is taken from the loaded record,
            // not from the form.
            AbstractField col1 = new StringField(form, Lang.as("员工名称"), "Name_");
            col1.setReadonly(true);
            AbstractField col2 = new StringField(form, Lang.as("发薪年月"), "ProvideMonth_");
            col2.setDialog(DialogConfig.showYMDialog());
            new DoubleField(form, Lang.as("基本工资"), "Basic_");
            new DoubleField(form, Lang.as("应发工资"), "Predict_");
            new DoubleField(form, Lang.as("绩效工资"), "Performance_");
            new DoubleField(form, Lang.as("实发工资"), "Reality_");
            new DoubleField(form, Lang.as("其他加扣"), "Other_");
            new StringField(form, Lang.as("备注"), "Remark_");

            // 读取提交的表单内容
            form.readAll();
            String submit = this.getRequest().getParameter("opera");
            if (submit != null && "modify".equals(submit)) {
                DataRow headIn = new DataRow();
                // All form values are copied first, and then UID_ and HCode_ are overwritten. The
                // record's keys therefore come from the buffer and the loaded row, not from posted
                // fields.
                headIn.copyValues(form.current());
                headIn.setValue("UID_", uid);
                headIn.setValue("HCode_", dataOut.current().getString("HCode_"));

                // 提交数据操作服务，进行修改
                ServiceSign svr = HrServices.SvrSalary.modify.callLocal(this, headIn);
                if (svr.isFail()) {
                    jspPage.setMessage(svr.dataOut().message());
                    return jspPage;
                }

                // After a successful save the user stays on this page with a success message.
                jspPage.setMessage(Lang.as("修改成功！"));
            }
        }
        return jspPage;
    }

    /**
     * On failure, delete stores the service message and sends the user back to modify with the
     * same uid. On success it stores a success message, clears "uid" and redirects to the list
     * page, which shows the message once.
     */
    public IPage delete() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), FrmSalary.class.getSimpleName())) {
            String uid = this.getRequest().getParameter("uid");
            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);
            ServiceSign svr = HrServices.SvrSalary.delete.callLocal(this, headIn);
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, String.format("FrmSalary.modify?uid=%s", uid));
            }

            buff.setValue("msg", Lang.as("删除成功！"));
            buff.setValue("uid", "");
            return new RedirectPage(this, FrmSalary.class.getSimpleName());
        }
    }

    public IPage appendStep1() {
        // Clears the separate buffer keyed "FrmSalary.append", so an earlier add attempt leaves
        // nothing behind.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), FrmSalary.class.getSimpleName() + ".append")) {
            buff.clear();
        }
        // Sets up the SelectStaff page through its own buffer: the dialog title, the page to
        // return to, and FrmSalary.append as the page that receives the chosen staff member.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "SelectStaff")) {
            buff.setValue("selectTitle", Lang.as("选择薪资对象"));
            buff.setValue("proirPage", "FrmSalary");
            buff.setValue("selectTarget", "FrmSalary.append");
        }
        return new RedirectPage(this, "SelectStaff");
    }

    /**
     * Routes function calls to the default dispatcher and returns its result unchanged.
     */
    @Override
    public String _call(String funcId) throws Exception {
        String result = super.callDefault(funcId);
        return result;
    }
}
