/*
 * Serves the employee performance pages: a search list that defaults to the current week, plus
 * pages to add, edit, delete and manually recompute records, each backed by a matching
 * SvrStaffAchievements service called locally. The list links each row to modify by date and staff
 * code, and modify links on to delete. Delete and manual update render nothing themselves. They
 * store a message in a per-user MemoryBuffer keyed by this class's simple name and redirect to the
 * list, which shows that message once and then blanks it. Modify keeps a separately keyed buffer,
 * so its record key and message survive its redirect to itself after saving.
 */
package com.sytenix.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.jiguang.common.utils.StringUtils;

import java.io.IOException;

import org.apache.commons.fileupload2.core.FileUploadException;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.exception.UserNotFindException;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.mvc.PageHelp;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.sign.HRServiceConfig;

@Webform(module = "hr", name = "员工绩效管理", group = MenuGroupEnum.选购菜单)
@Component
@Permission("users")
@Scope("prototype")
@Description("维护员工绩效信息，可进行查询、新增、修改、删除操作")
public class FrmStaffAchievements extends CustomForm {

    /**
     * Builds the list page in order: footer and toolbar links, a search form, then the results as
     * cards on phones or as a grid otherwise, and last any message that delete or updateInfluence
     * left in the buffer.
     */
    @Override
    public IPage execute() throws ServiceExecuteException {
        UICustomPage page = new UICustomPage(this);
        {
            // 底部功能栏
            UIFooter footer = page.getFooter();
            footer.addButton(Lang.as("增加"), "FrmStaffAchievements.append");
        }

        UIToolbar htmlUIToolbar = page.getToolBar(this);
        PageHelp.get(htmlUIToolbar, "FrmStaffAchievements");

        UISheetUrl sheet = new UISheetUrl(htmlUIToolbar);
        sheet.addUrl().setSite("FrmStaffAchievementsStt").setName(getBeanName()).setName(Lang.as("员工绩效看板"));

        UISheetUrl sheetUrl = new UISheetUrl(htmlUIToolbar);
        // Links to updateInfluence, whose result message comes back to this page through the
        // shared buffer.
        sheetUrl.addUrl().setSite("FrmStaffAchievements.updateInfluence").setName(getBeanName()).setName(Lang.as("手动更新绩效"));

        UISheetHelp sheetHelp = new UISheetHelp(htmlUIToolbar);
        sheetHelp.addLine(Lang.as("默认查询本周绩效数据"));

        // Same buffer key as delete and updateInfluence, which is how their messages reach this
        // page; try-with-resources closes the buffer once the page is built.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), FrmStaffAchievements.class.getSimpleName())) {
            var search = new VuiForm(page.getContent());

            Datetime now = new Datetime();
            // dataIn only supplies the starting values; readAll below replaces them with what the
            // request submits.
            DataRow dataIn = new DataRow();
            // 默认查询本周数据
            dataIn.setValue("dateFrom_", now.inc(Datetime.DateType.Day, 1 - now.asLocalDateTime().getDayOfWeek().getValue()).getDate());
            // getDayOfWeek().getValue() follows ISO numbering, Monday 1 to Sunday 7, so the start
            // offset 1-d lands on Monday and the end offset 7-d on Sunday; on a Wednesday (d=3)
            // the offsets are -2 and +4 days.
            dataIn.setValue("dateTo_", now.inc(Datetime.DateType.Day, 7 - now.asLocalDateTime().getDayOfWeek().getValue()).getDate());
            search.action("FrmStaffAchievements");
            search.buffer(buff);
            search.strict(false);
            search.dataRow(dataIn);
            // The phone template id is set first and is replaced by the PC one when the client is
            // not a phone.
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!this.isPhone()) {
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            var formStyle = search.defaultStyle();
            // The staff filter is a code/name pair filled from the staff dialog, wrapped in the
            // custom search-button block.
            var btnSearch = new SsrFormStyleExtends().getCustomSearchButton(formStyle.getCodeName(Lang.as("员工姓名"), "staff_code_", DialogConfig.showstaffSupDialog()));
            search.addBlock(btnSearch);
            // Both dates are required and must match the yyyy-MM-dd pattern, and the range is
            // forced to stay visible.
            search.addBlock(formStyle.getDateRange(Lang.as("日期范围"), "dateFrom_", "dateTo_").required(true).pattern("\\d{4}-\\d{2}-\\d{2}").placeholder("yyyy-MM-dd")).display(ViewDisplay.强制显示.ordinal());

            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            // elseThrow turns a failed search into the ServiceExecuteException this method
            // declares, so the page is never built from a failed result.
            var cli = HRServiceConfig.SvrStaffAchievements.search.callLocal(this, search.dataRow()).elseThrow();
            // Phones get stacked card blocks; other clients get a table showing the same fields
            // plus an operation link.
            if (getClient().isPhone()) {
                var vui1 = new VuiChunk(page.getContent());
                vui1.dataSet(cli).strict(false);
                var styles = vui1.defaultStyle();

                var vb1 = new VuiBlock310101(vui1);
                vb1.slot0(styles.getIt());
                vb1.slot1(styles.getRowString(Lang.as("员工姓名"), "name"));
                // The lambda reads cli's current row, so each card links to modify with that
                // card's own date_ and staff_code_.
                vb1.slot2(styles.getOpera(() -> {
                    var url = new UrlRecord();
                    url.setSite("FrmStaffAchievements.modify");
                    url.putParam("date", cli.getString("date_"));
                    url.putParam("staffCode", cli.getString("staff_code_"));
                    return url.getUrl();
                }));

                var vb2 = new VuiBlock2101(vui1);
                vb2.slot0(styles.getRowString(Lang.as("创建日期"), "date_"));
                vb2.slot1(styles.getRowString(Lang.as("任务数"), "open_issue_"));

                var vb3 = new VuiBlock1101(vui1);
                vb3.slot0(styles.getRowString(Lang.as("完成数"), "close_issue_"));
            } else {
                var grid = page.createGrid(page.getContent(), cli);
                new ItField(grid);
                new StringField(grid, Lang.as("员工姓名"), "name", 3).setAlign("center");
                new DateField(grid, Lang.as("创建日期"), "date_", 3);
                new DoubleField(grid, Lang.as("任务数"), "open_issue_", 3);
                new DoubleField(grid, Lang.as("完成数"), "close_issue_", 3);
                var field = new OperaField(grid, Lang.as("操作"), 3);
                field.setShortName("");
                // createUrl hands each grid row in as current, giving every row its own modify
                // link keyed by date and staff code.
                field.createUrl((current, url) ->
                        url.setSite("FrmStaffAchievements.modify")
                                .putParam("date", current.getString("date_"))
                                .putParam("staffCode", current.getString("staff_code_")));
            }

            // Shows a pending message once and then blanks it, so a reload does not repeat it.
            String msg = page.getValue(buff, "msg");
            if (!"".equals(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return page;
    }

    /**
     * 新增员工绩效
     */
    public IPage append() throws FileUploadException, IOException {
        // One handler both draws the empty form and processes its submission; only a non-empty
        // readAll result reaches the service.
        UICustomPage page = new UICustomPage(this);
        {
            UIHeader header = page.getHeader();
            header.setPageTitle(Lang.as("员工绩效新增"));

            UIToolbar toolbar = page.getToolBar(this);
            UISheetUrl sheet = new UISheetUrl(toolbar);
            sheet.addUrl().setSite("FrmStaffAchievements").setName(Lang.as("员工绩效管理"));
            sheet.addUrl().setSite("FrmStaffAchievementsStt").setName(Lang.as("员工绩效看板"));

            UIFormVertical form = page.createForm();
            form.setAction("FrmStaffAchievements.append");
            form.setId("append");

            UIFooter footer = page.getFooter();
            // The Save button calls submitForm with this form's id and the submit value append.
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));
            footer.addButton(Lang.as("返回"), "FrmStaffAchievements");

            CodeNameField fdSalesCode = new CodeNameField(form, Lang.as("员工姓名"), "staff_code_");
            fdSalesCode.setPlaceholder(Lang.as("请点击获取员工姓名"));
            fdSalesCode.setDialog(DialogConfig.showstaffSupDialog());
            new DateField(form, Lang.as("日期"), "date_", 3).setPlaceholder(Lang.as("请点击选择日期")).setShowStar(true);
            new DoubleField(form, Lang.as("新增任务数"), "open_issue_", 3);
            new DoubleField(form, Lang.as("完成任务数"), "close_issue_", 3);

            // 提交更改
            String submit = form.readAll();
            if (!Utils.isEmpty(submit)) {
                DataRow row = form.current();
                // The staff code is checked before the service call; an empty code stops with a
                // message and keeps the entered values on the form.
                if (StringUtils.isEmpty(row.getString("staff_code_"))) {
                    page.setMessage(Lang.as("员工姓名不能为空"));
                    return page;
                }
                ServiceSign callLocal = HRServiceConfig.SvrStaffAchievements.append.callLocal(this, form.current());
                // On failure the service's message is shown and the entered values stay for
                // correction.
                if (callLocal.isFail()) {
                    page.setMessage(callLocal.dataOut().message());
                    return page;
                }

                // The row is cleared only after a successful save, so the redisplayed form starts
                // blank for the next entry.
                page.setMessage(Lang.as("添加成功，您可以继续添加或返回！"));
                //如果继续添加应当清空form内容
                form.current().clear();
            }
        }
        return page;
    }

