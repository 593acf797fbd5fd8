/*
 * Maintains the personal income tax rate levels through three pages: a searchable list, an add
 * page and an edit page. execute fills a search row, passes it to the HR tax rate search service,
 * and shows the result as stacked cards on a phone or as a grid on a PC. Each row links to modify
 * with its level. append fetches the next level from the service and saves on an "append" submit.
 * modify downloads one level and saves on a "modify" submit. All three open the same per-user
 * memory buffer under the key "FrmSalaryTaxRate", so the search conditions and one-time messages
 * pass between the pages through it.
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
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.core.AlginEnum;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.grid.SsrGridStyleDefault;
import cn.cerc.ui.ssr.grid.VuiGrid;

import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.forms.ui.SsrGridStyleCommon;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.common.sign.HrServices;

/**
 * Prototype scope makes Spring build a fresh instance each time the bean is looked up, so no form
 * object is shared between lookups.
 */
@Webform(module = "McSalary", name = "个人所得税率设置", group = MenuGroupEnum.基本设置)
@Permission("hr.data.set")
@Description("维护个人所得税率信息，可进行查询、新增、修改、删除操作")
@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2023-09-11")
public class FrmSalaryTaxRate extends CustomForm {

    /**
     * Builds the list page: help text, an add button, a search form, then the search service
     * result rendered for the client type. Any message left in the buffer is shown once at the
     * end.
     */
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolBar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine(Lang.as("内容链接可以对个人所得税信息进行删除操作及修改所得金额、扣除额、税率和备注。"));

        UIFooter footer = jspPage.getFooter();
        // The add button routes to the append method of this form.
        footer.addButton(Lang.as("增加"), "FrmSalaryTaxRate.append");

