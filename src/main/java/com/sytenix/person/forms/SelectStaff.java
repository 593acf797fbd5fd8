/*
 * Renders a staff-picker page whose title and link target come from a per-user memory buffer. The
 * search form feeds a local call to the staff search service, which always gets WorkStatus_ set to
 * 1. The rows that come back are drawn as card blocks on a phone or as a grid on a desktop. Each
 * row gets a select link that opens the buffered selectTarget page with the staff Code_ as
 * workerCode. A message stored under msg in the same buffer is shown once and then cleared, and
 * try-with-resources closes the buffer before the page is returned.
 */
package com.sytenix.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.Permission;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.sign.HrServices;

@Permission("users")
@Component
@Scope("prototype")
public class SelectStaff extends AbstractForm {

    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        UIToolbar bar = jspPage.getToolBar(this);
        UISheetHelp help = new UISheetHelp(bar);
        help.addLine(Lang.as("选择员工信息页面"));

        UISheetUrl urlSheet = new UISheetUrl(bar);
        UrlRecord speedUrl = urlSheet.addUrl();
        speedUrl.setName(Lang.as("员工管理")).setSite("FrmStaffMan");

        // The buffer is keyed by the user code and "SelectStaff", so each user has their own copy;
        // this method reads selectTitle and selectTarget from it but never writes them.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "SelectStaff")) {
            // 3600 * 24 * 3 = 259200 seconds, so the buffer expires after three days.
            buff.setExpires(3600 * 24 * 3);
            jspPage.addScriptCode(html -> {
                html.println("clearNearHidden();");
                html.println("setFocusSelect('SearchText_');");
            });
            header.setPageTitle(buff.getString("selectTitle"));

            // 搜索条件
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff).action("SelectStaff").dataRow(new DataRow()).strict(false);
            SsrFormStyleDefault style = search.defaultStyle();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            search.addBlock(style.getSearchTextButton().field("SearchText_").autofocus(true));
            search.addBlock(
                    style.getCodeName(Lang.as("所属部门"), "DeptCode_", DialogConfig.showDepartmentDialog())
                            .placeholder(Lang.as("请点击选择获取部门"))
                            .readonly(true));
            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit");
            // The values are copied into a separate row so that the forced WorkStatus_ filter goes
            // to the service but is never written back into the form's own data row.
            DataRow headIn = new DataRow();
            headIn.copyValues(search.dataRow());
            headIn.setValue("WorkStatus_", 1);
            var svr = HrServices.SvrStaffMan.search.callLocal(this, headIn);
            // On failure the page returns at once with the service message, so no results are
            // drawn and any buffered msg is neither shown nor cleared.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();
            String selectTarget = buff.getString("selectTarget");
            if (getClient().isPhone()) {
                VuiChunk section = new VuiChunk(jspPage.getContent());
                section.dataSet(dataOut);
                section.strict(false);
                SsrBlockStyleDefault sty = section.defaultStyle();

                VuiBlock310101 body1 = new VuiBlock310101(section);
                body1.slot0(sty.getIt());
                body1.slot1(sty.getString(Lang.as("姓名"), "Name_").hideTitle(true));
                // The link reads Code_ from dataOut's current record, not from a row passed in, so
                // it is only right while rendering has moved dataOut onto the row being drawn.
                body1.slot2(sty.getOpera(() -> {
                    UrlRecord urlView = new UrlRecord();
                    urlView.setSite(selectTarget);
                    urlView.putParam("workerCode", dataOut.getString("Code_"));
                    return urlView.getUrl();
                }).text(Lang.as("选择")));

                VuiBlock2101 body2 = new VuiBlock2101(section);
                body2.slot0(sty.getRowString(Lang.as("职位"), "Position_"));
                body2.slot1(sty.getRowString(Lang.as("部门"), "DeptName_"));

                VuiBlock1101 body3 = new VuiBlock1101(section);
                body3.slot0(sty.getRowString(Lang.as("手机"), "Mobile_"));
            } else {
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                OperaField colOpt = new OperaField(grid);
                colOpt.setValue(Lang.as("选择")).setShortName("");
                // Unlike the phone branch, the grid passes each record to this callback, so the
                // workerCode parameter comes straight from the row being drawn.
                colOpt.createUrl((record, url) -> {
                    String hCode = record.getString("Code_");
                    url.setSite(selectTarget);
                    url.putParam("workerCode", hCode);
                });

                new ItField(grid);
                new StringField(grid, Lang.as("姓名"), "Name_", 6);
                new StringField(grid, Lang.as("职位"), "Position_", 6);
                new StringField(grid, Lang.as("部门"), "DeptName_", 6);
                new StringField(grid, Lang.as("手机"), "Mobile_", 6);
            }

            // The message is blanked after it is shown so that it does not appear again on the
            // next load of the page.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Every function code goes to the base class default dispatch; this class adds no handlers of
     * its own.
     */
    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }

}