    /**
     * 删除员工绩效
     */
    @Description("删除页面")
    public IPage delete() {
        // Takes the date and staff code from the link parameters set on the modify page and
        // reports through the list page's buffer instead of rendering a page.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), FrmStaffAchievements.class.getSimpleName())) {
            var request = this.getRequest();
            String date = request.getParameter("date");
            String staffCode = request.getParameter("staffCode");
            ServiceSign callLocal = HRServiceConfig.SvrStaffAchievements.delete.callLocal(this, DataRow.of("date_", date, "staff_code_", staffCode));
            if (callLocal.isFail()) {
                buff.setValue("msg", callLocal.dataOut().message());
                // Failure and success both end on the list page, which displays the stored
                // message.
                return new RedirectPage(this, "FrmStaffAchievements.execute");
            }
            buff.setValue("msg", Lang.as("删除成功"));
        }
        return new RedirectPage(this, "FrmStaffAchievements");
    }

    /**
     * 修改员工绩效
     */
    public IPage modify() throws WorkingException, UserNotFindException {
        // Loads one record by date and staff code, shows it for editing, and saves a submission,
        // then redirects to itself so a browser reload fetches the page again rather than
        // repeating the save.
        UICustomPage page = new UICustomPage(this);
        {
            UIHeader header = page.getHeader();
            header.setPageTitle(Lang.as("员工绩效修改"));
            UIToolbar toolbar = page.getToolBar(this);
            UISheetUrl sheetUrl = new UISheetUrl(toolbar);
            sheetUrl.addUrl().setSite("FrmStaffAchievements").setName(Lang.as("员工绩效管理"));
            sheetUrl.addUrl().setSite("FrmStaffAchievementsStt").setName(Lang.as("员工绩效看板"));

            // Keyed apart from the list page's buffer, so modify's date, staff code and message do
            // not mix with the list's message.
            try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmStaffAchievements.modify")) {
                // The redirect after saving carries no parameters, so on that pass the record key
                // has to come back from this buffer.
                String date = page.getValue(buff, "date");
                String staffCode = page.getValue(buff, "staffCode");

                var subsheetDelete = new UISheetUrl(toolbar);
                // The delete link carries the same date and staff code that load this record.
                subsheetDelete.addUrl().setSite("FrmStaffAchievements.delete").setName(Lang.as("删除"))
                        .putParam("date", date)
                        .putParam("staffCode", staffCode);

                UIFormVertical form = page.createForm();
                form.setAction("FrmStaffAchievements.modify");

                UIFooter footer = page.getFooter();
                footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));
                footer.addButton(Lang.as("返回"), "FrmStaffAchievements");

                ServiceSign callLocal = HRServiceConfig.SvrStaffAchievements.download.callLocal(this, DataRow.of("date_", date, "staff_code_", staffCode));
                // If the record cannot be loaded, the page returns with only the message and no
                // fields.
                if (callLocal.isFail()) {
                    page.setMessage(callLocal.dataOut().message());
                    return page;
                }
                // The record is set before the fields are added and before readAll, so the fields
                // show stored values and a submission overlays them.
                form.setRecord(callLocal.dataOut().current());

                // The name is display-only; name_ comes from the downloaded record.
                new StringField(form, Lang.as("员工姓名"), "name_").setReadonly(true);
                new DateField(form, Lang.as("日期"), "date_", 3);
                new DoubleField(form, Lang.as("任务数"), "open_issue_", 3);
                new DoubleField(form, Lang.as("完成数"), "close_issue_", 3);

                // 提交更改
                String submit = form.readAll();
                if (submit != null && !"".equals(submit)) {
                    // The whole current row, holding the loaded values plus the submitted edits,
                    // goes to the modify service.
                    ServiceSign service = HRServiceConfig.SvrStaffAchievements.modify.callLocal(this, form.current());
                    if (service.isFail()) {
                        page.setMessage(service.dataOut().message());
                        return page;
                    }
                    // The message goes into modify's own buffer and is read back below after the
                    // redirect.
                    buff.setValue("msg", Lang.as("操作成功"));
                    return new RedirectPage(this, "FrmStaffAchievements.modify");
                }

                String msg = page.getValue(buff, "msg");
                if (!"".equals(msg)) {
                    page.setMessage(msg);
                    buff.setValue("msg", "");
                }
            }
        }
        return page;
    }

    /**
     * 手动更新指定日期的绩效
     */
    public IPage updateInfluence() {
        // Shows a single-date form; on submit it asks the service to recompute performance for
        // that date and sends the result message to the list page.
        UICustomPage page = new UICustomPage(this);
        {
            UIHeader header = page.getHeader();
            header.setPageTitle(Lang.as("手动更新绩效"));
            UIFormVertical form = page.createForm();
            form.setAction("FrmStaffAchievements.updateInfluence");
            form.setId("update");

            UIFooter footer = page.getFooter();
            footer.addButton(Lang.as("更新"), String.format("javascript:submitForm('%s','update')", form.getId()));

            try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), FrmStaffAchievements.class.getSimpleName())) {
                // Today is set as the default before readAll, so the first view shows today and a
                // submitted date replaces it.
                DateField fdDate = new DateField(form, Lang.as("更新日期"), "date_", 3);
                fdDate.setPlaceholder(Lang.as("请点击选择日期"));
                fdDate.setShowStar(true);
                // 默认为当日
                form.current().setValue(fdDate.getField(), new FastDate());
                String submit = form.readAll();

                // Without a submission the method only displays the form.
                if (Utils.isEmpty(submit)) {
                    return page;
                }
                // Only the chosen date is sent to the service.
                ServiceSign serviceSign = HRServiceConfig.SvrStaffAchievements.updateInfluence.callLocal(this, DataRow.of("date_", fdDate.getString()));
                if (serviceSign.isFail()) {
                    buff.setValue("msg", serviceSign.dataOut().message());
                } else {
                    buff.setValue("msg", Lang.as("手动更新今日绩效成功！"));
                }
                // Both outcomes redirect to the list page, which shows and then clears the stored
                // message.
                return new RedirectPage(this, "FrmStaffAchievements");
            }
        }
    }

    @Override
    public String _call(String funcCode) throws Exception {
        // Passes the function code to the base class's default dispatch.
        return super.callDefault(funcCode);
    }
}
