/*
 * Lets users view, edit, import and export each employee's attendance totals for the salary work
 * year-month kept in system settings. execute builds a search bar and then a grid (or phone cards)
 * whose numeric columns come from the head row of the attendance search result: each head field
 * code becomes a column, and its value becomes the column title. save, hrImport and the Excel
 * import pass data to the HrServices attendance services. The actions share a per-user
 * MemoryBuffer keyed "FrmAttendanceTotal": save and importExcel read the "CalculatePlan_" left
 * there by execute, and execute shows and then clears any "msg" that save or hrImport leave
 * behind.
 */
package com.sytenix.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.PassportRecord;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock1201;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock2201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.ImportFileEntity;
import site.diteng.common.admin.other.excel.ExportExcelQueue;
import site.diteng.common.admin.other.excel.IimportExcel;
import site.diteng.common.admin.other.excel.ImportExcelPage;
import site.diteng.common.admin.other.excel.ImportResult;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.options.corp.SalaryWorkYM;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UISheetExportUrl;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.sign.HrServices;

/**
 * Every action of this page falls under the permission code declared below. The same code is
 * checked again in execute to decide whether the export link is shown.
 */
@Webform(module = "McAttend", name = "考勤总表维护", group = MenuGroupEnum.日常操作)
@Description("维护员工考勤信息，可进行查询、导入、修改、删除等操作")
@Permission("hr.report.attendance.total")
@Component
@Scope("prototype")
@LastModified(name = "李明", date = "2023-09-11")
public class FrmAttendanceTotal extends CustomForm implements IimportExcel {

