/*
 * A salary-level maintenance page with three actions: execute lists levels filtered by salary
 * plan, status and search text, append creates a level and modify edits one. Each action opens the
 * same per-user MemoryBuffer named "FrmSalaryLevel". Through it the actions pass the chosen plan
 * and level code between pages, along with a message that is shown once and then cleared,
 * including across redirects. All three actions ask SvrSalaryLevel.getEnableFields for the plan's
 * enabled fields and add one numeric column or input per field. The grid and forms therefore
 * follow each plan's own field setup. A failed service call ends the action early, with the
 * service message shown on the page.
 */
package com.sytenix.salary.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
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
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.sign.HrServices;

/**
 * Prototype scope makes the container build a new instance on every lookup, so page state held by
 * the form is not shared between requests.
 */
@Webform(module = "McSalary", name = "薪资等级维护", group = MenuGroupEnum.基本设置)
@Description(value = "维护薪资等级信息，可进行查询、新增、修改、删除操作")
@Permission(value = "hr.data.maintain")
@Component
@Scope(value = "prototype")
public class FrmSalaryLevel extends CustomForm {

    @Override
    public IPage execute() throws Exception {
        // The search form must be read from the request before the service calls below, because
        // the level search, the field lookup, the edit links and the add button all take the plan
        // from the search form's row.
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolBar = jspPage.getToolBar(this);

        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine(Lang.as("内容链接可以对薪资等级信息进行删除操作及修改等级名称、备注等。"));

        UIFooter footer = jspPage.getFooter();
        UISheetUrl section1 = new UISheetUrl(toolBar);
        UrlRecord url1 = section1.addUrl();
        url1.setName(Lang.as("薪资等级栏位定义"));
        url1.setSite("FrmSalaryLevelField");

        // The buffer name matches the one used in append and modify, so a message they store
        // before redirecting here is picked up at the end of this method.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryLevel")) {
            // 数据搜索表单
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmSalaryLevel").buffer(buff).dataRow(new DataRow()).strict(false);
            // Phones get the 默认隐藏 display and the plain template. Other clients switch to 选择显示 and
            // the "_pc" template, and the status block below uses this display value.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_").autofocus(true));

            // 查询所有已启用的薪资方案
            var planSvr = HrServices.SvrSalaryCalculatePlan.search.callLocal(this, DataRow.of("Used_", 1));
            if (planSvr.isFail()) {
                jspPage.setMessage(planSvr.dataOut().message());
                return jspPage;
            }
            DataSet planData = planSvr.dataOut();
            // The default plan is Code_ read from the row the plan dataset is positioned on,
            // before the loop below moves through the rows.
            search.dataRow().setValue("CalculatePlan_", planData.getString("Code_"));
            // A LinkedHashMap keeps the plans in the order the service returned them, so the
            // drop-down lists them in that order.
            LinkedHashMap<String, String> calculatePlanMap = new LinkedHashMap<>();
            while (planData.fetch()) {
                calculatePlanMap.put(planData.getString("Code_"), planData.getString("Name_"));
            }
            search.addBlock(formStyle.getString(Lang.as("薪资方案"), "CalculatePlan_").toMap(calculatePlanMap));
            // 使用状态
            search.addBlock(formStyle.getString(Lang.as("使用状态"), "Used_")
                    .toMap("", Lang.as("全部"))
                    .toMap("0", Lang.as("未使用"))
                    .toMap("1", Lang.as("使用中"))
                    .toMap("2", Lang.as("已停用"))).display(display);

            // 默认使用中
            search.dataRow().setValue("Used_", 1);

            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            // The whole search row goes to the service, including SearchText_, CalculatePlan_ and
            // Used_ as they stand after readAll.
            var svr = HrServices.SvrSalaryLevel.search.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            // 查询所有启用字段
            var plan = search.dataRow().getString("CalculatePlan_");
            var fieldSvr = HrServices.SvrSalaryLevel.getEnableFields.callLocal(this, DataRow.of("CalculatePlan_", plan));
            if (fieldSvr.isFail()) {
                jspPage.setMessage(fieldSvr.dataOut().message());
                return jspPage;
            }

            DataGrid grid = jspPage.createGrid(jspPage.getContent(), svr.dataOut());
            ItField it = new ItField(grid);
            StringField col1 = new StringField(grid, Lang.as("等级代码"), "Code_", 5);
            col1.setShortName("");
            StringField col2 = new StringField(grid, Lang.as("等级名称"), "Name_", 5);
            // 等级字段
            List<DoubleField> cols = new ArrayList<>();
            // The enabled fields come back as the head's field definitions: each field's code is
            // the column to bind and its head value is the caption. For example, a head field "F1"
            // holding "Base" gives a numeric column captioned "Base" bound to F1.
            var head = fieldSvr.dataOut().head();
            head.fields().forEach(item -> {
                String code = item.code();
                String name = head.getString(code);
                DoubleField col6 = new DoubleField(grid, name, code);
                cols.add(col6);
            });
            DoubleField col3 = new DoubleField(grid, Lang.as("合计"), "Total_");
            RadioField col5 = new RadioField(grid, Lang.as("使用状态"), "Used_", 4);
            col5.add(Lang.as("未使用"), Lang.as("使用中"), Lang.as("已停用"));
            StringField col4 = new StringField(grid, Lang.as("备注"), "Remark_", 8);
            // 操作
            OperaField opera = new OperaField(grid);
            opera.setShortName("");
            opera.createUrl(((ds, url) -> {
                url.setSite("FrmSalaryLevel.modify");
                url.putParam("code", ds.getString("Code_"));
                // The plan goes on each edit link because modify sends the user back to the list
                // when it cannot find a plan.
                url.putParam("plan", plan);
            }));

            // A line layout is built only for phones; other clients keep the grid's own layout of
            // these fields.
            if (getClient().isPhone()) {
                grid.addLine().addItem(it, col1, opera);
                grid.addLine().addItem(col2, col3).setTable(true);
                // The index moves by two so that level fields sit two per line. With 5 fields, i=0
                // shows fields 0 and 1, i=2 shows fields 2 and 3, and i=4 is the last index, so
                // field 4 gets a line to itself.
                for (int i = 0; i < cols.size(); i++, i++) {
                    DoubleField col = cols.get(i);
                    if (i == cols.size() - 1) {
                        grid.addLine().addItem(col).setTable(true);
                    } else {
                        grid.addLine().addItem(col, cols.get(i + 1)).setTable(true);
                    }
                }
                grid.addLine().addItem(col5).setTable(true);
                grid.addLine().addItem(col4);
            }

            // The add button carries the plan as a URL parameter, and append sends the user back
            // here when it cannot find one.
            footer.addButton(Lang.as("增加"), UrlRecord.builder("FrmSalaryLevel.append").put("plan", plan).build().getUrl());

            String msg = jspPage.getValue(buff, "msg");
            // The message is cleared once it is shown, so it appears only on the first list view
            // after it was stored.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    /**
     * 新增等级
     */
    public IPage append() {
        // Builds the add form; a save happens only when the request says so, and otherwise the
        // empty or partly filled form is returned.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmSalaryLevel", Lang.as("薪资等级维护"));
        header.setPageTitle(Lang.as("增加"));

        UIToolbar toolBar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine(Lang.as("等级名称为必填项"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryLevel")) {
            String plan = jspPage.getValue(buff, "plan");
            // Without a plan, the message is stored in the buffer and the user is redirected to
            // the list, where execute shows it once.
            if (Utils.isEmpty(plan)) {
                buff.setValue("msg", Lang.as("薪资方案不允许为空！"));
                return new RedirectPage(this, "FrmSalaryLevel");
            }
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmSalaryLevel.append");

            UIFooter footer = jspPage.getFooter();
            // The second argument of the submit call, 'append', is what the opera check below
            // looks for before saving.
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));

            new StringField(form, Lang.as("薪资方案"), "CalculatePlan_").setReadonly(true).setRequired(true).setShowStar(true);
            // The plan is set on the form's record and the field is read-only, so the new level is
            // always saved under the plan it was opened with.
            form.current().setValue("CalculatePlan_", plan);
            StringField col1 = new StringField(form, Lang.as("等级名称"), "Name_");
            col1.setRequired(true).setAutofocus(true).setPlaceholder(Lang.as("不能为空"));

            // 查询所有启用字段
            var fieldSvr = HrServices.SvrSalaryLevel.getEnableFields.callLocal(this, DataRow.of("CalculatePlan_", plan));
            if (fieldSvr.isFail()) {
                jspPage.setMessage(fieldSvr.dataOut().message());
                return jspPage;
            }
            // 等级字段
            var head = fieldSvr.dataOut().head();
            head.fields().forEach(item -> {
                String code = item.code();
                String fieldName = head.getString(code);
                new DoubleField(form, fieldName, code);
            });
            new StringField(form, Lang.as("备注"), "Remark_");
            // readAll runs after every field, including the per-plan level fields, has been
            // declared, so each of them takes its submitted value.
            form.readAll();

            String name = form.current().getString("Name_");
            String submit = getRequest().getParameter("opera");
            // Without opera equal to "append" this is a first display or a plain reload, so
            // nothing is saved.
            if (submit == null || !"append".equals(submit)) {
                return jspPage;
            }
            if (name == null || "".equals(name)) {
                jspPage.setMessage(Lang.as("薪资等级名称不允许为空！"));
                return jspPage;
            }

            // The record sent holds CalculatePlan_, Name_, one value per enabled field and
            // Remark_.
            var svr = HrServices.SvrSalaryLevel.append.callLocal(this, form.current());
            if (!svr.isFail()) {
                // On success the page stays on the filled form with a message rather than
                // redirecting, so another submit would send the same values again.
                jspPage.setMessage(String.format(Lang.as("薪资等级 %s 添加成功"), name));
                return jspPage;
            }
            jspPage.setMessage(svr.dataOut().message());
        }
        return jspPage;
    }