        // 查询条件保存在缓存中，下次进入时直接呈现
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryTaxRate")) {
            // Binding the search form to the buffer ties its values to this user and form key, and
            // the buffer closes when the try block ends.
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmSalaryTaxRate").buffer(buff).dataRow(new DataRow()).strict(false);
            // Phones start with the status filter hidden and use their own template id. PCs switch
            // to selectable display and a "_pc" template id, so each layout keeps its own
            // configuration.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_"));
            search.addBlock(formStyle.getString(Lang.as("使用状态"), "Used_")
                    .toMap("", Lang.as("全部"))
                    .toMap("0", Lang.as("未使用"))
                    .toMap("1", Lang.as("使用中"))
                    .toMap("2", Lang.as("已停用"))).display(display);
            // Used_ defaults to 1, meaning in use. It is set before loadConfig and readAll so that
            // anything they read can replace it. The empty code means all statuses.
            search.dataRow().setValue("Used_", 1);
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            // The search row goes to the service as it stands after readAll. On failure only the
            // service message is shown and no list is built.
            ServiceSign svr = HrServices.SvrSalaryTaxRate.search.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            DataSet dataOut = svr.dataOut();
            // 如果是手机端浏览
            if (getClient().isPhone()) {
                // Phone layout: each record becomes a card of slotted blocks bound to dataOut.
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault style = chunk.defaultStyle();
                SsrChunkStyleCommon chunkStyle = new SsrChunkStyleCommon();

                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                block1.slot0(style.getIt());
                block1.slot1(style.getRowString(Lang.as("等级"), "Level_"));
                // The lambda reads Level_ from dataOut rather than from a captured row, so the
                // link depends on dataOut's current record when the block is rendered. For a
                // record at level 3, it produces a modify URL with level=3.
                block1.slot2(style.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmSalaryTaxRate.modify");
                    url.putParam("level", dataOut.getString("Level_"));
                    return url.getUrl();
                }));
                VuiBlock2101 block2 = new VuiBlock2101(chunk);
                // Amount_ is formatted through the custom row string so its text comes from
                // getDouble with the shown precision argument instead of the raw field.
                block2.slot0(chunkStyle.getCustomRowString(Lang.as("所得金额"), "Amount_", () -> {
                    return String.valueOf(dataOut.getDouble("Amount_", -2));
                }));
                block2.slot1(chunkStyle.getCustomRowString(Lang.as("扣除额"), "DeductAmount_", () -> {
                    return String.valueOf(dataOut.getDouble("DeductAmount_", -2));
                }));
                VuiBlock2101 block3 = new VuiBlock2101(chunk);
                block3.slot0(chunkStyle.getCustomRowString(Lang.as("税率"), "TaxRate_", () -> {
                    return String.valueOf(dataOut.getDouble("TaxRate_", -2));
                }));
                // The labels are listed in the same order as the codes 0, 1 and 2 used by the
                // search options and the modify form.
                block3.slot1(style.getRowNumber(Lang.as("使用状态"), "Used_")
                        .toList(Lang.as("未使用"), Lang.as("使用中"), Lang.as("已停用")));
                VuiBlock1101 block4 = new VuiBlock1101(chunk);
                block4.slot0(style.getRowString(Lang.as("备注"), "Remark_"));
            } else {
                // 如果是电脑端浏览
                VuiGrid grid = new VuiGrid(jspPage.getContent());
                // PC layout: the same dataOut fills a grid with its own template id, kept apart
                // from the search form's template.
                grid.dataSet(dataOut);
                grid.templateId(this.getClass().getSimpleName() + "_execute_grid");

                SsrGridStyleDefault gridStyleDefault = grid.defaultStyle();
                SsrGridStyleCommon gridStyleCommon = new SsrGridStyleCommon();

                grid.addBlock(gridStyleDefault.getString(Lang.as("等级"), "Level_", 2)
                        .align(AlginEnum.center));
                // Money and rate columns use custom string callbacks, like the phone cards, so
                // both layouts format these values the same way.
                grid.addBlock(gridStyleCommon.getCustomString(Lang.as("所得金额"), "Amount_", () -> {
                    return String.valueOf(dataOut.getDouble("Amount_", -2));
                }, 2));
                grid.addBlock(gridStyleCommon.getCustomString(Lang.as("扣除额"), "DeductAmount_", () -> {
                    return String.valueOf(dataOut.getDouble("DeductAmount_", -2));
                }, 2));
                grid.addBlock(gridStyleCommon.getCustomString(Lang.as("税率"), "TaxRate_", () -> {
                    return String.valueOf(dataOut.getDouble("TaxRate_", -2));
                }, 2));
                grid.addBlock(gridStyleDefault.getNumber(Lang.as("使用状态"), "Used_", 4)
                        .toList(List.of(Lang.as("未使用"), Lang.as("使用中"), Lang.as("已停用"))));
                grid.addBlock(gridStyleDefault.getString(Lang.as("备注"), "Remark_", 8));
                // The operation column builds the same modify URL as the phone card, keyed by the
                // current record's Level_.
                grid.addBlock(gridStyleDefault.getOpera(2)).onCallback("url", () -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmSalaryTaxRate.modify");
                    url.putParam("level", dataOut.getString("Level_"));
                    return url.getUrl();
                }).display(0);
                grid.loadConfig(this);
            }

            // A message stored by append before its redirect is shown here once. It is then reset
            // to an empty string so the next visit does not repeat it.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Builds the add page. The level is not typed by the user but supplied by the service, and the
     * record is saved only when opera is "append".
     */
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("增加"));

        UIToolbar toolBar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine(Lang.as("新增的等级默认以递增形式自动生成，且不可修改。"));

        // 当前需要添加的等级
        ServiceSign svr = HrServices.SvrSalaryTaxRate.getAppendLevel.callLocal(this, new DataRow());
        // Without a level from the service no form is built, so nothing can be submitted with a
        // missing level.
        if (svr.isFail()) {
            jspPage.setMessage(svr.dataOut().message());
            return jspPage;
        }

        UIFormVertical form = jspPage.createForm();
        form.setAction("FrmSalaryTaxRate.append");
        StringField fdLevel = new StringField(form, Lang.as("等级"), "Level_");
        // The service's AppendLevel_ prefills Level_, and the field is made read-only so the saved
        // level is the one the service handed out.
        form.current().setValue(fdLevel.getField(), svr.dataOut().getString("AppendLevel_"));
        fdLevel.setReadonly(true);

        new DoubleField(form, Lang.as("所得金额"), "Amount_");
        new DoubleField(form, Lang.as("扣除额"), "DeductAmount_");
        new DoubleField(form, Lang.as("税率"), "TaxRate_");
        new StringField(form, Lang.as("备注"), "Remark_");

        UIFooter footer = jspPage.getFooter();
        // The save button passes the form id and "append" to submitForm, and the opera check below
        // tests for that value.
        footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));

        // readAll runs before the submit check so that form.current() holds the submitted values
        // passed to the append service.
        form.readAll();
        String submit = getRequest().getParameter("opera");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryTaxRate")) {
            if ((!Utils.isEmpty(submit)) && "append".equals(submit)) {
                // If saving fails, the form is redisplayed with the service message and nothing is
                // written to the buffer.
                ServiceSign svr1 = HrServices.SvrSalaryTaxRate.append.callLocal(this, form.current());
                if (svr1.isFail()) {
                    jspPage.setMessage(svr1.dataOut().message());
                    return jspPage;
                }
                // The success text goes into the shared buffer because the redirect leads to a new
                // page, where execute shows and clears it. For level 5 the text reads "等级5 添加成功！".
                buff.setValue("msg", String.format(Lang.as("等级%s 添加成功！"), fdLevel.getString()));
                return new RedirectPage(this, "FrmSalaryTaxRate");
            }
            // On a plain visit without a submit, any pending message in the buffer is shown and
            // cleared, the same way execute does.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Builds the edit page for one level and saves in place, without redirecting, when opera is
     * "modify".
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("修改"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryTaxRate")) {
            // The level is read through jspPage.getValue together with the shared buffer. If it
            // comes back empty the page stops with a message instead of calling the service.
            String level = jspPage.getValue(buff, "level");
            if (Utils.isEmpty(level)) {
                jspPage.setMessage(Lang.as("等级不允许为空，请重新进入此页面！"));
                return jspPage;
            }

            // Downloads the stored record for that level. The audit lines and form values below
            // all come from this single result.
            ServiceSign svr = HrServices.SvrSalaryTaxRate.download.callLocal(this, DataRow.of("Level_", level));
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            UIToolbar toolBar = jspPage.getToolBar();
            UISheetHelp section = new UISheetHelp(toolBar);
            section.addLine(
                    String.format(Lang.as("更新人员 %s %s"), svr.dataOut().getString("UpdateUser_"), svr.dataOut().getString("UpdateDate_")));
            section.addLine(
                    String.format(Lang.as("建档人员 %s %s"), svr.dataOut().getString("AppUser_"), svr.dataOut().getString("AppDate_")));

            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmSalaryTaxRate.modify");
            // The form starts from the downloaded row, and readAll later lays any posted values
            // over it. A first visit therefore shows the stored data.
            form.setRecord(svr.dataOut().current());

            StringField fdLevel = new StringField(form, Lang.as("等级"), "Level_");
            fdLevel.setReadonly(true);
            new DoubleField(form, Lang.as("所得金额"), "Amount_");
            new DoubleField(form, Lang.as("扣除额"), "DeductAmount_");
            new DoubleField(form, Lang.as("税率"), "TaxRate_");
            // The option codes 0, 1 and 2 match the search filter and the list labels, so a status
            // saved here appears under the same label in execute.
            OptionField fdUsed = new OptionField(form, Lang.as("使用状态"), "Used_");
            fdUsed.put("0", Lang.as("未使用"));
            fdUsed.put("1", Lang.as("使用中"));
            fdUsed.put("2", Lang.as("已停用"));
            new StringField(form, Lang.as("备注"), "Remark_");

            form.readAll();
            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));

            String submit = getRequest().getParameter("opera");
            // Any visit without opera equal to "modify" only displays the loaded record.
            if (Utils.isEmpty(submit) || !"modify".equals(submit)) {
                return jspPage;
            }

            // form.current() holds the downloaded row overlaid with the posted fields. Level_ is
            // read-only, so the record is still identified by the level it was loaded with.
            ServiceSign svr1 = HrServices.SvrSalaryTaxRate.modify.callLocal(this, form.current());
            if (svr1.isFail()) {
                jspPage.setMessage(svr1.dataOut().message());
                return jspPage;
            }
            // This page stays in place rather than redirecting, so the success message is set on
            // the page directly and not passed through the buffer.
            jspPage.setMessage(String.format(Lang.as("等级%s 修改成功！"), level));
        }
        return jspPage;
    }

    /**
     * 按功能代码调用默认处理
     *
     * @param funcId 功能代码
     * @return 调用结果
     * @throws Exception 异常
     */
    @Override
    public String _call(String funcId) throws Exception {
        // Every function id is handed to the inherited default dispatcher unchanged.
        return super.callDefault(funcId);
    }
}