    // 查看动作
    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        // 工具栏
        var toobar = jspPage.getToolBar(this);
        {
            // Help text in the toolbar stating the import rules that the import service applies:
            // one year-month per file, re-uploads overwrite, and duplicate employee codes are
            // merged.
            UISheetHelp section = new UISheetHelp(toobar);
            section.addLine(Lang.as("注：每次只能导入同一相同考勤年月的记录"));
            section.addLine(Lang.as("重复上传相同员工编号的的记录，默认会覆盖上一次的记录"));
            section.addLine(Lang.as("若Excel文件中存在相同员工编号的多条记录，则自动合并"));
        }
        // The buffer is keyed by user code and form name. hrImport, save and importExcel open the
        // same key, so values written here reach those actions in the same user's session.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmAttendanceTotal")) {
            jspPage.addScriptFile("js/salary/FrmSalaryBasis.js");
            // 读取系统参数中的（工作年月）
            String dateYM = SalaryWorkYM.value(this);
            buff.setValue("YM_", dateYM);
            // 设置搜索栏参数
            DataRow dataRow = new DataRow();
            dataRow.setValue("YM_", dateYM);
            // The default cap of 500 rows applies until the submitted search form replaces it
            // through readAll below.
            dataRow.setValue("MaxRecord_", 500);
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.dataRow(dataRow);
            search.action(FrmAttendanceTotal.class.getSimpleName());
            // 搜索栏的公共设置
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            // 手机端默认折叠更多搜索项
            if (!this.isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            SsrFormStyleDefault searchStyle = search.defaultStyle();
            search.addBlock(searchStyle.getSearchTextButton()
                    .field("SearchText_")
                    .maxRecord("MaxRecord_"));
            // 默认显示工作年月
            search.addBlock(searchStyle.getString(Lang.as("工作年月"), "YM_").readonly(true)).display(0);
            // 薪资方案
            ServiceSign planSvr = HrServices.SvrSalaryCalculatePlan.search.callLocal(this, DataRow.of("Used_", 1));
            if (planSvr.isFail()) {
                jspPage.setMessage(planSvr.dataOut().message());
                return jspPage;
            }
            DataSet planData = planSvr.dataOut();
            // The Code_ on the plan data set's current row becomes the default plan. The full
            // Code_/Name_ list fills the plan selector.
            dataRow.setValue("CalculatePlan_", planData.getString("Code_"));
            search.addBlock(searchStyle.getString(Lang.as("薪资方案"), "CalculatePlan_").toMap(planData.toMap("Code_", "Name_"))).display(display);
            // 如果当前员工没选择过方案，则默认选中查询到的当前方案
            if (Utils.isEmpty(jspPage.getValue(buff, "CalculatePlan_")))
                buff.setValue("CalculatePlan_", dataRow.getString("CalculatePlan_"));
            search.addBlock(searchStyle.getCodeName(Lang.as("员工名称"), "HCode_", DialogConfig.showstaffSupDialog()).readonly(true)).display(display);
            search.addBlock(searchStyle.getCodeName(Lang.as("部门名称"), "DeptCode_", "showDepartmentDialog").readonly(true)).display(display);
            // Status codes here are 0 not yet hired, 3 probation, 1 employed, 2 left. The empty
            // code matches all statuses.
            search.addBlock(searchStyle.getString(Lang.as("职位状态"), "WorkStatus_")
                    .toMap("", Lang.as("全部"))
                    .toMap("0", Lang.as("未入职"))
                    .toMap("3", Lang.as("试用期"))
                    .toMap("1", Lang.as("在职中"))
                    .toMap("2", Lang.as("已离职"))).display(display);
            search.loadConfig(this);
            search.strict(false);
            // readAll fills the bound dataRow from the request. The search service below therefore
            // receives the user's filters, or the defaults set above when nothing was submitted.
            search.readAll(this.getRequest(), "submit");
            // 从服务中拿数据
            ServiceSign svr = HrServices.SvrAttendanceTotal.search.callLocal(this, dataRow);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            // 将form2附加到主体框
            UIForm form = new UIForm(jspPage.getContent());
            form.setId("form2");
            // 数据主体
            DataSet dataOut = svr.dataOut();
            // The head row describes the attendance columns: field code as key, display title as
            // value. Both layouts below and importExcel build their columns from it.
            DataRow aFields = svr.dataOut().head();
            List<DoubleField> cols = new ArrayList<>();

            UIFooter footer = jspPage.getFooter();
            // The footer button sends the edited rows to the save action, which replies with a
            // ResultMessage rather than a page.
            footer.addButton(Lang.as("保存"), "javascript:updateData('FrmAttendanceTotal.save')");

            {
                UISheetUrl section = new UISheetUrl(toobar);
                section.addUrl().setName(Lang.as("从Excel导入")).setSite("FrmAttendanceTotal.importExcel");
                // The link passes form2 and the CalculatePlan_ field to the page script; hrImport
                // later reads the chosen plan from the "opera" request parameter.
                section.addUrl().setName(Lang.as("导入人事档案")).setSite("javascript:staffManImportAll('form2','CalculatePlan_','FrmAttendanceTotal.hrImport')");

                // The export link appears only when the passport grants output on this permission.
                // It carries the search service id and its export key to the export action.
                PassportRecord ps = new PassportRecord(this, "hr.report.attendance.total");
                if (ps.isOutput()) {
                    var exportSection = new UISheetExportUrl(toobar);
                    exportSection.addUrl()
                            .setName(Lang.as("导出到Excel")).setSite("FrmAttendanceTotal.export")
                            .putParam("service", svr.id()).putParam("exportKey", svr.getExportKey());
                }
            }

            {
                UISheetUrl section = new UISheetUrl(toobar);
                UrlRecord urlWorkType = section.addUrl();
                urlWorkType.setName(Lang.as("考勤栏位定义"));
                urlWorkType.setSite("FrmAttendanceType");
            }

            {
                UISheetUrl section = new UISheetUrl(toobar);
                UrlRecord urlSalaryYm = section.addUrl();
                urlSalaryYm.setName(Lang.as("设置薪资年月"));
                urlSalaryYm.setSite("FrmSalaryCalculate.setSalaryWorkYm");
            }

            // A message left by hrImport or save is shown once. It is then blanked so that a later
            // refresh does not show it again.
            String msg = jspPage.getValue(buff, "msg");
            if ("".equals(msg)) {
            } else {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

            // Phones get stacked card blocks. Other clients get an editable grid with the same
            // base fields plus one column per attendance field.
            if (this.getClient().isPhone()) {
                var chunk = new VuiChunk(form);
                chunk.dataSet(dataOut);
                chunk.strict(false);
                var blockStyle = chunk.defaultStyle();
                var block1 = new VuiBlock2101(chunk);
                block1.slot0(blockStyle.getIt());
                block1.slot1(blockStyle.getString(Lang.as("员工编号"), "HCode_").hideTitle(true));

                var block2 = new VuiBlock2101(chunk);
                block2.slot0(blockStyle.getRowString(Lang.as("员工名称"), "HName_"));
                block2.slot1(blockStyle.getRowString(Lang.as("部门名称"), "DeptName_"));

                var block3 = new VuiBlock2101(chunk);
                block3.slot0(blockStyle.getRowString(Lang.as("职位"), "Position_"));
                block3.slot1(blockStyle.getRowString(Lang.as("备注"), "Remark_"));

                var block4 = new VuiBlock1101(chunk);
                // The list position is the stored status value: index 0 not yet hired, 1 employed,
                // 2 left, 3 probation. This matches the codes offered in the search bar.
                block4.slot0(blockStyle.getNumber(Lang.as("职位状态："), "WorkStatus_").toList(
                        Lang.as("未入职"), Lang.as("在职中"), Lang.as("已离职"), Lang.as("试用期")
                ));


                // Each entry is [field code, title], taken in head-field order.
                List<ArrayList<String>> fieldPairs = new ArrayList<>();
                aFields.fields().forEach(item -> {
                    ArrayList<String> pair = new ArrayList<>();
                    pair.add(item.code());
                    pair.add(aFields.getString(item.code()));
                    fieldPairs.add(pair);
                });
                // 每行显示两个考勤栏位，栏位数为奇数时最后一行只显示一个
                for (int i = 0; i < fieldPairs.size(); i++) {
                    var pairA = fieldPairs.get(i);
                    i++;
                    if (i == fieldPairs.size()) {
                        var block01 = new VuiBlock1201(chunk);
                        block01.slot0(blockStyle.getString(pairA.get(1), pairA.get(0)));
                    } else {
                        var pairB = fieldPairs.get(i);
                        var block01 = new VuiBlock2201(chunk);
                        block01.slot0(blockStyle.getString(pairA.get(1), pairA.get(0)));
                        block01.slot1(blockStyle.getString(pairB.get(1), pairB.get(0)));
                    }
                }

            } else {
                var grid = jspPage.createGrid(form, dataOut);
                {
                    ItField it = new ItField(grid);
                    // The row marker, employee code and employee name stay pinned on the left
                    // while the many attendance columns scroll.
                    it.setStickyRow(AbstractField.StickyRow.left);
                    StringField col1 = new StringField(grid, Lang.as("员工编号"), "HCode_", 6);
                    col1.setShortName("");
                    col1.setStickyRow(AbstractField.StickyRow.left);
                    StringField col2 = new StringField(grid, Lang.as("员工名称"), "HName_", 5);
                    col2.setStickyRow(AbstractField.StickyRow.left);

                    StringField col3 = new StringField(grid, Lang.as("部门名称"), "DeptName_", 6);
                    RadioField statusCol = new RadioField(grid, Lang.as("职位状态"), "WorkStatus_", 6);
                    // Radio options follow the same index-to-status order as the phone layout.
                    statusCol.add(Lang.as("未入职"), Lang.as("在职中"), Lang.as("已离职"), Lang.as("试用期"));
                    StringField col10 = new StringField(grid, Lang.as("职位"), "Position_", 8);

                    // Attendance columns are inserted between Position and Remark in head-field
                    // order. Each is an editable decimal column titled with the head value.
                    aFields.fields().forEach(item -> {
                        var fieldCode = item.code();
                        var name = aFields.getString(fieldCode);
                        var col = new DoubleField(grid, name, fieldCode, 6);
                        col.setReadonly(false);
                        cols.add(col);
                    });
                    StringField col5 = new StringField(grid, Lang.as("备注"), "Remark_", 12);
                    col5.setReadonly(false);
                }


            }
        }
        return jspPage;
    }

