/*
 * Serves the salary plan pages: a filtered list, add and edit forms, and a per-user permission
 * grid for one plan, each backed by the local SvrSalaryCalculatePlan service calls. Each action
 * reads its input, calls one or two service methods, and on failure shows the service message on
 * the same page. On success it stores a message in a per-user MemoryBuffer and redirects. The list
 * page and the add and edit pages share one buffer key, and the two permission actions share
 * another. The page that is redirected to reads the message from that buffer, shows it as a toast,
 * and then clears it. Only super users can add, edit or grant permissions; other users are sent
 * back to the list with a message.
 */
package com.sytenix.salary.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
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
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.CustomField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.UserField;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormSearch;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.sign.HrServices;

/**
 * Registered as a web form in the basic settings menu group, guarded by the salary compute
 * permission and created per request because of prototype scope.
 */
@Webform(module = "McSalary", name = "薪资方案设置", group = MenuGroupEnum.基本设置)
@Description("用于管理薪资方案信息")
@Permission("hr.report.salary.compute")
@Component
@Scope("prototype")
@LastModified(name = "开发者甲", date = "2023-10-18")
public class FrmSalaryCalculatePlan extends CustomForm {

    @Override
    public IPage execute() throws Exception {
        // Builds the list page, with a search panel on top and either mobile chunks or a desktop
        // grid of plans below.
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar();

        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("用于管理薪资方案信息。"));

        // 底部按钮组
        UIFooter footer = jspPage.getFooter();

        // The add button is offered only to super users, matching the check that append itself
        // repeats before doing anything.
        if (isSuperUser()) {
            footer.addButton(Lang.as("增加"), "FrmSalaryCalculatePlan.append");
        }

        // The buffer key is shared with append and modify, so messages they leave here are shown
        // by the toast block at the end of this method.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryCalculatePlan")) {
            // 查询面板
            VuiForm search = new VuiForm(jspPage.getContent());
            // Non-strict mode on a fresh row lets the search panel accept request fields that no
            // block declares.
            search.buffer(buff).dataRow(new DataRow()).strict(false);
            // The status filter is hidden by default on phones, while desktop uses the selectable
            // display and a separate template id.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");

            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_"));
            // The empty key maps to the all-statuses option, and 0, 1 and 2 map to the three
            // status codes the service stores in Used_.
            search.addBlock(formStyle.getString(Lang.as("使用状态"), "Used_").toMap("", Lang.as("全部")).toMap("0", Lang.as("未启用"))
                            .toMap("1", Lang.as("已启用")).toMap("2", Lang.as("已停用")))
                    .display(display);

            // The default filter of 1 (the enabled plans) is set before loadConfig and readAll, so
            // saved config or submitted values can replace it.
            search.dataRow().setValue("Used_", 1);
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            // 明细数据
            ServiceSign svr = HrServices.SvrSalaryCalculatePlan.search.callLocal(this, search.dataRow());
            // On a failed search the page returns early with only the service message, so any
            // buffered toast is not consumed on this request.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            DataSet dataOut = svr.dataOut();
            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();

                // 编号，方案名称，操作
                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                // Row one holds the sequence number, the plan name without its title, and an edit
                // link for super users only.
                block1.slot0(chunkStyle.getIt());
                block1.slot1(chunkStyle.getString(Lang.as("方案名称"), "Name_").hideTitle(true));
                if (isSuperUser()) {
                    // The link is built lazily from whichever dataOut record is current when the
                    // chunk renders, producing modify?code=<Code_> for that row.
                    block1.slot2(chunkStyle.getOpera(() -> {
                        UrlRecord url = new UrlRecord();
                        url.setSite("FrmSalaryCalculatePlan.modify");
                        url.putParam("code", dataOut.getString("Code_"));
                        return url.getUrl();
                    }));
                }