    public IPage modify() {
        // Loads one level by code and plan, shows it for editing and saves it when a non-empty
        // opera parameter is present.
        UICustomPage jspPage = new UICustomPage(this);

        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmSalaryLevel", Lang.as("薪资等级维护"));
        header.setPageTitle(Lang.as("修改"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryLevel")) {
            String code = jspPage.getValue(buff, "code");
            // The code is checked before the plan; if either is missing, the message is stored and
            // the user is redirected to the list, where execute shows it once.
            if (Utils.isEmpty(code)) {
                buff.setValue("msg", Lang.as("薪资等级代码不能为空，请重新进入页面！"));
                return new RedirectPage(this, "FrmSalaryLevel");
            }
            String plan = jspPage.getValue(buff, "plan");
            if (Utils.isEmpty(plan)) {
                buff.setValue("msg", Lang.as("薪资方案不允许为空！"));
                return new RedirectPage(this, "FrmSalaryLevel");
            }

            var svr = HrServices.SvrSalaryLevel.download.callLocal(this, DataRow.of("Code_", code, "CalculatePlan_", plan));
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            DataSet data = svr.dataOut();
            // A successful call that returns no rows means the level does not exist for this plan.
            if (data.eof()) {
                jspPage.setMessage(Lang.as("该薪资等级不存在！"));
                return jspPage;
            }

            UIToolbar toolBar = jspPage.getToolBar(this);
            UISheetHelp section = new UISheetHelp(toolBar);
            section.setCaption(Lang.as("基本资料"));
            section.addLine(String.format(Lang.as("更新人员：%s %s"), data.getValue("UpdateUser_"), data.getValue("UpdateDate_")));
            section.addLine(String.format(Lang.as("建档人员：%s %s"), data.getValue("AppUser_"), data.getValue("AppDate_")));

            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmSalaryLevel.modify");
            // The form is bound to the downloaded row, so the fields show stored values until
            // readAll overlays any submitted ones.
            form.setRecord(data.current());
            StringField fdCode = new StringField(form, Lang.as("等级代码"), "Code_");
            fdCode.setReadonly(true);
            StringField fdName = new StringField(form, Lang.as("等级名称"), "Name_");
            fdName.setRequired(true);
            // 查询所有启用字段
            var fieldSvr = HrServices.SvrSalaryLevel.getEnableFields.callLocal(this, DataRow.of("CalculatePlan_", plan));
            if (fieldSvr.isFail()) {
                jspPage.setMessage(fieldSvr.dataOut().message());
                return jspPage;
            }
            // 等级字段
            var head = fieldSvr.dataOut().head();
            head.fields().forEach(item -> {
                String fieldCode = item.code();
                new DoubleField(form, head.getString(fieldCode), fieldCode);
            });

            OptionField fdUsed = new OptionField(form, Lang.as("使用状态"), "Used_");
            fdUsed.put("0", Lang.as("未使用"));
            fdUsed.put("1", Lang.as("使用中"));
            fdUsed.put("2", Lang.as("已停用"));
            new StringField(form, Lang.as("备注"), "Remark_");
            // readAll comes after every field, including the per-plan level fields, has been
            // declared, so each of them takes its submitted value.
            form.readAll();

            var name = fdName.getString();
            buff.setValue("name", name);

            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s')", form.getId()));

            var submit = getRequest().getParameter("opera");
            // With no opera this is a plain display, for example the reload after a save. A
            // pending message such as the success note is shown here once and then cleared.
            if (submit == null || "".equals(submit)) {
                var msg = jspPage.getValue(buff, "msg");
                if (!Utils.isEmpty(msg)) {
                    jspPage.setMessage(msg);
                    buff.setValue("msg", "");
                }
                return jspPage;
            }
            if (name == null || "".equals(name)) {
                jspPage.setMessage(Lang.as("薪资等级名称不能为空！"));
                return jspPage;
            }

            var modifySvr = HrServices.SvrSalaryLevel.modify.callLocal(this, form.current());
            if (modifySvr.isFail()) {
                jspPage.setMessage(modifySvr.dataOut().message());
                return jspPage;
            }
            buff.setValue("msg", String.format(Lang.as("%s 修改成功！"), name));
            // The redirect carries no code or plan, so the reload depends on getValue finding them
            // through the buffer; if it does not, the empty checks above send the user back to the
            // list.
            return new RedirectPage(this, "FrmSalaryLevel.modify");
        }
    }

    public String _call(String funcId) throws Exception {
        // Requests are routed by function id through the parent's default dispatch.
        return super.callDefault(funcId);
    }
}
