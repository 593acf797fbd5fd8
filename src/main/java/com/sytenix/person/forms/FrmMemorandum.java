/*
 * A web form for keeping employee memo records. execute reads search conditions, calls the memo
 * search service and lists the hits either as phone blocks or as a PC grid, each with a link to
 * modify. Adding takes a chain of calls: appendStep1 sets up the staff selector and redirects to
 * it, the selector targets append, and append creates a record and redirects to modify. modify
 * edits one record and delete removes it. These steps share a per-user memory buffer named after
 * the class, which carries the current "uid" and a one-off "msg" across redirects.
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
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2201;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.grid.SsrGridStyleDefault;
import cn.cerc.ui.ssr.grid.VuiGrid;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.ImageConfig;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.sign.HrServices;

/**
 * Requests need the hr.other.manage permission. Prototype scope gives a new form instance each
 * time the container supplies one, so per-request state is not shared.
 */
@LastModified(name = "张三", date = "2023-09-12")
@Webform(module = "hr", name = "员工行为记录", group = MenuGroupEnum.日常操作)
@Description("维护员工行为记录，可进行查询、新增、修改、删除操作")
@Permission("hr.other.manage")
@Component
@Scope("prototype")
public class FrmMemorandum extends CustomForm {

    /**
     * Supplies the template-config icon that execute puts into every PC grid template.
     */
    @Autowired
    private ImageConfig imageConfig;

