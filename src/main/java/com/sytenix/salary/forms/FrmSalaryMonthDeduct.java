/*
 * Serves the pages for maintaining monthly salary deduction and supplement entries: a filtered
 * list, an add form, an edit form, audit and unaudit actions, and Excel import. Records are read
 * and written through the HrServices.SvrSalaryMonthDeduct services. The page methods build the UI,
 * check required inputs and pass on service messages. The list, edit and audit methods share one
 * per-user MemoryBuffer keyed by the class name, which carries a one-shot "msg" between requests
 * and is where modify reads its uid. Imported rows go through importExecute, which turns an item
 * name into a code, creating the item when none matches, before appending the row.
 */
package com.sytenix.salary.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.grid.SsrGridStyleDefault;
import cn.cerc.ui.ssr.grid.VuiGrid;
import cn.cerc.ui.vcl.UIForm;

import com.sytenix.salary.entity.SalaryDeductEntity;

import java.util.List;
import java.util.function.Consumer;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.ImportFileEntity;
import site.diteng.common.admin.other.excel.IimportExcel;
import site.diteng.common.admin.other.excel.ImportExcelPage;
import site.diteng.common.admin.other.excel.ImportResult;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.options.corp.SalaryWorkYM;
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
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.sign.HrServices;

/**
 * Registered as a web form that needs the hr.data.maintain permission. Prototype scope makes the
 * Spring container build a new instance for each bean lookup. Implementing IimportExcel connects
 * the form to the import hooks at the end of the class.
 */
@LastModified(name = "王小明", date = "2023-09-11")
@Webform(module = "McSalary", name = "每月扣补明细维护", group = MenuGroupEnum.日常操作)
@Description("维护每月扣补明细信息，可进行查询、新增、修改、删除、审核、反审核等操作")
@Permission("hr.data.maintain")
@Component
@Scope("prototype")
public class FrmSalaryMonthDeduct extends CustomForm implements IimportExcel {

