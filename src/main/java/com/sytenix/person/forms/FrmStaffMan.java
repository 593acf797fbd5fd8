/*
 * Serves the staff record pages: a searchable list, add and edit forms, delete, a batch change of
 * department and position, image upload, Excel export and Excel import. execute builds the search
 * form, whose conditions are kept in a per-user memory buffer, calls the staff search service and
 * shows the result as cards on a phone or as a grid on a desktop. append and modify draw an input
 * form and pass the form row to the matching HR service only when the request's opera parameter
 * equals the value their Save button sends. delete, modify and updateStaffMan leave a result text
 * under the buffer key "msg" and redirect; the target page shows that text once and then blanks
 * it. Import rows go through importExecute to the same append service the add form uses.
 */
package com.sytenix.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.plugins.PluginFactory;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.PassportRecord;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.grid.lines.AbstractGridLine;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIText;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.fileupload2.core.FileUploadException;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.config.CustomerList;
import site.diteng.common.admin.entity.ImportFileEntity;
import site.diteng.common.admin.other.excel.ExportExcelQueue;
import site.diteng.common.admin.other.excel.IimportExcel;
import site.diteng.common.admin.other.excel.ImportExcelPage;
import site.diteng.common.admin.other.excel.ImportResult;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.menus.utils.CusMenus;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetExportUrl;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.pdm.forms.ImageGather;
import site.diteng.common.person.entity.GenderEnum;
import site.diteng.common.sign.HrServices;

/**
 * Spring's prototype scope means a new instance is created each time the bean is looked up, so the
 * per-request state built in these methods is not shared. Every page here is gated by the
 * hr.base.manage permission, and the export link additionally checks that permission's output
 * right.
 */
@Webform(module = "hr", name = "员工档案管理", group = MenuGroupEnum.日常操作)
@Description("维护员工档案信息，可进行查询、新增、修改、删除等操作")
@Permission("hr.base.manage")
@Component
@Scope("prototype")
@LastModified(name = "李明", date = "2024-04-08")
public class FrmStaffMan extends CustomForm implements IimportExcel {
    // 民族，常见民族列举
    public String[] familys = {Lang.as("汉族"), Lang.as("蒙古族"), Lang.as("回族"), Lang.as("藏族"), Lang.as("维吾尔族"),
            Lang.as("苗族"), Lang.as("彝族"), Lang.as("壮族"), Lang.as("布依族"), Lang.as("朝鲜族"), Lang.as("满族"), Lang.as("侗族"),
            Lang.as("瑶族"), Lang.as("白族"), Lang.as("土家族"), Lang.as("哈尼族"), Lang.as("哈萨克族"), Lang.as("傣族"), Lang.as("黎族"),
            Lang.as("傈僳族"), Lang.as("佤族"), Lang.as("畲族"), Lang.as("高山族"), Lang.as("拉祜族"), Lang.as("水族"), Lang.as("东乡族"),
            Lang.as("纳西族"), Lang.as("景颇族"), Lang.as("柯尔克孜族"), Lang.as("土族"), Lang.as("达斡尔族"), Lang.as("仫佬族"),
            Lang.as("羌族"), Lang.as("布朗族"), Lang.as("撒拉族"), Lang.as("毛南族"), Lang.as("仡佬族"), Lang.as("锡伯族"), Lang.as("阿昌族"),
            Lang.as("普米族"), Lang.as("塔吉克族"), Lang.as("怒族"), Lang.as("乌孜别克族"), Lang.as("俄罗斯族"), Lang.as("鄂温克族"),
            Lang.as("德昂族"), Lang.as("保安族"), Lang.as("裕固族"), Lang.as("京族"), Lang.as("塔塔尔族"), Lang.as("独龙族"), Lang.as("鄂伦春族"),
            Lang.as("赫哲族"), Lang.as("门巴族"), Lang.as("珞巴族"), Lang.as("基诺族"), Lang.as("其他")};

    /**
     * Builds the list page in a fixed order: search form, its defaults, saved and posted
     * conditions, the service query, then the rendered result and toolbar links. Any of the
     * position, salary plan or staff search calls can fail; the page is then returned early with
     * the service message and no result area.
     */
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        // 创建 底部 组件对象
        UIFooter footer = jspPage.getFooter();
        // The select-all target matches the name of the per-row checkboxes in both the phone and
        // desktop layouts, and updateStaffMan reads the ticked codes under that same parameter
        // name.
        footer.setCheckAllTargetId("checkBoxName");
        footer.addButton(Lang.as("增加"), "FrmStaffMan.append");
        jspPage.addScriptFile("js/accounting/FrmAccountingObj.js");

        // 创建 标题组件 对象
        UIToolbar toolbar = jspPage.getToolBar(this);

