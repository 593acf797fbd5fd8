/*
 * Serves an hr page that lists the monthly summary of the five social insurances and the housing
 * fund and lets the user post it to accounting vouchers. execute builds a search form for a
 * year-month and a type (codes 0 to 5), calls the SvrSalarySummary search service, and shows the
 * rows as a scrolling chunk on phones or a paged grid elsewhere, with a summed amount in the
 * toolbar. Its footer buttons send the footer year-month and the selected type to yearMonthTotal
 * or totalCreateAcc. Each of those calls a service, stores a result message in a per-user
 * MemoryBuffer, and redirects back to execute, which shows the message once and then clears it.
 */
package com.sytenix.salary.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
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
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.grid.lines.AbstractGridLine;
import cn.cerc.ui.other.StrongItem;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIText;
import cn.cerc.ui.vcl.ext.UITextBox;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.FlipMutiPage;
import site.diteng.common.my.forms.ui.ScrollMutiPage;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetLine;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.sign.FinanceServices;

@Webform(module = "hr", name = "五险一金汇总", group = MenuGroupEnum.日常操作)
@Description("根据每个月五险一金，汇总之后抛转会计凭证")
@Permission("hr.data.maintain")
@Component
@Scope("prototype")
public class FrmSalarySummary extends CustomForm {

