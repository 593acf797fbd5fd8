/*
 * Serves a web form for salary deduct items, with three actions that call the matching
 * SvrSalaryDeduct services. execute shows a searchable list: as stacked card blocks on a phone,
 * otherwise as a grid. Each row links to modify with the item's code. append shows a name and
 * remark form and calls the append service when the request carries opera=append. modify loads one
 * item by code, saves it on opera=modify, parks a success message in a per-user memory buffer and
 * redirects to itself, so the next load shows the message once. execute and modify share that
 * buffer, keyed by user code and class name, for the code and any pending message.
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
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.grid.SsrGridStyleDefault;
import cn.cerc.ui.ssr.grid.VuiGrid;
import cn.jiguang.common.utils.StringUtils;

import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.sign.HrServices;

@LastModified(name = "王明", date = "2023-09-11")
@Webform(module = "McSalary", name = "扣补项目设置", group = MenuGroupEnum.基本设置)
@Description("维护扣补项目信息，可进行查询、新增、修改、删除操作")
@Permission("hr.data.set")
@Component
@Scope("prototype")
public class FrmSalaryDeduct extends CustomForm {

    /**
     * Builds the list page: it reads the search criteria, calls the search service, lays out the
     * result for the client type, then shows any message left in the buffer.
     */
    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolBar = jspPage.getToolBar();

        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine(Lang.as("内容链接可以对扣补项目代码的名称、备注进行修改以及删除操作。"));

        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("增加"), "FrmSalaryDeduct.append");

        // Same buffer key as in modify, so values written there, such as "msg", can be seen here;
        // try-with-resources closes the buffer when the page is built.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), FrmSalaryDeduct.class.getSimpleName())) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff).dataRow(new DataRow()).strict(false);
            search.templateId(getClass().getSimpleName() + "_execute_search");
            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_").autofocus(true));
            search.addBlock(formStyle.getString(Lang.as("使用状态"), "Used_").
                    toMap("", Lang.as("全部")).
                    toMap("0", Lang.as("未使用")).
                    toMap("1", Lang.as("使用中")).
                    toMap("2", Lang.as("已停用")));
            // The default of 1 is set before loadConfig and readAll, so a first visit lists only
            // in-use items while a submitted Used_ value replaces it. An empty value matches the
            // "all" option.
            search.dataRow().setValue("Used_", 1);
            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit");

            // Passes the search row, holding SearchText_ and Used_, as the service input. On
            // failure only the service message is shown and no list is built.
            ServiceSign svr = HrServices.SvrSalaryDeduct.search.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();

            if (this.getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault style = chunk.defaultStyle();
                VuiBlock310101 block11 = new VuiBlock310101(chunk);
                block11.slot0(style.getIt());
                block11.slot1(style.getString(Lang.as("项目名称"), "Name_").hideTitle(true));
                // The lambda reads Code_ from dataOut's current row when it is called, so the link
                // follows whichever row is current then. A row with Code_ "D01" gives a modify URL
                // with code=D01.
                block11.slot2(style.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmSalaryDeduct.modify");
                    url.putParam("code", dataOut.getString("Code_"));
                    return url.getUrl();
                }));

                VuiBlock3201 block2 = new VuiBlock3201(chunk);
                block2.slot0(style.getString(Lang.as("序号"), "It_"));
                block2.slot1(style.getString(Lang.as("项目代码"), "Code_"));
                // Used_ is shown through the label list by position: 0, 1 and 2 pick the three
                // labels in order, matching the keys of the search option map.
                block2.slot2(style.getNumber(Lang.as("使用状态"), "Used_").toList(new String[]{Lang.as("未使用"), Lang.as("使用中"), Lang.as("已停用")}));

                VuiBlock1101 block3 = new VuiBlock1101(chunk);
                block3.slot0(style.getRowString(Lang.as("备注"), "Remark_"));
            } else {
                VuiGrid grid = new VuiGrid(jspPage.getContent());
                grid.dataSet(dataOut);
                grid.templateId(getClass().getSimpleName() + "_execute_grid");
                SsrGridStyleDefault style = grid.defaultStyle();
                grid.addBlock(style.getIt());
                grid.addBlock(style.getString(Lang.as("序号"), "It_", 2));
                grid.addBlock(style.getString(Lang.as("项目代码"), "Code_", 5));
                grid.addBlock(style.getString(Lang.as("项目名称"), "Name_", 5));
                grid.addBlock(style.getNumber(Lang.as("使用状态"), "Used_", 4).toList(List.of(Lang.as("未使用"), Lang.as("使用中"), Lang.as("已停用"))));
                grid.addBlock(style.getString(Lang.as("备注"), "Remark_", 8));
                // Same link rule as the phone layout: the modify URL takes its code from dataOut's
                // current row.
                grid.addBlock(style.getOpera(2)).onCallback("url", () -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmSalaryDeduct.modify");
                    url.putParam("code", dataOut.getString("Code_"));
                    return url.getUrl();
                }).display(0);
                grid.loadConfig(this);
            }

            // Shows a pending buffered message once and then blanks it, so a refresh does not
            // repeat it.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * One URL both shows the form and handles its submit. Without opera=append in the request, the
     * method returns only the empty form.
     */
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);

        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("增加"));

        UIToolbar toolBar = jspPage.getToolBar();

        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine(Lang.as("新增页面"));

        UIFormVertical form = jspPage.createForm();
        form.setAction("FrmSalaryDeduct.append");

        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));

        StringField fdName = new StringField(form, Lang.as("项目名称"), "Name_");
        fdName.setAutofocus(true).setRequired(true).setPlaceholder(Lang.as("不允许为空"));
        new StringField(form, Lang.as("备注"), "Remark_");
        // readAll fills the fields from the request before the name is read, so on submit fdName
        // holds the posted value.
        form.readAll();

        String name = fdName.getString();
        String submit = getRequest().getParameter("opera");
        if (submit != null && "append".equals(submit)) {
            // An empty name is rejected here before any service call, even though the field is
            // also marked required on the page.
            if (StringUtils.isEmpty(name)) {
                jspPage.setMessage(Lang.as("项目名称不允许为空!"));
                return jspPage;
            }
            // form.current() carries Name_ and Remark_ as the service input. On failure the
            // service message is shown and the form stays on screen.
            ServiceSign svr = HrServices.SvrSalaryDeduct.append.callLocal(this, form.current());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            jspPage.setMessage(String.format(Lang.as("%s 添加成功"), name));
        }
        return jspPage;
    }

    /**
     * Edits one item. The code is read through the shared buffer, the record is loaded and bound
     * to the form, and on submit the form is saved and the page redirects to itself.
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);

        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("修改"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), FrmSalaryDeduct.class.getSimpleName())) {
            jspPage.addScriptFile("js/clipboard.min.js");
            // The redirect after a save carries no code parameter, so going through the buffer
            // keeps the same item loaded on the next request.
            String code = jspPage.getValue(buff, "code");

            ServiceSign svr = HrServices.SvrSalaryDeduct.download.callLocal(this, DataRow.of("Code_", code));
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            DataSet dataOut = svr.dataOut();
            // A successful call with no rows means no item matches the code, so no form is built.
            if (dataOut.eof()) {
                jspPage.setMessage(Lang.as("该扣补项目不存在！"));
                return jspPage;
            }

            UIToolbar toolBar = jspPage.getToolBar();

            UISheetHelp section = new UISheetHelp(toolBar);
            section.addLine(Lang.as("点击生成公式输入框即可复制。"));
            section.addLine(String.format(Lang.as("更新人员 %s %s"), dataOut.getValue("UpdateUser_"), dataOut.getValue("UpdateDate_")));
            section.addLine(String.format(Lang.as("建档人员 %s %s"), dataOut.getValue("AppUser_"), dataOut.getValue("AppDate_")));

            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmSalaryDeduct.modify");
            // Binding the loaded row fills the fields with stored values. The later readAll lays
            // any submitted values over them.
            form.setRecord(dataOut.current());

            new StringField(form, Lang.as("序号"), "It_");
            StringField fdCode = new StringField(form, Lang.as("项目代码"), "Code_");
            fdCode.setReadonly(true);
            StringField fdName = new StringField(form, Lang.as("项目名称"), "Name_");
            OptionField fdUsed = new OptionField(form, Lang.as("使用状态"), "Used_");
            fdUsed.put("0", Lang.as("未使用"));
            fdUsed.put("1", Lang.as("使用中"));
            fdUsed.put("2", Lang.as("已停用"));
            StringField fdFunction = new StringField(form, Lang.as("生成公式"), "Function_");
            fdFunction.setReadonly(true);
            // The formula is built from the code, for example code D01 gives "adjust(me(), D01)".
            // It is written into the row only for display, is read-only, and copies itself on
            // click using the clipboard script added above.
            String function = String.format("adjust(me(), %s)", code);
            form.current().setValue(fdFunction.getField(), function);
            fdFunction.setOnclick("javascript:copyText($(this).val())");
            new StringField(form, Lang.as("备注"), "Remark_");

            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));
            form.readAll();

            String name = fdName.getString();
            buff.setValue("name", name);

            String submit = getRequest().getParameter("opera");
            if (submit != null && "modify".equals(submit)) {
                // The same empty-name check as in append. It runs before the modify service is
                // called.
                if (StringUtils.isEmpty(name)) {
                    jspPage.setMessage(Lang.as("项目名称不允许为空！"));
                    return jspPage;
                }
                ServiceSign svr1 = HrServices.SvrSalaryDeduct.modify.callLocal(this, form.current());
                if (svr1.isFail()) {
                    jspPage.setMessage(svr1.dataOut().message());
                    return jspPage;
                }
                // The message is stored in the buffer because the redirect starts a new request.
                // That request shows it and clears it in the block below.
                buff.setValue("msg", String.format(Lang.as("%s 修改成功"), name));
                return new RedirectPage(this, "FrmSalaryDeduct.modify");
            }

            // On the redirected load, or any later one, a stored message is shown once and then
            // blanked.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }


    /**
     * Forwards every function code to the default dispatch, unchanged.
     */
    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}