        // These help lines document the numeric codes expected in the import template. They match
        // the option keys used in append: work status 0, 1, 2 or 3, gender 0, 1 or 2, and marital
        // status -1 to 4.
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("下载excel模板请先填写正确数据后导入"));
        section1.addLine(Lang.as("部门栏位请填写部门代码"));
        section1.addLine(Lang.as("职位状态请填写数字：0-未入职，1-在职中，2-已离职，3-试用期"));
        section1.addLine(Lang.as("性别请填写数字：0-未知，1-男，2-女"));
        section1.addLine(Lang.as("婚姻状况请填写数字：-1未知，0未婚，1已婚，2离异，3再婚，4丧偶"));

        jspPage.addScriptCode((html) -> {
            html.print("initSheetClamp();");
        });

        // The buffer key "FrmStaffMan" is shared with delete and updateStaffMan, which leave their
        // result messages under "msg" for this page to show. The try-with-resources block closes
        // the buffer when the page is done.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmStaffMan")) {
            jspPage.addScriptCode(html -> {
                html.println("clearNearHidden();");
                html.println("trCheck();");
            });

            // These defaults apply only when neither the saved configuration nor the request
            // supplies a value. Run on any day of a month, the range runs from that month's first
            // day to its last. Work status "1" is the in-service option, and contract type "01" is
            // the combined labour and service contract option listed below.
            DataRow dataRow = new DataRow();
            dataRow.setValue("DateFrom_", new FastDate().toMonthBof().getDate());
            dataRow.setValue("DateTo_", new FastDate().toMonthEof().getDate());
            dataRow.setValue("WorkStatus_", "1");
            dataRow.setValue("Gender_", "");
            dataRow.setValue("ContractType_", "01");

            VuiForm search = new VuiForm(jspPage.getContent());
            // Attaching the buffer is what lets loadConfig bring back the user's previous
            // conditions on the next visit.
            search.buffer(buff);
            search.dataRow(dataRow);
            search.action(FrmStaffMan.class.getSimpleName());

            //手机端隐藏高级查询按钮
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            //pc端设置高级搜索多选按钮
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            SsrFormStyleDefault style = search.defaultStyle();
            {
                search.addBlock(style.getSearchTextButton().field("SearchText_").autofocus(true));
                // The chosen key is one of DateRangeType's column names, and it selects which date
                // column the from/to range filters. The empty key offers every column.
                search.addBlock(style.getString(Lang.as("日期范围"), "DateRangeType") //
                        .toMap("", Lang.as("全部")) //
                        .toMap(DateRangeType.入职日期.getCode(), DateRangeType.入职日期.name()) //
                        .toMap(DateRangeType.转正日期.getCode(), DateRangeType.转正日期.name()) //
                        .toMap(DateRangeType.合同结束日期.getCode(), DateRangeType.合同结束日期.name()) //
                ).display(display);
                search.addBlock(style.getDate(Lang.as("日期起"), "DateFrom_") //
                        .placeholder("yyyy-MM-dd") //
                        .pattern("\\d{4}-\\d{2}-\\d{2}")).display(display);
                search.addBlock(style.getDate(Lang.as("日期止"), "DateTo_") //
                        .placeholder("yyyy-MM-dd") //
                        .pattern("\\d{4}-\\d{2}-\\d{2}")).display(display);
                // Only enabled positions are offered. Because this call comes before the staff
                // search, a failure here leaves the page without results.
                ServiceSign positionSvr = HrServices.SvrPhrPosition.search.callLocal(this,
                        DataRow.of("Enable_", 1));
                if (positionSvr.isFail()) {
                    jspPage.setMessage(positionSvr.dataOut().message());
                    return jspPage;
                }
                search.addBlock(style.getString(Lang.as("职位"), "Position_") //
                        .toMap("", Lang.as("请选择"))//
                        .toMap(positionSvr.dataOut().toMap("Code_", "Name_"))).display(display);
                // "-1" is the filter's "all" value. The default set above is "1", so by default
                // only staff who are in service are listed.
                search.addBlock(style.getString(Lang.as("在职状态"), "WorkStatus_") //
                        .toMap("-1", Lang.as("全部")) //
                        .toMap("0", Lang.as("未入职")) //
                        .toMap("3", Lang.as("试用期")) //
                        .toMap("1", Lang.as("在职中")) //
                        .toMap("2", Lang.as("已离职"))).display(display);
                search.addBlock(style.getCodeName(Lang.as("所属部门"), "DeptCode_", "showDepartmentDialog")
                        .readonly(true)).display(display);
                search.addBlock(style.getNumber(Lang.as("性别"), "Gender_") //
                        .toList(GenderEnum.values())).option("_addAll","true")
                    .display(display);
                search.addBlock(style.getString(Lang.as("转正状态"), "Change_") //
                        .toMap("", Lang.as("全部")) //
                        .toMap("FALSE", Lang.as("未转正")) //
                        .toMap("TRUE", Lang.as("已转正"))).display(display);
                // Besides the four stored contract codes, "01" is a filter-only value covering
                // both labour and service contracts, and it is the default.
                search.addBlock(style.getString(Lang.as("合同类型"), "ContractType_") //
                        .toMap("", Lang.as("全部")) //
                        .toMap("0", Lang.as("劳动合同")) //
                        .toMap("1", Lang.as("劳务合同")) //
                        .toMap("3", Lang.as("劳务派遣合同")) //
                        .toMap("2", Lang.as("其他")) //
                        .toMap("01", Lang.as("劳动合同、劳务合同"))).display(display);
                // Only salary plans flagged as in use fill the plan filter. A failure returns the
                // page with the service message.
                ServiceSign planSvr = HrServices.SvrSalaryCalculatePlan.search.callLocal(this, DataRow.of("Used_", 1));
                if (planSvr.isFail()) {
                    jspPage.setMessage(planSvr.dataOut().message());
                    return jspPage;
                }
                search.addBlock(style.getString(Lang.as("薪资方案"), "CalculatePlan_") //
                        .toMap("", Lang.as("全部")) //
                        .toMap(planSvr.dataOut().toMap("Code_", "Name_"))).display(display);
            }
            // The order matters: the defaults are already in dataRow, loadConfig then applies the
            // saved conditions, and readAll finally applies the posted ones. Because strict mode
            // is off, missing conditions cause no redirect.
            search.loadConfig(this);// 优先恢复用户上一次查询条件，如果没有，则使用默认值
            search.strict(false);// false-非严格模式，不检查缺失条件；true-严格模式，检查缺失条件并重定向
            search.readAll(getRequest(), "submit");// 点击一般查找按钮时，opera=submit

            // 获取表格所需要的资料
            DataRow headIn = new DataRow();
            // The staff search receives a copy of the fully resolved search row. The copy is taken
            // only after readAll, so it reflects what the user submitted.
            headIn.copyValues(dataRow);
            ServiceSign svr = HrServices.SvrStaffMan.search.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();

            // 显示查询结果
            UIForm resultForm = new UIForm(jspPage.getContent());
            resultForm.setId("form2");//多选按钮js用到
            // The result form's id "form2" is what the batch-edit toolbar link submits. The ticked
            // checkboxes inside it therefore reach updateStaffMan.
            if (this.getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(resultForm);
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                // The suppliers are evaluated while each record is rendered, so dataOut's current
                // row gives that record's Code_. The same row supplies the edit link's code
                // parameter.
                block1.slot0(chunkStyle.getCheckboxIt("checkBoxName", () -> dataOut.getString("Code_")));
                block1.slot1(chunkStyle.getRowString(Lang.as("员工姓名"), "Name_"));
                block1.slot2(chunkStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmStaffMan.modify");
                    url.putParam("code", dataOut.getString("Code_"));
                    return url.getUrl();
                }));

                VuiBlock3201 block2 = new VuiBlock3201(chunk);
                block2.slot0(chunkStyle.getString(Lang.as("职位"), "Position_"));
                block2.slot1(chunkStyle.getString(Lang.as("部门"), "DeptName_"));
                block2.slot2(chunkStyle.getString(Lang.as("入职日期"), "EntryDate_"));

                VuiBlock3201 block3 = new VuiBlock3201(chunk);
                block3.slot0(chunkStyle.getString(Lang.as("转正日期"), "ChangeDate_"));
                block3.slot1(chunkStyle.getString(Lang.as("手机"), "Mobile_"));
                // The labels are listed by index, so a stored value of 3 shows the fourth label.
                // This matches the option keys used in the forms: work status 0 not started, 1 in
                // service, 2 left, 3 probation, and contract type 0 labour, 1 service, 2 other, 3
                // dispatch.
                block3.slot2(chunkStyle.getNumber(Lang.as("在职状态"), "WorkStatus_") //
                        .toList(Lang.as("未入职"), Lang.as("在职中"), Lang.as("已离职"), Lang.as("试用期")));

                VuiBlock3201 block4 = new VuiBlock3201(chunk);
                block4.slot0(chunkStyle.getNumber(Lang.as("合同类型"), "ContractType_") //
                        .toList(Lang.as("劳动合同"), Lang.as("劳务合同"), Lang.as("其他"), Lang.as("劳务派遣合同")));
                block4.slot1(chunkStyle.getString(Lang.as("工龄"), "WorkAge_"));
                block4.slot2(chunkStyle.getNumber(Lang.as("性别"), "Gender_") //
                        .toList(Lang.as("未知"), Lang.as("男"), Lang.as("女")));

                VuiBlock1101 block5 = new VuiBlock1101(chunk);
                block5.slot0(chunkStyle.getRowString(Lang.as("合同结束日期"), "ContractEndDate_"));

                VuiBlock1101 block6 = new VuiBlock1101(chunk);
                block6.slot0(chunkStyle.getRowString(Lang.as("备注"), "Remark_"));
            } else {
                // The desktop grid shows one master line per staff record, plus a second line
                // holding the remark.
                DataGrid grid = jspPage.createGrid(resultForm, dataOut);

                // 多选框列，使用自定义内容列
                AbstractField field2 = new StringField(grid, Lang.as("选择"), "checkbox", 2).setAlign("center")
                        .setShortName("");
                field2.createText((rs, output) -> {
                    output.print("<input type=\"checkbox\" id=\"checkBoxName\" name=\"checkBoxName\" value=\"%s\"/>",
                            rs.getString("Code_"));
                });

                new ItField(grid);

                StringField field59 = new StringField(grid, Lang.as("员工姓名"), "Name_", 4);
                field59.setShortName("");
                new StringField(grid, Lang.as("职位"), "Position_", 4);
                // RadioField labels also map by index, so gender 0 is unknown, 1 male and 2
                // female, the same codes as the form's OptionField.
                RadioField field11 = new RadioField(grid, Lang.as("性别"), "Gender_", 2);
                field11.add(Lang.as("未知"), Lang.as("男"), Lang.as("女"));
                new StringField(grid, Lang.as("部门"), "DeptName_", 6);
                StringField field6 = new StringField(grid, Lang.as("手机"), "Mobile_", 6);
                field6.setAlign("center");
                DateField field7 = new DateField(grid, Lang.as("入职日期"), "EntryDate_");
                field7.setAlign("center").setShortName(Lang.as("入职"));
                DateField field12 = new DateField(grid, Lang.as("转正日期"), "ChangeDate_");
                field12.setAlign("center").setShortName(Lang.as("转正"));
                DateField field15 = new DateField(grid, Lang.as("合同结束日期"), "ContractEndDate_");
                field15.setAlign("center");
                new StringField(grid, Lang.as("工龄"), "WorkAge_", 2);
                RadioField field13 = new RadioField(grid, Lang.as("合同类型"), "ContractType_", 5);
                field13.add(Lang.as("劳动合同"), Lang.as("劳务合同"), Lang.as("其他"), Lang.as("劳务派遣合同"));
                field13.setAlign("center");
                RadioField field14 = new RadioField(grid, Lang.as("在职状态"), "WorkStatus_", 4);
                field14.add(Lang.as("未入职"), Lang.as("在职中"), Lang.as("已离职"), Lang.as("试用期"));
                field14.setAlign("center");

                // The operation column links every row to the edit page, passing the record's
                // Code_ as the code parameter.
                AbstractField opera = new OperaField(grid).setShortName("");
                opera.createUrl((rs, share) -> {
                    share.setSite("FrmStaffMan.modify");
                    share.putParam("code", rs.getString("Code_"));
                });

                // 备注内容
                AbstractGridLine line1 = grid.getLine(1);
                // The blank first cell lines the remark up under the checkbox column.
                new StringField(line1, "", "_blank");
                new StringField(line1, Lang.as("备注"), "Remark_");
                // The remark cell spans all master columns but one. The master line has 14 fields:
                // checkbox, ItField, name, position, gender, department, mobile, three dates, work
                // age, contract type, work status and operation. The span is therefore 13, and
                // with the blank cell the second line fills the full row width.
                line1.getCell(1).setColSpan(grid.getMasterLine().getFields().size() - 1);
                // 如果备注内容为空则不显示
                grid.setBeforeOutput(line -> {
                    DataSet dataSet = line.dataSet();
                    line.setVisible(!Utils.isEmpty(dataSet.getString("Remark_")));
                });
            }

            // 创建标题功能链接
            UISheetUrl section = new UISheetUrl(toolbar);
            section.addUrl().setSite("FrmStaffMan.importExcel").setName(Lang.as("从Excel导入"));
            section.addUrl().setSite("FrmPhrPosition").setName(Lang.as("员工职位设置"));
            section.addUrl().setName(Lang.as("生成对象代码"))
                    .setSite("javascript:appendAll('FrmAccountingObj.appendAll', '3')");
            // This link submits the result form with the value '1', which updateStaffMan checks
            // when no staff were ticked.
            section.addUrl().setName(Lang.as("批次修改档案"))
                    .setSite("javascript:submitForm('form2', '1', 'FrmStaffMan.updateStaffMan')");

            // 创建导出功能链接
            PassportRecord ps = new PassportRecord(this, "hr.base.manage");
            if (ps.isOutput()) {
                UISheetExportUrl section2 = new UISheetExportUrl(toolbar);
                section2.addUrl().setSite("FrmStaffMan.export").setName(Lang.as("导出到Excel")).putParam("service",
                        svr.id()).putParam("exportKey", svr.getExportKey());
            }

            // Shows a message left by delete or updateStaffMan and then blanks it in the buffer,
            // so it appears only once.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Export is queued through ExportExcelQueue under this form's name and export function, using
     * the service and exportKey parameters put on the link.
     */
    public IPage export() throws WorkingException {
        return new ExportExcelQueue(this).export("FrmStaffMan", "FrmStaffMan.export");
    }

    /**
     * Shows the add form. When the request's opera equals "append", the form row is sent to the
     * append service, and on success the form is partly cleared so the next employee can be
     * entered.
     */
    public IPage append() throws ServiceExecuteException {
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addScriptFile("js/FrmStaffManUpdateBornDate.js");
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("增加新员工"));

        UIToolbar toolbar = jspPage.getToolBar(this);

        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("员工资料请依实际情况填写"));
        section1.addLine(Lang.as("部门不允许为空"));

        // 创建表单
        UIFormVertical form = jspPage.createForm();
        form.setCssClass("modify");
        form.setAction("FrmStaffMan.append");
        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));

        {
            // 明细内容
            form.addGroup(Lang.as("基本资料"));
            // The staff code input appears only when either of the two customer plugins is
            // enabled. Its placeholder tells users that a blank code is generated automatically.
            if (PluginFactory.enabled(this, CustomerList.Customer_JiangShan.class)
                    || PluginFactory.enabled(this, CustomerList.OEM_214021.class)) {
                StringField fdCode = new StringField(form, Lang.as("员工代码"), "Code_");
                fdCode.setPlaceholder(Lang.as("不填将自动生成"));
            }
            StringField fdName = new StringField(form, Lang.as("姓名"), "Name_");
            fdName.setRequired(true);
            fdName.setAutofocus(true).setShowStar(true);
            fdName.setPlaceholder(Lang.as("姓名不允许为空"));
            OptionField fdGender = new OptionField(form, Lang.as("性别"), "Gender_");
            fdGender.put("0", Lang.as("未知"));
            fdGender.put("1", Lang.as("男"));
            fdGender.put("2", Lang.as("女"));
            StringField fdMobile = new StringField(form, Lang.as("手机"), "Mobile_");
            fdMobile.setRequired(true).setShowStar(true);
            fdMobile.setPlaceholder(Lang.as("手机号码不允许为空"));
            StringField fdIDNumber = new StringField(form, Lang.as("身份证号"), "IDNumber_");
            fdIDNumber.setShowStar(true);
            StringField fdIDAddress = new StringField(form, Lang.as("身份证地址"), "IDAddress_");
            fdIDAddress.setShowStar(true);
            StringField fdAddress = new StringField(form, Lang.as("现居住地址"), "Address_");
            // The option key and its label are the same localized text, so Nation_ stores the
            // displayed ethnicity name rather than a code.
            OptionField fdNation = new OptionField(form, Lang.as("民族"), "Nation_");
            for (int i = 0; i < familys.length; i++) {
                fdNation.put(familys[i], familys[i]);
            }
            // Birth date and age are read-only here, so users cannot type them into this form.
            StringField fdBirthYM = new StringField(form, Lang.as("出生日期"), "BirthDate_");
            fdBirthYM.setReadonly(true);
            StringField fdAge = new StringField(form, Lang.as("年龄"), "Age_");
            fdAge.setReadonly(true);
            OptionField fdEducation = new OptionField(form, Lang.as("文化程度"), "Education_");
            fdEducation.put(Lang.as("高中及以下"), Lang.as("高中及以下"));
            fdEducation.put(Lang.as("大专"), Lang.as("大专"));
            fdEducation.put(Lang.as("本科"), Lang.as("本科"));
            fdEducation.put(Lang.as("硕士"), Lang.as("硕士"));
            fdEducation.put(Lang.as("博士"), Lang.as("博士"));
            OptionField fdIsMarry = new OptionField(form, Lang.as("婚姻状况"), "IsMarry_");
            fdIsMarry.put("-1", Lang.as("未知"));
            fdIsMarry.put("0", Lang.as("未婚"));
            fdIsMarry.put("1", Lang.as("已婚"));
            fdIsMarry.put("2", Lang.as("离异"));
            fdIsMarry.put("3", Lang.as("再婚"));
            fdIsMarry.put("4", Lang.as("丧偶"));

            form.addGroup(Lang.as("工作信息"));
            CodeNameField fdDept = new CodeNameField(form, Lang.as("部门"), "DeptCode_");
            fdDept.setReadonly(true).setShowStar(true);
            fdDept.setPlaceholder(Lang.as("请点击选择获取部门"));
            fdDept.setDialog("showDepartmentDialog");
            // Enabled positions fill the position options. A failure returns the page with the
            // service message before the form is complete.
            ServiceSign positionSvr = HrServices.SvrPhrPosition.search.callLocal(this, DataRow.of("Enable_", 1));
            if (positionSvr.isFail()) {
                jspPage.setMessage(positionSvr.dataOut().message());
                return jspPage;
            }
            OptionField fdPosition = new OptionField(form, Lang.as("职位"), "Position_");
            fdPosition.setMark(new UIText().setText(Lang.as("职位选择是在员工职位设置维护的，如果没有你需要的职位，请前往员工职位设置新增该职位。")));
            DataSet positionData = positionSvr.dataOut();
            // Here both the key and the label are Name_, so this form submits the position's name
            // as Position_.
            while (positionData.fetch()) {
                fdPosition.put(positionData.getString("Name_"), positionData.getString("Name_"));
            }
            fdPosition.setRequired(true).setShowStar(true);
            fdPosition.setPlaceholder(Lang.as("职位不允许为空"));

            OptionField workStatus = new OptionField(form, Lang.as("职位状态"), "WorkStatus_");
            workStatus.put("0", Lang.as("未入职"));
            workStatus.put("3", Lang.as("试用期"));
            workStatus.put("1", Lang.as("在职中"));
            workStatus.put("2", Lang.as("已离职"));
            // New staff default to work status 1 (in service). The three dates below default to
            // today; submitted values can replace these defaults when readAll runs.
            form.current().setValue(workStatus.getField(), 1);

            DateField entryDate = new DateField(form, Lang.as("入职日期"), "EntryDate_");
            entryDate.setPlaceholder("yyyy-MM-dd");
            entryDate.setPattern("\\d{4}-\\d{2}-\\d{2}");
            entryDate.setRequired(true).setShowStar(true);
            form.current().setValue(entryDate.getField(), new FastDate().getDate());

            DateField changeDate = new DateField(form, Lang.as("转正日期"), "ChangeDate_");
            changeDate.setPlaceholder("yyyy-MM-dd");
            changeDate.setPattern("\\d{4}-\\d{2}-\\d{2}");
            changeDate.setRequired(true).setShowStar(true);
            form.current().setValue(changeDate.getField(), new FastDate().getDate());

            DateField contractEndDate = new DateField(form, Lang.as("合同结束日期"), "ContractEndDate_");
            contractEndDate.setPlaceholder("yyyy-MM-dd");
            contractEndDate.setPattern("\\d{4}-\\d{2}-\\d{2}");
            contractEndDate.setRequired(true).setShowStar(true);
            form.current().setValue(contractEndDate.getField(), new FastDate().getDate());

            new StringField(form, Lang.as("工龄"), "WorkAge_");
            new DoubleField(form, Lang.as("试用期薪资（扣除）"), "ProbationDudect_");

            OptionField contractType = new OptionField(form, Lang.as("合同类型"), "ContractType_");
            contractType.put("0", Lang.as("劳动合同"));
            contractType.put("1", Lang.as("劳务合同"));
            contractType.put("3", Lang.as("劳务派遣合同"));
            contractType.put("2", Lang.as("其他"));
            // 薪资方案
            CodeNameField fdPlan = new CodeNameField(form, Lang.as("薪资方案"), "CalculatePlan_");
            fdPlan.setNameField("CalculatePlanName_");
            fdPlan.setReadonly(true);
            fdPlan.setRequired(true).setShowStar(true);
            fdPlan.setDialog("showCalculatePlanDialog");
            // 获取默认薪资方案
            DataSet dataOut = HrServices.SvrSalaryCalculatePlan.searchDefault.callLocal(this).dataOut();
            if (!dataOut.eof()) {
                form.current().setValue(fdPlan.getField(), dataOut.getValue("Code_"))
                        .setValue(fdPlan.getNameField(), dataOut.getValue("Name_"));
            }

            StringField fdInsuranceStatus = new StringField(form, Lang.as("参保状态"), "InsuranceStatus_");
            DoubleField fdPaymentBase = new DoubleField(form, Lang.as("养老保险缴纳基数"), "PaymentBase_");
            DoubleField uePaymentBase = new DoubleField(form, Lang.as("失业保险缴纳基数"), "UnEmployPaymentBase_");
            DoubleField mdPaymentBase = new DoubleField(form, Lang.as("城市职工医疗保险缴纳基数"), "MedicalPaymentBase_");
            DoubleField btPaymentBase = new DoubleField(form, Lang.as("生育险缴纳基数"), "BirthPaymentBase_");
            DoubleField jyPaymentBase = new DoubleField(form, Lang.as("工伤险缴纳基数"), "JobInjuryPaymentBase_");
            DoubleField alPaymentBase = new DoubleField(form, Lang.as("住房公积金缴纳基数"), "AccumulationPaymentBase_");

            // 其他
            form.addGroup(Lang.as("其他"));
            StringField fdBankName = new StringField(form, Lang.as("银行名称"), "BankName_");
            StringField fdAccountBank = new StringField(form, Lang.as("开户行名称"), "AccountBank_");
            StringField fdAccountNo = new StringField(form, Lang.as("银行账号"), "AccountNo_");
            StringField fdContact = new StringField(form, Lang.as("紧急联系人"), "Contact_");
            StringField fdContactNumber = new StringField(form, Lang.as("联系人电话"), "ContactNumber_");
            // The staff coefficient field exists only when the FrmNewWorkPiece menu has been
            // ordered, and it defaults to 1. When it is absent, fdCoefficient stays null, which is
            // why clearing it later is guarded by the same flag.
            boolean isFrmWorkPiece = CusMenus.isOrderMenu(this, "FrmNewWorkPiece");
            DoubleField fdCoefficient = null;
            if (isFrmWorkPiece) {
                fdCoefficient = new DoubleField(form, Lang.as("员工系数"), "Coefficient_");
                form.current().setValue(fdCoefficient.getField(), 1);
            }
            TextAreaField fdRemark = new TextAreaField(form, Lang.as("备注"), "Remark_");
            // The senior-manage flag is offered only to super users, so other users' submissions
            // never include this field.
            if (isSuperUser()) {
                //超级管理员显示
                new BooleanField(form, Lang.as("仅系统管理员可见"), "SeniorManage_");
            }
            // readAll runs after all defaults have been set, so values posted with the request can
            // replace them before the append check below.
            form.readAll();

            // The Save button submits the form with opera "append". A first visit without that
            // value only renders the form.
            String submit = getRequest().getParameter("opera");
            if ("append".equals(submit)) {
                DataRow headIn = new DataRow();
                headIn.copyValues(form.current());
                // The whole current row, including any defaults the user left unchanged, is copied
                // and sent to the append service. A failure keeps the entered values on screen
                // with the service message.
                ServiceSign svr = HrServices.SvrStaffMan.append.callLocal(this, headIn);
                if (svr.isFail()) {
                    jspPage.setMessage(svr.dataOut().message());
                    return jspPage;
                }

                // After a successful add, the personal, insurance and bank fields are blanked and
                // gender goes back to 0. Department, work status, the three dates, work age,
                // probation deduction, contract type, salary plan and any staff code keep their
                // values for the next entry.
                form.current().setValue(fdName.getField(), "");
                form.current().setValue(fdPosition.getField(), "");
                form.current().setValue(fdMobile.getField(), "");
                form.current().setValue(fdIDNumber.getField(), "");
                form.current().setValue(fdIDAddress.getField(), "");
                form.current().setValue(fdAddress.getField(), "");
                form.current().setValue(fdNation.getField(), "");
                form.current().setValue(fdEducation.getField(), "");
                form.current().setValue(fdIsMarry.getField(), "");
                form.current().setValue(fdContact.getField(), "");
                form.current().setValue(fdContactNumber.getField(), "");
                form.current().setValue(fdRemark.getField(), "");
                form.current().setValue(fdGender.getField(), "0");
                form.current().setValue(fdAge.getField(), "");
                form.current().setValue(fdBirthYM.getField(), "");
                form.current().setValue(fdInsuranceStatus.getField(), "");
                form.current().setValue(fdPaymentBase.getField(), "");
                form.current().setValue(uePaymentBase.getField(), "");
                form.current().setValue(mdPaymentBase.getField(), "");
                form.current().setValue(btPaymentBase.getField(), "");
                form.current().setValue(jyPaymentBase.getField(), "");
                form.current().setValue(alPaymentBase.getField(), "");
                form.current().setValue(fdBankName.getField(), "");
                form.current().setValue(fdAccountBank.getField(), "");
                form.current().setValue(fdAccountNo.getField(), "");
                if (isFrmWorkPiece) {
                    form.current().setValue(fdCoefficient.getField(), "");
                }
                jspPage.setMessage(Lang.as("员工资料添加成功"));
            }
        }
        return jspPage;
    }

    /**
     * Loads one staff record by code and edits it. When opera equals "modify", the changes are
     * saved, a message is buffered and the browser is redirected back to this page, which then
     * shows the message once.
     */
    public IPage modify() throws ServiceExecuteException {
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addScriptFile("js/FrmStaffManUpdateBornDate.js");
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("修改员工资料"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("员工资料请依实际情况填写，请认真操作"));

        // 创建表单
        UIFormVertical form = jspPage.createForm();
        form.setAction("FrmStaffMan.modify");
        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));

        // This page's buffer "FrmStaffMan.modify" is the one delete writes to when a delete fails.
        // The code is read through jspPage.getValue with this buffer, and every redirect to this
        // page puts the code back in the URL.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmStaffMan.modify")) {
            String code = jspPage.getValue(buff, "code");
            // 获取下明细资料
            DataRow downloadHead = new DataRow();
            downloadHead.setValue("Code_", code);
            // A failed download stops the page with the service message, so no form fields are
            // built for a record that could not be loaded.
            ServiceSign downloadSvr = HrServices.SvrStaffMan.download.callLocal(this, downloadHead);
            if (downloadSvr.isFail()) {
                jspPage.setMessage(downloadSvr.dataOut().message());
                return jspPage;
            }
            DataRow record = downloadSvr.dataOut().head();
            form.setCssClass("modify");
            // The record is bound before the fields are created, so each field shows the
            // downloaded value. readAll then overlays any submitted values.
            form.setRecord(record);

            // The creator and updater lines link to each user's info page by user code and display
            // their names from the record.
            section1.addLine("%s<a href=\"UserInfo?code=%s\">%s</a>", Lang.as("建档人员："),
                    record.getString("AppUser_"), record.getString("AppName"));
            section1.addLine(Lang.as("建档时间：") + record.getString("AppDate_"));
            section1.addLine("%s<a href=\"UserInfo?code=%s\">%s</a>", Lang.as("更新人员："),
                    record.getString("UpdateUser_"), record.getString("UpdateName"));
            section1.addLine(Lang.as("更新时间：") + record.getString("UpdateDate_"));

            String name = record.getString("Name_");
            // 创建标题功能链接
            UISheetUrl section2 = new UISheetUrl(toolbar);
            // The delete link uses the record's Code_. The attachment link passes the code read
            // from the buffer together with the staff name.
            section2.addUrl().setName(Lang.as("删除")).setSite("FrmStaffMan.delete").putParam("code",
                    record.getString("Code_"));
            section2.addUrl().setName(Lang.as("附件管理")).setSite("FrmAttachment.append").putParam("code", code)
                    .putParam("name", name);
            {
                // 明细内容
                form.addGroup(Lang.as("基本资料"));
                // The staff code is shown read-only, so it cannot be changed from this page.
                new StringField(form, Lang.as("员工代码"), "Code_").setReadonly(true);
                StringField fdName = new StringField(form, Lang.as("员工姓名"), "Name_");
                fdName.setRequired(true).setAutofocus(true).setPlaceholder(Lang.as("不能为空")).setShowStar(true);
                OptionField fdGender = new OptionField(form, Lang.as("性别"), "Gender_");
                fdGender.put("0", Lang.as("未知"));
                fdGender.put("1", Lang.as("男"));
                fdGender.put("2", Lang.as("女"));


                // Positions are fetched before the fields that use them. A failure returns the
                // page before the rest of the form is built.
                ServiceSign positionSvr = HrServices.SvrPhrPosition.search.callLocal(this, DataRow.of("Enable_", 1));
                if (positionSvr.isFail()) {
                    jspPage.setMessage(positionSvr.dataOut().message());
                    return jspPage;
                }
                StringField fdMobile = new StringField(form, Lang.as("手机"), "Mobile_");
                fdMobile.setRequired(true).setShowStar(true);
                fdMobile.setPlaceholder(Lang.as("手机号码不允许为空"));
                new StringField(form, Lang.as("身份证号"), "IDNumber_").setShowStar(true);
                new StringField(form, Lang.as("身份证地址"), "IDAddress_").setShowStar(true);
                new StringField(form, Lang.as("现居住地址"), "Address_");
                OptionField fdNation = new OptionField(form, Lang.as("民族"), "Nation_");
                for (int i = 0; i < familys.length; i++) {
                    fdNation.put(familys[i], familys[i]);
                }
                StringField fdBirthYM = new StringField(form, Lang.as("出生日期"), "BirthDate_");
                fdBirthYM.setReadonly(true);
                StringField fdAge = new StringField(form, Lang.as("年龄"), "Age_");
                fdAge.setReadonly(true);
                OptionField fdEducation = new OptionField(form, Lang.as("文化程度"), "Education_");
                fdEducation.put(Lang.as("高中及以下"), Lang.as("高中及以下"));
                fdEducation.put(Lang.as("大专"), Lang.as("大专"));
                fdEducation.put(Lang.as("本科"), Lang.as("本科"));
                fdEducation.put(Lang.as("硕士"), Lang.as("硕士"));
                fdEducation.put(Lang.as("博士"), Lang.as("博士"));
                OptionField fdIsMarry = new OptionField(form, Lang.as("婚姻状况"), "IsMarry_");
                fdIsMarry.put("-1", Lang.as("未知"));
                fdIsMarry.put("0", Lang.as("未婚"));
                fdIsMarry.put("1", Lang.as("已婚"));
                fdIsMarry.put("2", Lang.as("离异"));
                fdIsMarry.put("3", Lang.as("再婚"));
                fdIsMarry.put("4", Lang.as("丧偶"));

                form.addGroup(Lang.as("工作信息"));
                CodeNameField fdDept = new CodeNameField(form, Lang.as("部门"), "DeptCode_");
                fdDept.setNameField("DeptName_");
                fdDept.setReadonly(true).setShowStar(true);
                fdDept.setPlaceholder(Lang.as("请点击选择获取部门"));
                fdDept.setDialog("showDepartmentDialog");

                OptionField fdPosition = new OptionField(form, Lang.as("职位"), "Position_");
                fdPosition.setMark(
                        new UIText().setText(Lang.as("职位选择是在员工职位设置维护的，如果没有你需要的职位，请前往员工职位设置新增该职位。")));
                OptionField workStatus = new OptionField(form, Lang.as("职位状态"), "WorkStatus_");
                workStatus.put("0", Lang.as("未入职"));
                workStatus.put("3", Lang.as("试用期"));
                workStatus.put("1", Lang.as("在职中"));
                workStatus.put("2", Lang.as("已离职"));
                // Here the option key is the position Code_ and the label is Name_, so a saved
                // Position_ is matched to its option by code.
                DataSet positionData = positionSvr.dataOut();
                while (positionData.fetch()) {
                    fdPosition.put(positionData.getString("Code_"), positionData.getString("Name_"));
                }
                fdPosition.setRequired(true).setPlaceholder(Lang.as("不能为空")).setShowStar(true);

                DateField entryDate = new DateField(form, Lang.as("入职日期"), "EntryDate_");
                entryDate.setPlaceholder("yyyy-MM-dd");
                entryDate.setPattern("\\d{4}-\\d{2}-\\d{2}");
                entryDate.setRequired(true).setShowStar(true);

                DateField changeDate = new DateField(form, Lang.as("转正日期"), "ChangeDate_");
                changeDate.setPlaceholder("yyyy-MM-dd");
                changeDate.setPattern("\\d{4}-\\d{2}-\\d{2}");
                changeDate.setRequired(true).setShowStar(true);

                DateField contractEndDate = new DateField(form, Lang.as("合同结束日期"), "ContractEndDate_");
                contractEndDate.setPlaceholder("yyyy-MM-dd");
                contractEndDate.setPattern("\\d{4}-\\d{2}-\\d{2}");
                contractEndDate.setRequired(true).setShowStar(true);

                // The quit date appears only on the edit form and is not marked required.
                DateField quitDate = new DateField(form, Lang.as("离职日期"), "QuitDate_");
                quitDate.setPlaceholder("yyyy-MM-dd");
                quitDate.setPattern("\\d{4}-\\d{2}-\\d{2}");

                new StringField(form, Lang.as("工龄"), "WorkAge_");
                new DoubleField(form, Lang.as("试用期薪资（扣除）"), "ProbationDudect_");

                OptionField contractType = new OptionField(form, Lang.as("合同类型"), "ContractType_");
                contractType.put("0", Lang.as("劳动合同"));
                contractType.put("1", Lang.as("劳务合同"));
                contractType.put("3", Lang.as("劳务派遣合同"));
                contractType.put("2", Lang.as("其他"));
                // 薪资方案
                CodeNameField fdPlan = new CodeNameField(form, Lang.as("薪资方案"), "CalculatePlan_");
                fdPlan.setNameField("CalculatePlanName_");
                fdPlan.setReadonly(true);
                fdPlan.setRequired(true).setShowStar(true);
                fdPlan.setDialog("showCalculatePlanDialog");

                new StringField(form, Lang.as("参保状态"), "InsuranceStatus_");
                new DoubleField(form, Lang.as("养老保险缴纳基数"), "PaymentBase_");
                new DoubleField(form, Lang.as("失业保险缴纳基数"), "UnEmployPaymentBase_");
                new DoubleField(form, Lang.as("城市职工医疗保险缴纳基数"), "MedicalPaymentBase_");
                new DoubleField(form, Lang.as("生育险缴纳基数"), "BirthPaymentBase_");
                new DoubleField(form, Lang.as("工伤险缴纳基数"), "JobInjuryPaymentBase_");
                new DoubleField(form, Lang.as("住房公积金缴纳基数"), "AccumulationPaymentBase_");

                // 其它
                form.addGroup(Lang.as("其他"));
                new StringField(form, Lang.as("银行名称"), "BankName_");
                new StringField(form, Lang.as("开户行名称"), "AccountBank_");
                new StringField(form, Lang.as("银行账号"), "AccountNo_");
                new StringField(form, Lang.as("紧急联系人"), "Contact_");
                new StringField(form, Lang.as("联系人电话"), "ContactNumber_");
                boolean isFrmWorkPiece = CusMenus.isOrderMenu(this, "FrmNewWorkPiece");
                if (isFrmWorkPiece) {
                    new DoubleField(form, Lang.as("员工系数"), "Coefficient_");
                }
                new TextAreaField(form, Lang.as("备注"), "Remark_");
                if (isSuperUser()) {
                    //超级管理员显示
                    new BooleanField(form, Lang.as("仅系统管理员可见"), "SeniorManage_");
                }
            }
            form.readAll();

            String submit = getRequest().getParameter("opera");
            if ("modify".equals(submit)) {
                // 组装提交的资料
                DataRow modifyHead = new DataRow();
                // Code_ is set from the code read with the buffer, and then the form's current
                // values are copied over the row.
                modifyHead.setValue("Code_", code);
                modifyHead.copyValues(form.current());
                ServiceSign modifySvr = HrServices.SvrStaffMan.modify.callLocal(this, modifyHead);
                if (modifySvr.isFail()) {
                    jspPage.setMessage(modifySvr.dataOut().message());
                    return jspPage;
                }
                // The success message is buffered under this page's own key, and the browser is
                // redirected to a plain request carrying the code. Refreshing the page therefore
                // does not resubmit the change, and the message shows once.
                buff.setValue("msg", Lang.as("修改成功"));
                return new RedirectPage(this, String.format("FrmStaffMan.modify?code=%s", code));
            }

            // Shows a message left by an earlier save or a failed delete, then blanks it.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Deletes the staff member named by the code request parameter. A failure puts the service
     * message in the edit page's buffer and redirects back to that record. Success puts the
     * message in the list page's buffer and redirects to the list.
     */
    public IPage delete() {
        try (MemoryBuffer buff1 = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmStaffMan");
             MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmStaffMan.modify")) {
            String code = getRequest().getParameter("code");

            DataRow headIn = new DataRow();
            headIn.setValue("Code_", code);
            ServiceSign svr = HrServices.SvrStaffMan.delete.callLocal(this, headIn);
            if (svr.isFail()) {
                buff2.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, String.format("FrmStaffMan.modify?code=%s", code));
            }
            buff1.setValue("msg", Lang.as("删除成功"));
            return new RedirectPage(this, "FrmStaffMan");
        }
    }

    /**
     * Hands image handling to ImageGather. The LinkedHashMap keeps insertion order, so the menu
     * path passes from module to list to edit page in that order.
     */
    public IPage getImages() throws FileUploadException, IOException {
        String ownerPage = "FrmStaffMan.getImages";
        Map<String, String> menuPath = new LinkedHashMap<>();
        menuPath.put("hr", Lang.as("人事管理"));
        menuPath.put("FrmStaffMan", Lang.as("员工资料"));
        menuPath.put("FrmStaffMan.modify", Lang.as("修改员工资料"));

        ImageGather gather = new ImageGather(this, 8, menuPath, ownerPage, this.getClass().getSimpleName());
        return gather.exec();
    }

    /**
     * Batch-changes department and position over two requests. The first request, from the list,
     * stores the ticked codes in the buffer. The second request, with opera "save", reads them
     * back and sends one update for all of them.
     */
    public IPage updateStaffMan() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("修改档案"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("修改员工的部门和职位"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmStaffMan")) {
            // 接收员工列表中勾选的员工代码
            String[] staffCodes = getRequest().getParameterValues("checkBoxName");
            if (staffCodes != null && staffCodes.length != 0) {
                buff.setValue("staffCodesLength", staffCodes.length);
                for (int i = 0; i < staffCodes.length; i++) {
                    buff.setValue("code" + i, staffCodes[i]);
                }
            }

            // 当用户点击 修改档案 后，如果没有选中员工则提示选中员工
            if (staffCodes == null && "1".equals(getRequest().getParameter("opera"))) {
                buff.setValue("msg", Lang.as("请您先选择您需要修改档案的员工！"));
                return new RedirectPage(this, "FrmStaffMan");
            }

            // A failed position lookup is reported on the list page through the buffer, not on
            // this form.
            ServiceSign positionSvr = HrServices.SvrPhrPosition.search.callLocal(this, DataRow.of("Enable_", 1));
            if (positionSvr.isFail()) {
                buff.setValue("msg", positionSvr.dataOut().message());
                return new RedirectPage(this, "FrmStaffMan");
            }

            UIFormVertical form1 = jspPage.createForm();
            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','save')", form1.getId()));
            form1.setAction("FrmStaffMan.updateStaffMan");

            CodeNameField col1 = new CodeNameField(form1, Lang.as("部门"), "DeptCode_");
            col1.setDialog("showDepartmentDialog").setReadonly(true);

            // The empty "please choose" option lets the position stay blank when only the
            // department is being changed.
            OptionField col2 = new OptionField(form1, Lang.as("职位"), "Position_");
            col2.put("", Lang.as("请选择"));
            col2.copyValues(positionSvr.dataOut().toMap("Code_", "Name_"));

            // 判断 是否点了保存按钮，如果点了保存按钮则赋予新值，重定向回主窗口
            if ("save".equals(getRequest().getParameter("opera"))) {
                String deptCode = getRequest().getParameter("DeptCode_");
                String position = getRequest().getParameter("Position_");
                String length = jspPage.getValue(buff, "staffCodesLength");
                // A missing count means no codes were stored for this user, so the update is
                // abandoned with a message on the list.
                if (Utils.isEmpty(length)) {
                    buff.setValue("msg", Lang.as("缓存出错，请重新选择员工!"));
                    return new RedirectPage(this, "FrmStaffMan");
                }
                // At least one of department and position must be given. Either one alone is
                // allowed, and the update service receives both values, empty or not.
                if (Utils.isEmpty(deptCode) && Utils.isEmpty(position)) {
                    jspPage.setMessage(Lang.as("部门和职位不能都为空！"));
                    return jspPage;
                }
                // The head carries the new department and position, and each staff code becomes
                // one body row. For a stored count of 3, rows are appended for code0, code1 and
                // code2.
                int staffCodesLength = Integer.parseInt(length);
                DataSet data = new DataSet();
                data.head().setValue("DeptCode_", deptCode);
                data.head().setValue("Position_", position);
                for (int i = 0; i < staffCodesLength; i++) {
                    data.append();
                    data.setValue("Code_", jspPage.getValue(buff, "code" + i));
                }
                ServiceSign updateSvr = HrServices.SvrStaffMan.updateStaffMan.callLocal(this, data);
                if (updateSvr.isFail()) {
                    jspPage.setMessage(updateSvr.message());
                    return jspPage;
                }
                // The success message reports the stored count, for example 3, and the list page
                // shows it once after the redirect.
                buff.setValue("msg", String.format(Lang.as("已变更了共计%s个员工的职位或所属部门！"),
                        jspPage.getValue(buff, "staffCodesLength")));
                return new RedirectPage(this, "FrmStaffMan");
            }
        }
        return jspPage;
    }

    /**
     * Function calls are passed on unchanged to the inherited callDefault dispatch.
     */
    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }

    /**
     * Declares the import page's columns in display order. The staff code column is added only
     * when either of the two customer plugins is enabled, mirroring the add form.
     */
    @Override
    public IPage importExcel() throws Exception {
        ImportExcelPage page = new ImportExcelPage(this);
        page.setMenuCode(this.getId());
        page.setFuncCode("importExcel");

        if (PluginFactory.enabled(this, CustomerList.Customer_JiangShan.class)
                || PluginFactory.enabled(this, CustomerList.OEM_214021.class)) {
            // 员工代码栏
            page.addColumn("Code_", Lang.as("员工代码"));
        }
        // 姓名栏
        page.addColumn("Name_", Lang.as("姓名"));
        // 职位栏
        page.addColumn("Position_", Lang.as("职位"));
        // 手机栏
        page.addColumn("Mobile_", Lang.as("手机"));
        // 部门栏
        page.addColumn("DeptCode_", Lang.as("部门"));
        // 薪资方案代码
        page.addColumn("CalculatePlan_", Lang.as("薪资方案代码"));
        // 入职日期
        page.addColumn("EntryDate_", Lang.as("入职日期"));
        // 转正日期
        page.addColumn("ChangeDate_", Lang.as("转正日期"));
        // 合同结束
        page.addColumn("ContractEndDate_", Lang.as("合同结束"));
        // 职位状态
        page.addColumn("WorkStatus_", Lang.as("职位状态"));
        // 身份证号
        page.addColumn("IDNumber_", Lang.as("身份证号"));
        // 身份证地址
        page.addColumn("IDAddress_", Lang.as("身份证地址"));
        // 现居住地址
        page.addColumn("Address_", Lang.as("现居住地址"));
        // 民族
        page.addColumn("Nation_", Lang.as("民族"));
        // 文化程度
        page.addColumn("Education_", Lang.as("文化程度"));
        // 婚姻状况
        page.addColumn("IsMarry_", Lang.as("婚姻状况"));
        // 紧急联系人
        page.addColumn("Contact_", Lang.as("紧急联系人"));
        // 联系人电话
        page.addColumn("ContactNumber_", Lang.as("联系人电话"));
        // 员工系数
        page.addColumn("Coefficient_", Lang.as("员工系数"));
        // 性别
        page.addColumn("Gender_", Lang.as("性别"));
        // 年龄
        page.addColumn("Age_", Lang.as("年龄"));
        // 参保状态
        page.addColumn("InsuranceStatus_", Lang.as("参保状态"));
        // 养老保险缴纳基数
        page.addColumn("PaymentBase_", Lang.as("养老保险缴纳基数"));
        // 失业保险缴纳基数
        page.addColumn("UnEmployPaymentBase_", Lang.as("失业保险缴纳基数"));
        // 医疗保险缴纳基数
        page.addColumn("MedicalPaymentBase_", Lang.as("城市职工医疗保险缴纳基数"));
        // 生育险缴纳基数
        page.addColumn("BirthPaymentBase_", Lang.as("生育险缴纳基数"));
        // 工伤险缴纳基数
        page.addColumn("JobInjuryPaymentBase_", Lang.as("工伤险缴纳基数"));
        // 住房公积金缴纳基数
        page.addColumn("AccumulationPaymentBase_", Lang.as("住房公积金缴纳基数"));
        // 银行名称
        page.addColumn("BankName_", Lang.as("银行名称"));
        // 开户行名称
        page.addColumn("AccountBank_", Lang.as("开户行名称"));
        // 银行账号
        page.addColumn("AccountNo_", Lang.as("银行账号"));
        // 备注栏
        page.addColumn("Remark_", Lang.as("备注"));
        return page.show();
    }

    /**
     * Nothing needs preparing before an import run, so this hook does nothing.
     */
    @Override
    public void importBefore(IHandle handle) throws Exception {
    }

    /**
     * Each imported row is passed as it stands to the same append service as the add form. A
     * failure yields an unsuccessful result with UID 0 and the service message. Success reports
     * the UID_ returned by the service.
     */
    @Override
    public ImportResult importExecute(IHandle handle, DataRow current) {
        ServiceSign svr = HrServices.SvrStaffMan.append.callLocal(handle, current);
        if (svr.isFail()) return new ImportResult(false, 0, svr.dataOut().message());
        DataSet dataOut = svr.dataOut();
        return new ImportResult(true, dataOut.getInt("UID_"), Lang.as("导入成功！"));
    }

    /**
     * No follow-up work is done after an import, so this hook does nothing.
     */
    @Override
    public void importAfter(IHandle handle, DataSet importInfo, ImportFileEntity importFile, ResultMessage message)
            throws Exception {
    }

    /**
     * Each constant's name is the label in the date range filter, and its code is the staff column
     * name sent as the DateRangeType value.
     */
    public enum DateRangeType {
        入职日期("EntryDate_"), //
        转正日期("ChangeDate_"), //
        合同结束日期("ContractEndDate_");

        private String code;

        DateRangeType(String code) {
            this.code = code;
        }

        /**
         * Returns the column name that is used as the filter option key.
         */
        public String getCode() {
            return code;
        }
    }
}
