/*
 * Renders the salary-calculation result report. The search row starts with defaults, is then
 * refilled from a per-user memory buffer and the request, and feeds three local HR service calls
 * in sequence. The plan list fills the plan dropdown and supplies the default plan code. The
 * completed search row drives the calculation search. The chosen plan code then decides which
 * enabled salary fields become extra value columns. Phones get a scrolling card layout built from
 * blocks, and other clients get a paged data grid with a fixed set of columns followed by the
 * dynamic ones.
 */
package com.sytenix.salary.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.options.corp.SalaryWorkYM;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.FlipMutiPage;
import site.diteng.common.my.forms.ui.ScrollMutiPage;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.sign.HrServices;

/**
 * Registered as a web form under the McSalary module and gated by the hr.report.salary.compute
 * permission; prototype scope gives each lookup its own instance, so per-request state in the form
 * is not shared.
 */
@Webform(module = "McSalary", name = "薪资汇总表", group = MenuGroupEnum.管理报表)
@Description("用于查询薪资计算结果")
@Permission("hr.report.salary.compute")
@Component
@Scope("prototype")
@LastModified(name = "李明", date = "2023-10-18")
public class FrmSalaryCalculateQuery extends CustomForm {

    /**
     * Builds the page in a fixed order: help text, search form, service calls, result layout,
     * pending message; any failing service call returns the page early with only its message.
     */
    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);

        // 工具栏
        UIToolbar toolBar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine(Lang.as("可按薪资年月、员工进行薪资计算结果的查询。"));

        // The buffer is keyed by user code and form name and closed when the try block ends; it
        // keeps search values and the one-shot msg between requests.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryCalculateQuery")) {
            // These defaults are set before readAll, so values from the request or buffer replace
            // them; MaxRecord_ travels with the row into the calculation search.
            DataRow dataRow = new DataRow();
            dataRow.setValue("YM_", SalaryWorkYM.value(this)); //默认薪资年月
            dataRow.setValue("ContractType_", "01"); //默认合同类型
            dataRow.setValue("MaxRecord_", 500);

            // 搜索表单
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.dataRow(dataRow);
            search.action(FrmSalaryCalculateQuery.class.getSimpleName());

            // On phones the optional search fields start hidden, while other clients use the
            // selectable display mode.
            int display = isPhone() ?
                    ViewDisplay.默认隐藏.ordinal() : ViewDisplay.选择显示.ordinal(); // 搜索框的样式控制
            if (isPhone()) 
                search.templateId(this.getClass().getSimpleName() + "_execute_search");
            else
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            
            SsrFormStyleDefault style = search.defaultStyle();
            // The required year-month field is wrapped by the custom search button builder
            // together with MaxRecord_.
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton( // 定制按钮
                    style.getString(Lang.as("薪资年月"), "YM_").dialog(DialogConfig.showYMDialog()).required(true), "MaxRecord_"));
            // Read-only, so the employee can only be filled through the staff dialog.
            search.addBlock(style.getCodeName(Lang.as("员工"), "HCode_", DialogConfig.showstaffSupDialog()).readonly(true)).display(display);
            // Only plans flagged Used_ = 1 are requested, and that list fills the plan dropdown
            // below.
            ServiceSign planSvr = HrServices.SvrSalaryCalculatePlan.search.callLocal(this, DataRow.of("Used_", 1));
            if (planSvr.isFail()) {
                jspPage.setMessage(planSvr.dataOut().message());
                return jspPage;
            }
            // The default plan is the Code_ of the plan dataset's current record and is set before
            // readAll, so a submitted plan overrides it.
            DataSet planData = planSvr.dataOut();
            dataRow.setValue("CalculatePlan_", planData.getString("Code_")); //计算方案代码
            search.addBlock(style.getString(Lang.as("薪资方案"), "CalculatePlan_").toMap(planData.toMap("Code_", "Name_")));
            // The option list includes an empty "please choose" entry and the combined "01" entry,
            // which matches the default set above.
            search.addBlock(style.getString(Lang.as("合同类型"), "ContractType_")
                    .toMap("", Lang.as("请选择合同类型"))
                    .toMap("0", Lang.as("劳动合同"))
                    .toMap("1", Lang.as("劳务合同"))
                    .toMap("3", Lang.as("劳务派遣合同"))
                    .toMap("2", Lang.as("其他"))
                    .toMap("01", Lang.as("劳动合同、劳务合同")))
                    .display(display);
            // Every block must be added before readAll, because readAll fills dataRow from the
            // buffer and request only for the fields the form holds.
            search.loadConfig(this);
            search.strict(false);
            search.readAll(getRequest(), "submit");

            // Receives the whole search row, including YM_, HCode_, CalculatePlan_, ContractType_
            // and MaxRecord_ as read above.
            ServiceSign calcSvr = HrServices.SvrSalaryCalculate.search.callLocal(this, dataRow);
            if (calcSvr.isFail()) {
                jspPage.setMessage(calcSvr.dataOut().message());
                return jspPage;
            }
            DataSet calcData = calcSvr.dataOut();

            // 获取薪资计算的已启用字段
            ServiceSign fieldSvr = HrServices.SvrSalaryCalculate.getEnableField.callLocal(this, DataRow.of("CalculatePlan_", dataRow.getString("CalculatePlan_")));
            if (fieldSvr.isFail()) {
                jspPage.setMessage(fieldSvr.dataOut().message());
                return jspPage;
            }
            // Each row carries FCode_, the column name in calcData, and FName_, the label, so the
            // result columns follow the selected plan.
            DataSet fieldData = fieldSvr.dataOut();

            // Both layouts bind calcData and walk fieldData once to add one display slot or column
            // per enabled field.
            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                ScrollMutiPage muti = new ScrollMutiPage();
                // Records load 50 at a time as the user scrolls.
                muti.setPageSize(50);
                chunk.setPage(muti);
                chunk.dataSet(calcData);
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(chunkStyle.getIt());
                block1.slot1(chunkStyle.getRowString(Lang.as("员工名称"), "HName_"));

                VuiBlock3201 block2 = new VuiBlock3201(chunk);
                block2.slot0(chunkStyle.getString(Lang.as("员工工号"), "HCode_"));
                block2.slot1(chunkStyle.getString(Lang.as("部门名称"), "DeptName_"));
                block2.slot2(chunkStyle.getString(Lang.as("职务"), "Position_"));

                VuiBlock3201 block3 = new VuiBlock3201(chunk);
                block3.slot0(chunkStyle.getString(Lang.as("入职日期"), "EntryDate_"));
                List<String> list = new ArrayList<>();
                list.add(Lang.as("劳动合同"));
                list.add(Lang.as("劳务合同"));
                list.add(Lang.as("其他"));
                list.add(Lang.as("劳务派遣合同"));
                // ContractType_ is shown as a number indexed into this list, so codes 0 to 3 map
                // to the labour, service, other and dispatch contract labels, the same meanings
                // used in the search map.
                block3.slot1(chunkStyle.getNumber(Lang.as("合同类型"), "ContractType_").toList(list));
                block3.slot2(chunkStyle.getString(Lang.as("薪资等级"), "LevelName_"));

                // len cycles 0, 1, 2, and a new three-slot block starts at 0; for example, five
                // fields give one full block plus one block with only slots 0 and 1 filled.
                int len = 0;
                VuiBlock3201 block4 = null;
                while (fieldData.fetch()) {
                    String fCode = fieldData.getString("FCode_");
                    String fName = fieldData.getString("FName_");
                    switch (len) {
                        case 0:
                            block4 = new VuiBlock3201(chunk);
                            block4.slot0(chunkStyle.getString(fName, fCode));
                            break;
                        case 1:
                            block4.slot1(chunkStyle.getString(fName, fCode));
                            break;
                        case 2:
                            block4.slot2(chunkStyle.getString(fName, fCode));
                            // Setting len to -1 lets the len++ below bring it back to 0, so the
                            // next field opens a new block.
                            len = -1;
                            break;
                    }
                    len++;
                }
                VuiBlock1101 block5 = new VuiBlock1101(chunk);
                block5.slot0(chunkStyle.getRowString(Lang.as("备注"), "Remark_"));
            } else {
                // The grid is paged with page flipping, and its columns appear in the order they
                // are constructed here.
                DataGrid grid = new DataGrid(jspPage.getContent()).setDataSet(calcData);
                grid.setPage(new FlipMutiPage());
                ItField it = new ItField(grid);
                it.setWidth(3);
                StringField hCodeCol = new StringField(grid, Lang.as("员工工号"), "HCode_", 6);
                hCodeCol.setShortName("");
                StringField hNameCol = new StringField(grid, Lang.as("员工名称"), "HName_", 6);
                hNameCol.setShortName("");
                StringField deptNameCol= new StringField(grid, Lang.as("部门名称"), "DeptName_", 6);
                StringField positionCol = new StringField(grid, Lang.as("职务"), "Position_", 6);
                DateField entryDateCol = new DateField(grid, Lang.as("入职日期"), "EntryDate_", 8);
                RadioField contractTypeCol = new RadioField(grid, Lang.as("合同类型"), "ContractType_", 7);
                // Labels are listed in code order 0 to 3, matching the phone list.
                contractTypeCol.add(Lang.as("劳动合同"), Lang.as("劳务合同"), Lang.as("其他"), Lang.as("劳务派遣合同"));
                StringField levelNameCol = new StringField(grid, Lang.as("薪资等级"), "LevelName_", 5);
                while (fieldData.fetch()) {
                    String fCode = fieldData.getString("FCode_");
                    String fName = fieldData.getString("FName_");
                    // Each enabled field becomes a numeric column of width 6, placed between the
                    // salary level and remark columns.
                    DoubleField dbCol = new DoubleField(grid, fName, fCode, 6);
                }
                StringField remarkCol = new StringField(grid, Lang.as("备注"), "Remark_", 12);
            }

            // 以下为自定义提示信息
            String msg = jspPage.getValue(buff, "msg");
            // The message is shown once and then cleared in the buffer, so it does not reappear on
            // the next load.
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Function ids are handed to the base class's default dispatch.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