    // 导出动作
    public IPage export() throws WorkingException {
        // The form name and export action name are passed to the export queue, which builds the
        // Excel file from the parameters attached to the export link.
        ExportExcelQueue ExportExcelQueue = new ExportExcelQueue(this);
        return ExportExcelQueue.export("FrmAttendanceTotal", "FrmAttendanceTotal.export");
    }

    // 从人事档案导入数据
    public IPage hrImport() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmAttendanceTotal")) {
            String ym = SalaryWorkYM.value(this);
            // The plan is read from the "opera" parameter that the toolbar script sends, not from
            // the buffer. The year-month always comes from system settings.
            String plan = this.getRequest().getParameter("opera");
            ServiceSign svr = HrServices.SvrAttendanceTotal.hrImport.callLocal(this, DataRow.of("YM_", ym, "CalculatePlan_", plan));
            if (svr.isFail())
                buff.setValue("msg", svr.dataOut().message());
            else buff.setValue("msg", Lang.as("人事档案已全部导入成功！"));
        }
        // The outcome is only stored in the buffer; the redirect back to execute is what displays
        // it.
        return new RedirectPage(this, "FrmAttendanceTotal");
    }

    // 保存动作
    public void save() throws IOException {
        ResultMessage result = new ResultMessage();
        // "data" is a JSON data set of the rows edited in the grid.
        String val = this.getRequest().getParameter("data");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmAttendanceTotal")) {
            String plan = buff.getString("CalculatePlan_");
            // Without a plan in the buffer nothing is saved. The exception is caught below and
            // returned as a failed result.
            if (Utils.isEmpty(plan))
                throw new WorkingException(Lang.as("薪资方案为不允许为空!"));
            DataSet dataSet = new DataSet();
            dataSet.setJson(val);
            // 看是否有改动过
            if (dataSet.eof()) {
                throw new WorkingException(Lang.as("未做任何改动，拒绝处理"));
            }
            // Rows are saved first, and then every total for the current work year-month and plan
            // is recomputed. If the save fails, isOkElseThrow stops before the recompute runs.
            HrServices.SvrAttendanceTotal.save.callLocal(this, dataSet).isOkElseThrow();
            HrServices.SvrAttendanceTotal.computerAll.callLocal(this, DataRow.of("YM_", SalaryWorkYM.value(this), "CalculatePlan_", plan)).isOkElseThrow();
            // 成功保存
            result.setResult(true);
            result.setUrl("FrmAttendanceTotal");
            // The success message goes into the buffer so that execute shows it after the client
            // follows the returned URL.
            buff.setValue("msg", Lang.as("保存成功！"));
            this.getResponse().getWriter().print(result);
        } catch (Exception e) {
            result.setResult(false);
            result.setMessage(e.getMessage());
            this.getResponse().getWriter().print(result);
        }
    }

    @Override
    public String _call(String funcId) throws Exception {
        // Dispatch of named actions such as save, export and hrImport is left to the base form's
        // default handling.
        return super.callDefault(funcId);
    }

    // 导入excel 动作
    @Override
    public IPage importExcel() throws Exception {
        // Fixed columns come first, followed by one column per attendance field of the plan
        // currently in the buffer, so the template matches what execute displays.
        var page = new ImportExcelPage(this);
        page.setMenuCode(getId());
        page.setFuncCode("importExcel");
        page.addColumn("HCode_", Lang.as("员工代码"));
        page.addColumn("HName_", Lang.as("员工名称"));
        page.addColumn("DeptName_", Lang.as("部门名称"));
        page.addColumn("Position_", Lang.as("职位"));
        page.addColumn("CalculatePlan_", Lang.as("薪资方案代码"));
        page.addColumn("Remark_", Lang.as("备注"));

        String plan = null;
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmAttendanceTotal")) {
            // plan stays null if the buffer holds no plan yet, and the search below is then made
            // without a plan filter value.
            plan = buff.getString("CalculatePlan_");
        }
        var svr = HrServices.SvrAttendanceTotal.search.callLocal(this, DataRow.of("YM_", SalaryWorkYM.value(this), "CalculatePlan_", plan));
        if (svr.isFail()) {
            // Any failure of the column lookup aborts the import page with the service message.
            throw new RuntimeException(svr.dataOut().message());
        }
        var aFields = svr.dataOut().head();
        aFields.fields().forEach(item -> {
            var aName = item.code();
            page.addColumn(aName, aFields.getString(aName));
        });

        return page.show();
    }

    @Override
    public void importBefore(IHandle handle) throws Exception {
    }

    @Override
    public ImportResult importExecute(IHandle handle, DataRow current) {
        // Each imported row is sent alone as a one-record data set, with the year-month from
        // system settings in the head, whatever the file says. Success reports a count of 1, and
        // failure reports 0 with the service message.
        DataSet dataSet = new DataSet();
        dataSet.append();
        dataSet.current().copyValues(current);

        String ym = SalaryWorkYM.value(handle);
        dataSet.head().setValue("YM_", ym);
        ServiceSign svr = HrServices.SvrAttendanceTotal.append.callLocal(handle, dataSet);
        if (svr.isFail())
            return new ImportResult(false, 0, svr.dataOut().message());
        else
            return new ImportResult(true, 1, Lang.as("导入成功！"));
    }

    @Override
    public void importAfter(IHandle handle, DataSet dataSet, ImportFileEntity importFileEntity, ResultMessage result) throws Exception {
    }
}
