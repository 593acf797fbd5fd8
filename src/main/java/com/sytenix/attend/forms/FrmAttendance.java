/*
 * Builds the business-trip attendance pages: a monthly list of trips with clock-in counts, trip
 * applications that can be created, edited or deleted, trip and clock-in history lists, a
 * map-and-photo view of a single clock-in, and a JSON endpoint that records a clock-in with
 * photos. execute and execute_phone are the entry lists, and their footer and toolbar links pass
 * the shown proposer on to append, record and attendance. attendanceDetail and location are
 * reached through uid links, and clockIn is reached through a javascript:clockIn() footer link.
 * Every page reads data through HrServices.SvrAttendance calls and stops with the service message
 * on the first failed call. Pages share state through MemoryBuffer instances keyed by the user
 * code and a page name. The "msg" key carries a message across a redirect, and the target page
 * shows it once and then clears it.
 */
package com.sytenix.attend.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.JsonPage;
import cn.cerc.mis.core.MultipartFiles;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DateTimeField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.phone.Block106;
import cn.cerc.ui.phone.Block602;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.ext.UIGroupBox;

import java.io.IOException;
import java.util.List;

import org.apache.commons.fileupload2.core.FileUploadException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.exception.UserNotFindException;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.cache.UserList;
import site.diteng.common.crm.entity.CusInfoEntity;
import site.diteng.common.my.forms.ui.BlockKalendar;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.UINoData;
import site.diteng.common.my.forms.ui.amap.UIMap;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormHorizontal;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.my.services.FileUpload;
import site.diteng.common.pdm.forms.ImageGather;
import site.diteng.common.sign.HrServices;
import site.diteng.common.sign.PdmServices;

/**
 * 打卡 手机界面;
 * <p>
 * 查询打卡;
 * <p>
 * 手机申请出差 手机查询申请出差详情,以便修改申请;
 *
 * <p>
 * 查询出差记录;
 * <p>
 * 查询考勤打卡记录;
 * <p>
 * 点击查询当日的打卡的位置详情;
 * <p>
 * 查询历史位置详情;
 */
@Webform(module = "McAttend", name = "出差考勤登记", group = MenuGroupEnum.日常操作)
@Description("维护出差考勤信息，可进行查询、新增、修改、删除操作")
@Permission("hr.other.manage")
@Component
@Scope("prototype")
public class FrmAttendance extends CustomForm {

    /**
     * Multipart slot whose files clockIn registers as clock-in photos after up.upload() has run.
     */
    private static final MultipartFiles.MultipartFileEnum FileUrl_ = MultipartFiles.MultipartFileEnum.file1; // 照片信息
    /**
     * Turns a user code into a display name for the proposer name fields. The class is
     * prototype-scoped, so each form instance receives this bean through injection.
     */
    @Autowired
    private UserList userList;

