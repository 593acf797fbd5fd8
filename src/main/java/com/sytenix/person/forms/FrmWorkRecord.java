/*
 * Builds the screens for listing, adding, changing and deleting employee work-history records, and
 * hands all data work to the HrServices.SvrWorkRecord search, append, modify and delete calls. The
 * list page filters by employee and join-date range, then shows a card layout on phones or a grid
 * elsewhere, and each row links to the edit page. Every entry point opens a MemoryBuffer keyed by
 * the user code and "FrmWorkRecord". delete writes a result message into that buffer before
 * redirecting, and the list and edit pages each show that message once and then clear it.
 */
package com.sytenix.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceExecuteException;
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
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.grid.lines.AbstractGridLine;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.UISearchPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.sign.HrServices;

/**
 * 员工工作履历登记
 *
 */
@Webform(module = "hr", name = "员工工作履历登记", group = MenuGroupEnum.日常操作)
@Description("维护员工工作履历信息，可进行查询、新增、修改、删除操作")
@Permission("hr.base.manage")
@Component
@Scope("prototype")
public class FrmWorkRecord extends CustomForm {

    @Override
    public IPage execute() throws ServiceExecuteException {
        UISearchPage jspPage = new UISearchPage(this);
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("员工工作履历登记"));
        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("增加"), "FrmWorkRecord.append");

        // The buffer is opened in try-with-resources, so it is closed on every return path,
        // including the early return when the search fails.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmWorkRecord")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmWorkRecord");
            // 以当前日期的下个月月初至月末作为默认的日期范围
            DataRow dataIn = new DataRow();
            dataIn.setValue("DateFrom", new FastDate().inc(Datetime.DateType.Month, 1).toMonthBof().getDate());
            dataIn.setValue("DateTo", new FastDate().inc(Datetime.DateType.Month, 1).toMonthEof().getDate());

            // dataIn only supplies the starting values; the same buffer that carries "msg" between
            // requests is also given to the search form.
            search.buffer(buff).dataRow(dataIn).strict(false);
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            // templateId is set twice: on non-phone clients the "_pc" template replaces the first
            // one.
            if (!isPhone())
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends()
                    .getCustomSearchButton(formStyle
                            .getCodeName(Lang.as("员工查询"), "Code_", DialogConfig.showstaffSupDialog())
                            .readonly(true).placeholder(Lang.as("请点击选择员工"))));
            // The date-range block is forced visible, so the date filter stays on screen even when
            // other search blocks are collapsed.
            search.addBlock(formStyle
                    .getDateRange(Lang.as("入职起止"), "DateFrom", "DateTo")
                    .pattern("\\d{4}-\\d{2}-\\d{2}")
                    .placeholder("yyyy-MM-dd")).display(ViewDisplay.强制显示.ordinal());

            // Configuration is loaded before readAll so that submitted request values are applied
            // last. search.dataRow() then holds the filter that is passed to the search service.
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");
            ServiceSign svr = HrServices.SvrWorkRecord.search.callLocal(this, search.dataRow());
            // On failure the page returns early with the service message, so a pending "msg" in
            // the buffer is not shown or cleared on that request.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();

            // Phone clients get stacked blocks per record, and other clients get a grid. The check
            // uses getClient().isPhone(), whereas the template choice above uses isPhone().
            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);

                SsrBlockStyleDefault style = chunk.defaultStyle();

                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(style.getIt());
                // On phones the name opens this record's edit page. The URL is built inside a
                // supplier that reads UID_ from dataOut's current row.
                block1.slot1(style.getString("", "PName").url(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmWorkRecord.modify");
                    url.putParam("uid", dataOut.getString("UID_"));
                    return url.getUrl();
                }));

                VuiBlock3201 block2 = new VuiBlock3201(chunk);
                block2.slot0(style.getString(Lang.as("入职日期"), "InDate_"));
                block2.slot1(style.getString(Lang.as("离职日期"), "LeaveDate_"));
                block2.slot2(style.getString(Lang.as("职称"), "TechName_"));

                VuiBlock1101 block3 = new VuiBlock1101(chunk);
                block3.slot0(style.getRowString(Lang.as("单位名称"), "Name_"));

                VuiBlock1101 block4 = new VuiBlock1101(chunk);
                block4.slot0(style.getRowString(Lang.as("备注"), "Remark_"));
            } else {
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                StringField col1 = new StringField(grid, Lang.as("姓名"), "PName", 4);
                col1.setShortName("");
                // In the grid the name links to the staff page by employee Code_, while the edit
                // link for the record sits in the operation column.
                col1.createUrl((record, url) -> {
                    url.setSite("FrmStaffMan.modify");
                    url.putParam("code", record.getString("Code_"));
                });
                DateField col2 = new DateField(grid, Lang.as("入职日期"), "InDate_");
                col2.setAlign("center").setShortName(Lang.as("入职"));
                DateField col3 = new DateField(grid, Lang.as("离职日期"), "LeaveDate_");
                col3.setAlign("center").setShortName(Lang.as("离职"));
                new StringField(grid, Lang.as("单位名称"), "Name_", 6);
                new StringField(grid, Lang.as("职称"), "TechName_", 6);
                OperaField opera = new OperaField(grid);
                opera.setShortName("");
                opera.createUrl((record, html) -> {
                    html.setSite("FrmWorkRecord.modify");
                    html.putParam("uid", record.getString("UID_"));
                });
                //1行
                AbstractGridLine line1 = grid.getLine(1);
                // The placeholder field fills the first cell of the second line so that the remark
                // starts under the name and not under the row-index column.
                new StringField(line1, "", "_blank").setReadonly(true);
                new StringField(line1, Lang.as("备注"), "Remark_").setReadonly(true);
                // The remark cell spans every master-line column except the first. With the seven
                // fields added above (index, name, two dates, company, title, operation), 7 - 1
                // gives a span of 6.
                line1.getCell(1).setColSpan(grid.getMasterLine().getFields().size() - 1);
                // The remark line is hidden for rows whose Remark_ is empty, so the second line
                // appears only for records that have a remark.
                grid.setBeforeOutput(line -> line.setVisible(!Utils.isEmpty(line.dataSet().getString("Remark_"))));
            }
            // 返回提示信息
            String msg = jspPage.getValue(buff, "msg");
            // The message is cleared after it is shown, so it appears once. delete puts its
            // success message here before redirecting to this list.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Renders an empty entry form. It calls the append service only when the request parameter
     * "opera" equals "append", which the Save button's submitForm call is set up to send for this
     * form id.
     */
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("增加员工工作履历"));
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("增加员工工作履历，请依实际情况填写"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmWorkRecord")) {
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmWorkRecord.append");
            form.setId("append");
            UIFooter footer = jspPage.getFooter();
            // The second submitForm argument matches the "opera" value checked below; if the two
            // strings differ, a save never reaches the service.
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));

            AbstractField col1 = new StringField(form, Lang.as("员工代码"), "Code_");
            col1.setDialog(DialogConfig.showstaffSupDialog()).setPlaceholder(Lang.as("请点击获取员工代码")).setReadonly(true);

            DateField col2 = new DateField(form, Lang.as("入职日期"), "InDate_");
            col2.setPlaceholder("yyyy-MM-dd");
            col2.setPattern("\\d{4}-\\d{2}-\\d{2}");

            DateField col3 = new DateField(form, Lang.as("离职日期"), "LeaveDate_");
            col3.setPlaceholder("yyyy-MM-dd");
            col3.setPattern("\\d{4}-\\d{2}-\\d{2}");

            StringField fdName = new StringField(form, Lang.as("单位名称"), "Name_");
            fdName.setRequired(true).setShowStar(true);
            StringField fdAddress = new StringField(form, Lang.as("单位地址"), "Address_");
            fdAddress.setRequired(true).setShowStar(true);

            StringField fdTechName = new StringField(form, Lang.as("职称"), "TechName_");
            fdTechName.setRequired(true).setShowStar(true);

            StringField fdPay = new StringField(form, Lang.as("工资待遇"), "Pay_");
            fdPay.setRequired(true).setShowStar(true);

            new TextAreaField(form, Lang.as("备注"), "Remark_");
            // readAll copies the posted values into form.current(), which is the row sent to the
            // append service.
            form.readAll();

            String submit = getRequest().getParameter("opera");
            // A first visit has no "opera" parameter, so it only shows the blank form.
            if (submit != null && "append".equals(submit)) {
                DataRow headIn = form.current();
                ServiceSign svr = HrServices.SvrWorkRecord.append.callLocal(this, headIn);
                if (!svr.isFail()) {
                    // After a successful add the row is cleared, so the form comes back empty for
                    // the next entry. On failure the values stay so the user can correct them.
                    form.current().clear();
                    jspPage.setMessage(Lang.as("添加成功，您可以继续添加或返回！"));
                } else {
                    jspPage.setMessage(svr.dataOut().message());
                }
            }
            return jspPage;
        }
    }

    /**
     * Loads one record by uid, shows who created and last updated it, and binds the record to the
     * form. When "opera" equals "modify", it sends the edited values back to the modify service.
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("修改"));
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("修改员工工作履历，请依实际情况填写！"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmWorkRecord")) {
            // The uid comes from jspPage.getValue with the shared buffer, the same lookup used for
            // "msg" below. delete's failure redirect passes it again as ?uid=.
            String uid = jspPage.getValue(buff, "uid");
            // 定义headIn，按UID_查询该记录的全部信息，用于下面表单中修改信息的回显
            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);
            // The search service is called with only UID_ set, so dataOut.current() is expected to
            // hold that single record.
            ServiceSign svr = HrServices.SvrWorkRecord.search.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();
            // The creator and updater are shown as links to UserInfo by user code, with the name
            // as the link text.
            section1.addLine("%s<a href=\"UserInfo?code=%s\">%s</a>", Lang.as("建档人员："),
                    dataOut.getString("AppUser_"), dataOut.getString("AppName"));
            section1.addLine(Lang.as("建档时间：") + dataOut.getString("AppDate_"));
            section1.addLine("%s<a href=\"UserInfo?code=%s\">%s</a>", Lang.as("更新人员："),
                    dataOut.getString("UpdateUser_"), dataOut.getString("UpdateName"));
            section1.addLine(Lang.as("更新时间：") + dataOut.getString("UpdateDate_"));
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmWorkRecord.modify");
            // The loaded record becomes the form's row before readAll, so posted fields overwrite
            // the stored values and fields that were not posted keep them.
            form.setRecord(dataOut.current());
            UIFooter footer = jspPage.getFooter();
            // 保存按钮绑定submitForm方法提交表单 ，删除按钮指向delete删除当前记录
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));
            // Delete is a plain link that passes the same uid as a query parameter, which delete()
            // reads from the request.
            footer.addButton(Lang.as("删除"), String.format("FrmWorkRecord.delete?uid=%s", uid));

            AbstractField col1 = new StringField(form, Lang.as("员工代码"), "Code_");
            col1.setDialog(DialogConfig.showstaffSupDialog()).setPlaceholder(Lang.as("请点击获取员工代码")).setReadonly(true);

            DateField col2 = new DateField(form, Lang.as("入职日期"), "InDate_");
            col2.setPlaceholder("yyyy-MM-dd");
            col2.setPattern("\\d{4}-\\d{2}-\\d{2}");

            DateField col3 = new DateField(form, Lang.as("离职日期"), "LeaveDate_");
            col3.setPlaceholder("yyyy-MM-dd");
            col3.setPattern("\\d{4}-\\d{2}-\\d{2}");

            StringField fdName = new StringField(form, Lang.as("单位名称"), "Name_");
            fdName.setRequired(true).setShowStar(true);
            StringField fdAddress = new StringField(form, Lang.as("单位地址"), "Address_");
            fdAddress.setRequired(true).setShowStar(true);

            StringField fdTechName = new StringField(form, Lang.as("职称"), "TechName_");
            fdTechName.setRequired(true).setShowStar(true);

            StringField fdPay = new StringField(form, Lang.as("工资待遇"), "Pay_");
            fdPay.setRequired(true).setShowStar(true);

            new TextAreaField(form, Lang.as("备注"), "Remark_");
            form.readAll();

            String submit = getRequest().getParameter("opera");
            if (submit != null && "modify".equals(submit)) {
                DataRow headIn1 = new DataRow();
                // 复制全部表单信息给headIn1
                headIn1.copyValues(form.current());
                // 重新赋值UID_,防止被form.current()覆盖
                headIn1.setValue("UID_", uid);
                // After a successful modify the form still shows the submitted values, because the
                // record is not reloaded.
                ServiceSign svr1 = HrServices.SvrWorkRecord.modify.callLocal(this, headIn1);
                if (!svr1.isFail()) {
                    jspPage.setMessage(Lang.as("修改成功！"));
                } else {
                    jspPage.setMessage(svr1.dataOut().message());
                }
            }
            // 返回提示信息
            String msg = jspPage.getValue(buff, "msg");
            // This shows the failure message that delete() stores before it redirects back to this
            // page.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
            return jspPage;
        }
    }

    public IPage delete() {
        // The list page and the modify page both read their message from the FrmWorkRecord buffer.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmWorkRecord")) {
            // The uid is taken straight from the request parameter, and an absent parameter still
            // goes to the service as UID_.
            String uid = getRequest().getParameter("uid");
            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);
            ServiceSign callLocal = HrServices.SvrWorkRecord.delete.callLocal(this, headIn);
            // On failure the user returns to the same record's edit page, which shows the stored
            // message. On success the user goes to the list page, which shows the success message.
            if (callLocal.isFail()) {
                buff.setValue("msg", callLocal.dataOut().message());
                return new RedirectPage(this, String.format("FrmWorkRecord.modify?uid=%s", uid));
            } else {
                buff.setValue("msg", Lang.as("删除成功"));
                return new RedirectPage(this, "FrmWorkRecord");
            }
        }
    }

    /**
     * Routes the requested function id to the base class's default dispatch.
     */
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
