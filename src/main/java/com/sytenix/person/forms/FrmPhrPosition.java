/*
 * Serves the web pages for maintaining employee positions: a searchable list, an edit page, an add
 * page and an enable/disable action. execute builds the search form, calls the position search
 * service and lays the rows out as a chunk on phones or as a grid otherwise; modify loads one
 * position by code and saves edits; append asks the service for a new code and creates the record;
 * updateEnable toggles the state and redirects back to modify. Messages survive a redirect through
 * a per-user MemoryBuffer value named "msg": one method stores it, the page it redirects to shows
 * it and then blanks it. modify and append post back to themselves with an "opera" parameter,
 * which tells a save apart from a first view.
 */
package com.sytenix.person.forms;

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
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.grid.SsrGridStyleDefault;
import cn.cerc.ui.ssr.grid.VuiGrid;

import java.util.LinkedHashMap;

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
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.sign.HrServices;

/**
 * 员工职位设置页面，显示员工职位列表
 */
@Webform(module = "hr", name = "员工职位设置", group = MenuGroupEnum.基本设置)
@Description("维护员工职位信息，可进行查询、新增、修改、删除操作")
@Permission("hr.base.manage")
@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2024-04-08")
public class FrmPhrPosition extends CustomForm {
    /**
     * Injected by Spring; only execute uses it, to supply the icon shown by the grid's template
     * configuration.
     */
    @Autowired
    private ImageConfig imageConfig;

    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolBar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine(Lang.as("员工职位信息查询。"));

        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("增加"), "FrmPhrPosition.append");

        // The buffer is keyed by the user code plus this name, so each user's saved search
        // conditions and pending "msg" are kept apart from other users and from the modify and
        // append pages.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), "FrmPosition")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            DataRow searchCurrent = new DataRow();
            search.dataRow(searchCurrent);
            // Non-strict mode lets the form hold request fields that no block declares.
            search.strict(false);

            SsrFormStyleDefault searchStyle = search.defaultStyle();
            search.addBlock(searchStyle.getSearchTextButton().field("SearchText_"));
            // On phones the enable filter starts hidden; on other clients it becomes a selectable
            // block, and the form uses a separate "_pc" template id so each layout keeps its own
            // saved configuration.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            // A LinkedHashMap keeps the options in insertion order, so "全部" (empty value, no
            // filter) shows first, then "1" enabled and "0" disabled.
            LinkedHashMap<String, String> enableMap = new LinkedHashMap<>();
            enableMap.put("", Lang.as("全部"));
            enableMap.put("1", Lang.as("已启用"));
            enableMap.put("0", Lang.as("未启用"));
            search.addBlock(
                    searchStyle.getString(Lang.as("启用否"), "Enable_").toMap(enableMap))
                    .display(display);

            // Saved configuration is loaded before readAll, so values from the current request are
            // read last and win over defaults.
            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit", "search");

            // The whole search row, including SearchText_ and Enable_, goes to the service as its
            // filter; on failure the page returns with only the service message and no list.
            ServiceSign svr = HrServices.SvrPhrPosition.search.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();
            if (this.getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault blockStyle = chunk.defaultStyle();
                // First block: row number, position name and an operation link to the edit page.
                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                block1.slot0(blockStyle.getIt());
                block1.slot1(blockStyle.getString("", "Name_"));
                block1.slot2(
                        blockStyle.getOpera(() -> {
                            UrlRecord url = new UrlRecord();
                            url.setSite("FrmPhrPosition.modify");
                            url.putParam("code", dataOut.getString("Code_"));
                            return url.getUrl();
                        })
                );

                VuiBlock2101 block2 = new VuiBlock2101(chunk);
                block2.slot0(blockStyle.getRowString(Lang.as("职位代码"),
                        "Code_"));
                block2.slot1(blockStyle.getRowBoolean(Lang.as("启用状态"), "Enable_"));

                VuiBlock1101 block3 = new VuiBlock1101(chunk);
                block3.slot0(blockStyle.getRowString(Lang.as("备注"),
                        "Remark_"));
            } else {
                VuiGrid grid = new VuiGrid(jspPage.getContent());
                grid.dataSet(dataOut);
                grid.templateId(this.getClass().getSimpleName() + "_execute_grid");
                SsrGridStyleDefault style = grid.defaultStyle();
                grid.addBlock(style.getIt());
                grid.addBlock(style.getString(Lang.as("职位代码"),
                        "Code_", 4));
                grid.addBlock(style.getString(Lang.as("职位名称"),
                        "Name_", 6));
                grid.addBlock(
                        style.getBoolean(Lang.as("启用状态"), "Enable_", 4)
                );
                grid.addBlock(style.getDouble(Lang.as("岗位系数"),
                        "PostCoefficient_"));
                grid.addBlock(style.getString(Lang.as("备注"),
                        "Remark_", 8));
                // 操作功能
                grid.addBlock(style.getOpera(2)).onCallback("url", () -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmPhrPosition.modify");
                    url.putParam("code", dataOut.getString("Code_"));
                    return url.getUrl();
                }).display(0);
                // Each grid template gets the config-icon URL under "templateConfigImg" before the
                // saved grid configuration is loaded.
                grid.template().forEach(t -> t.toMap("templateConfigImg", imageConfig.Icon_TemplateConfig()));
                grid.loadConfig(this);
            }

            // Shows any message left in this buffer and clears it at once, so it appears a single
            // time.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * A missing code stops the page with an error before any service call; otherwise it downloads
     * the record, shows who last updated and who created it, and builds an edit form over the
     * downloaded row.
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmPhrPosition", Lang.as("员工职位设置"));
        String code = getRequest().getParameter("code");
        if (Utils.isEmpty(code)) {
            jspPage.setMessage(Lang.as("职位代码不允许为空，请重新进入此页面！"));
            return jspPage;
        }
        // This buffer name is the one updateEnable writes to, so the enable or disable result
        // appears here after its redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), "FrmPhrPosition.modify")) {
            ServiceSign svr = HrServices.SvrPhrPosition.download.callLocal(this,
                    DataRow.of("Code_", code));
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            UIToolbar toolBar = jspPage.getToolBar();
            UISheetHelp section = new UISheetHelp(toolBar);
            section.addLine(String.format(Lang.as("更新人员 %s %s"),
                    svr.dataOut().getString("UpdateUser_"), svr.dataOut().getString("UpdateDate_")));
            section.addLine(String.format(Lang.as("建档人员 %s %s"),
                    svr.dataOut().getString("AppUser_"), svr.dataOut().getString("AppDate_")));


            UIFormVertical form = jspPage.createForm();
            // The form edits the downloaded row in place, so form.current() later holds the stored
            // values overlaid with any posted ones.
            form.setRecord(svr.dataOut().current());
            StringField fdCode = new StringField(form, Lang.as("职位代码"), "Code_");
            // The code is the record key and stays read-only, so a save can never move the record
            // to another code.
            fdCode.setReadonly(true);
            StringField fdName = new StringField(form, Lang.as("职位名称"), "Name_");
            DoubleField postCoefficient = new DoubleField(form, Lang.as("岗位系数"), "PostCoefficient_");
            StringField fdRemark = new StringField(form, Lang.as("备注"), "Remark_");
            // readAll runs after every field is declared, so the posted values for those fields
            // are read into the record.
            form.readAll();

            UIFooter footer = jspPage.getFooter();
            // Enabled records get Save and Disable buttons. Disabled records get only an Enable
            // button, and their editable fields are locked, so they must be re-enabled before any
            // edit.
            boolean enable = svr.dataOut().getBoolean("Enable_");
            if (enable) {
                footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));
                footer.addButton(Lang.as("停用"),
                        String.format("FrmPhrPosition.updateEnable?enable=0&&code=%s", code));
            } else {
                footer.addButton(Lang.as("启用"),
                        String.format("FrmPhrPosition.updateEnable?enable=1&&code=%s", code));
                fdName.setReadonly(true);
                fdRemark.setReadonly(true);
                postCoefficient.setReadonly(true);
            }

            String opera = getRequest().getParameter("opera");
            // opera equals "modify" only when the Save button's submitForm call posts the form; a
            // plain visit just displays it.
            if (!Utils.isEmpty(opera) && "modify".equals(opera)) {
                String name = fdName.getString();
                // An empty name stops the save with a message; the form still shows what was
                // posted.
                if (Utils.isEmpty(name)) {
                    jspPage.setMessage(Lang.as("职位名称不允许为空！"));
                    return jspPage;
                }
                // Success is reported directly on this page, with no redirect, so the form keeps
                // showing the values just saved.
                ServiceSign modifyResult = HrServices.SvrPhrPosition.modify.callLocal(this, form.current());
                if (modifyResult.isFail()) {
                    jspPage.setMessage(modifyResult.dataOut().message());
                } else {
                    jspPage.setMessage(String.format(Lang.as("%s 修改成功！"), name));
                }
            }

            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * The add page fetches a new code from the service, fills the defaults, and on a valid save
     * stores a success message and redirects to a fresh add page.
     */
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmPhrPosition", Lang.as("员工职位设置"));
        header.setPageTitle(Lang.as("增加"));
        UIToolbar toolBar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine(Lang.as("新增的职位默认是已启用状态。"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), "FrmPhrPosition.append")) {
            UIFormVertical form = jspPage.createForm();
            // A failed code request ends the page with the service message and shows no form.
            ServiceSign svr = HrServices.SvrPhrPosition.getCode.callLocal(this);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            String code = svr.dataOut().getString("Code_");
            StringField fdCode = new StringField(form, Lang.as("职位代码"), "Code_");
            fdCode.setReadonly(true);
            // The generated code is placed in the record before readAll, so the read-only field
            // shows it on first view.
            form.current().setValue(fdCode.getField(), code);
            StringField fdName = new StringField(form, Lang.as("职位名称"), "Name_");
            new StringField(form, Lang.as("岗位系数"), "PostCoefficient_");
            // The coefficient starts at 1. Because readAll runs later, a posted value replaces
            // this default when the form is submitted.
            form.current().setValue("PostCoefficient_", 1);
            new StringField(form, Lang.as("备注"), "Remark_");
            form.readAll();

            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));


            String opera = getRequest().getParameter("opera");
            if (!Utils.isEmpty(opera) && "append".equals(opera)) {
                String name = fdName.getString();
                if (Utils.isEmpty(name)) {
                    jspPage.setMessage(Lang.as("职位名称不允许为空！"));
                    return jspPage;
                }

                // On success the message goes into this page's buffer and the user is redirected
                // to the same action. The reload fetches a new code and shows the message once,
                // and a browser refresh cannot post the same record again.
                ServiceSign appendResult = HrServices.SvrPhrPosition.append.callLocal(this, form.current());
                if (!appendResult.isFail()) {
                    buff.setValue("msg", Lang.as("新增成功！"));
                    return new RedirectPage(this, "FrmPhrPosition.append");
                } else {
                    jspPage.setMessage(appendResult.dataOut().message());
                }
            }

            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Reads code and enable from the query string, calls the state service, and always redirects
     * to modify with a message in modify's buffer.
     */
    public IPage updateEnable() {
        String code = getRequest().getParameter("code");
        String enable = getRequest().getParameter("enable");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), "FrmPhrPosition.modify")) {
            // With no code there is nothing to update, so only an error message is stored before
            // the redirect.
            if (Utils.isEmpty(code)) {
                buff.setValue("msg", Lang.as("职位代码不允许为空！"));
                return new RedirectPage(this, "FrmPhrPosition.modify");
            }
            ServiceSign svr = HrServices.SvrPhrPosition.updateEnable.callLocal(this,
                    DataRow.of("Code_", code, "Enable_", enable));
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
            } else {
                buff.setValue("msg", "1".equals(enable) ? Lang.as("已启用！") : Lang.as("已停用！"));
            }
        }
        // The code is put back on the redirect URL so modify reloads the same record and shows the
        // stored message.
        return new RedirectPage(this, "FrmPhrPosition.modify").put("code", code);
    }

    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}