    /**
     * Desktop list. It builds a search form over a fresh DataRow, defaults the person to the given
     * proposer or the signed-in user and the period to the current month, and lets loadConfig and
     * readAll replace those defaults with submitted values. It then calls SvrAttendance.search and
     * shows one grid row per returned trip, including "未出差" rows, with links to the detail page.
     */
    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);

        UIToolbar toolbar = jspPage.getToolBar(this);

        // 帮助功能
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("绿色为起始日期，红色为截止日期"));

        // Opens the buffer under the "FrmAttendance" page key. append and delete write their "msg"
        // into a buffer with this same key, so their results appear here after their redirect.
        // try-with-resources closes the buffer when the method leaves the block.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendance")) {
            // 员工权限 主角员工工号
            String proposer = jspPage.getValue(buff, "proposer");

            // 输入 查询信息
            VuiForm search = new VuiForm(jspPage.getContent());
            // The form is bound to this row object, so the defaults written into it further down
            // become the form's initial values.
            DataRow row = new DataRow();
            search.action("FrmAttendance").buffer(buff).dataRow(row).strict(false);
            // template 标识
            search.templateId(this.getClass().getSimpleName() + "_" + "execute_search_pc");

            SsrFormStyleDefault formStyle = search.defaultStyle();
            SsrFormStyleExtends formStyle2 = new SsrFormStyleExtends();
            // 查询条件 模糊查询
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_").title(Lang.as("请输入出差事由")));

            // 查询条件 人员代码 代码+名称 框内显示
            search.addBlock(formStyle.getCodeName(Lang.as("人员"), "Proposer_", new String[]{DialogConfig.showUserDialog()}))
                    .display(ViewDisplay.强制显示.ordinal());
            // An empty proposer falls back to the signed-in user, so the search always targets one
            // person. The name field is filled as well, so the code-and-name box shows both parts.
            if ("".equals(proposer)) {
                row.setValue("Proposer_", getUserCode());
                row.setValue("Proposer__name", userList.getName(getUserCode()));
            } else {
                row.setValue("Proposer_", proposer);
                row.setValue("Proposer__name", userList.getName(proposer));
            }

            // 查询条件 变量输入 当前年月
            search.addBlock(formStyle2.getYearMonth(Lang.as("时间"), "Date"));
            // The default period is the current month as six digits, yyyyMM, which is the format
            // the "Date" year-month block uses.
            row.setValue("Date", new Datetime().format("yyyyMM"));

            // 加载配置文件
            search.loadConfig(this);
            // 自定义接收值
            search.readAll(this.getRequest(), "submit");


            // 页面底部 按钮;
            UIFooter footer = jspPage.getFooter();
            // 出差申请
            footer.addButton(Lang.as("出差申请"), "FrmAttendance.append?proposer=" + search.dataRow().getString("Proposer_"));
            // 出差记录
            footer.addButton(Lang.as("出差记录"), "FrmAttendance.record?proposer=" + search.dataRow().getString("Proposer_"));


            // 调用服务查询函数
            DataRow headIn = new DataRow();
            // The whole search row becomes the service input, including SearchText_, Proposer_,
            // the name field and Date.
            headIn.copyValues(search.dataRow());
            ServiceSign svr = HrServices.SvrAttendance.search.callLocal(this, headIn);
            // On failure the page returns with only the form and the service message, and no grid
            // is built.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            // 展示列表内容 标题
            DataSet dataOut = svr.dataOut();
            DataGrid grid = new DataGrid(jspPage.getContent());
            grid.setDataSet(dataOut);
            AbstractField col;
            // 序号
            new ItField(grid);

            // 时间显示
            col = new DateField(grid, Lang.as("起止日期"), "StartDate_").setAlign("center");
            // Renders both dates in one cell, the start in green and the end in red, which matches
            // the help line added to the toolbar.
            col.createText((record, html) -> {
                html.print("<font color='green'>%s</font>", record.getFastDate("StartDate_").getDate());
                html.print("<br/>");
                html.print("<font color='red'>%s</font>", record.getFastDate("EndDate_").getDate());
            });

            // 出差事由 未出差用"()"括起来
            StringField col2 = new StringField(grid, Lang.as("出差事由"), "Reason_", 15);
            col2.createText((record, html) -> {
                // Rows whose reason equals the localized "未出差" text are wrapped in parentheses so
                // they stand apart from real trips. The comparison goes through Lang.as so it
                // still matches when the text is translated.
                if (Lang.as("未出差").equals(record.getString("Reason_")))
                    html.print("(%s)", record.getString("Reason_"));
                else
                    html.print("%s", record.getString("Reason_"));
            });

            // 考勤次数
            col = new StringField(grid, Lang.as("打卡次数"), "AttendCount", 3).setAlign("center");
            // For "未出差" rows the clock-in count is left blank. Every other row shows AttendCount
            // as returned.
            col.createText((record, html) -> {
                if (Lang.as("未出差").equals(record.getString("Reason_")))
                    html.print("%s", "");
                else
                    html.print("%s", record.getString("AttendCount"));
            });

            // 出差申请查询 操作
            AbstractField opera = new OperaField(grid).setShortName("");
            // One OperaField object serves every row, so its text is set on each call. The ""
            // branch resets the text for "未出差" rows; without it, the previous row's "内容" text
            // would carry over. Only real trips get a link to attendanceDetail carrying their
            // UID_.
            opera.createUrl((record, url) -> {
                if (!Lang.as("未出差").equals(record.getString("Reason_"))) {
                    url.setSite("FrmAttendance.attendanceDetail");
                    url.putParam("uid", record.getString("UID_"));
                    opera.setValue(Lang.as("内容"));
                } else
                    opera.setValue("");
            });

            // Shows a message left by another page, then clears it, so a reload does not show it
            // again.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Phone list. Beyond the desktop search, it offers Type_, where "0" searches by month and "1"
     * by a single day in AppDate_. For each trip row it draws a BlockKalendar timeline: a start
     * marker, one line per clock-in that opens the location page, and an end marker. The footer
     * adds a javascript:clockIn() button next to the application and record links.
     */
    public IPage execute_phone() throws UserNotFindException, ServiceExecuteException {
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addScriptFile("js/hr/FrmAttendance.js");

        // 页面底部 按钮
        UIFooter footer = jspPage.getFooter();

        UIToolbar toolbar = jspPage.getToolBar(this);
        // 帮助功能
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("绿色为起始日期，红色为截止日期"));
        // Url功能
        UISheetUrl section2 = new UISheetUrl(toolbar);

        // Uses the same "FrmAttendance" buffer key as execute, so the proposer and filters are
        // shared between the desktop and phone lists.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendance")) {
            // 员工权限 主角员工工号
            String proposer = jspPage.getValue(buff, "proposer");

            // 输入 查询信息
            VuiForm search = new VuiForm(jspPage.getContent());
            DataRow row = new DataRow();
            search.action("FrmAttendance").buffer(buff).dataRow(row).strict(false);
            // template 标识
            search.templateId(this.getClass().getSimpleName() + "_" + "execute_search");

            SsrFormStyleDefault formStyle = search.defaultStyle();
            SsrFormStyleExtends formStyle2 = new SsrFormStyleExtends();
            // 查询条件 模糊查询
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_").title(Lang.as("请输入出差事由")));

            // 查询类别 按月查询或按日期查询
            search.addBlock(formStyle.getString(Lang.as("查询类别"), "Type_")
                    .toMap("0", Lang.as("按月份查询"))
                    .toMap("1", Lang.as("按日期查询")));

            // 查询条件 人员代码 代码+名称 框内显示
            search.addBlock(formStyle.getCodeName(Lang.as("人员"), "Proposer_", new String[]{DialogConfig.showUserDialog()}))
                    .display(ViewDisplay.强制显示.ordinal());
            // An empty proposer falls back to the signed-in user, the same rule execute applies.
            if ("".equals(proposer)) {
                row.setValue("Proposer_", getUserCode());
                row.setValue("Proposer__name", userList.getName(getUserCode()));
            } else {
                row.setValue("Proposer_", proposer);
                row.setValue("Proposer__name", userList.getName(proposer));
            }

            // 查询条件 变量输入 当前年月
            search.addBlock(formStyle2.getYearMonth(Lang.as("时间"), "Date"));
            row.setValue("Date", new Datetime().format("yyyyMM"));

            // 查询条件 具体某一天
            search.addBlock(formStyle.getDate(Lang.as("日期"), "AppDate_").placeholder("yyyy-MM-dd"));
            // The day defaults to today. It only affects the lookup when Type_ is "1".
            row.setValue("AppDate_", new FastDate());

            // 加载配置文件
            search.loadConfig(this);
            // 自定义接收值
            search.readAll(this.getRequest(), "submit");

            // 按钮
            String proposerVal = search.dataRow().getString("Proposer_");
            // 考勤统计 查询
            section2.addUrl().setName(Lang.as("打卡统计"))
                    .setSite("FrmAttendance.attendance?proposer=" + proposerVal);
            // 考勤打卡
            footer.addButton(Lang.as("考勤打卡"), "javascript:clockIn()");
            // 出差申请
            footer.addButton(Lang.as("出差申请"), "FrmAttendance.append?proposer=" + proposerVal);
            // 出差记录
            footer.addButton(Lang.as("出差记录"), "FrmAttendance.record?proposer=" + proposerVal);

            // 调用服务查询函数
            DataRow headIn = new DataRow();
            headIn.copyValues(search.dataRow());
            ServiceSign svr = HrServices.SvrAttendance.search.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            // 设置查询内容
            DataSet dataOut = svr.dataOut();
            // An empty result shows the no-data block. The fetch loop then has no rows to walk.
            if (dataOut.eof())
                new UINoData(jspPage.getContent());
            while (dataOut.fetch()) {
                BlockKalendar block4 = new BlockKalendar(jspPage.getContent());
                // "未出差" rows get only their start and end markers, with no clock-in lookup.
                if (Lang.as("未出差").equals(dataOut.getString("Reason_")))
                    block4.setStartDate(dataOut.getFastDate("StartDate_").toString(), dataOut.getString("Reason_"));
                else {
                    block4.setStartDate(dataOut.getFastDate("StartDate_").toString(), dataOut.getString("Reason_"));
                    // 按日期或按出差申请查询打卡记录
                    ServiceSign svr2 = null;
                    String type = search.dataRow().getString("Type_");
                    // With Type_ "1", clock-ins come from findByDate for the chosen person and
                    // day, and the call repeats with the same inputs for each trip row. Any other
                    // value, including an empty one, fetches the clock-ins of this trip through
                    // download by its UID_.
                    if ("1".equals(type)) {
                        Datetime appDate = search.dataRow().getDatetime("AppDate_");
                        String poser = search.dataRow().getString("Proposer_");
                        svr2 = HrServices.SvrAttendance.findByDate.callLocal(this, DataRow.of("Proposer_", poser, "AppDate_", appDate));
                        // A failed lookup returns at once with the message, and blocks already
                        // added for earlier rows stay on the page.
                        if (svr2.isFail()) {
                            jspPage.setMessage(svr2.dataOut().message());
                            return jspPage;
                        }
                    } else {
                        svr2 = HrServices.SvrAttendance.download.callLocal(this, DataRow.of("UID_", dataOut.getString("UID_")));
                        if (svr2.isFail()) {
                            jspPage.setMessage(svr2.dataOut().message());
                            return jspPage;
                        }
                    }
                    DataSet dataSet2 = svr2.dataOut();
                    while (dataSet2.fetch()) {
                        String uid = dataSet2.getString("UID_");
                        String appDate = dataSet2.getDatetime("AppDate_").toString();
                        String address = dataSet2.getString("Address_");
                        // url 位置详情;
                        String url = String.format("callForm(\"FrmAttendance.location?uid=%s\")", uid);
                        // left为日期, right 为右边文字, 该记录查看内容;
                        BlockKalendar.Line line = block4.addLine(appDate, address);
                        line.setSeeClick(url);
                    }
                }
                // Added after every clock-in line, so each timeline reads start marker, clock-ins,
                // end marker.
                block4.setEndDate(dataOut.getFastDate("EndDate_").toString(), Lang.as("(结束)"));
            }
        }
        return jspPage;
    }

    /**
     * 出差界面;
     * <p>
     * 选择申请人;
     * <p>
     * 选择客户;
     * <p>
     * 填写出差事由;
     * <p>
     * 选择出差截止日期;
     */
    public IPage append() throws Exception {
        // Builds the application form: a read-only applicant, an optional customer, a required
        // reason and plan, and start and end dates. It only writes data when opera is "append". On
        // success it stores a message for the list page and redirects there for the same proposer.
        // On failure it stays on this page with the service message.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("出差申请"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        // 帮助功能
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("申请信息请依实际情况填写"));
        section1.addLine(Lang.as("信息不允许为空"));

        // 页面主体功能
        UIFormVertical form = jspPage.createForm();
        form.setAction("FrmAttendance.append");

        // 页面底部功能
        UIFooter footer = jspPage.getFooter();
        // The Save button submits this form by its id, with "append" as the second argument, which
        // is the same value the opera check below tests for.
        footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));

        // buff1 is this page's own buffer and holds the proposer passed from the list. buff is the
        // list page's buffer and is opened only so the success message can be left there.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendance");
             MemoryBuffer buff1 = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendance.append")) {
            // 申请人;
            String proposer = jspPage.getValue(buff1, "proposer");
            CodeNameField fdProposer = new CodeNameField(form, Lang.as("申请人"), "Proposer_");
            // The applicant is read-only, so an application is always filed for the person the
            // list was showing.
            fdProposer.setReadonly(true);
            fdProposer.setDialog(DialogConfig.showUserDialog());
            form.current().setValue(fdProposer.getField(), proposer);
            form.current().setValue(fdProposer.getNameField(), userList.getName(proposer));

            // 客户选择
            CodeNameField fdCusCode = new CodeNameField(form, Lang.as("选择客户"), "CusCode_");
            fdCusCode.setPlaceholder(Lang.as("请点击选择客户,可以为空"));
            fdCusCode.setDialog(DialogConfig.showCusDialog());

            // 出差事由
            TextAreaField fdReason = new TextAreaField(form, Lang.as("出差事由"), "Reason_");
            fdReason.setRequired(true);
            fdReason.setPlaceholder(Lang.as("请输入出差事由"));

            // 详细计划
            TextAreaField fdPlan = new TextAreaField(form, Lang.as("出差计划"), "Plan_");
            fdPlan.setRequired(true);
            fdPlan.setPlaceholder(Lang.as("请输入详细出差计划"));
            fdPlan.setRows(4);

            // 起始时间
            StringField fdDateFrom = new StringField(form, Lang.as("开始时间"), "StartDate_");
            fdDateFrom.setPlaceholder("yyyy-MM-dd");
            // The client-side pattern accepts four, two and two digits joined by hyphens, which is
            // the yyyy-MM-dd shape of the placeholder.
            fdDateFrom.setPattern("\\d{4}-\\d{2}-\\d{2}");
            fdDateFrom.setDialog(DialogConfig.showDateDialog());
            // Both dates default to today, so a one-day trip needs no date changes.
            form.current().setValue(fdDateFrom.getField(), new FastDate().getDate());

            // 截止时间
            StringField fdDateTo = new StringField(form, Lang.as("截止时间"), "EndDate_");
            fdDateTo.setPlaceholder("yyyy-MM-dd");
            fdDateTo.setPattern("\\d{4}-\\d{2}-\\d{2}");
            fdDateTo.setDialog(DialogConfig.showDateDialog());
            form.current().setValue(fdDateTo.getField(), new FastDate().getDate());

            // Posted values replace the defaults above. The service call below therefore sees what
            // the user entered.
            form.readAll();

            // 获取按钮
            String submit = this.getRequest().getParameter("opera");
            // A first visit carries no opera parameter, so only the form is rendered and nothing
            // is saved.
            if (submit != null && "append".equals(submit)) {
                // 调用函数
                DataRow headIn = new DataRow();
                // The whole form row is passed on: Proposer_, CusCode_, Reason_, Plan_,
                // StartDate_, EndDate_ and the name fields.
                headIn.copyValues(form.current());
                ServiceSign svr = HrServices.SvrAttendance.append.callLocal(this, headIn);
                if (svr.isFail()) {
                    jspPage.setMessage(svr.dataOut().message());
                    return jspPage;
                }
                // The message goes into the list page's buffer rather than this one, because the
                // redirect lands on FrmAttendance, which shows and clears "msg".
                buff.setValue("msg", Lang.as("保存成功！"));
                return new RedirectPage(this, "FrmAttendance?proposer=" + form.current().getString("Proposer_"));
            }
        }
        return jspPage;
    }

    /**
     * 出差申请查询界面;
     * <p>
     * 填写信息;
     * <p>
     * 查询本次出差所有打卡记录;
     * <p>
     * 查询打卡记录跳转;
     */
    public IPage attendanceDetail() throws UserNotFindException, ServiceExecuteException {
        // Loads one trip through download. The head holds the application and the rows hold its
        // clock-ins. The page is editable only while the trip's start lies in the future, applies
        // a posted change through updateRecord, and then lists the clock-ins with links to their
        // locations.
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addScriptCode(html -> {
            // Centres the "no clock-in records" notice that Block106 renders when the trip has no
            // rows.
            html.println("$('.block106').css({'text-align':'center','margin-top':'5em'});");
        });

        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("出差详情"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        // 帮助功能
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("点击内容连接查询所有打卡记录"));
        // 申请底部按钮
        UIFooter footer = jspPage.getFooter();
        // Url功能
        UISheetUrl section2 = new UISheetUrl(toolbar);

        // This buffer key is also the one delete writes failures into, so a refused or failed
        // delete shows its message here after the redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendance.attendanceDetail")) {
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmAttendance.attendanceDetail");
            String uid = jspPage.getValue(buff, "uid");
            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);
            ServiceSign svr = HrServices.SvrAttendance.download.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataRow dataHead = svr.dataOut().head();
            // The service head becomes the form record, so the fields created below start from the
            // stored application values.
            form.setRecord(dataHead);

            // 考勤统计
            String proposer = dataHead.getString("Proposer_");
            section2.addUrl().setName(Lang.as("打卡统计"))
                    .setSite("FrmAttendance.attendance?proposer=" + proposer);

            // 申请人
            CodeNameField fdProposer = new CodeNameField(form, Lang.as("人员"), "Proposer_");
            fdProposer.setReadonly(true);
            // Only the name part is set here. The code comes from the record's Proposer_.
            form.current().setValue(fdProposer.getNameField(), userList.getName(proposer));

            // 客户选择
            CodeNameField fdCusCode = new CodeNameField(form, Lang.as("出差客户"), "CusCode_");
            fdCusCode.setReadonly(true);
            fdCusCode.setPlaceholder(Lang.as("请点击选择客户,可以为空"));
            // The customer short name is looked up by CusCode_ through a batch cache of customer
            // entities. A missing code gets whatever getOrDefault yields.
            BatchCache<CusInfoEntity> cl = EntityQuery.findBatch(this, CusInfoEntity.class);
            form.current().setValue(fdCusCode.getNameField(), cl.getOrDefault(CusInfoEntity::getShortName_, dataHead.getString("CusCode_")));

            // 出差事由
            TextAreaField fdReason = new TextAreaField(form, Lang.as("出差事由"), "Reason_");

            // 详细计划
            TextAreaField fdPlan = new TextAreaField(form, Lang.as("出差计划"), "Plan_");
            fdPlan.setRows(4);

            // 起始时间
            StringField fdDateFrom = new StringField(form, Lang.as("开始时间"), "StartDate_");
            fdDateFrom.setReadonly(true);
            // Dates are shown in date-only form and are read-only in both states. Only reason,
            // plan and customer can change.
            form.current().setValue(fdDateFrom.getField(), dataHead.getFastDate("StartDate_").getDate());

            // 截止时间
            StringField fdDateTo = new StringField(form, Lang.as("截止时间"), "EndDate_");
            fdDateTo.setReadonly(true);
            form.current().setValue(fdDateTo.getField(), dataHead.getFastDate("EndDate_").getDate());

            // Posted values overwrite the loaded record before the update, so a save sends the
            // edited text.
            form.readAll();

            // 日期之前可做修改与删除，之后只可查看；
            if (new Datetime().compareTo(svr.dataOut().head().getDatetime("StartDate_")) < 0) {
                fdCusCode.setDialog(DialogConfig.showCusDialog());
                footer.addButton(Lang.as("保存修改"), String.format("javascript:submitForm('%s','append')", form.getId()));
                // The delete link carries uid and proposer. delete reloads the record itself and
                // checks the proposer against the signed-in user.
                footer.addButton(Lang.as("删除申请"), String.format("FrmAttendance.delete?uid=%s&proposer=%s", uid, proposer));
            } else {
                fdReason.setReadonly(true);
                fdPlan.setReadonly(true);
            }

            // 获取按钮
            String submit = this.getRequest().getParameter("opera");
            // Any non-null opera starts an update. The input is UID_ followed by the whole form
            // row, so fields in the row are copied over the values set before.
            if (submit != null) {
                // 调用函数
                DataRow headIn1 = new DataRow();
                headIn1.setValue("UID_", uid);
                headIn1.copyValues(form.current());
                ServiceSign svr1 = HrServices.SvrAttendance.updateRecord.callLocal(this, headIn1);
                if (svr1.isFail()) {
                    // A failure is stored in this page's buffer and the page redirects to the same
                    // uid. The message block at the end then shows it once.
                    buff.setValue("msg", svr1.dataOut().message());
                    return new RedirectPage(this, "FrmAttendance.attendanceDetail?uid=" + uid);
                }
                // The fields already hold the posted values from readAll, so after success the
                // page shows the edited text without reloading.
                jspPage.setMessage(Lang.as("保存成功！"));
            }

            // 展示列表内容 标题
            DataSet dataOut = svr.dataOut();
            // A trip without clock-in rows shows a centred notice instead of an empty grid.
            if (dataOut.eof()) {
                Block106 block106 = new Block106(jspPage.getContent());
                block106.getContent().setText(Lang.as("此出差申请无打卡记录！"));
            } else {
                DataGrid grid = new DataGrid(jspPage.getContent());
                grid.setDataSet(dataOut);

                // 单元格样式
                ItField it = new ItField(grid);
                AbstractField col = new DateTimeField(grid, Lang.as("打卡时间"), "AppDate_").setAlign("center");
                StringField col2 = new StringField(grid, Lang.as("打卡地址"), "Address_", 15);
                AbstractField opera = new OperaField(grid).setShortName("");
                opera.setValue(Lang.as("打卡详情"));
                // Every clock-in row links to the location page through its own UID_.
                opera.createUrl((record, url) -> {
                    url.setSite("FrmAttendance.location");
                    url.putParam("uid", record.getString("UID_"));
                });

                // 手机界面;
                if (this.getClient().isPhone()) {
                    grid.addLine().addItem(it, col.setShortName(""), opera);
                    grid.addLine().addItem(col2.setShortName("")).setTable(true);
                }
            }

            // Shows and clears a message left by a failed update or a failed or refused delete.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Deletes a trip application. It reloads the record to learn its proposer and refuses when the
     * proposer is not the signed-in user. It then calls the delete service and redirects to the
     * list with a success message. Failures go back to the detail page with the message in that
     * page's buffer.
     */
    public IPage delete() {
        try (MemoryBuffer buff1 = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendance.attendanceDetail");
             MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendance")) {
            // The uid is read straight from the request parameter, not from a buffer.
            String uid = getRequest().getParameter("uid");

            // The record is loaded first because the proposer is needed both for the ownership
            // check and for the final redirect.
            ServiceSign svrRecord = HrServices.SvrAttendance.download.callLocal(this, DataRow.of("UID_", uid));
            if (svrRecord.isFail()) {
                buff1.setValue("msg", svrRecord.dataOut().message());
                return new RedirectPage(this, "FrmAttendance.attendanceDetail?uid=" + uid);
            }
            String proposer = svrRecord.dataOut().head().getString("Proposer_");

            // 申请人与用户不同不可删除
            if (!getUserCode().equals(proposer)) {
                buff1.setValue("msg", Lang.as("不可删除其他人的出差申请！"));
                return new RedirectPage(this, "FrmAttendance.attendanceDetail?uid=" + uid);
            }

            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);
            ServiceSign svr = HrServices.SvrAttendance.delete.callLocal(this, headIn);
            if (svr.isFail()) {
                buff1.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, "FrmAttendance.attendanceDetail?uid=" + uid);
            }
            // The success message is written to the list buffer, because the redirect goes to
            // FrmAttendance for the same proposer.
            buff2.setValue("msg", Lang.as("删除成功！"));
            return new RedirectPage(this, "FrmAttendance?proposer=" + proposer);
        }
    }

    /**
     * 出差记录查询页面;
     * <p>
     * 查询所有的出差记录;
     * <p>
     * 点击查看;
     *
     * @return 出差记录查询;
     */
    public IPage record() throws UserNotFindException, ServiceExecuteException {
        // Trip history for one person and month. A horizontal search form sends Proposer_ and Date
        // to searchRecord, and the result grid shows the dates, reason and plan. On phones each
        // row also links to attendanceDetail.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("出差记录"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        // 帮助功能
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("查询所有出差记录"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendance.record")) {
            UIFormHorizontal search = jspPage.createSearch(buff);
            // Unlike the list pages, an empty proposer is not replaced with the signed-in user
            // here, so it reaches the service as an empty value.
            String proposer = jspPage.getValue(buff, "proposer");
            search.setAction("FrmAttendance.record");

            // 人员
            CodeNameField fdProposer = new CodeNameField(search, Lang.as("人员"), "Proposer_");
            fdProposer.setReadonly(true);
            fdProposer.setDialog(DialogConfig.showUserDialog());
            search.current().setValue(fdProposer.getField(), proposer);
            search.current().setValue(fdProposer.getNameField(), userList.getName(proposer));

            // 查询当前年月
            StringField fdDate = new StringField(search, Lang.as("时间"), "Date");
            fdDate.setPlaceholder("yyyyMM");
            fdDate.setPattern("\\d{4}\\d{2}");
            fdDate.setDialog(DialogConfig.showYMDialog());
            // The month defaults to the current yyyyMM, and the client pattern below accepts six
            // digits. readAll then lets a submitted month replace it.
            search.current().setValue(fdDate.getField(), new Datetime().format("yyyyMM"));

            // 查询按钮
            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");
            search.readAll();

            // 调用服务查询函数
            DataRow headIn = new DataRow();
            headIn.copyValues(search.current());
            ServiceSign svr = HrServices.SvrAttendance.searchRecord.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            // 展示列表内容 标题
            DataSet dataOut = svr.dataOut();

            DataGrid grid = new DataGrid(jspPage.getContent());
            grid.setDataSet(dataOut);
            AbstractField col;
            // 序号
            new ItField(grid);

            // 时间显示
            col = new DateField(grid, Lang.as("起止日期"), "StartDate_").setShortName("").setAlign("center");
            // Phones show the range on one line as "start ~ end". Other clients get the two
            // coloured lines used on the list page.
            if (this.getClient().isPhone()) {
                col.createText((record, html) -> {
                    html.print("%s ~ %s", record.getFastDate("StartDate_").getDate(), record.getFastDate("EndDate_").getDate());
                });
            } else {
                col.createText((record, html) -> {
                    html.print("<font color='green'>%s</font>", record.getFastDate("StartDate_").getDate());
                    html.print("<br/>");
                    html.print("<font color='red'>%s</font>", record.getFastDate("EndDate_").getDate());
                });
            }

            // 出差事由
            AbstractField col2 = new StringField(grid, Lang.as("出差事由"), "Reason_", 8).setShortName("");
            // 详细出差计划
            AbstractField col3 = new StringField(grid, Lang.as("详细计划"), "Plan_", 30).setShortName("");

            // 出差申请查询 操作
            AbstractField opera = null;
            // The detail link exists only on phones. On other clients opera stays null and the
            // grid has no operation column.
            if (this.getClient().isPhone()) {
                opera = new OperaField(grid).setShortName("");
                opera.setValue(Lang.as("申请详情"));
                opera.createUrl((record, url) -> {
                    url.setSite("FrmAttendance.attendanceDetail");
                    url.putParam("uid", record.getString("UID_"));
                });
            }

            // 手机界面;
            if (this.getClient().isPhone()) {
                // The phone layout puts the dates and link on one line, then the reason and the
                // plan each on their own table line.
                grid.addLine().addItem(col, opera);
                grid.addLine().addItem(col2).setTable(true);
                grid.addLine().addItem(col3).setTable(true);
            }

            // Shows and clears any message held in this page's buffer.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

        }
        return jspPage;
    }

    /**
     * Clock-in statistics for one person and month. It sends AppUser_ and Date to searchAttendance
     * and lists each clock-in's time and address with a link to its location view.
     */
    public IPage attendance() throws UserNotFindException, ServiceExecuteException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("打卡统计"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        // 帮助功能
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("查询所有打卡记录"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendance.attendance")) {
            // 员工权限 主角员工工号
            UIFormHorizontal search = jspPage.createSearch(buff);
            search.setAction("FrmAttendance.attendance");
            String proposer = jspPage.getValue(buff, "proposer");

            // 人员 代码及名称
            CodeNameField fdProposer = new CodeNameField(search, Lang.as("人员"), "AppUser_");
            fdProposer.setReadonly(true);
            fdProposer.setDialog(DialogConfig.showUserDialog());
            // An empty proposer falls back to the signed-in user, the same as on the list pages.
            if ("".equals(proposer)) {
                search.current().setValue(fdProposer.getField(), getUserCode());
                search.current().setValue(fdProposer.getNameField(), userList.getName(getUserCode()));
            } else {
                search.current().setValue(fdProposer.getField(), proposer);
                search.current().setValue(fdProposer.getNameField(), userList.getName(proposer));
            }

            // 查询当前年月
            StringField fdDate = new StringField(search, Lang.as("时间"), "Date");
            fdDate.setPlaceholder("yyyyMM");
            fdDate.setPattern("\\d{4}\\d{2}");
            fdDate.setDialog(DialogConfig.showYMDialog());
            // The month defaults to the current yyyyMM and can be replaced by the submitted value
            // in readAll.
            search.current().setValue(fdDate.getField(), new Datetime().format("yyyyMM"));

            // 查询按钮
            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");
            search.readAll();

            // 调用服务查询函数
            DataRow headIn = new DataRow();
            headIn.copyValues(search.current());
            ServiceSign svr = HrServices.SvrAttendance.searchAttendance.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            // 展示列表内容 标题
            DataSet dataOut = svr.dataOut();

            DataGrid grid = new DataGrid(jspPage.getContent());
            grid.setDataSet(dataOut);
            // 单元格样式
            ItField it = new ItField(grid);

            // 时间
            AbstractField col = new DateTimeField(grid, Lang.as("时间"), "AppDate_", 5).setAlign("center").setShortName("");
            // 地址
            AbstractField col2 = new StringField(grid, Lang.as("地址"), "Address_", 15).setShortName("");
            // 打卡详情 操作
            AbstractField opera = new OperaField(grid).setShortName("");
            opera.setValue(Lang.as("打卡详情"));
            // Every row opens the location page with its own UID_.
            opera.createUrl((record, url) -> {
                url.setSite("FrmAttendance.location");
                url.putParam("uid", record.getString("UID_"));
            });

            // 手机界面;
            if (this.getClient().isPhone()) {
                // The phone layout puts number, time and link on one line and the address on a
                // second table line.
                grid.addLine().addItem(it, col, opera);
                grid.addLine().addItem(col2).setTable(true);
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
     * 位置详情查询;
     */
    public IPage location() {
        // Desktop view of one clock-in. It loads the record by uid through
        // searchAttendanceLocation and shows a map at Position_, the address, the remark and the
        // photo from FileUrl_. Everything sits inside a group box that the page script narrows and
        // centres.
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addScriptCode(html -> {
            // The selector targets the id given to the group box below, which holds the whole view
            // at half width.
            html.println("$('#group').css({'width':'50%','margin':'0 auto'});");
        });

        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("打卡详情"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        // 帮助功能
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("显示打卡位置及现场照片"));

        // This buffer key is shared with location_phone, so both views read the same uid and
        // message.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendance.location")) {
            String uid = jspPage.getValue(buff, "uid");

            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);
            ServiceSign svr = HrServices.SvrAttendance.searchAttendanceLocation.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            UIGroupBox group = new UIGroupBox(jspPage.getContent());
            group.setId("group");
            String address = svr.dataOut().head().getString("Address_");
            String remark = svr.dataOut().head().getString("Remark_");

            DataRow head = svr.dataOut().head();
            // The map is placed inside the group box, so it is centred and sized with the other
            // blocks.
            UIMap map = new UIMap(group, jspPage);
            map.setPosition(head.getString("Position_"));

            Block106 block106 = new Block106(group);
            block106.getContent().setText(String.format(Lang.as("打卡地址：%s"), address));

            Block106 block106_1 = new Block106(group);
            block106_1.getContent().setText(String.format(Lang.as("备注：%s"), remark));

            Block106 block106_2 = new Block106(group);
            block106_2.getContent().setText(Lang.as("打卡实景图片："));

            Block602 block = new Block602(group);
            // Only the single FileUrl_ value of the head is shown, as one image.
            block.addImage(svr.dataOut().head().getString("FileUrl_"));

            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Phone view of the same clock-in record. The map and the blocks go straight into the page
     * content instead of a group box, the map height is set explicitly, and a script widens the
     * image block to nearly the full width.
     */
    public IPage location_phone() {
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addScriptCode(html -> {
            html.println("$('.block602').css({'width':'97%','margin':'0 auto'});");
        });

        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("打卡位置及现场照片"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        // 帮助功能
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("显示打卡地址及现场照片"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendance.location")) {
            String uid = jspPage.getValue(buff, "uid");
            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);
            // Uses the same service and uid key as location, so both views show identical data.
            ServiceSign svr = HrServices.SvrAttendance.searchAttendanceLocation.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            String address = svr.dataOut().head().getString("Address_");
            String remark = svr.dataOut().head().getString("Remark_");

            UIMap map = new UIMap(jspPage);
            map.setAMapHeight(12);
            map.setPosition(svr.dataOut().head().getString("Position_"));

            Block106 block106 = new Block106(jspPage.getContent());
            block106.getContent().setText(String.format(Lang.as("地址：%s"), address));

            Block106 block106_1 = new Block106(jspPage.getContent());
            block106_1.getContent().setText(String.format(Lang.as("备注：%s"), remark));

            Block106 block106_2 = new Block106(jspPage.getContent());
            block106_2.getContent().setText(Lang.as("打卡实景图片："));

            Block602 block = new Block602(jspPage.getContent());
            // As on the desktop, only the head's single FileUrl_ is displayed.
            block.addImage(svr.dataOut().head().getString("FileUrl_"));

            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * JSON endpoint for a clock-in. It reads address, position and remark from the multipart
     * request and rejects an empty address or position. It then creates the attendance record,
     * uploads jpg, jpeg or png photos, and registers them with SvrImage.append against the new
     * record's UID_. The result flag is set to true only after both service calls succeed.
     */
    public IPage clockIn() throws FileUploadException, IOException {
        ResultMessage rm = new ResultMessage();
        FileUpload up = new FileUpload(this);
        up.setUseMyOss(true);
        // 待传输字段名称
        up.setFieldName(new String[]{"Address_", "Position_", "Remark_"});
        String address = up.getValue("Address_");
        String position = up.getValue("Position_");
        // Both checks run before any service call, so an empty address or position creates no
        // record.
        if ("".equals(address)) {
            rm.setMessage(Lang.as("地址不允许为空！"));
            return new JsonPage(this).setData(rm);
        }
        if ("".equals(position)) {
            rm.setMessage(Lang.as("位置不允许为空！"));
            return new JsonPage(this).setData(rm);
        }

        // 调用函数
        DataRow headIn = new DataRow();
        headIn.setValue("Address_", up.getValue("Address_"));
        headIn.setValue("Position_", up.getValue("Position_"));
        headIn.setValue("Remark_", up.getValue("Remark_"));
        // The record is created before the photos are uploaded, because its UID_ is needed as
        // Source_ for the image rows.
        ServiceSign svr = HrServices.SvrAttendance.appendAttendance.callLocal(this, headIn);
        if (svr.isFail()) {
            rm.setMessage(svr.dataOut().message());
            return new JsonPage(this).setData(rm);
        }

        // The new record's UID_ is read as an int and becomes the link key for every uploaded
        // image.
        int uid = svr.dataOut().head().getInt("UID_");

        // 照片上传;
        up.setFileType(new String[]{".jpg", ".jpeg", ".png"});
        up.upload();

        // The head carries the link fields shared by all images, and each uploaded file adds one
        // row with its FileId_. With no files, the set has a head only and is still sent.
        DataSet dataSet = new DataSet();
        dataSet.head().setValue("Source_", uid);
        // Uses the entry at index 2 of ImageGather.folders as the source type. OwnerPage_ records
        // this form's simple class name.
        dataSet.head().setValue("SrcType_", ImageGather.folders.get(2));
        dataSet.head().setValue("OwnerPage_", FrmAttendance.class.getSimpleName());
        List<FileUpload.FileInfo> list = up.getFileList(FileUrl_);
        for (FileUpload.FileInfo fileInfo : list) {
            dataSet.append();
            dataSet.setValue("FileId_", fileInfo.getFileId());
        }
        ServiceSign svr1 = PdmServices.SvrImage.append.callLocal(this, dataSet);
        if (svr1.isFail()) {
            rm.setMessage(svr1.dataOut().message());
            return new JsonPage(this).setData(rm);
        }

        // The result is marked successful only here, after both the attendance and the image calls
        // have passed.
        rm.setResult(true);
        rm.setMessage(Lang.as("打卡成功！"));
        return new JsonPage(this).setData(rm);
    }


    /**
     * Passes every function id straight to the parent's callDefault, with no handling of its own.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }


}
