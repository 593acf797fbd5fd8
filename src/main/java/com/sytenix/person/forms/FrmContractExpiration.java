/*
 * Builds a web page that looks up staff whose labor contract ends within a date range and lists
 * them, defaulting to the whole of next month. execute assembles a search form backed by a
 * per-user memory buffer and reads the submitted request into it. It then passes the form's data
 * row to a local HR service call. On success it renders the rows as scrolling card blocks on
 * phones or as a paged grid otherwise; on failure it shows only the service's message. Both views
 * link each name to the staff edit page by Code_.
 */
package com.sytenix.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.grid.lines.AbstractGridLine;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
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
 * Registers the page in the hr module's management report group, restricted to the hr.base.manage
 * permission; prototype scope gives each lookup from the Spring context a fresh instance.
 */
@Webform(module = "hr", name = "劳动合同到期查询", group = MenuGroupEnum.管理报表)
@Description("用于查询劳动合同即将到期的员工信息")
@Permission("hr.base.manage")
@Component
@Scope("prototype")
public class FrmContractExpiration extends CustomForm {

    @Override
    public IPage execute() {
        // 声明variants
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar(this);
        // 帮助信息
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("默认查询下一个月劳动合同到期的员工"));
        // try-with-resources closes the buffer on every exit, including the early return when the
        // service call fails.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmContractExpiration")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmContractExpiration");
            DataRow dataIn = new DataRow();
            // Both bounds step forward one month first, then snap to that month's ends: on any day
            // in March this gives April 1 here and April 30 below.
            dataIn.setValue("ContractEndDateFrom_", new FastDate().inc(Datetime.DateType.Month, 1).toMonthBof().getDate());
            dataIn.setValue("ContractEndDateTo_", new FastDate().inc(Datetime.DateType.Month, 1).toMonthEof().getDate());
            search.buffer(buff).dataRow(dataIn).strict(false);
            // Phones get the hidden default and the plain template; other clients get the
            // selectable display and the _pc template.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(
                    formStyle.getCodeName(Lang.as("员工查询"), "Code_", DialogConfig.showstaffSupDialog()).readonly(true)));
            search.addBlock(formStyle.getDateRange(Lang.as("合同起止"), "ContractEndDateFrom_", "ContractEndDateTo_")
                    .placeholder("yyyy-MM-dd").pattern("\\d{4}-\\d{2}-\\d{2}")).display(ViewDisplay.强制显示.ordinal());
            search.addBlock(formStyle.getCodeName(Lang.as("所属部门"), "DeptCode_", DialogConfig.showDepartmentDialog())
                    .readonly(true)).display(display);
            search.loadConfig(this);
            // Runs after every block is added and the config is loaded, so submitted values land
            // in the fields defined above and replace the next-month defaults in search.dataRow().
            search.readAll(getRequest(), "submit"); // 加载read最新的值
            // 查询数据
            ServiceSign svr = HrServices.SvrStaffMan.searchContractExpiration.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();
            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                ScrollMutiPage muti = new ScrollMutiPage();
                // Phone results load in pages of 50 rows as the user scrolls.
                muti.setPageSize(50);
                chunk.setPage(muti);
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault style = chunk.defaultStyle();
                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(style.getIt());
                // The supplier runs at output time and reads Code_ from dataOut's current record,
                // so the link follows the row being rendered.
                block1.slot1(style.getString("", "Name_").url(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmStaffMan.modify");
                    url.putParam("code", dataOut.getString("Code_"));
                    return url.getUrl();
                }));
                VuiBlock3201 block2 = new VuiBlock3201(chunk);
                block2.slot0(style.getString(Lang.as("职位"), "Position_"));
                block2.slot1(style.getString(Lang.as("部门"), "DeptName_"));
                block2.slot2(style.getString(Lang.as("入职日期"), "EntryDate_"));
                //手机  合同结束  在职状态
                VuiBlock3201 block3 = new VuiBlock3201(chunk);
                block3.slot0(style.getString(Lang.as("手机"), "Mobile_"));
                block3.slot1(style.getString(Lang.as("合同结束"), "ContractEndDate_"));
                // WorkStatus_ is shown as an index into this list: 0 shows 未入职, 1 shows 在职中 and 2
                // shows 已离职.
                block3.slot2(style.getNumber(Lang.as("在职状态"), "WorkStatus_")
                        .toList(new String[] { Lang.as("未入职"), Lang.as("在职中"), Lang.as("已离职") }));
                VuiBlock1101 block4 = new VuiBlock1101(chunk);
                block4.slot0(style.getRowString(Lang.as("备注"), "Remark_"));
            } else {
                DataGrid grid = new DataGrid(jspPage.getContent()).setDataSet(dataOut);
                grid.setPage(new FlipMutiPage());
                new ItField(grid);
                //姓名
                StringField col1 = new StringField(grid, Lang.as("姓名"), "Name_", 4);
                col1.setShortName("");
                col1.createUrl((record, url) -> {
                    url.setSite("FrmStaffMan.modify");
                    url.putParam("code", record.getString("Code_"));
                });
                //职位
                new StringField(grid, Lang.as("职位"), "Position_", 4);
                //部门
                new StringField(grid, Lang.as("部门"), "DeptName_", 6);
                //手机
                new StringField(grid, Lang.as("手机"), "Mobile_", 6);
                //入职日期
                DateField col5 = new DateField(grid, Lang.as("入职日期"), "EntryDate_");
                col5.setAlign("center").setShortName(Lang.as("入职"));
                //合同结束
                DateField col7 = new DateField(grid, Lang.as("合同结束"), "ContractEndDate_");
                col7.setAlign("center");
                //在职状态
                RadioField col8 = new RadioField(grid, Lang.as("在职状态"), "WorkStatus_", 4);
                // Uses the same index mapping as the phone view, so both views show the same
                // status label for a given number.
                col8.add(new String[] { Lang.as("未入职"), Lang.as("在职中"), Lang.as("已离职") });

                // A second line per record carries the remark: a blank cell under the row-number
                // column, then the remark spanning the rest.
                AbstractGridLine line1 = grid.getLine(1);
                new StringField(line1, "", "_blank");
                new StringField(line1, Lang.as("备注"), "Remark_");
                // The master line holds eight fields (row number plus seven columns), so the
                // remark cell spans 7 and, with the blank cell, lines up with the full grid width.
                line1.getCell(1).setColSpan(grid.getMasterLine().getFields().size() - 1);
                // Evaluated per record before output, hiding the remark line when Remark_ is empty
                // so rows without notes take one line.
                grid.setBeforeOutput(line -> line.setVisible(!Utils.isEmpty(line.dataSet().getString("Remark_"))));
            }
        }
        return jspPage;
    }

    /**
     * Any function code routes to the base class's default dispatch; this class adds no handlers
     * of its own.
     */
    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}