                // 代码，使用状态，默认
                VuiBlock3201 block1101 = new VuiBlock3201(chunk);
                block1101.slot0(chunkStyle.getString(Lang.as("方案代码"), "Code_"));
                // The list is indexed by the Used_ value, so 0, 1 and 2 show not used, in use and
                // stopped; the order must stay in step with the status codes.
                List<String> list = new ArrayList<>();
                list.add(Lang.as("未使用"));
                list.add(Lang.as("使用中"));
                list.add(Lang.as("已停用"));
                block1101.slot1(chunkStyle.getNumber(Lang.as("使用状态"), "Used_").toList(list));
                block1101.slot2(chunkStyle.getBoolean(Lang.as("默认"), "IsDefault_"));

                // 备注
                VuiBlock1101 block1102 = new VuiBlock1101(chunk);
                block1102.slot0(chunkStyle.getRowString(Lang.as("备注"), "Remark_"));
            } else {
                // 明细表格
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), svr.dataOut());
                ItField it = new ItField(grid);

                // 编号，方案代码，方案名称，使用状态，默认，备注
                StringField col1 = new StringField(grid, Lang.as("方案代码"), "Code_", 4);
                StringField col2 = new StringField(grid, Lang.as("方案名称"), "Name_", 4);
                RadioField col3 = new RadioField(grid, Lang.as("使用状态"), "Used_", 4);
                col3.add(Lang.as("未使用"), Lang.as("使用中"), Lang.as("已停用"));
                BooleanField col4 = new BooleanField(grid, Lang.as("默认"), "IsDefault_", 2);
                StringField col5 = new StringField(grid, Lang.as("备注"), "Remark_", 6);

                // The operation column is always added, but it gets an edit URL only when the user
                // is a super user.
                OperaField opera = new OperaField(grid);
                if (isSuperUser()) {
                    opera.createUrl((ds, url) -> {
                        url.setSite("FrmSalaryCalculatePlan.modify");
                        url.putParam("code", ds.getString("Code_"));
                    });
                }
            }

            // 如果有信息，则 toast 显示
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    /**
     * Shows the add form and, on a save post, calls the append service with the entered name,
     * remark and default flag.
     */
    public IPage append() throws ServiceExecuteException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("增加"));

        // 顶部帮助说明
        UIToolbar toolbar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("新增薪资方案。"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryCalculatePlan")) {
            // Non-super users are redirected to the list with a notice stored in the shared
            // buffer, so no form is built for them.
            if (!isSuperUser()) {
                buff.setValue("msg", Lang.as("仅超级管理员可修改！"));
                return new RedirectPage(this, "FrmSalaryCalculatePlan");
            }

            UIFormVertical form = jspPage.createForm();
            StringField col1 = new StringField(form, Lang.as("方案名称"), "Name_");
            StringField col2 = new StringField(form, Lang.as("备注"), "Remark_");
            BooleanField col3 = new BooleanField(form, Lang.as("默认"), "IsDefault_");
            // readAll is called before the opera check, so form.current() already holds the
            // submitted values when append is called.
            form.readAll();

            UIFooter footer = jspPage.getFooter();
            // The save button posts the form with opera=append; a plain GET has no opera and only
            // renders the empty form.
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));

            String submit = getRequest().getParameter("opera");
            if (!Utils.isEmpty(submit)) {
                if ("append".equals(submit)) {
                    // On failure the filled form is shown again with the service message; on
                    // success the message is buffered and the user returns to the list.
                    ServiceSign svr = HrServices.SvrSalaryCalculatePlan.append.callLocal(this, form.current());
                    if (svr.isFail()) {
                        jspPage.setMessage(svr.dataOut().message());
                        return jspPage;
                    } else {
                        buff.setValue("msg", Lang.as("新增成功！"));
                        return new RedirectPage(this, "FrmSalaryCalculatePlan");
                    }
                }
            }
        }

        return jspPage;
    }

    /**
     * Loads one plan by code, shows its audit info and an edit form, and saves the changes when
     * the form is posted with opera=modify.
     */
    public IPage modify() throws ServiceExecuteException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("修改"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryCalculatePlan")) {
            if (!isSuperUser()) {
                buff.setValue("msg", Lang.as("仅超级管理员可修改！"));
                return new RedirectPage(this, "FrmSalaryCalculatePlan");
            }

            // The code is read through getValue together with the buffer. The redirect after a
            // save carries no code parameter, so the reload relies on getValue resolving it from
            // buff.
            String code = jspPage.getValue(buff, "code");
            ServiceSign svr = HrServices.SvrSalaryCalculatePlan.download.callLocal(this, DataRow.of("Code_", code));
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            // 顶部帮助说明
            DataSet dataOut = svr.dataOut();
            UIToolbar toolBar = jspPage.getToolBar();
            UISheetHelp section = new UISheetHelp(toolBar);
            // The help area shows the last updater and the creator of the plan, each followed by
            // its date.
            section.addLine(String.format(Lang.as("更新人员 %s %s"), dataOut.getValue("UpdateUser_"), dataOut.getValue("UpdateDate_")));
            section.addLine(String.format(Lang.as("建档人员 %s %s"), dataOut.getValue("AppUser_"), dataOut.getValue("AppDate_")));

            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmSalaryCalculatePlan.modify");
            // The downloaded record is bound before the fields are created and before readAll, so
            // submitted values overlay the stored ones.
            form.setRecord(dataOut.current());

            StringField fdCode = new StringField(form, Lang.as("方案代码"), "Code_");
            // The code is read-only because it identifies the plan being modified.
            fdCode.setReadonly(true);
            StringField col1 = new StringField(form, Lang.as("方案名称"), "Name_");

            // The option values 0, 1 and 2 match the Used_ codes used by the list page's filter
            // and labels.
            OptionField fdUsed = new OptionField(form, Lang.as("使用状态"), "Used_");
            fdUsed.put("0", Lang.as("未使用"));
            fdUsed.put("1", Lang.as("使用中"));
            fdUsed.put("2", Lang.as("已停用"));

            BooleanField col2 = new BooleanField(form, Lang.as("默认"), "IsDefault_");
            StringField col3 = new StringField(form, Lang.as("备注"), "Remark_");
            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));
            form.readAll();

            String submit = getRequest().getParameter("opera");
            if (!Utils.isEmpty(submit)) {
                if ("modify".equals(submit)) {
                    ServiceSign svr2 = HrServices.SvrSalaryCalculatePlan.modify.callLocal(this, form.current());
                    if (svr2.isFail()) {
                        jspPage.setMessage(svr2.dataOut().message());
                        return jspPage;
                    } else {
                        buff.setValue("msg", Lang.as("修改成功!"));
                        // Success redirects back to this edit page rather than to the list, so the
                        // buffered message is shown by the toast block below on reload.
                        return new RedirectPage(this, "FrmSalaryCalculatePlan.modify");
                    }
                }
            }

            // 权限管控登记链接
            UISheetUrl section2 = new UISheetUrl(toolBar);
            // Links to the permission page for this plan, passing the same code.
            section2.addUrl(new UrlRecord("FrmSalaryCalculatePlan.planPermission", Lang.as("薪资方案权限管控登记")).putParam("code", code));

            // 如果有信息，则 toast 显示
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Shows the plan's code and name and lists users with a checkbox each, pre-checked from
     * status_, inside form2 which posts to savePermission.
     */
    public IPage planPermission() throws ServiceExecuteException {
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        header.setPageTitle(Lang.as("权限管控登记"));

        // 底部按钮组
        UIFooter footer = page.getFooter();
        // The check-all control targets checkBoxName, the same name the grid checkboxes use and
        // that savePermission reads.
        footer.setCheckAllTargetId("checkBoxName");
        footer.addButton(Lang.as("保存"), "javascript:submitForm('form2')");

        // This buffer key is separate from the list page key and is shared only with
        // savePermission, which leaves its result message here.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryCalculatePlan.planPermission")) {
            page.addScriptCode(html -> html.println("trCheck();"));

            if (!isSuperUser()) {
                buff.setValue("msg", Lang.as("仅超级管理员可执行！"));
                return new RedirectPage(this, "FrmSalaryCalculatePlan");
            }

            // 读取方案信息
            String code = page.getValue(buff, "code");
            // The plan is downloaded first to fill the read-only header; a failure stops before
            // the permission list is fetched.
            ServiceSign svr = HrServices.SvrSalaryCalculatePlan.download.callLocal(this, DataRow.of("Code_", code));
            if (svr.isFail()) {
                page.setMessage(svr.message());
                return page;
            }

            // 方案信息
            UIFormSearch form = page.createSearch();
            new StringField(form, Lang.as("方案代码"), "Code_", 4).setReadonly(true);
            new StringField(form, Lang.as("方案名称"), "Name_", 4).setReadonly(true);
            // The record is bound after the fields exist, so the code and name display the
            // downloaded values.
            form.setRecord(svr.dataOut().current());

            // 授权情况
            ServiceSign callLocal = HrServices.SvrSalaryCalculatePlan.downloadPermission.callLocal(this, DataRow.of("Code_", code));
            if (callLocal.isFail()) {
                page.setMessage(callLocal.message());
                return page;
            }
            DataSet dataOut = callLocal.dataOut();
            UIForm form2 = new UIForm(page.getContent());
            form2.setId("form2");
            form2.setAction("FrmSalaryCalculatePlan.savePermission");
            // The hidden code field travels with the checkboxes, because savePermission reads the
            // plan code from the request.
            form2.addHidden("code", code);

            DataGrid grid = page.createGrid(form2, dataOut);

            ItField it = new ItField(grid);
            AbstractField select = new CustomField(grid, Lang.as("授权"), 2).setAlign("center").setShortName("");
            select.createText((row, html) -> {
                // Each checkbox posts the user's code as its value; when status_ is true it is
                // rendered checked, which shows the current grant.
                html.print("<input type=\"checkBox\"name=\"checkBoxName\"value=\"%s\"", row.getString("user_code_"));
                if (row.getBoolean("status_")) {
                    html.println("checked='checked'");
                }
                html.print("/>");
            });

            StringField col1 = new StringField(grid, Lang.as("用户代码"), "user_code_", 4);
            UserField col2 = new UserField(grid, Lang.as("用户账号"), "user_code_", "user_name_");

            // On phones the grid is regrouped into two lines per row: the checkbox with the
            // sequence number, then the code and account.
            if (getClient().isPhone()) {
                grid.addLine().addItem(select, it);
                grid.addLine().addItem(col1, col2).setTable(true);
            }

            String msg = page.getValue(buff, "msg");
            if (!"".equals(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return page;
    }

    /**
     * Turns the posted checkboxes into one row per checked user, with the plan code in the head,
     * and saves them through the service.
     */
    public IPage savePermission() throws ServiceExecuteException {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryCalculatePlan.planPermission")) {
            if (!isSuperUser()) {
                buff.setValue("msg", Lang.as("仅超级管理员可修改！"));
                return new RedirectPage(this, "FrmSalaryCalculatePlan");
            }

            // Browsers send only checked boxes, so items lists the users to be granted, and it is
            // null when none is checked.
            String[] items = getRequest().getParameterValues("checkBoxName");
            String code = getRequest().getParameter("code");

            DataSet dataSet = new DataSet();
            // 未勾选任何用户时不提交复选框参数
            if (items != null) {
                for (String userCode : items) {
                    // Blank values are skipped, so a user row is only added for a non-empty code.
                    if (!Utils.isEmpty(userCode)) {
                        dataSet.append();
                        dataSet.setValue("user_code_", userCode);
                    }
                }
            }

            // The head code is set even when no row was added, so the service still receives the
            // plan with zero users.
            dataSet.head().setValue("code_", code);
            // Both outcomes store a message and redirect to planPermission, which shows it once
            // and then clears it.
            ServiceSign svr = HrServices.SvrSalaryCalculatePlan.savePermission.callLocal(this, dataSet);
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
                return new RedirectPage(this, "FrmSalaryCalculatePlan.planPermission");
            } else {
                buff.setValue("msg", Lang.as("保存成功"));
            }
        }
        return new RedirectPage(this, "FrmSalaryCalculatePlan.planPermission");
    }

    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }

}
