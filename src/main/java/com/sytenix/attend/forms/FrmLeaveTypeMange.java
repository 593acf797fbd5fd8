/*
 * Web form for custom leave types, with a list page, an add page and an edit page that each pass
 * rows to SvrLeaveTypeMange. execute reads search values into a row, asks the service to search,
 * and draws chunks on phones or a grid on other clients, where each row links to modify by its
 * type code. append and modify read a submitted form and call the matching service method. On
 * success they leave a message in a per-user memory buffer and redirect, and the target page shows
 * that message once and then blanks it. append shares its buffer key with execute so its message
 * reaches the list page, while modify uses its own key and redirects to itself.
 */
package com.sytenix.attend.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.UsedEnum;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import com.sytenix.attend.services.SvrLeaveTypeMange;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;

/**
 * Prototype scope makes Spring create a new form instance on each bean lookup.
 */
@Webform(module = "McAttend", name = "请假类型设置", group = MenuGroupEnum.基本设置)
@Description("自定义请假类型")
@Permission("base.account.manage")
@Component
@Scope("prototype")
public class FrmLeaveTypeMange extends CustomForm {
    @Autowired
    private SvrLeaveTypeMange svrLeaveTypeMange;

    @Override
    public IPage execute() {
        UICustomPage page = new UICustomPage(this);
        UIToolbar toobar = page.getToolBar(this);

        UISheetHelp section1 = new UISheetHelp(toobar);
        section1.addLine(Lang.as("注：自定义请假类型，类型名称和类型名简称不能重复。"));

        page.getFooter().addButton(Lang.as("增加"), "FrmLeaveTypeMange.append");

        // The same buffer key is bound to the search form and is where append leaves its one-shot
        // message.
        MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmDriverAttendance");
        try {
            VuiForm search = new VuiForm(page.getContent());
            DataRow searchRow = new DataRow();
            search.buffer(buff).dataRow(searchRow).strict(false);

            // On phones, fields other than the text search start hidden; other clients make them
            // selectable and use the separate _pc template id.
            int display = ViewDisplay.默认隐藏.ordinal();

            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_"));
            search.addBlock(formStyle.getString(Lang.as("类型名称"), "name_")).display(display);
            // The status filter is set to in-use before the request is read, so a first visit
            // filters on that status unless submitted values replace it.
            searchRow.setValue("status_", UsedEnum.使用中);
            search.addBlock(formStyle.getNumber(Lang.as("启用状态"), "status_")
                    .toList(UsedEnum.values())).display(display);
            search.loadConfig(this);

            search.readAll(getRequest(), "submit");

            // The service filters on the search row as it stands after the request values have
            // been read in.
            DataSet dataOut = svrLeaveTypeMange.search(this, search.dataRow());

            // When the result fails, the page shows the service's message and no list is drawn;
            // the finally block still closes the buffer.
            if (dataOut.isFail(page::setMessage)) {
                return page;
            }
            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(page.getContent());
                chunk.dataSet(dataOut);

                SsrBlockStyleDefault style = chunk.defaultStyle();

                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                block1.slot0(style.getIt());
                block1.slot1(style.getRowString(Lang.as("类型名称"), "name_"));
                // The link reads code_ from dataOut's current record when it is rendered, so it
                // depends on the chunk moving that cursor row by row.
                block1.slot2(style.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmLeaveTypeMange.modify");
                    url.putParam("code", dataOut.getString("code_"));
                    return url.getUrl();
                }));
                VuiBlock2101 block2 = new VuiBlock2101(chunk);
                block2.slot0(style.getRowString(Lang.as("类型简称"), "short_name_"));
                block2.slot1(style.getRowNumber(Lang.as("启用状态"), "status_")
                        .toList(UsedEnum.values()));
            } else {
                DataGrid grid = page.createGrid(page.getContent(), dataOut);
                new ItField(grid);
                new StringField(grid, Lang.as("类型名称"), "name_", 4);
                new StringField(grid, Lang.as("类型简称"), "short_name_", 4);
                new RadioField(grid, Lang.as("启用状态"), "status_", 4).add(UsedEnum.values());
                OperaField opera = new OperaField(grid);
                opera.setValue(Lang.as("内容")).setShortName("");
                // The record argument is not used here; as on phones, the code comes from
                // dataOut's current record while the grid renders each row.
                opera.createUrl((record, url) -> url.setSite("FrmLeaveTypeMange.modify")
                        .putParam("code", dataOut.getString("code_")));
            }
            // Shows the message left by append and then blanks it, so it appears only on the first
            // list view after the redirect.
            if (buff.hasValue("msg")) {
                page.setMessage(buff.getString("msg"));
                buff.setValue("msg", "");
            }
        } finally {
            buff.close();
        }
        return page;
    }

    /**
     * This method serves both the empty form and its submission. readAll returns the submit value,
     * and only a non-empty value sends the row to the service.
     */
    @Description("新增请假类型")
    public IPage append() {
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        header.addLeftMenu("FrmLeaveTypeMange", Lang.as("请假类型管理"));
        header.setPageTitle(Lang.as("新增请假类型"));

        //帮助
        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.setCaption(Lang.as("操作说明"));
        section.addLine(Lang.as("注：新增请假类型，类型名称和类型名简称不能与其他类型重复。"));

        DataSet dataOut = null;

        // Same buffer that execute opens.
        MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmDriverAttendance");
        try {
            UIFormVertical form = page.createForm();
            form.setAction("FrmLeaveTypeMange.append");
            form.setId("form");
            form.setCssClass("modify");
            new StringField(form, Lang.as("类型名称"), "name_");
            new StringField(form, Lang.as("类型名简称"), "short_name_");
            // Preselects in-use for a new type. It is set before the form reads the request, so a
            // submitted choice can replace it.
            form.current().setValue("status_", UsedEnum.使用中);
            new OptionField(form, Lang.as("启用状态"), "status_").copyValues(UsedEnum.values());

            String submit = form.readAll();

            //保存按钮
            page.getFooter().addButton(Lang.as("保存"),
                    String.format("javascript:submitForm('%s','append')", form.getId()));

            if (!Utils.isEmpty(submit)) {
                //新增
                dataOut = svrLeaveTypeMange.append(this, form.current());
                if (dataOut.isFail(page::setMessage)) {
                    return page;
                }
                // A successful result with no rows counts as a failure. A returned record means
                // the type was saved, so the message goes into the buffer that the list page
                // reads, and the browser is sent there.
                if (dataOut.eof()) {
                    return page.setMessage(Lang.as("新增失败"));
                } else {
                    buff.setValue("msg", Lang.as("新增成功"));
                    return new RedirectPage(this, "FrmLeaveTypeMange");
                }
            }
        } finally {
            buff.close();
        }
        return page;
    }

    /**
     * Loads one type by its code, fills the form with it, and on submission sends the edited row
     * to the service.
     */
    @Description("修改请假类型")
    public IPage modify() {
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        header.addLeftMenu("FrmLeaveTypeMange", Lang.as("请假类型管理"));
        header.setPageTitle(Lang.as("请假类型修改"));

        //帮助
        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.setCaption(Lang.as("操作说明"));
        section.addLine(Lang.as("注：新增请假类型，类型名称和类型名简称不能与其他类型重复。"));

        DataSet dataOut = null;

        MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmLeaveTypeMange.modify");
        try {
            // The redirect after saving carries no code parameter, so reloading this page depends
            // on this lookup through the modify buffer.
            String code = page.getValue(buff, "code");
            dataOut = svrLeaveTypeMange.download(this, DataRow.of("code_", code));
            if (dataOut.isFail(page::setMessage)) {
                return page;
            }
            UIFormVertical form = page.createForm();
            form.setId("modify");
            form.setAction("FrmLeaveTypeMange.modify");
            form.setCssClass("modify");
            // The loaded record is attached before the fields are added, so they show its values
            // until readAll overlays the submitted ones.
            form.setRecord(dataOut.current());
            // The code travels as a hidden field, so the submitted row still says which type to
            // update.
            new StringField(form, Lang.as("类型代码"), "code_").setHidden(true);
            new StringField(form, Lang.as("类型名称"), "name_");
            new StringField(form, Lang.as("类型名简称"), "short_name_");
            new OptionField(form, Lang.as("启用状态"), "status_").copyValues(UsedEnum.values());

            String submit = form.readAll();

            //保存按钮
            page.getFooter().addButton(Lang.as("修改"),
                    String.format("javascript:submitForm('%s','modify')", form.getId()));

            if (!Utils.isEmpty(submit)) {
                //更新
                dataOut = svrLeaveTypeMange.modify(this, form.current());
                if (dataOut.isFail(page::setMessage)) {
                    return page;
                }
                // As in append, an empty but successful result is reported as a failure rather
                // than as a save.
                if (dataOut.eof()) {
                    return page.setMessage(Lang.as("修改失败"));
                } else {
                    buff.setValue("msg", Lang.as("修改成功"));
                    // Redirects back to this edit page rather than to the list, so the block below
                    // shows the success message on the reload.
                    return new RedirectPage(this, "FrmLeaveTypeMange.modify");
                }
            }

            // Shows and blanks the message set before the redirect, so a later plain visit does
            // not repeat it.
            if (buff.hasValue("msg")) {
                page.setMessage(buff.getString("msg"));
                buff.setValue("msg", "");//消除信息
            }
        } finally {
            buff.close();
        }
        return page;
    }

    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
