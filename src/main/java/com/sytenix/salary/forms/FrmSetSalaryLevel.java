/*
 * Serves web pages for viewing staff and changing their salary level, one person at a time or in a
 * batch. execute builds a search form, passes the filter row to the staff search service and lists
 * the results as cards on phones or as a grid elsewhere. It also adds a hidden panel whose action
 * targets updateSalaryLevel. modify shows one employee read-only and saves only a newly chosen
 * level. Both write paths store a result under "msg" in a per-user memory buffer and redirect. The
 * target page shows that text once and then clears it.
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
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.grid.lines.AbstractGridLine;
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
import site.diteng.common.sign.HrServices;

/**
 * 设置人员薪资等级
 */
@Webform(module = "McSalary", name = "设置员工薪资等级", group = MenuGroupEnum.基本设置)
@Description("用于设置员工的薪资等级")
@Permission("hr.data.maintain")
@Component
@Scope("prototype")
@LastModified(name = "王明", date = "2023-10-18")
public class FrmSetSalaryLevel extends CustomForm {

    /**
     * Used only to supply the search icon image in the hidden batch-change panel built by execute.
     */
    @Autowired
    private ImageConfig imageConfig;

    /**
     * Builds the list page in a fixed order: search filters first, then the staff query that uses
     * them, then the result layout, the batch panel and any pending message. Each of the three
     * service calls returns the page early with the service's message if it fails, so nothing
     * after it is rendered.
     */
    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("用于设置员工薪资等级。"));
        // The buffer key "FrmSetSalaryLevel" is the same one updateSalaryLevel writes to, which is
        // how its result message reaches this page after the redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSetSalaryLevel")) {
            jspPage.addScriptFile("js/salary/FrmSetSalaryLevel.js");
            jspPage.addScriptCode(html -> {
                html.print("trCheck();");
            });
            // These defaults hold only until readAll below copies submitted values over them. "1"
            // matches the "在职中" option, so a first visit lists employed staff only, and "" matches
            // the "全部" contract option.
            DataRow searchData = new DataRow();
            searchData.setValue("WorkStatus_", "1");
            searchData.setValue("ContractType_", ""); // 合同类型，默认为全部
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action(FrmSetSalaryLevel.class.getSimpleName());
            search.buffer(buff);
            // On phones the optional filters start hidden and use the plain template. Other
            // clients switch to the 选择显示 mode and a separate "_pc" template id.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(getClass().getSimpleName() + "_execute_search_pc");
            }
            search.dataRow(searchData);

            SsrFormStyleDefault searchStyle = search.defaultStyle();
            search.addBlock(searchStyle.getSearchTextButton().field("SearchText_").autofocus(true).title(Lang.as("请输入员工名字")));

            // 查询薪资方案
            ServiceSign sign = HrServices.SvrSalaryCalculatePlan.search.callLocal(this, DataRow.of("Used_", 1));
            // Without plan data the plan filter can't be built, so the page returns with only the
            // message.
            if (sign.isFail()) {
                jspPage.setMessage(sign.dataOut().message());
                return jspPage;
            }
            DataSet calculatePlan = sign.dataOut();
            // Defaults the plan filter to the Code_ at the returned set's current position, before
            // readAll can replace it with a submitted plan.
            searchData.setValue("CalculatePlan_", calculatePlan.getString("Code_"));
            search.addBlock(searchStyle.getString(Lang.as("薪资方案"), "CalculatePlan_").toMap(calculatePlan.toMap("Code_", "Name_"))).display(0);
            // 查询职位
            sign = HrServices.SvrPhrPosition.search.callLocal(this, DataRow.of("Enable_", 1));
            if (sign.isFail()) {
                return jspPage.setMessage(sign.dataOut().message());
            }
            // The empty key "请选择" comes first, so no position is selected until the user picks
            // one.
            search.addBlock(searchStyle.getString(Lang.as("职位"), "Position_").toMap("", Lang.as("请选择")).toMap(sign.dataOut().toMap("Code_", "Name_"))).display(display);
            // 在职状态
            search.addBlock(searchStyle.getString(Lang.as("在职状态"), "WorkStatus_").toMap("-1", Lang.as("全部")).toMap("0", Lang.as("未入职")).toMap("3", Lang.as("试用期")).
                    toMap("1", Lang.as("在职中")).toMap("2", Lang.as("已离职"))).display(display);
            // 所属部门
            search.addBlock(searchStyle.getCodeName(Lang.as("所属部门"), "DeptCode_", "showDepartmentDialog").readonly(true).placeholder(Lang.as("请点击选择获取部门"))).display(display);
            // 合同类型
            search.addBlock(searchStyle.getString(Lang.as("合同类型"), "ContractType_").toMap("", Lang.as("全部")).toMap("0", Lang.as("劳动合同")).
                    toMap("1", Lang.as("劳务合同")).toMap("3", Lang.as("劳务派遣合同")).toMap("2", Lang.as("其他"))).display(display);

            // readAll fills searchData, the row bound through dataRow, from the request when
            // "submit" is present. That is why the staff query below sees the user's filters.
            search.loadConfig(this);
            search.strict(false);
            search.readAll(getRequest(), "submit");

            // Copies every filter, including SearchText_ and CalculatePlan_, so the staff search
            // receives the same row the form shows.
            DataRow headIn = new DataRow();
            headIn.copyValues(searchData);
            ServiceSign sign_ = HrServices.SvrStaffMan.search.callLocal(this, headIn);
            if (sign_.isFail()) {
                jspPage.setMessage(sign_.dataOut().message());
                return jspPage;
            }
            UIForm form2 = new UIForm(jspPage.getContent());
            form2.setId("form2");
            DataSet staffMan = sign_.dataOut();
            // The phone branch renders each staff record as a stack of blocks. The other branch
            // uses a two-line grid.
            if (this.getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(form2);
                chunk.dataSet(staffMan);
                SsrBlockStyleDefault style2 = chunk.defaultStyle();
                VuiBlock310101 block3 = new VuiBlock310101(chunk);
                block3.slot0(style2.getIt());
                block3.slot1(style2.getRowString(Lang.as("员工姓名"), "Name_"));
                // The supplier reads Code_ from staffMan's current record. Each card's link
                // therefore depends on the chunk calling it while that row is current.
                block3.slot2(style2.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmSetSalaryLevel.modify");
                    url.putParam("code", staffMan.getString("Code_"));
                    return url.getUrl();
                }));
                VuiBlock3201 block2 = new VuiBlock3201(chunk);
                block2.slot0(style2.getString(Lang.as("部门"), "DeptName_"));
                block2.slot1(style2.getString(Lang.as("职位"), "Position_"));
                // List order follows the numeric WorkStatus_ code: 0 未入职, 1 在职中, 2 已离职, 3 试用期. For
                // example, a value of 3 shows as 试用期.
                List<String> list = new ArrayList<>();
                list.add(Lang.as("未入职"));
                list.add(Lang.as("在职中"));
                list.add(Lang.as("已离职"));
                list.add(Lang.as("试用期"));
                block2.slot2(style2.getNumber(Lang.as("在职状态"), "WorkStatus_").toList(list));
                VuiBlock3201 block4 = new VuiBlock3201(chunk);
                // Same index rule for ContractType_: 0 劳动合同, 1 劳务合同, 2 其他, 3 劳务派遣合同. This matches
                // the keys used in the search filter.
                List<String> list2 = new ArrayList<>();
                list2.add(Lang.as("劳动合同"));
                list2.add(Lang.as("劳务合同"));
                list2.add(Lang.as("其他"));
                list2.add(Lang.as("劳务派遣合同"));
                block4.slot0(style2.getNumber(Lang.as("合同类型"), "ContractType_").toList(list2));
                block4.slot1(style2.getString(Lang.as("工龄"), "WorkAge_"));
                block4.slot2(style2.getString(Lang.as("薪资等级"), "SalaryLevel_"));
                VuiBlock1101 block1 = new VuiBlock1101(chunk);
                block1.slot0(style2.getRowString(Lang.as("备注"), "Remark_"));
            } else {
                DataGrid dataGrid = jspPage.createGrid(form2, staffMan);
                new ItField(dataGrid);
                new StringField(dataGrid, Lang.as("员工姓名"), "Name_", 4);
                new StringField(dataGrid, Lang.as("部门"), "DeptName_", 6);
                new StringField(dataGrid, Lang.as("职位"), "Position_", 4);
                RadioField fdWorkStatus = new RadioField(dataGrid, Lang.as("在职状态"), "WorkStatus_", 4);
                // The labels are in code order, just as in the phone lists, so the array index
                // equals the stored status code.
                fdWorkStatus.add(new String[]{Lang.as("未入职"), Lang.as("在职中"), Lang.as("已离职"), Lang.as("试用期")});
                fdWorkStatus.setAlign("center");
                RadioField fdContractType = new RadioField(dataGrid, Lang.as("合同类型"), "ContractType_", 5);
                fdContractType.add(new String[]{Lang.as("劳动合同"), Lang.as("劳务合同"), Lang.as("其他"), Lang.as("劳务派遣合同")});
                fdContractType.setAlign("center");
                new StringField(dataGrid, Lang.as("工龄"), "WorkAge_", 2);
                new StringField(dataGrid, Lang.as("薪资等级"), "SalaryLevel_", 4);
                // Each row's operation link opens modify with that row's Code_ as "code".
                AbstractField fieldOpera = new OperaField(dataGrid).setShortName("");
                fieldOpera.createUrl((record, url) -> {
                    url.setSite("FrmSetSalaryLevel.modify");
                    url.putParam("code", record.getString("Code_"));
                });
                // The second line holds a blank cell plus a remark cell that spans the rest of the
                // row. The master line has nine fields here (It, name, department, position,
                // status, contract, work age, level, operation), so the span is 9 - 1 = 8 and the
                // two cells cover the full width.
                AbstractGridLine line = dataGrid.getLine(1);
                new StringField(line, "", "_blank");
                new StringField(line, Lang.as("备注"), "Remark_");
                line.getCell(1).setColSpan(dataGrid.getMasterLine().getFields().size() - 1);
                // Each output element passed in is hidden when the current record has an empty
                // Remark_, so rows without a remark show no second line.
                dataGrid.setBeforeOutput(outField -> outField.setVisible(!Utils.isEmpty(outField.dataSet().getString("Remark_"))));
            }
            // 内嵌页面
            jspPage.appendContent(body -> {
                // Hidden panel for batch changes. The dialog opened by showSalaryLevel fills
                // salaryLevel with a code and salaryLevelName with its display name. The hidden
                // action input names FrmSetSalaryLevel.updateSalaryLevel.
                body.println("<div id='updateSalaryLevel' style='display: none;'>");
                body.println("<div>");
                body.println("<br/>");
                body.println("<input type='hidden' id='salaryLevel' name='salaryLevel'/>");
                body.println("<input type='hidden' id='action' name='action' value='FrmSetSalaryLevel.updateSalaryLevel'/>");
                body.println("%s<input id='salaryLevelName' name='salaryLevelName'", Lang.as("薪资等级："));
                body.println("readonly='readonly' placeholder='%s' style=\"width:10rem;\"/>", Lang.as("点击选择获取薪资等级"));
                body.println("<span>");
                body.println("<a href=\"javascript:showSalaryLevel('salaryLevel,salaryLevelName')\">");
                body.println("<img src=\"%s\">", this.imageConfig.SEARCH_ICON());
                body.println("</a>");
                body.println("</span>");
                body.println("</div>");
                body.println("<div style='margin: 0.5em;'>");
                body.println("<p style='color:red;' id='checkSalaryLevelMsg'></p>");
                body.println("<button onclick='submitSalaryLevel();'>%s</button>", Lang.as("确认"));
                body.println("</div>");
                body.println("</div>");
            });
            UISheetUrl sheetUrl = new UISheetUrl(toolbar);
            sheetUrl.addUrl().setSite("FrmSalaryLevel").setName(Lang.as("薪资等级维护"));
            // The message left by updateSalaryLevel is shown once and then blanked, so a refresh
            // doesn't repeat it.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Edit page for one employee. The same URL both displays the form and, when opera is "modify",
     * saves the level and redirects back to itself.
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("修改"));
        UIToolbar toolbar = jspPage.getToolBar(this);
        UIFormVertical form = jspPage.createForm();
        form.setAction("FrmSetSalaryLevel.modify");
        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));
        // Uses its own buffer key, separate from the list page. The message written after a save
        // is therefore read only on this page.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSetSalaryLevel.modify")) {
            jspPage.addScriptFile("js/salary/FrmSetSalaryLevel.js");
            // The employee code is resolved through the buffer. The redirect after saving also
            // passes it again in the URL.
            String code = jspPage.getValue(buff, "code");
            DataRow head = new DataRow();
            head.setValue("Code_", code);
            // 员工信息
            ServiceSign sign_ = HrServices.SvrStaffMan.download.callLocal(this, head);
            if (sign_.isFail()) {
                jspPage.setMessage(sign_.dataOut().message());
                return jspPage;
            }
            // The head of the download result is bound to the form, so every field below starts
            // with the stored value.
            DataRow record = sign_.dataOut().head();
            form.setRecord(record);
            UISheetHelp sheetHelp = new UISheetHelp(toolbar);
            // Creator and updater names link to UserInfo, using the user codes from the record.
            sheetHelp.addLine("%s<a href=\"UserInfo?code=%s\">%s</a>", Lang.as("建档人员："), record.getString("AppUser_"), record.getString("AppName"));
            sheetHelp.addLine(Lang.as("建档时间：") + record.getString("AppDate_"));
            sheetHelp.addLine("%s<a href=\"UserInfo?code=%s\">%s</a>", Lang.as("更新人员："), record.getString("UpdateUser_"), record.getString("UpdateName"));
            sheetHelp.addLine(Lang.as("更新时间：") + record.getString("UpdateDate_"));
            //员工信息
            new StringField(form, Lang.as("员工代码"), "Code_").setReadonly(true);
            StringField fdName = new StringField(form, Lang.as("员工姓名"), "Name_");
            fdName.setRequired(true).setAutofocus(true).setPlaceholder(Lang.as("不能为空")).setReadonly(true);
            OptionField fdGender = new OptionField(form, Lang.as("性别"), "Gender_");
            fdGender.put("0", Lang.as("未知"));
            fdGender.put("1", Lang.as("男"));
            fdGender.put("2", Lang.as("女"));
            fdGender.setReadonly(true);
            StringField fdMobile = new StringField(form, Lang.as("手机"), "Mobile_");
            fdMobile.setRequired(true).setReadonly(true);
            fdMobile.setPlaceholder(Lang.as("手机号码不允许为空"));
            CodeNameField fdDept = new CodeNameField(form, Lang.as("部门"), "DeptCode_");
            fdDept.setNameField("DeptName_");
            fdDept.setReadonly(true);
            OptionField fdPosition = new OptionField(form, Lang.as("职位"), "Position_");
            fdPosition.setReadonly(true);
            //查询职位
            sign_ = HrServices.SvrPhrPosition.search.callLocal(this, DataRow.of("Enable_", 1));
            if (sign_.isFail()) {
                jspPage.setMessage(sign_.dataOut().message());
                return jspPage;
            }
            DataSet position = sign_.dataOut();
            // Walks the enabled positions so the stored Position_ code shows as its name.
            while (position.fetch()) {
                fdPosition.put(position.getString("Code_"), position.getString("Name_"));
            }
            OptionField workStatus = new OptionField(form, Lang.as("职位状态"), "WorkStatus_");
            workStatus.put("0", Lang.as("未入职"));
            workStatus.put("3", Lang.as("试用期"));
            workStatus.put("1", Lang.as("在职中"));
            workStatus.put("2", Lang.as("已离职"));
            workStatus.setReadonly(true);
            StringField fdEntryDate = new StringField(form, Lang.as("入职日期"), "EntryDate_");
            fdEntryDate.setReadonly(true);
            StringField fdChangeDate = new StringField(form, Lang.as("转正日期"), "ChangeDate_");
            fdChangeDate.setReadonly(true);
            StringField fdContractEndDate = new StringField(form, Lang.as("合同结束"), "ContractEndDate_");
            fdContractEndDate.setReadonly(true);
            new StringField(form, Lang.as("工龄"), "WorkAge_").setReadonly(true);
            OptionField fdContractType = new OptionField(form, Lang.as("合同类型"), "ContractType_");
            fdContractType.put("0", Lang.as("劳动合同"));
            fdContractType.put("1", Lang.as("劳务合同"));
            fdContractType.put("3", Lang.as("劳务派遣合同"));
            fdContractType.put("2", Lang.as("其他"));
            fdContractType.setReadonly(true);
            CodeNameField fdSalaryLevel = new CodeNameField(form, Lang.as("薪资等级"), "SalaryLevel_");
            fdSalaryLevel.setNameField("SalaryName_");
            fdSalaryLevel.setReadonly(true);
            fdSalaryLevel.setPlaceholder(Lang.as("请点击获取薪资等级"));
            // The dialog is given the CalculatePlan_ field as an argument, tying the level choice
            // to the employee's plan.
            fdSalaryLevel.setDialog("showSalaryLevel", new String[]{"CalculatePlan_"});
            // 查询薪资方案
            OptionField fdCalculatePlan = new OptionField(form, Lang.as("薪资方案"), "CalculatePlan_");
            ServiceSign sign = HrServices.SvrSalaryCalculatePlan.search.callLocal(this, DataRow.of("Used_", 1));
            if (sign.isFail()) {
                jspPage.setMessage(sign.dataOut().message());
                return jspPage;
            }
            DataSet calculatePlan = sign.dataOut();
            // Fills the plan options from plans searched with Used_ = 1, so a stored code outside
            // that set has no label.
            while (calculatePlan.fetch()) {
                fdCalculatePlan.put(calculatePlan.getString("Code_"), calculatePlan.getString("Name_"));
            }
            fdCalculatePlan.setReadonly(true);
            // Submitted values override the loaded record. This lets fdSalaryLevel.getString
            // return the newly chosen level on a save.
            form.readAll();
            // The footer's save button submits the form with opera set to "modify". A plain visit
            // carries no such value and only displays the form.
            String submit = getRequest().getParameter("opera");
            if ("modify".equals(submit)) {
                // Same shape as the batch update, with the level in the head and one body row
                // holding this employee's StaffCode_.
                DataSet dataIn = new DataSet();
                dataIn.head().setValue("SalaryLevel_", fdSalaryLevel.getString());
                dataIn.append();
                dataIn.setValue("StaffCode_", code);
                sign_ = HrServices.SvrSetSalaryLevel.modifySalaryLevel.callLocal(this, dataIn);
                if (sign_.isFail()) {
                    jspPage.setMessage(sign_.dataOut().message());
                    return jspPage;
                }
                // The message is stored before the redirect. The reloaded page shows it through
                // the check below and then clears it.
                buff.setValue("msg", Lang.as("修改成功"));
                return new RedirectPage(this, String.format("FrmSetSalaryLevel.modify?code=%s", code));
            }
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Handles the batch panel. Every code in "items" gets the level taken from "opera". On success
     * or failure alike, the result message is buffered for the list page.
     */
    public IPage updateSalaryLevel() {
        String[] codes = getRequest().getParameterValues("items");
        String salaryLevel = getRequest().getParameter("opera");
        // Writes to the list page's buffer key so execute can show the outcome after the redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSetSalaryLevel")) {
            DataSet dataIn = new DataSet();
            DataRow head = dataIn.head();
            head.setValue("SalaryLevel_", salaryLevel);
            // Each selected code becomes one body row. For example, items A and B give two rows
            // that share the head's SalaryLevel_.
            for (String code : codes) {
                dataIn.append();
                dataIn.setValue("StaffCode_", code);
            }
            ServiceSign sign_ = HrServices.SvrSetSalaryLevel.modifySalaryLevel.callLocal(this, dataIn);
            if (sign_.isFail()) {
                // On failure the service message is buffered instead of shown here, because this
                // method always ends in a redirect.
                buff.setValue("msg", sign_.dataOut().message());
            } else {
                buff.setValue("msg", Lang.as("修改成功！"));
            }
        }
        return new RedirectPage(this, "FrmSetSalaryLevel");
    }

    /**
     * Every function code is passed to the default dispatch, so URLs such as
     * FrmSetSalaryLevel.modify reach the matching public method.
     */
    @Override
    public String _call(String funcCode) throws Exception {
        return callDefault(funcCode);
    }

}