    /**
     * Renders the list page; when the search service fails, the method returns early, so the page
     * has a header, toolbar help and the message, but no data, totals or footer buttons.
     */
    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);

        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("五险一金汇总"));

        // 工具栏
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("根据每个月五险一金，汇总之后抛转会计凭证"));

        // 带上页脚年月与类型跳转到指定操作
        jspPage.addScriptFunction(html -> {
            // The footer buttons call total(url), which reads the elements with ids YearMonth and
            // Type_; the id set on the footer text box and the search type field must keep these
            // names, or the actions get the string undefined as parameters.
            html.println("function total(url){");
            html.println("    var ym = $('#YearMonth').val();");
            html.println("    var type = $('#Type_').val();");
            html.println("    location.href=url + '?YearMonth=' + ym + '&Type=' + type;");
            html.println("}");
        });

        // The key is BufferType.getUserForm plus the user code and this class's simple name, the
        // same key the two action methods open, so a message written there survives their redirect
        // back to execute; try-with-resources closes the buffer at the end of the block.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                FrmSalarySummary.class.getSimpleName())) {
            jspPage.addScriptCode(html -> html.println("clearNearHidden();"));
            // 按年月进行筛选
            String yearMonth = jspPage.getValue(buff, "YearMonth");
            // With no year-month available, the page defaults to the month before the current one,
            // taken from FastDate with one month subtracted.
            if (Utils.isEmpty(yearMonth)) {
                yearMonth = new FastDate().inc(Datetime.DateType.Month, -1).getYearMonth();
            }

            // 添加搜索
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action(FrmSalarySummary.class.getSimpleName());
            // Default form values: Date starts at the chosen year-month and Type_ at 0, the
            // pension-insurance code in the type map below.
            DataRow dataIn = new DataRow();
            dataIn.setValue("Date", yearMonth);
            dataIn.setValue("Type_", 0);
            search.buffer(buff).dataRow(dataIn).strict(false);
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            // Phones keep the _execute_search template id; every other client overrides it with
            // the _pc variant.
            if (!isPhone()) {
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            SsrFormStyleDefault formStyle = search.defaultStyle();
            // 月
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(formStyle.getString(Lang.as("年月"), "Date")
                    .dialog(DialogConfig.showYMDialog()).placeholder("yyyyMM").pattern("\\d{4}\\d{2}")));
            // 汇总类型
            search.addBlock(formStyle.getString(Lang.as("类型"), "Type_").toMap("0", Lang.as("养老保险"))
                    .toMap("1", Lang.as("失业保险")).toMap("2", Lang.as("城市职工医疗保险")).toMap("3", Lang.as("生育险")).toMap("4", Lang.as("工伤险"))
                    .toMap("5", Lang.as("住房公积金"))).display(ViewDisplay.强制显示.ordinal());
            // 加载条件 process
            search.loadConfig(this);
            // readAll loads the submitted request into the form, so from here on search.dataRow()
            // holds the user's Type_ (one of the codes 0 to 5) instead of the default 0.
            search.readAll(getRequest(), "submit");

            // 调用汇总model后数据
            DataRow searchIn = DataRow.of("YearMonth", yearMonth, "Type", search.dataRow().getString("Type_"));
            // The search row (Date, Type_) goes along with the call, so the service reads the
            // year-month typed into the search Date field.
            searchIn.copyValues(search.dataRow());
            // YearMonth in searchIn is the page-level value found above, not the Date field; the
            // copied search row adds Date and Type_ on top of it.
            ServiceSign svr = FinanceServices.SvrSalarySummary.search.callLocal(header, searchIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }
            // Later code expects these rows to carry ym_, dept_code_, dept_name_, dr_acc_name_,
            // cr_acc_name_, enterprise_amount_, to_acc_, acc_no_ and Remark_.
            DataSet dataOut = svr.dataOut();

            if (this.getClient().isPhone()) {
                // 手机浏览建立：chunk
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                // 设置滚动翻页
                ScrollMutiPage muti = new ScrollMutiPage();
                // The phone view loads 50 rows per scroll page.
                muti.setPageSize(50);
                chunk.setPage(muti);
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault style = chunk.defaultStyle();

                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(style.getIt());
                block1.slot1(style.getString(Lang.as("年月："), "ym_"));

                VuiBlock3201 block2 = new VuiBlock3201(chunk);
                // The link reads dept_code_ from dataOut's current row, so it only points at the
                // right department when evaluated while the chunk is positioned on that row.
                block2.slot0(style.getString(Lang.as("部门"), "dept_name_").url(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("TFrmDeptInfo.deptAcc");
                    url.putParam("deptCode", dataOut.getString("dept_code_"));
                    return url.getUrl();
                }));
                block2.slot1(style.getString(Lang.as("借方科目"), "dr_acc_name_"));
                block2.slot2(style.getString(Lang.as("贷方科目"), "cr_acc_name_"));

                VuiBlock1101 block3 = new VuiBlock1101(chunk);
                block3.slot0(style.getRowString(Lang.as("金额"), "enterprise_amount_"));

                VuiBlock1101 block4 = new VuiBlock1101(chunk);
                // to_acc_ is used as an index into this list: 0 shows not carried over and 1 shows
                // carried over.
                block4.slot0(style.getNumber(Lang.as("已转否："), "to_acc_")
                        .toList(new String[]{Lang.as("未结转"), Lang.as("已结转")}));

                VuiBlock1101 block5 = new VuiBlock1101(chunk);
                block5.slot0(style.getString(Lang.as("凭证单号："), "acc_no_").url(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("TFrmAccBook.modify");
                    // The voucher link adds -1 to the voucher number, so acc_no_ X opens tbNo X-1.
                    url.putParam("tbNo", dataOut.getString("acc_no_") + "-1");
                    return url.getUrl();
                }));
            } else {
                // 生成Datagrid
                DataGrid grid = new DataGrid(jspPage.getContent()).setDataSet(dataOut);
                // The desktop grid pages its rows with FlipMutiPage instead of the phone's
                // scrolling pager.
                grid.setPage(new FlipMutiPage());
                new ItField(grid);
                // 年月
                new StringField(grid, Lang.as("年月"), "ym_", 4);
                // 部门
                StringField deptName = new StringField(grid, Lang.as("部门"), "dept_name_", 6);
                deptName.createUrl((record, url) -> {
                    url.setSite("TFrmDeptInfo.deptAcc");
                    url.putParam("deptCode", record.getString("dept_code_"));
                    url.setTarget("TFrmDeptInfo.deptAcc");
                });
                // 借方科目
                new StringField(grid, Lang.as("借方科目"), "dr_acc_name_", 6);
                // 贷方科目
                new StringField(grid, Lang.as("贷方科目"), "cr_acc_name_", 6);
                // 金额
                new StringField(grid, Lang.as("金额"), "enterprise_amount_", 4);
                // 是否结转
                RadioField toAcc = new RadioField(grid, Lang.as("已转否"), "to_acc_", 3);
                toAcc.add(Lang.as("未结转"), Lang.as("已结转"));
                // 凭证单号
                StringField accNo = new StringField(grid, Lang.as("凭证单号"), "acc_no_", 3);
                accNo.setAlign("center");
                accNo.createUrl((record, url) -> {
                    url.setSite("TFrmAccBook.modify");
                    url.putParam("tbNo", record.getString("acc_no_") + "-1");
                    url.setTarget("TFrmAccBook.modify");
                });
                // Adds a second line under each row to hold the remark, with a blank first cell
                // under the row-number column.
                AbstractGridLine line1 = grid.getLine(1);
                new StringField(line1, "", "blank");
                // 备注
                new StringField(line1, Lang.as("备注"), "Remark_", 12);
                // The master line has 8 fields (row number, year-month, department, debit, credit,
                // amount, carried flag, voucher number), so the remark cell spans 8 - 1 = 7
                // columns and the two cells fill the same width as the row above.
                line1.getCell(1).setColSpan(grid.getMasterLine().getFields().size() - 1);
                // Hides the remark line for any row whose Remark_ is the empty string.
                grid.setBeforeOutput(line -> {
                    String remark = line.dataSet().getString("Remark_");
                    line.setVisible(!"".equals(remark));
                });
            }

            // 数据合计
            double totalAmount = 0;
            // Rewinds the cursor before summing, because rendering may have left it elsewhere; the
            // loop adds up every row in dataOut, not just the visible page, and an empty result
            // gives 0.
            dataOut.first();
            while (dataOut.fetch()) {
                totalAmount += dataOut.getDouble("enterprise_amount_");
            }

            // Shows the total in the toolbar beside the help text.
            UISheetLine sumSection = new UISheetLine(toolbar);
            sumSection.setCaption(Lang.as("数据合计"));
            new StrongItem(sumSection).setName(Lang.as("汇总总数")).setValue(totalAmount);

            // 执行按钮
            UIFooter footer = jspPage.getFooter();
            new UIText(footer.getOperation()).setText(Lang.as("年月："));
            // This footer box is independent of the search Date field: it starts with the page
            // year-month, and the two footer actions use its value, not the search form's.
            UITextBox yearMonthBox = new UITextBox(footer.getOperation());
            yearMonthBox.setId("YearMonth");
            yearMonthBox.setValue(yearMonth);
            yearMonthBox.setOnclick(DialogConfig.getDialog(DialogConfig.showYMDialog(), "YearMonth"));

            // Each button passes its action path to total(), which appends ?YearMonth=...&Type=...
            // and navigates there.
            footer.addButton(Lang.as("五险一金汇总"), "javascript:total('FrmSalarySummary.yearMonthTotal')");
            footer.addButton(Lang.as("生成会计凭证"), "javascript:total('FrmSalarySummary.totalCreateAcc')");
            // A message left by one of the actions is shown once and then blanked in the buffer,
            // so a later refresh does not repeat it.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Asks the service to build the summary for the YearMonth and Type query parameters, then
     * records a success or failure text for execute to show after the redirect.
     */
    public IPage yearMonthTotal() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                FrmSalarySummary.class.getSimpleName())) {
            // 年月
            String yearMonth = this.getRequest().getParameter("YearMonth");
            // 类型
            String type = this.getRequest().getParameter("Type");

            // The parameters go to the service as read from the request, with no check here; a
            // missing parameter is passed as null.
            ServiceSign svr = FinanceServices.SvrSalarySummary.yearMonthTotal.callLocal(this,
                    DataRow.of("YearMonth", yearMonth, "Type", type));
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
            } else {
                buff.setValue("msg", Lang.as("五险一金汇总成功"));
            }
        }
        // Redirecting to execute re-renders the list, which picks up and clears the message stored
        // above.
        return new RedirectPage(this, FrmSalarySummary.class.getSimpleName());
    }


    /**
     * Same flow as yearMonthTotal, but calls wareToAccBook to turn the summarized rows into
     * accounting vouchers.
     */
    public IPage totalCreateAcc() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                FrmSalarySummary.class.getSimpleName())) {
            // 年月
            String yearMonth = this.getRequest().getParameter("YearMonth");
            // 类型
            String type = this.getRequest().getParameter("Type");

            // Failure keeps the service's own message; success stores a fixed confirmation text.
            ServiceSign svr = FinanceServices.SvrSalarySummary.wareToAccBook.callLocal(this,
                    DataRow.of("YearMonth", yearMonth, "Type", type));
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
            } else {
                buff.setValue("msg", Lang.as("生成会计凭证成功"));
            }
        }
        return new RedirectPage(this, FrmSalarySummary.class.getSimpleName());
    }

    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}
