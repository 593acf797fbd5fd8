/*
 * Builds a page that lists the staff returned by the HR probation search, up to a cutoff date that
 * defaults to the last day of next month. A search form is filled from a per-user memory buffer,
 * then the default row, then the request. Its data row is passed to
 * HrServices.SvrStaffMan.searchProbation, and the returned rows are shown. Phone clients get
 * scrolling cards of 50 rows. Other clients get a paged grid with a remark line under each row.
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
import cn.cerc.ui.vcl.UIUrl;

import java.util.List;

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
 * 编辑说明: FastDate获的下一个月的日期; <br>
 * 说明: <br>
 * <p>
 * {@link #execute()}; <br>
 * {@link #_call(String)}; <br>
 */
@Webform(module = "hr", name = "试用期到期查询", group = MenuGroupEnum.管理报表)
@Description("用于查询试用期即将到期的员工信息")
@Permission("hr.base.manage")
@Component
@Scope("prototype")
public class FrmProbation extends CustomForm {

    /**
     * Runs the whole request in order: help text, search form, service call, then a layout chosen
     * by client type. All of it draws on the one dataOut.
     */
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar(this);
        // 定义帮助区
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("默认查询下一个月试用期到期的员工"));
        // The buffer is keyed by the user code and "FrmProbation", so each user keeps separate
        // search values. It closes when the block ends, after the service call and rendering.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmProbation")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmProbation");
            // 设置默认查询截止日期是下个月的月末
            DataRow dataIn = new DataRow();
            // The month is advanced before taking month end, so any day in a month yields the last
            // day of the following month.
            dataIn.setValue("ChangeDateTo_", new FastDate().inc(Datetime.DateType.Month, 1).toMonthEof().getDate());
            search.buffer(buff).dataRow(dataIn).strict(false);

            // The department block is hidden by default on phones and can be shown by choice
            // elsewhere. A separate template id is also picked for non-phone clients.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            SsrFormStyleDefault formStyle = search.defaultStyle();
            // The date input only matches the yyyy-MM-dd pattern and is wrapped so it also acts as
            // the search button.
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(formStyle.getDate(Lang.as("转正截止"), "ChangeDateTo_")
                    .pattern("\\d{4}-\\d{2}-\\d{2}").placeholder("yyyy-MM-dd")));
            // The department field is read-only; its code is meant to be chosen through the
            // department dialog.
            search.addBlock(formStyle.getCodeName(Lang.as("所属部门"), "DeptCode_", DialogConfig.showDepartmentDialog()).readonly(true))
                    .display(display);
            search.loadConfig(this);
            // Request values are read last, so they override the buffered and default values.
            search.readAll(getRequest(), "submit");
            // The form's data row, including ChangeDateTo_ and DeptCode_, is the service input. On
            // failure only the search form and the message are shown.
            ServiceSign svr = HrServices.SvrStaffMan.searchProbation.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();

            // This test uses getClient().isPhone(), while the search template choice above uses
            // isPhone().
            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                ScrollMutiPage muti = new ScrollMutiPage();
                muti.setPageSize(50);
                chunk.setPage(muti);
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault style = chunk.defaultStyle();
                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(style.getIt());
                // The link builder reads Code_ from the current record of dataOut itself, not from
                // a row passed in.
                block1.slot1(style.getString(Lang.as("姓名"), "Name_").url(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmStaffMan.modify");
                    url.putParam("code", dataOut.getString("Code_"));
                    return url.getUrl();
                }).hideTitle(true));
                VuiBlock3201 block2 = new VuiBlock3201(chunk);
                block2.slot0(style.getString(Lang.as("职位"), "Position_"));
                block2.slot1(style.getString(Lang.as("部门"), "DeptName_"));
                block2.slot2(style.getString(Lang.as("入职日期"), "EntryDate_"));

                VuiBlock3201 block3 = new VuiBlock3201(chunk);
                block3.slot0(style.getString(Lang.as("手机"), "Mobile_"));
                block3.slot1(style.getString(Lang.as("转正日期"), "ChangeDate_"));
                // WorkStatus_ is shown as an index into this list, so 0 shows the first label and
                // 3 the fourth. The order must match the grid's radio labels below.
                block3.slot2(style.getNumber(Lang.as("在职状态"), "WorkStatus_").toList(List.of(Lang.as("未入职"), Lang.as("在职中"), Lang.as("已离职"), Lang.as("试用期"))));

                VuiBlock1101 block4 = new VuiBlock1101(chunk);
                block4.slot0(style.getRowString(Lang.as("备注"), "Remark_"));
            } else {
                //  显示表格内容
                DataGrid grid = new DataGrid(jspPage.getContent()).setDataSet(dataOut);
                // Unlike the phone view's scroll pages of 50, the grid pages with a flip pager.
                grid.setPage(new FlipMutiPage());
                new ItField(grid);
                StringField col1 = new StringField(grid, Lang.as("姓名"), "Name_", 4);
                // An empty short name blanks this column's short title.
                col1.setShortName("");
                col1.createUrl((DataRow record, UIUrl url) -> {
                    url.setSite("FrmStaffMan.modify");
                    url.putParam("code", record.getString("Code_"));
                });

                new StringField(grid, Lang.as("职位"), "Position_", 4);
                new StringField(grid, Lang.as("部门"), "DeptName_", 6);
                new StringField(grid, Lang.as("手机"), "Mobile_", 6);
                DateField col5 = new DateField(grid, Lang.as("入职日期"), "EntryDate_");
                col5.setAlign("center").setShortName(Lang.as("入职"));
                DateField col6 = new DateField(grid, Lang.as("转正日期"), "ChangeDate_");
                col6.setAlign("center").setShortName(Lang.as("转正"));
                RadioField col8 = new RadioField(grid, Lang.as("在职状态"), "WorkStatus_", 4);
                // The labels are given in the same order as in the phone list, so both views map a
                // status number to the same text.
                col8.add(Lang.as("未入职"), Lang.as("在职中"), Lang.as("已离职"), Lang.as("试用期"));

                // 第二行显示备注，无备注时隐藏
                AbstractGridLine line1 = grid.getLine(1);
                // This blank placeholder fills the first cell, so the remark starts under the
                // second column.
                new StringField(line1, "", "_blank");
                new StringField(line1, Lang.as("备注"), "Remark_");
                // The remark spans every master column but the first. With the eight master fields
                // added above, it spans seven.
                line1.getCell(1).setColSpan(grid.getMasterLine().getFields().size() - 1);
                // Before each line is output, it is hidden when the current record's Remark_ is
                // empty.
                grid.setBeforeOutput(line -> line.setVisible(!Utils.isEmpty(line.dataSet().getString("Remark_"))));
            }
        }
        return jspPage;
    }

    /**
     * Delegates every function id to the base class's default dispatch.
     */
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}