    /**
     * Builds the search form, queries the memo service with the non-empty conditions, renders the
     * result, and finally shows any message left in the shared buffer by delete.
     */
    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        // The buffer is keyed by user code and class name, so append, modify and delete reach the
        // same entries. try-with-resources closes it on every return path.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), FrmMemorandum.class.getSimpleName())) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmMemorandum");
            // Defaults apply until the request or buffer supplies values: both date bounds are
            // today and Type "-1" means all types.
            DataRow dataIn = new DataRow();
            dataIn.setValue("DateFrom", new FastDate().getDate());
            dataIn.setValue("DateTo", new FastDate().getDate());
            dataIn.setValue("Type", "-1");
            search.buffer(buff).dataRow(dataIn).strict(false);
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            // On PC this replaces the phone template id set just above.
            if (!isPhone())
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            SsrFormStyleDefault formStyle = search.defaultStyle();

            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(formStyle.getString(Lang.as("查询条件"), "SearchText")
                    .placeholder(Lang.as("请输入员工名称或标题")).autofocus(true)));
            search.addBlock(formStyle.getDateRange(Lang.as("日期范围"), "DateFrom", "DateTo").placeholder("yyyy-MM-dd").pattern("\\d{4}-\\d{2}-\\d{2}")).display(ViewDisplay.强制显示.ordinal());
            // Codes 0 to 6 match the positions in the label lists used by the phone and grid Type_
            // columns. The extra "-1" is the all-types choice.
            search.addBlock(formStyle.getString(Lang.as("备忘类型"), "Type").toMap("-1", Lang.as("全部")).toMap("0", Lang.as("备注")).toMap("1", Lang.as("档案变更")).toMap("2", Lang.as("考评")).toMap("3", Lang.as("调薪")).toMap("4", Lang.as("考勤")).toMap("5", Lang.as("调职")).toMap("6", Lang.as("其它"))).display(ViewDisplay.强制显示.ordinal());
            search.loadConfig(this);

            // Loads the submitted values into search.dataRow(); the "submit" parameter marks a
            // real query.
            search.readAll(getRequest(), "submit");

            // 页脚显示
            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("增加"), "FrmMemorandum.appendStep1");

            // 提取表单查询条件
            String searchText = search.dataRow().getString("SearchText");
            String dateFrom = search.dataRow().getString("DateFrom");
            String dateTo = search.dataRow().getString("DateTo");
            // With the default "-1" this gives -1, which is still sent below as Type_.
            int type = search.dataRow().getInt("Type");

            DataRow headIn = new DataRow();
            // Empty conditions are left out of headIn, so the service gets no filter for them.
            // Type_ is always set.
            if (!"".equals(searchText)) {
                headIn.setValue("SearchText", searchText);
            }
            if (!"".equals(dateFrom)) {
                headIn.setValue("DateFrom", dateFrom);
            }
            if (!"".equals(dateTo)) {
                headIn.setValue("DateTo", dateTo);
            }
            headIn.setValue("Type_", type);
            ServiceSign svr = HrServices.SvrMemorandum.search.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            DataSet dataOut = svr.dataOut();
            // An empty result shows the "no data" message only when "submit" is present, so a
            // first visit without a query stays quiet.
            if (dataOut.eof()) {
                if (getRequest().getParameter("submit") != null)
                    jspPage.setMessage(Lang.as("没有找到符合条件的数据，请重新查询！"));
            } else {
                // The layout is chosen by getClient().isPhone(), while the search template above
                // uses isPhone().
                if (getClient().isPhone()) {
                    VuiChunk chunk = new VuiChunk(jspPage.getContent());
                    chunk.dataSet(dataOut);
                    SsrBlockStyleDefault style4 = chunk.defaultStyle();
                    {
                        VuiBlock310101 block = new VuiBlock310101(chunk);
                        block.slot0(style4.getIt());
                        block.slot1(style4.getRowString(Lang.as("员工名称"), "Name_"));
                        // The lambda reads UID_ from dataOut's current record when it runs. It
                        // therefore depends on dataOut being positioned on the row being drawn.
                        block.slot2(style4.getOpera(() -> {
                            UrlRecord url = new UrlRecord();
                            url.setSite("FrmMemorandum.modify");
                            url.putParam("uid", dataOut.getString("UID_"));
                            return url.getUrl();
                        }));
                    }
                    {
                        VuiBlock2201 block = new VuiBlock2201(chunk);
                        // Type_ indexes the label array. For example, 3 shows the fourth label,
                        // the same text as search option "3".
                        block.slot0(style4.getNumber(Lang.as("备忘类型"), "Type_")
                                .toList(new String[]{Lang.as("备注"), Lang.as("档案变更"), Lang.as("考评"), Lang.as("调薪"), Lang.as("考勤"), Lang.as("调职"), Lang.as("其它")}));
                        block.slot1(style4.getString(Lang.as("日期"), "Date_"));
                    }
                    {
                        VuiBlock1101 block = new VuiBlock1101(chunk);
                        block.slot0(style4.getRowString(Lang.as("标题"), "Title_"));
                    }
                } else {
                    // Column widths below are 4, 2, 15, 6 and 2 for name, type, title, date and
                    // operation.
                    VuiGrid grid = new VuiGrid(jspPage.getContent());
                    grid.dataSet(dataOut);
                    grid.templateId(this.getClass().getSimpleName() + "_execute_grid");
                    SsrGridStyleDefault style = grid.defaultStyle();
                    grid.addBlock(style.getIt());
                    grid.addBlock(style.getString(Lang.as("员工名称"), "Name_", 4));
                    grid.addBlock(style.getNumber(Lang.as("备忘类型"), "Type_", 2).toList(List.of(Lang.as("备注"), Lang.as("档案变更"), Lang.as("考评"), Lang.as("调薪"), Lang.as("考勤"), Lang.as("调职"), Lang.as("其它"))));
                    grid.addBlock(style.getString(Lang.as("标题"), "Title_", 15));
                    grid.addBlock(style.getString(Lang.as("日期"), "Date_", 6));
                    // Like the phone link, the URL callback takes UID_ from the record dataOut is
                    // on when it is called.
                    grid.addBlock(style.getOpera(2))
                            .onCallback("url", () -> {
                                UrlRecord url = new UrlRecord();
                                url.setSite("FrmMemorandum.modify");
                                url.putParam("uid", dataOut.getString("UID_"));
                                return url.getUrl();
                            })
                            .display(0);
                    // Adds the config icon to each grid template before the saved layout is
                    // loaded.
                    grid.template().forEach(t -> t.toMap("templateConfigImg", imageConfig.Icon_TemplateConfig()));
                    grid.loadConfig(this);
                }

            }

            // 直接显示消息
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

            // 操作帮助
            UIToolbar toolbar = jspPage.getToolBar(this);
            {
                UISheetHelp section = new UISheetHelp(toolbar);
                section.addLine(Lang.as("点击内容链接可以对该信息进行修改。"));
            }

            // 相关操作地址
            {
                UISheetUrl section = new UISheetUrl(toolbar);
                section.addUrl().setName(Lang.as("员工")).setSite("FrmStaffMan");
            }
        }
        return jspPage;
    }

    /**
     * Creates a memo for the worker code read via the shared buffer, then hands the new record to
     * modify.
     */
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), FrmMemorandum.class.getSimpleName())) {
            String workerCode = jspPage.getValue(buff, "workerCode");

            DataRow headIn = new DataRow();
            headIn.setValue("HCode_", workerCode);
            ServiceSign svr = HrServices.SvrMemorandum.append.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            // The new UID_ goes into the buffer because the redirect below carries no uid
            // parameter; modify reads it from there.
            String uid = svr.dataOut().head().getString("UID_");
            buff.setValue("uid", uid);

            return new RedirectPage(this, "FrmMemorandum.modify");
        }
    }

    /**
     * Shows one record in an edit form. The form is saved only when the request carries
     * opera=modify; otherwise the form is just displayed.
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("修改"));
        UIToolbar toolbar = jspPage.getToolBar(this);
        {
            UISheetHelp section = new UISheetHelp(toolbar);
            section.addLine(Lang.as("薪资请依实际情况填写，请认真操作！"));
        }

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), FrmMemorandum.class.getSimpleName())) {
            // The uid comes through the shared buffer, as set by append or an earlier visit.
            String uid = jspPage.getValue(buff, "uid");

            DataRow headIn1 = new DataRow();
            headIn1.setValue("UID_", uid);
            // Reuses the search service with only a UID_ condition to load the single record bound
            // to the form.
            ServiceSign svr1 = HrServices.SvrMemorandum.search.callLocal(this, headIn1);
            if (svr1.isFail()) {
                jspPage.setMessage(svr1.dataOut().message());
                return jspPage;
            }

            DataSet dataOut = svr1.dataOut();

            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmMemorandum.modify");
            form.setRecord(dataOut.current());

            UIFooter footer = jspPage.getFooter();
            // The save button calls submitForm with 'modify', which the opera check below expects.
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));
            // The uid is passed in the query string because delete reads it from the request, not
            // the buffer.
            footer.addButton(Lang.as("删除"), String.format("FrmMemorandum.delete?uid=%s", uid));

            new StringField(form, Lang.as("员工名称"), "Name_").setReadonly(true);
            new StringField(form, Lang.as("标题"), "Title_");
            DateField col2 = new DateField(form, Lang.as("时间"), "Date_");
            col2.setPlaceholder("yyyy-MM-dd");
            col2.setPattern("\\d{4}-\\d{2}-\\d{2}");
            OptionField col3 = new OptionField(form, Lang.as("备忘类型"), "Type_");
            col3.put("0", Lang.as("备注"));
            col3.put("1", Lang.as("档案变更"));
            col3.put("2", Lang.as("考评"));
            col3.put("3", Lang.as("调薪"));
            col3.put("4", Lang.as("考勤"));
            col3.put("5", Lang.as("调职"));
            col3.put("6", Lang.as("其它"));
            new TextAreaField(form, Lang.as("备忘内容"), "Content_");

            // Overlays the request values on the loaded record, so a save sends the edited fields.
            form.readAll();

            String submit = getRequest().getParameter("opera");
            // A plain view with no opera=modify ends here without calling the service.
            if (submit == null || !"modify".equals(submit))
                return jspPage;

            DataRow headIn = new DataRow();
            // UID_ is set after copying, so the buffer's uid decides which record is changed.
            headIn.copyValues(form.current());
            headIn.setValue("UID_", uid);
            ServiceSign svr = HrServices.SvrMemorandum.modify.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            // The page stays on the form, showing the saved values and a success message.
            jspPage.setMessage(Lang.as("修改成功！"));
        }
        return jspPage;
    }

    /**
     * Deletes the record named by the "uid" request parameter and redirects, using the buffer to
     * pass the result message.
     */
    public IPage delete() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), FrmMemorandum.class.getSimpleName())) {
            String uid = getRequest().getParameter("uid");

            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);
            ServiceSign svr = HrServices.SvrMemorandum.delete.callLocal(this, headIn);
            if (svr.isFail()) {
                // On failure the message is kept and the user goes back to modify with the same
                // uid.
                buff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, String.format("FrmMemorandum.modify?uid=%s", uid));
            } else {
                buff.setValue("msg", Lang.as("删除成功！"));
                // Clearing uid after a successful delete keeps modify from loading the removed
                // record. The message is shown by execute after the redirect.
                buff.setValue("uid", "");
                return new RedirectPage(this, "FrmMemorandum");
            }
        }
    }

    /**
     * Starts adding: it clears the buffer named "FrmMemorandum.append", then fills the SelectStaff
     * buffer with a title, the prior page and the target method before redirecting to the
     * selector.
     */
    public IPage appendStep1() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmMemorandum.append")) {
            buff.clear();
        }
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "SelectStaff")) {
            buff.setValue("selectTitle", Lang.as("选择薪资对象"));
            buff.setValue("proirPage", FrmMemorandum.class.getSimpleName());
            // The selector's target is append, which continues the add chain.
            buff.setValue("selectTarget", "FrmMemorandum.append");
        }
        return new RedirectPage(this, "SelectStaff");
    }

    /**
     * Hands funcId to the default dispatch of the parent form.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}