    /**
     * Builds the list page. A search form starts from the current salary month and Used_ = 1. The
     * search service result is shown as cards on phones or as a grid on other clients. Footer
     * buttons post the checked UIDs to updateFinal. Any message left in the shared buffer is shown
     * and then cleared.
     */
    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolBar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolBar);
        // These are help lines only. The rule that audited records cannot be changed is applied in
        // modify, which makes the fields read-only when Final_ is set.
        section.addLine(Lang.as("已审核的记录不可再修改！"));
        section.addLine(Lang.as("Excel导入中扣税否请填写数字：0-不扣税，1-扣税"));
        UISheetUrl section2 = new UISheetUrl(toolBar);
        // Opens importExcel, where each uploaded row is handed to importExecute.
        section2.addUrl().setName(Lang.as("从Excel导入")).setSite("FrmSalaryMonthDeduct.importExcel");

        // Uses the same buffer key as modify and updateFinal, so a "msg" written by either of them
        // shows up here. Try-with-resources closes the buffer before the page is returned.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), FrmSalaryMonthDeduct.class.getSimpleName())) {
            jspPage.addScriptCode(html -> {
                html.print("clearNearHidden();");
                html.print("trCheck();");
            });

            // The working salary month comes from a corporate option, not from the request. It is
            // written both to the buffer and to the search row, together with Used_ = 1 (in use),
            // so a first visit lists only the in-use entries of that month.
            String dateYM = SalaryWorkYM.value(this);
            buff.setValue("YM_", dateYM);
            DataRow dataRow = new DataRow();
            dataRow.setValue("YM_", dateYM);
            dataRow.setValue("Used_", 1);

            // 设置查询
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.dataRow(dataRow);
            search.action(FrmSalaryMonthDeduct.class.getSimpleName());
            // Phones start with the optional filters hidden and use the mobile template. Other
            // clients show them selectively and use the "_pc" template.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            SsrFormStyleDefault style = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(
                    style.getCodeName(Lang.as("员工工号"), "StaffCode_",
                            DialogConfig.showstaffSupDialog()).placeholder(Lang.as("请点击获取员工")).readonly(true)));
            // YM_ is read-only, so the month cannot be edited in this form.
            search.addBlock(style.getString(Lang.as("薪资年月"), "YM_").readonly(true)).display(0);
            search.addBlock(
                    style.getCodeName(Lang.as("部门代码"), "DeptCode_", "showDepartmentDialog").placeholder(Lang.as("请点击获取部门"))
                            .readonly(true)).display(display);

            // The codes are not in label order: 3 is labour dispatch and 2 is other. The grid's
            // ContractType_ list further down is ordered to match this numbering.
            search.addBlock(style.getString(Lang.as("合同类型"), "ContractType_").toMap("", Lang.as("全部"))
                            .toMap("0", Lang.as("劳动合同")).toMap("1", Lang.as("劳务合同"))
                            .toMap("3", Lang.as("劳务派遣合同")).toMap("2", Lang.as("其他"))).
                    display(display);

            search.addBlock(
                            style.getCodeName(Lang.as("扣补项目"), "Code_", "showSalaryDeductDialog")
                                    .placeholder(Lang.as("请点击获取扣补项目")).readonly(true)).
                    display(display);
            //使用状态（0-未使用，1-使用中，2-已停用）
            search.addBlock(style.getString(Lang.as("使用状态"), "Used_").toMap("", Lang.as("全部"))
                    .toMap("0", Lang.as("未使用"))
                    .toMap("1", Lang.as("使用中"))
                    .toMap("2", Lang.as("已停用"))).display(display);
            search.addBlock(style.getString(Lang.as("审核否"), "Final_").toMap("", Lang.as("全部"))
                            .toMap("1", Lang.as("已审核")).toMap("0", Lang.as("未审核")))
                    .display(display);

            // 添加自定义扩展样式配置
            search.loadConfig(this);
            search.strict(false);
            // Reads the request into the search row. dataRow, with its defaults plus any posted
            // filters, is then the exact input of the search service call below.
            search.readAll(getRequest(), "submit");

            // 记录列表
            UIForm resultForm = new UIForm(jspPage.getContent());
            // form2 is the form that the audit and unaudit submitForm calls post. The footer's
            // check-all control targets the checkBoxName boxes inside it.
            resultForm.setId("form2");
            UIFooter footer = jspPage.getFooter();
            footer.setCheckAllTargetId("checkBoxName");
            footer.addButton(Lang.as("增加"), "FrmSalaryMonthDeduct.append");
            // The second submitForm argument arrives as the "opera" parameter. append reads its
            // own submit the same way. updateFinal uses this value as FinalCode_: '1' audits and
            // '0' reverses.
            footer.addButton(Lang.as("审核"), "javascript:submitForm('form2','1','FrmSalaryMonthDeduct.updateFinal')");
            footer.addButton(Lang.as("反审核"),
                    "javascript:submitForm('form2','0','FrmSalaryMonthDeduct.updateFinal')");
            // On failure the page returns with only the service message. No list is drawn, and any
            // buffered msg stays in the buffer for a later visit.
            ServiceSign svr = HrServices.SvrSalaryMonthDeduct.search.callLocal(this, dataRow);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();
            // Phones get a five-row card per record; other clients get a column grid with the same
            // data.
            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(resultForm);
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault blockStyle = chunk.defaultStyle();
                // 第一行设置
                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                SsrChunkStyleCommon chunkStyle = new SsrChunkStyleCommon();
                // Each card's checkbox carries the record's UID_ under the name checkBoxName.
                // updateFinal reads that parameter for batch audits.
                block1.slot0(
                        blockStyle.getCheckboxIt("checkBoxName", () -> dataOut.getString("UID_")));
                block1.slot1(blockStyle.getString(Lang.as("员工姓名"), "StaffName_").hideTitle(true));
                // The edit link passes the record's UID_ to modify as the uid parameter.
                block1.slot2(blockStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmSalaryMonthDeduct.modify");
                    url.putParam("uid", dataOut.getString("UID_"));
                    return url.getUrl();
                }));

                // 第二行设置
                VuiBlock3201 block2 = new VuiBlock3201(chunk);
                block2.slot0(blockStyle.getString(Lang.as("薪资年月"), "YM_"));
                block2.slot1(blockStyle.getString(Lang.as("部门名称"), "DeptName_"));
                block2.slot2(blockStyle.getString(Lang.as("补扣名称"), "Name_"));

                // 第三行设置
                VuiBlock3201 block3 = new VuiBlock3201(chunk);
                block3.slot0(chunkStyle.getCustomString(Lang.as("金额"), "Amount_",
                        () -> String.valueOf(dataOut.getDouble("Amount_", -2))));
                block3.slot1(blockStyle.getBoolean(Lang.as("审核否"), "Final_"));
                block3.slot2(blockStyle.getBoolean(Lang.as("扣税否"), "IsDeductTax_"));

                // 第四行设置
                VuiBlock1101 block4 = new VuiBlock1101(chunk);
                block4.slot0(blockStyle.getRowString(Lang.as("管理编号"), "ManageNo_"));

                // 第五行设置
                VuiBlock1101 block5 = new VuiBlock1101(chunk);
                block5.slot0(blockStyle.getRowString(Lang.as("备注"), "Remark_"));
            } else {
                VuiGrid grid = new VuiGrid(resultForm);
                grid.dataSet(dataOut);
                grid.templateId(this.getClass().getSimpleName() + "_execute_grid");
                SsrGridStyleDefault gridStyle = grid.defaultStyle();
                // Checkbox column for batch audits. readonly(false) lets the user tick it, and its
                // value is the row's UID_, the same value the phone cards post.
                grid.addBlock(gridStyle
                        .getBoolean(Lang.as("选择"), "checkBoxName", 2)
                        .readonly(false)
                        .value(() -> dataOut.getString("UID_")));
                grid.addBlock(gridStyle.getIt());
                grid.addBlock(gridStyle.getString(Lang.as("薪资年月"), "YM_", 4));
                grid.addBlock(gridStyle.getString(Lang.as("员工姓名"), "StaffName_", 4));
                grid.addBlock(gridStyle.getString(Lang.as("部门名称"), "DeptName_", 4));
                // The labels are ordered so that the stored codes 0 to 3 match the search filter's
                // labels; for example, 3 is labour dispatch and 2 is other.
                grid.addBlock(gridStyle.getNumber(Lang.as("合同类型"), "ContractType_", 4).toList(List.of(
                        Lang.as("劳动合同"), Lang.as("劳务合同"), Lang.as("其他"), Lang.as("劳务派遣合同"))));
                grid.addBlock(gridStyle.getString(Lang.as("补扣名称"), "Name_", 4));
                grid.addBlock(gridStyle.getString(Lang.as("金额"), "Amount_", 2));
                grid.addBlock(gridStyle.getBoolean(Lang.as("审核否"), "Final_", 3));
                grid.addBlock(gridStyle.getBoolean(Lang.as("扣税否"), "IsDeductTax_", 3));
                // Used_ labels line up with codes 0, 1 and 2, as in the search filter.
                grid.addBlock(gridStyle.getNumber(Lang.as("使用状态"), "Used_", 3).toList(List.of(
                        Lang.as("未使用"), Lang.as("使用中"), Lang.as("已停用"))));
                grid.addBlock(gridStyle.getString(Lang.as("管理编号"), "ManageNo_", 4));
                grid.addBlock(gridStyle.getString(Lang.as("备注"), "Remark_", 8));
                // Operation column linking each row to modify, with the row's UID_ as the uid.
                grid.addBlock(gridStyle.getOpera(2)).onCallback("url", () -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmSalaryMonthDeduct.modify");
                    url.putParam("uid", dataOut.getString("UID_"));
                    return url.getUrl();
                }).display(0);
                grid.loadConfig(this);
            }

            // One-shot message written by updateFinal before it redirects here. It is shown once
            // and then blanked in the buffer, so refreshing the list does not repeat it.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Shows the add form. When posted with opera=append, it checks the required fields and appends
     * one record through the append service. Afterwards it stays on the same page rather than
     * redirecting.
     */
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("增加"));

        UIToolbar toolBar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine(Lang.as("标有红色星号的为必填项。"));

        // Has its own buffer key, the class name plus ".append", separate from the list and edit
        // buffer. It remembers the last chosen deduction item and is closed in the finally block
        // on every return path.
        MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                FrmSalaryMonthDeduct.class.getSimpleName() + ".append");

        try {
            UIFormVertical form = jspPage.createForm();
            StringField fdYM = new StringField(form, Lang.as("薪资年月"), "YM_");
            fdYM.setShowStar(true).setReadonly(true);
            // The month is set to the working salary month and is read-only, so every added record
            // belongs to that month.
            form.current().setValue(fdYM.getField(), SalaryWorkYM.value(this));

            // 项目代码
            String curCode = jspPage.getValue(buff, "code");
            String curName = jspPage.getValue(buff, "name");
            CodeNameField fdCode = new CodeNameField(form, Lang.as("扣补项目"), "Code_");
            fdCode.setDialog("showSalaryDeductDialog").setReadonly(true);
            fdCode.setPlaceholder(Lang.as("请选择扣补项目"));
            fdCode.setShowStar(true);
            form.current().setValue(fdCode.getField(), curCode);
            form.current().setValue(fdCode.getNameField(), curName);

            // 员工工号
            CodeNameField fdStaffCode = new CodeNameField(form, Lang.as("员工姓名"), "StaffCode_");
            fdStaffCode.setReadonly(true);
            fdStaffCode.setPlaceholder(Lang.as("请选择员工"));
            fdStaffCode.setDialog(DialogConfig.showstaffSupDialog()).setShowStar(true);

            // 金额
            StringField fdAmount = new StringField(form, Lang.as("金额"), "Amount_");
            fdAmount.setPlaceholder(Lang.as("不允许为空")).setShowStar(true);

            // 管理编号
            new StringField(form, Lang.as("管理编号"), "ManageNo_");

            // 备注
            new StringField(form, Lang.as("备注"), "Remark_");

            // 扣税否（0-不扣税，1-扣税）
            new BooleanField(form, Lang.as("扣税否"), "IsDeductTax_", 3);

            // Copies posted values into form.current(). That whole row, including ManageNo_,
            // Remark_ and IsDeductTax_, is what gets sent to the service.
            form.readAll();

            String ym = fdYM.getString();
            String staffCode = fdStaffCode.getString();
            String amount = fdAmount.getString();
            String code = fdCode.getString();
            // getNameField gives the key of the item's name column, and the display name is then
            // read from the row under that key.
            String nameField = fdCode.getNameField();
            String name = form.current().getString(nameField);

            // 保存按钮
            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));
            String opera = getRequest().getParameter("opera");

            // POST, Submit
            if (!Utils.isEmpty(opera) && "append".equals(opera)) {
                // 记忆查询条件
                buff.setValue("ym", ym);
                // Saved before the checks, so the chosen item is remembered even when the
                // submission is rejected.
                buff.setValue("code", code);
                buff.setValue("name", name);
                // The checks run in order and only the first failure is reported. For example, a
                // blank month gives the month message even when staff and amount are also empty.
                // For the month, only its length of exactly six characters is checked.
                if (Utils.isEmpty(ym) || (ym.length() != 6)) {
                    jspPage.setMessage(Lang.as("请正确填写薪资年月！"));
                    return jspPage;
                } else if (Utils.isEmpty(staffCode)) {
                    jspPage.setMessage(Lang.as("员工编号不允许为空！"));
                    return jspPage;
                } else if (Utils.isEmpty(code)) {
                    jspPage.setMessage(Lang.as("扣补代码不允许为空！"));
                    return jspPage;
                } else if (Utils.isEmpty(amount)) {
                    jspPage.setMessage(Lang.as("金额不允许为空！"));
                    return jspPage;
                }
                // Only presence and month length are checked here. The service's failure message
                // is shown as it is returned.
                ServiceSign svr = HrServices.SvrSalaryMonthDeduct.append.callLocal(this, form.current());
                if (svr.isFail()) {
                    jspPage.setMessage(svr.dataOut().message());
                    return jspPage;
                }

                // On success the page is returned directly with the posted row still in the form,
                // so the next entry can start from it.
                jspPage.setMessage(Lang.as("新增成功！"));
                return jspPage;
            }
        } finally {
            buff.close();
        }
        return jspPage;
    }

    /**
     * Loads one record by uid through the download service and shows it for editing. An audited
     * record gets only an unaudit link and read-only fields. An unaudited record gets save,
     * possibly audit, and picker dialogs. A successful save stores a message and redirects back
     * here with the uid, so reloading does not resubmit.
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("修改"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), FrmSalaryMonthDeduct.class.getSimpleName())) {
            // updateFinal redirects here without a uid parameter, so on that path the value can
            // only be found through the shared buffer passed to getValue.
            String uid = jspPage.getValue(buff, "uid");
            if (Utils.isEmpty(uid)) {
                jspPage.setMessage(Lang.as("主键不允许为空，请重新进入此页面！"));
                return jspPage;
            }

            // If the download fails, the page shows the service message and builds no form.
            ServiceSign svr = HrServices.SvrSalaryMonthDeduct.download.callLocal(this, DataRow.of("UID_", uid));
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            // 工具栏
            UIToolbar toolBar = jspPage.getToolBar();
            UISheetHelp section = new UISheetHelp(toolBar);
            section.addLine(String.format(Lang.as("更新人员 %s %s"), svr.dataOut().getString("UpdateUser_"),
                    svr.dataOut().getString("UpdateDate_")));
            section.addLine(String.format(Lang.as("建档人员 %s %s"), svr.dataOut().getString("AppUser_"),
                    svr.dataOut().getString("AppDate_")));

            UIFormVertical form = jspPage.createForm();
            // Binding the form to the downloaded row fills every field from the stored record
            // before readAll applies any posted values.
            form.setRecord(svr.dataOut().current());
            // Final_ and Used_ are read before readAll, so they reflect the stored record when
            // deciding which buttons and dialogs appear.
            boolean finalCode = svr.dataOut().getBoolean("Final_");
            int used = svr.dataOut().getInt("Used_");
            // 薪资年月
            StringField fdYM = new StringField(form, Lang.as("薪资年月"), "YM_");
            fdYM.setPlaceholder(Lang.as("请选择薪资年月"));

            // 扣补项目
            CodeNameField fdCode = new CodeNameField(form, Lang.as("扣补项目"), "Code_");
            fdCode.setPlaceholder(Lang.as("请选择扣补项目"));
            fdCode.setReadonly(true);

            // 员工姓名
            CodeNameField fdStaffCode = new CodeNameField(form, Lang.as("员工姓名"), "StaffCode_");
            fdStaffCode.setPlaceholder(Lang.as("请选择员工"));
            fdStaffCode.setReadonly(true);
            // 使用状态（0-未使用，1-使用中，2-已停用）
            OptionField fdUsed = new OptionField(form, Lang.as("使用状态"), "Used_");
            fdUsed.put("0", Lang.as("未使用"));
            fdUsed.put("1", Lang.as("使用中"));
            fdUsed.put("2", Lang.as("已停用"));

            // 金额
            StringField fdAmount = new StringField(form, Lang.as("金额"), "Amount_");


            // 管理编号
            StringField fdManageNo = new StringField(form, Lang.as("管理编号"), "ManageNo_");

            //备注
            StringField fdRemark = new StringField(form, Lang.as("备注"), "Remark_");

            // 扣税否（0-不扣税，1-扣税）
            BooleanField fdIsDeductTax = new BooleanField(form, Lang.as("扣税否"), "IsDeductTax_");

            //设置底部按钮
            UIFooter footer = jspPage.getFooter();

            // Audited record: only unaudit is offered, as a link with finalCode=0. Month, amount,
            // remark, management number and tax flag become read-only. Item and staff are
            // read-only in every case and get no picker dialog here.
            if (finalCode) {
                footer.addButton(Lang.as("反审核"),
                        String.format("FrmSalaryMonthDeduct.updateFinal?uid=%s&finalCode=0", uid));
                //设置只读
                fdYM.setReadonly(finalCode);
                fdIsDeductTax.setReadonly(finalCode);
                fdAmount.setReadonly(finalCode);
                fdRemark.setReadonly(finalCode);
                fdManageNo.setReadonly(finalCode);
            } else {
                footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));

                // Audit is offered only for in-use entries (Used_ = 1). With 0 (not used) or 2
                // (stopped), only Save appears.
                if (used == 1) {
                    footer.addButton(Lang.as("审核"), String.format("FrmSalaryMonthDeduct.updateFinal?uid=%s&finalCode=1", uid));
                }

                //设置弹出对话框
                fdYM.setDialog(DialogConfig.showYMDialog());
                fdStaffCode.setDialog(DialogConfig.showstaffSupDialog());
                fdCode.setDialog("showSalaryDeductDialog");
            }
            // Posted values overwrite the downloaded ones in form.current(), and that row is sent
            // whole to the modify service.
            form.readAll();
            String ym = fdYM.getString();
            String staffCode = fdStaffCode.getString();
            String code = fdCode.getString();
            String amount = fdAmount.getString();

            String opera = getRequest().getParameter("opera");

            // 提交数据
            if (!Utils.isEmpty(opera) && "modify".equals(opera)) {
                // Same ordered checks as in append; only the first failing one is shown.
                if (Utils.isEmpty(ym) || (ym.length() != 6)) {
                    jspPage.setMessage(Lang.as("请正确填写薪资年月！"));
                    return jspPage;
                } else if (Utils.isEmpty(staffCode)) {
                    jspPage.setMessage(Lang.as("员工编号不允许为空！"));
                    return jspPage;
                } else if (Utils.isEmpty(code)) {
                    jspPage.setMessage(Lang.as("扣补代码不允许为空！"));
                    return jspPage;
                } else if (Utils.isEmpty(amount)) {
                    jspPage.setMessage(Lang.as("金额不允许为空！"));
                    return jspPage;
                }

                ServiceSign svr1 = HrServices.SvrSalaryMonthDeduct.modify.callLocal(this, form.current());
                if (svr1.isFail()) {
                    jspPage.setMessage(svr1.dataOut().message());
                } else {
                    // The message survives the redirect in the shared buffer and is shown and
                    // cleared by the block at the end of this method on the next request.
                    buff.setValue("msg", Lang.as("修改成功！"));
                    return new RedirectPage(this, FrmSalaryMonthDeduct.class.getSimpleName() + ".modify")
                            .put("uid", uid);
                }
            }

            // One-shot message, set either by a successful save or by updateFinal's single-record
            // path. It is blanked after display.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    //审核 Final_
    public IPage updateFinal() {
        // Audits (FinalCode_ 1) or unaudits (0) records in one service call. With no uid
        // parameter, it is the list's batch action: the UIDs come from checkBoxName and the code
        // from opera. With a uid, it is the edit page's link and the code comes from finalCode.
        // The outcome is stored as msg for the page it redirects to.
        String[] checkBox = getRequest().getParameterValues("checkBoxName");
        String finalCode = getRequest().getParameter("opera");
        String uid = getRequest().getParameter("uid");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), FrmSalaryMonthDeduct.class.getSimpleName())) {
            //批量处理
            DataSet dataIn = new DataSet();
            // No uid means the request came from the list footer. An empty selection stores a
            // warning and returns to the list without calling the service.
            if (Utils.isEmpty(uid)) {
                if (checkBox == null || checkBox.length == 0) {
                    buff.setValue("msg", Lang.as("您未勾选任何内容，无法执行此操作！"));
                    return new RedirectPage(this, FrmSalaryMonthDeduct.class.getSimpleName());
                }
                // Adds one row per checked UID. For example, boxes a and b posted with opera 1
                // give two rows, with FinalCode_ 1 in the head.
                for(String checkedUid : checkBox){
                    dataIn.append();
                    dataIn.setValue("UID_", checkedUid);
                }
            } else {
                // The edit page's link sends the code as finalCode, which replaces the opera value
                // read above.
                finalCode = getRequest().getParameter("finalCode");
                dataIn.append();
                dataIn.setValue("UID_", uid);
            }

            // The code is set once in the head and applies to every row in the dataset.
            dataIn.head().setValue("FinalCode_", finalCode);// 0：反审核 1：审核

            ServiceSign svr = HrServices.SvrSalaryMonthDeduct.updateFinal.callLocal(this, dataIn);
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
            } else {
                // Any code other than "1" is reported as a successful unaudit.
                buff.setValue("msg", "1".equals(finalCode) ? Lang.as("审核成功！") : Lang.as("反审核成功！"));
            }
        }
        // The redirect goes back to the page the request came from. The buffer was written and
        // closed inside the try block above.
        if (Utils.isEmpty(uid)) {
            return new RedirectPage(this, FrmSalaryMonthDeduct.class.getSimpleName());
        } else {
            return new RedirectPage(this, FrmSalaryMonthDeduct.class.getSimpleName() + ".modify");
        }
    }

    /**
     * Hands the function id to the base class's default dispatch.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

    /**
     * Builds the import page. Each uploaded row is keyed by the column codes added here and passed
     * to importExecute. The item is identified by its name (Name_), not its code, and
     * importExecute resolves the name.
     */
    public IPage importExcel() throws Exception {
        ImportExcelPage page = new ImportExcelPage(this);
        page.setMenuCode(this.getId());
        page.setFuncCode("importExcel");
        page.setClearImportDataSign(HrServices.SvrSalaryMonthDeduct.clearImportData);
        page.addColumn("YM_", Lang.as("薪资年月"));
        page.addColumn("Name_", Lang.as("扣补项目"));
        page.addColumn("StaffCode_", Lang.as("员工代码"));
        page.addColumn("Amount_", Lang.as("金额"));//金额
        page.addColumn("ManageNo_", Lang.as("管理编号"));//管理编号
        page.addColumn("Remark_", Lang.as("备注"));//备注
        // IsDeductTax_ is expected as a number: 0 for no tax and 1 for tax, as the list toolbar
        // note tells users.
        page.addColumn("IsDeductTax_", Lang.as("扣税否"));//扣税否（0-不扣税，1-扣税）
        return page.show();
    }

    @Override
    public void importBefore(IHandle handle) throws Exception {
    }

    /**
     * Imports one spreadsheet row. It resolves the item name to a code, creating the item when no
     * record has that name, then appends the row with Code_ and Source_ filled in. A failure in
     * either service call returns a failed result with UID 0 and the service message. Success
     * returns the new UID_.
     */
    @Override
    public ImportResult importExecute(IHandle handle, DataRow current) {
        // 项目代码
        String code;
        String name = current.getString("Name_");
        // Looks the item up by an exact match on Name_.
        EntityOne<SalaryDeductEntity> entity = EntityOne.open(handle, SalaryDeductEntity.class, (Consumer<SqlWhere>) where -> where.eq("Name_", name));
        if (entity.isEmpty()) {
            // An item missing at import time is created with a remark saying it was generated
            // automatically. Its new Code_ is then read from the service output.
            ServiceSign svr1 = HrServices.SvrSalaryDeduct.append.callLocal(handle, DataRow.of("Name_", name, "Remark_", Lang.as(" 该扣补项目导入时不存在，系统自动生成。")));
            if (svr1.isFail()) {
                return new ImportResult(false, 0, svr1.dataOut().message());
            }
            DataSet dataSet = svr1.dataOut();
            code = dataSet.getString("Code_");
        } else {
            code = entity.get().getCode_();
        }
        // current is changed in place, so the appended record carries the resolved code and a
        // Source_ of 2.
        current.setValue("Code_", code);
        current.setValue("Source_", 2);

        // If this append fails after an item was created above, the item remains; nothing in this
        // method removes it.
        ServiceSign svr = HrServices.SvrSalaryMonthDeduct.append.callLocal(handle, current);
        if (svr.isFail()) {
            return new ImportResult(false, 0, svr.dataOut().message());
        }
        DataSet dataSet = svr.dataOut();
        return new ImportResult(true, dataSet.getInt("UID_"), Lang.as("导入成功！"));
    }

    @Override
    public void importAfter(IHandle handle, DataSet dataSet, ImportFileEntity importFileEntity, ResultMessage result) throws Exception {
    }
}
