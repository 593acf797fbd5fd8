/*
 * Serves the department and fleet maintenance pages. It provides a searchable list (a React
 * component on desktop, and a server-rendered search form with card blocks on phone), plus pages
 * to add, modify, add a child, add or delete positions, edit accounting subjects, and export
 * process quotes to Excel. Each page method builds a UICustomPage, reads its inputs from the
 * request or from a per-user MemoryBuffer keyed by a form id, calls the department services
 * through callLocal, and reports through setMessage. The buffer keyed "TFrmDeptInfo.modify" is
 * shared by modify, deletePosition, appendPosition and deptAcc: they leave "msg" there and
 * redirect to modify, which shows it once. Implementations of the nested plugin interface add
 * toolbar sections, phone tabs and form fields.
 */
package com.sytenix.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.ServerConfig;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.plugins.Plugin;
import cn.cerc.mis.plugins.PluginFactory;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.DeptEntity;
import site.diteng.common.admin.other.excel.ExportExcelQueue;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.CompanyGroupInfo;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.options.corp.MyGroupCorpNo;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.UIVersionReact;
import site.diteng.common.my.forms.ui.config.AuiConfig;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.mvc.PageHelp;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormHorizontal;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.sign.ManufactureServices;
import site.diteng.common.sign.PdmServices;

/**
 * Registers the page under the hr module in the basic-settings menu group and requires the
 * permission shown. Spring's prototype scope gives a new instance on every lookup, so instances
 * are not shared between requests.
 */
@Webform(module = "hr", name = "部门资料维护", group = MenuGroupEnum.基本设置)
@Description("维护部门资料，可进行查询、新增、修改、删除操作")
@Permission("base.product.manage")
@Component
@Scope("prototype")
@LastModified(name = "李明", date = "2024-01-26")
public class TFrmDeptInfo extends CustomForm {

    /**
     * Supplies the React component descriptor that execute mounts for the desktop list.
     */
    @Autowired
    private AuiConfig auiConfig;

    /**
     * Its isFplOriginal flag picks baseAppend over Append when append and appendChild create a
     * department.
     */
    @Autowired
    private ServerConfig serverConfig;

    /**
     * Desktop list page: it queries no data itself and mounts the React component, passing
     * TFrmDeptInfo.append as the URL the component uses for adding. The message hand-off and
     * toolbar setup match execute_phone.
     */
    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        UIVersionReact react = new UIVersionReact(jspPage.getContent(), "fullContent");
        // Loads a script shared with the accounting object form that the page's React component
        // may call.
        jspPage.addScriptFile("js/accounting/FrmAccountingObj.js");

        // Uses the same user-scoped buffer key as execute_phone. A message left there is shown
        // once and then blanked, so a reload does not repeat it.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "TFrmDeptInfo")) {
            var msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        // 新组件
        react.addReact(auiConfig.TFrmDeptInfo, DataRow.of("modifyUrl", "TFrmDeptInfo.append"));

        // Page help is added first, then each registered plugin appends its own toolbar section.
        // The isPhone flag lets a plugin vary its section by device.
        UIToolbar toolbar = jspPage.<UIToolbar>getToolBar();
        PageHelp.get(toolbar, "TFrmDeptInfo");
        PluginFactory.getPlugins(this, Plugin_TFrmDeptInfo_execute.class)
                .forEach(item -> item.execute_add_section(this, toolbar, this.isPhone()));
        return jspPage;
    }

    /**
     * Phone list page. A VuiForm bound to the buffer holds the search fields, and type_ picks the
     * department or fleet list that is rendered under it. The same buffer then supplies any
     * pending message.
     */
    public IPage execute_phone() {
        UICustomPage jspPage = new UICustomPage(this);

        // Stores the form name on the page for the rendering layer.
        jspPage.put("actionForm", "TFrmDeptInfo");

        UIFooter footer = jspPage.<UIFooter>getFooter();
        // Phone users add a department from the footer; desktop users use the React component's
        // link.
        footer.addButton(Lang.as("增加"), "TFrmDeptInfo.append");

        String formId = "TFrmDeptInfo";
        // The formId equals execute's buffer key, so both list pages see the same stored search
        // values and messages.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), formId)) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            // Non-strict mode lets the form carry fields it has no block for, such as Depute_
            // before the department filters are added.
            search.strict(false);

            // Depute_ starts as false so the outsourcing checkbox filter begins unchecked instead
            // of empty.
            DataRow headIn = new DataRow();
            if (!headIn.hasValue("Depute_"))
                headIn.setValue("Depute_", false);

            search.dataRow(headIn);

            // selectTarget decides the row link. When another page opens this list to pick a
            // department, the link says "选择" (select) and points back to that page. Otherwise it
            // says "内容" and opens modify.
            String actionForm = (String) this.getRequest().getAttribute("actionForm");
            Object selectTarget = this.getRequest().getAttribute("selectTarget");

            // 下拉
            search.action(actionForm);
            // Plugins fill this map with the phone search tabs. LinkedHashMap keeps insertion
            // order, so the tabs appear in the order plugins add them.
            LinkedHashMap<String, String> operateMap = new LinkedHashMap<>();

            PluginFactory.getPlugins(this, Plugin_TFrmDeptInfo_execute.class)
                    .forEach(item -> item.execute_phone_init_map(operateMap));

            // The tab block writes the chosen tab into type_ and the free text into SearchText_.
            search.addBlock(new SsrFormStyleExtends().getSearchTabs("type_", "SearchText_"))
                    .toMap(operateMap);
            // The tab comes from the request or the buffer. When neither has one it defaults to
            // "0", so a first visit shows departments.
            String type = jspPage.getValue(buff, "type_");
            search.dataRow().setValue("type_", Utils.isEmpty(type) ? "0" : type);

            String operateType = search.dataRow().getString("type_");
            // Only "1" switches to the fleet list. Any other value, such as "0" or an unknown
            // plugin tab key, falls back to departments.
            if ("1".equals(operateType)) {
                getFleetPage(search, jspPage, this, selectTarget);
            } else {
                getDeptPage(search, jspPage, this, selectTarget);
            }

            // Ties the page's waiting indicator to the search form so it shows while a search is
            // submitted.
            jspPage.setSearchWaitingId(search.getId());

            // Same one-shot message hand-off as execute, read from the shared list buffer.
            var msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

            // Toolbar help and plugin sections are added after the list, mirroring execute.
            UIToolbar toolbar = jspPage.getToolBar();
            PageHelp.get(toolbar, formId);
            PluginFactory.getPlugins(this, Plugin_TFrmDeptInfo_execute.class)
                    .forEach(item -> item.execute_add_section(this, toolbar, this.isPhone()));

            return jspPage;
        }
    }

    /**
     * Renders the department list. It adds hidden filters, loads the saved layout for this
     * template, binds the request to the search row, calls Download with that row as the filter,
     * then renders each returned record as four stacked blocks.
     */
    private void getDeptPage(VuiForm search, UICustomPage jspPage, IHandle handle, Object selectTarget) {
        SsrFormStyleDefault formStyle = search.defaultStyle();

        // 使用状态
        LinkedHashMap<String, String> fdStatusMap = new LinkedHashMap<>();
        // The empty key means no filter. The string keys "false" and "true" are sent as Disable_,
        // in use or disabled respectively.
        fdStatusMap.put("", Lang.as("请选择使用状态"));
        fdStatusMap.put("false", Lang.as("使用中"));
        fdStatusMap.put("true", Lang.as("已停用"));
        search.addBlock(formStyle.getString(Lang.as("使用状态"), "Disable_").toMap(fdStatusMap))
                .display(ViewDisplay.默认隐藏.ordinal());

        // 部门层级状态
        LinkedHashMap<String, String> fdLevelMap = new LinkedHashMap<>();
        // Level keys go up in steps of four, from 8 labeled first level to 28 labeled sixth level.
        // The empty key lists every level.
        fdLevelMap.put("", Lang.as("所有部门层级"));
        fdLevelMap.put("8", Lang.as("一级部门"));
        fdLevelMap.put("12", Lang.as("二级部门"));
        fdLevelMap.put("16", Lang.as("三级部门"));
        fdLevelMap.put("20", Lang.as("四级部门"));
        fdLevelMap.put("24", Lang.as("五级部门"));
        fdLevelMap.put("28", Lang.as("六级部门"));
        search.addBlock(formStyle.getString(Lang.as("部门层级"), "DeptLevel_").toMap(fdLevelMap))
                .display(ViewDisplay.默认隐藏.ordinal());

        // 外发否
        search.addBlock(formStyle.getBoolean(Lang.as("外发否"), "Depute_"))
                .display(ViewDisplay.默认隐藏.ordinal());

        // The department and fleet lists use separate template ids so their saved layouts stay
        // apart. The id must be set before loadConfig reads the layout.
        search.templateId(this.getClass().getSimpleName()+ "_execute_search_dept");
        search.loadConfig(this);
        // Reads request values after the filters and layout exist, so each posted field lands in a
        // known block. "submit" is the field that marks a search submission.
        search.readAll(this.getRequest(), "submit");

        // 下载数据
        ServiceSign svr = PdmServices.TAppDept.Download.callLocal(this, search.dataRow());
        // On failure only the service message is shown and no list is built.
        if (svr.isFail()) {
            jspPage.setMessage(svr.dataOut().message());
            return;
        }

        // An empty result still falls through and renders an empty chunk below the message.
        if (svr.dataOut().size() == 0) {
            jspPage.setMessage(Lang.as("找不到符合条件的数据，请重新查询！"));
        }

        DataSet dataOut = svr.dataOut();
        VuiChunk chunk = new VuiChunk(jspPage.getContent());
        chunk.strict(false);
        // The chunk repeats its blocks for every record in dataOut.
        chunk.dataSet(dataOut);

        // 列表样式
        SsrBlockStyleDefault style = chunk.defaultStyle();
        // Supplies the custom-string style used for the link column, which the default block style
        // does not offer.
        SsrChunkStyleCommon style2 = new SsrChunkStyleCommon();

        // block1
        VuiBlock310101 block1 = new VuiBlock310101(chunk);
        // First row: a sequence number, the department name, and the link column.
        block1.slot0(style.getIt());
        block1.slot1(style.getRowString(Lang.as("部门"), "Name_"));
        // The supplier runs while each record renders and reads Code_ from dataOut at that moment.
        // With selectTarget "FrmX" and code "D01" it yields <a href="FrmX?code=D01">选择</a>.
        block1.slot2(style2.getCustomString("", "opera", () -> {
            var deptCode = dataOut.getString("Code_");
            if (selectTarget != null)
                return String.format("<a href=\"%s?code=%s\">%s</a>", selectTarget, deptCode, Lang.as("选择"));
            else
                return String.format("<a href=\"%s?code=%s\">%s</a>", "TFrmDeptInfo.modify", deptCode,
                        Lang.as("内容"));
        }));

        // block2
        VuiBlock2101 block2 = new VuiBlock2101(chunk);
        // UpName and ParentName are columns the download returns: the direct parent and the
        // first-level ancestor.
        block2.slot0(style.getRowString(Lang.as("上级部门"), "UpName"));
        block2.slot1(style.getRowString(Lang.as("一级部门"), "ParentName"));

        // block3
        VuiBlock2101 block3 = new VuiBlock2101(chunk);
        // Both flags render as yes/no values of the record.
        block3.slot0(style.getRowBoolean(Lang.as("外发否"), "Depute_"));
        block3.slot1(style.getRowBoolean(Lang.as("停用否"), "Disable_"));

        // 用文本来渲染一行字符串
        VuiBlock1101 block4 = new VuiBlock1101(chunk);
        // The remark takes a full row on its own.
        block4.slot0(style.getRowString(Lang.as("备注"), "Remark_"));
    }

    /**
     * Renders the fleet list in the same order of steps as getDeptPage. It calls downloadFleet,
     * replaces the outsourcing filter with an operating-type filter, and shows fleet-specific
     * columns.
     */
    private void getFleetPage(VuiForm search, UICustomPage jspPage, IHandle handle, Object selectTarget) {
        SsrFormStyleDefault formStyle = search.defaultStyle();

        // 使用状态
        LinkedHashMap<String, String> fdStatusMap = new LinkedHashMap<>();
        // Same status filter as the department list; the empty key applies no filter.
        fdStatusMap.put("", Lang.as("请选择使用状态"));
        fdStatusMap.put("false", Lang.as("使用中"));
        fdStatusMap.put("true", Lang.as("已停用"));
        search.addBlock(formStyle.getString(Lang.as("使用状态"), "Disable_").toMap(fdStatusMap))
                .display(ViewDisplay.默认隐藏.ordinal());

        // 部门层级状态
        LinkedHashMap<String, String> fdLevelMap = new LinkedHashMap<>();
        // Same level filter keys as the department list.
        fdLevelMap.put("", Lang.as("所有部门层级"));
        fdLevelMap.put("8", Lang.as("一级部门"));
        fdLevelMap.put("12", Lang.as("二级部门"));
        fdLevelMap.put("16", Lang.as("三级部门"));
        fdLevelMap.put("20", Lang.as("四级部门"));
        fdLevelMap.put("24", Lang.as("五级部门"));
        fdLevelMap.put("28", Lang.as("六级部门"));
        search.addBlock(formStyle.getString(Lang.as("部门层级"), "DeptLevel_").toMap(fdLevelMap))
                .display(ViewDisplay.默认隐藏.ordinal());

        // 经营类型
        LinkedHashMap<String, String> affiliatedMap = new LinkedHashMap<>();
        // Operating types are sent as the string codes "0" (self-run), "1" (managed) and "2"
        // (affiliated). The empty key lists every fleet.
        affiliatedMap.put("", Lang.as("全部车队"));
        affiliatedMap.put("0", Lang.as("自营"));
        affiliatedMap.put("1", Lang.as("托管"));
        affiliatedMap.put("2", Lang.as("挂靠"));
        search.addBlock(formStyle.getString(Lang.as("经营类型"), "affiliated_type_").toMap(affiliatedMap))
                .display(ViewDisplay.默认隐藏.ordinal());

        // Uses its own template id so the fleet layout is saved apart from the department one.
        search.templateId(this.getClass().getSimpleName()+ "_execute_search_fleet");
        search.loadConfig(this);
        search.readAll(this.getRequest(), "submit");

        // 下载数据
        ServiceSign svr = PdmServices.TAppDept.downloadFleet.callLocal(this, search.dataRow());
        // A failed download shows the service message and builds no list.
        if (svr.isFail()) {
            jspPage.setMessage(svr.dataOut().message());
            return;
        }

        // An empty result shows the not-found message and still renders an empty chunk.
        if (svr.dataOut().size() == 0) {
            jspPage.setMessage(Lang.as("找不到符合条件的数据，请重新查询！"));
        }

        DataSet dataOut = svr.dataOut();
        VuiChunk chunk = new VuiChunk(jspPage.getContent());
        chunk.strict(false);
        // Binds the fleet records so the blocks below repeat for each of them.
        chunk.dataSet(dataOut);

        // 列表样式
        SsrBlockStyleDefault style = chunk.defaultStyle();
        // Supplies the custom-string style for the link column.
        SsrChunkStyleCommon style2 = new SsrChunkStyleCommon();

        // block1
        VuiBlock310101 block1 = new VuiBlock310101(chunk);
        // The link column builds the same select or content anchor as the department list, from
        // each record's Code_.
        block1.slot0(style.getIt());
        block1.slot1(style.getRowString(Lang.as("部门"), "Name_"));
        block1.slot2(style2.getCustomString("", "opera", () -> {
            var deptCode = dataOut.getString("Code_");
            if (selectTarget != null)
                return String.format("<a href=\"%s?code=%s\">%s</a>", selectTarget, deptCode, Lang.as("选择"));
            else
                return String.format("<a href=\"%s?code=%s\">%s</a>", "TFrmDeptInfo.modify", deptCode,
                        Lang.as("内容"));
        }));

        // block2
        VuiBlock2101 block2 = new VuiBlock2101(chunk);
        // Fleets show only the first-level ancestor, not the direct parent.
        block2.slot0(style.getRowString(Lang.as("一级部门"), "ParentName"));
        // The numeric affiliated_type_ is shown through the AffiliatedType enum values, so 0, 1
        // and 2 display as their enum labels.
        block2.slot1(style.getRowNumber(Lang.as("经营类型"), "affiliated_type_")
                .toList(DeptEntity.AffiliatedType.values()));

        // block3
        VuiBlock2101 block3 = new VuiBlock2101(chunk);
        // fleet_ replaces the outsourcing flag shown in the department list.
        block3.slot0(style.getRowBoolean(Lang.as("车队否"), "fleet_"));
        block3.slot1(style.getRowBoolean(Lang.as("停用否"), "Disable_"));

        // 用文本来渲染一行字符串
        VuiBlock1101 block4 = new VuiBlock1101(chunk);
        // The remark takes a full row on its own.
        block4.slot0(style.getRowString(Lang.as("备注"), "Remark_"));
    }

    /**
     * Add page for a top-level department or fleet. A plain GET only shows the form. A post with
     * opera=append validates the name and, for fleets, runs extra checks. It then sets fleet_ and
     * calls the append service, and the page stays on the form with a result message.
     */
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.<UIHeader>getHeader();
        header.setPageTitle(Lang.as("增加新部门"));

        // The page script provides initAppend and submitForm used below.
        jspPage.addScriptFile("js/TFrmDeptInfo.js");

        UIFormVertical form1 = jspPage.createForm();

        UIFooter footer = jspPage.<UIFooter>getFooter();
        // The 'append' argument matches the opera value the submit branch checks for.
        footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form1.getId()));

        form1.setAction("TFrmDeptInfo.append");
        AbstractField col1 = new StringField(form1, Lang.as("部门名称"), "Name_");
        // A required, autofocused name field. The server repeats the emptiness check because the
        // browser rule can be bypassed.
        col1.setRequired(true).setAutofocus(true).setPlaceholder(Lang.as("不能为空"));
        new StringField(form1, Lang.as("备注"), "Remark_");

        // Plugins may add fields such as fleet options, which readAll then fills from the request.
        PluginFactory.getPlugins(this, Plugin_TFrmDeptInfo_execute.class)
                .forEach(item -> item.append_add_fields(form1));

        jspPage.addScriptCode(html -> {
            html.println("initAppend();");
        });

        // Binds posted values into form1.current(). fleet_ is overwritten afterwards, so the
        // stored flag follows the checks below rather than the raw post.
        form1.readAll();
        // Name and opera are read straight from the request, not from the form row.
        String name = this.getRequest().getParameter("Name_");
        String submit = this.getRequest().getParameter("opera");
        // Only the exact value "1" marks a fleet; a missing parameter or any other value means a
        // department.
        boolean isFleet = "1".equals(this.getRequest().getParameter("fleet_"));

        // Without opera=append this is a display request and skips saving.
        if (submit != null && "append".equals(submit)) {
            if (name == null || "".equals(name)) {
                jspPage.setMessage(Lang.as("部门名称不允许为空"));
                return jspPage;
            }

            // Fleets get a duplicate-name check here: any row returned by searchName for the same
            // name rejects the add. Departments are left to the service.
            if (isFleet) {
                // 校验车队名称是否存在
                var nameSet = PdmServices.TAppDept.searchName.callLocal(this, DataRow.of("Name_", name)).dataOut();
                if (!nameSet.eof()) {
                    jspPage.setMessage(String.format(Lang.as("部门名称 %s 已存在"), name));
                    return jspPage;
                }

                // 校验是否为子公司
                var companyGroupInfo = new CompanyGroupInfo(this);
                // A child company of a group may not add fleets; the message names the group's
                // business center instead.
                if (companyGroupInfo.isChildCorp()) {
                    var myGroup = Application.getBean(MyGroupCorpNo.class).getValue(this);
                    jspPage.setMessage(String.format(Lang.as("请前往业务中心 %s 新增车队"), myGroup));
                    return jspPage;
                }

                // The boolean fleet_ is set only after all checks pass, so a rejected request
                // never reaches the service.
                form1.current().setValue("fleet_", true);
            } else
                form1.current().setValue("fleet_", false);

            ServiceSign svr;
            // The server flag decides which append service receives the row.
            if (serverConfig.isFplOriginal()) {
                svr = PdmServices.TAppDept.baseAppend.callLocal(this, form1.current());
            } else {
                svr = PdmServices.TAppDept.Append.callLocal(this, form1.current());
            }
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            // With a fleet named "East", this shows "车队【East】资料添加成功！"; a department gets "部门" in
            // place of "车队".
            jspPage.setMessage(String.format(Lang.as("%s【%s】资料添加成功！"),
                    (isFleet ? Lang.as("车队") : Lang.as("部门")), name));
        }

        // Plugins are always told the page is a phone layout here, regardless of the device.
        UIToolbar toolbar = jspPage.getToolBar(this);
        PluginFactory.getPlugins(this, Plugin_TFrmDeptInfo_execute.class)
                .forEach(item -> item.execute_add_section(this, toolbar, true));
        return jspPage;
    }

    /**
     * Edit page for one department or fleet. It resolves the code and fleet mode, downloads
     * exactly one record and builds the audit help and links. It then binds the form, saves on
     * opera=save, and finally lists the department's positions with delete and add links. It also
     * shows any message left by the position pages.
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.<UIHeader>getHeader();
        header.setPageTitle(Lang.as("修改部门资料"));
        jspPage.addScriptFile("js/TFrmDeptInfo.js");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                "TFrmDeptInfo.modify")) {
            // getValue reads code with this shared buffer, which is how redirects from
            // deletePosition and appendPosition reopen the same department without passing a code.
            String code = jspPage.getValue(buff, "code");
            if (code == null || "".equals(code)) {
                jspPage.setMessage(Lang.as("找不到该部门的信息，请确认是否存在！"));
                return jspPage;
            }

            // 车队否
            String fleetParam = this.getRequest().getParameter("isFleet");
            // A request parameter wins and is remembered in the buffer. Without one, the
            // remembered value is used, and with neither the record is a department. For example,
            // opening with isFleet=true and later redirecting back without it keeps fleet mode.
            boolean isFleet = false;
            if (Utils.isEmpty(fleetParam)) {
                if (!Utils.isEmpty(buff.getString("is_fleet_")))
                    isFleet = buff.getBoolean("is_fleet_");
            } else {
                isFleet = "true".equals(fleetParam);
                buff.setValue("is_fleet_", isFleet);
            }

            List<Plugin_TFrmDeptInfo_execute> plugList = PluginFactory.getPlugins(this, Plugin_TFrmDeptInfo_execute.class);
            // Exactly one plugin is required because the code calls modify_add_section on the
            // first one. Zero or several plugins stop the page with an error message.
            if (plugList.size() != 1) {
                jspPage.setMessage(Lang.as("插件获取错误!"));
                return jspPage;
            }

            ServiceSign svr;
            // Fleets and departments are downloaded by different services with the same Code_
            // filter.
            if (isFleet) {
                // 操作车队逻辑
                svr = PdmServices.TAppDept.downloadFleet.callLocal(this, DataRow.of("Code_", code));
            } else {
                // 操作部门逻辑
                svr = PdmServices.TAppDept.Download.callLocal(this, DataRow.of("Code_", code));
            }

            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            DataSet ds = svr.dataOut();
            // Any count other than one, whether zero or duplicates, is reported as a missing
            // department.
            if (ds.size() != 1) {
                jspPage.setMessage(Lang.as("该部门资料不存在！"));
                return jspPage;
            }

            // The help section shows who created and last updated the record, linking each user
            // code to UserInfo.
            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section = new UISheetHelp(toolbar);
            section.setCaption(Lang.as("基本资料"));
            section.addLine("%s<a href=\"UserInfo?code=%s\">%s</a>", Lang.as("更新人员："),
                    ds.getString("UpdateUser_"), ds.getString("UpdateName"));
            section.addLine(Lang.as("更新时间：") + ds.getString("UpdateDate_"));
            section.addLine("%s<a href=\"UserInfo?code=%s\">%s</a>", Lang.as("建档人员："),
                    ds.getString("AppUser_"), ds.getString("AppName"));
            section.addLine(Lang.as("建档时间：") + ds.getString("AppDate_"));

            // The "add child" link passes the current fleet mode and this code as pCode, which
            // appendChild reads back.
            UISheetUrl section1 = new UISheetUrl(toolbar);
            UrlRecord url = section1.addUrl();
            url.setName(Lang.as("+增加子部门"));
            url.setSite("TFrmDeptInfo.appendChild");
            url.putParam("isFleet", "" + isFleet);
            url.putParam("pCode", code);

            // The single plugin adds its own links for this code.
            plugList.get(0).modify_add_section(section1, code);

            UIFormVertical form = jspPage.createForm();
            form.setAction("TFrmDeptInfo.modify");
            form.setCssClass("modify");
            form.setId("modify");
            // The form starts from the downloaded record, and the explicit setValue calls below
            // copy the fields the form edits or keeps hidden.
            form.setRecord(ds.current());

            // The button posts with opera=save, the only opera value the save branch acts on.
            form.getButton(Lang.as("保存"), "status").setValue("save").setType("button")
                    .setOnclick(String.format("submitForm('%s','save')", form.getId()));

            // The code shown is the requested one and is read-only, so a post cannot change which
            // record is saved.
            StringField fdCode = new StringField(form, Lang.as("部门代码"), "Code_");
            form.current().setValue(fdCode.getField(), code);
            fdCode.setReadonly(true);

            // The name is later compared with originalName to decide whether the fleet duplicate
            // check runs.
            StringField fdName = new StringField(form, Lang.as("部门名称"), "Name_");
            form.current().setValue(fdName.getField(), ds.getString("Name_"));

            // 车队
            form.current().setValue("fleet_", ds.getString("fleet_"));
            // 外发
            form.current().setValue("Depute_", ds.getBoolean("Depute_"));
            // 车队效率系数
            form.current().setValue("EfficiencyCoefficient_", ds.getDouble("EfficiencyCoefficient_"));
            // 车队：联系人
            form.current().setValue("contacts_", ds.getString("contacts_"));
            // 车队：电话号码
            form.current().setValue("phone_num_", ds.getString("phone_num_"));
            // 车队：经营类型
            form.current().setValue("affiliated_type_", ds.getString("affiliated_type_"));

            // Remark and disabled flag are editable on every record.
            StringField fdRemark = new StringField(form, Lang.as("备注"), "Remark_");
            form.current().setValue(fdRemark.getField(), ds.getString("Remark_"));
            // The disabled flag is filled from the record before readAll replaces it with any
            // posted value.
            BooleanField fdDisable = new BooleanField(form, Lang.as("停用"), "Disable_");
            form.current().setValue(fdDisable.getField(), ds.getBoolean("Disable_"));

            // 默认制程
            CodeNameField col2 = new CodeNameField(form, Lang.as("制程"), "ProcCode_");
            // The process name is shown next to its code, and the field is read-only so it changes
            // only through the BOM process dialog.
            col2.setNameField("ProcName_");
            col2.setDialog(DialogConfig.showBOMProcessDialogDialog());
            col2.setReadonly(true);

            // Every registered plugin may add fields. Their values reach the service only if they
            // use one of the names copied into head below.
            PluginFactory.getPlugins(this, Plugin_TFrmDeptInfo_execute.class)
                    .forEach(item -> item.append_add_fields(form));
            // 工费计算方式
            OptionField fdCalType = new OptionField(form, Lang.as("工费计算方式"), "CalType_");
            // The options come from every CalTypeEnum value.
            fdCalType.copyValues(DeptEntity.CalTypeEnum.values());
            // 车队：人(机)数
            new DoubleField(form, Lang.as("人(机)数"), "PersonMachineryNum_");

            // The production-center flag is offered only when Code_ has eight characters. A longer
            // code gets no field, so fdMakeDept stays null and MakeDept_ is saved as false.
            BooleanField fdMakeDept = null;
            if (ds.getString("Code_").length() == 8) {
                // 是否生产部
                fdMakeDept = new BooleanField(form, Lang.as("生产中心"), "MakeDept_");
                form.current().setValue(fdMakeDept.getField(), ds.getBoolean("MakeDept_"));
                // Explains that the work-in-progress stock report menu works only for departments
                // marked as production.
                section.addLine(Lang.as("生产部：设置后【部门在制库存表】菜单，才可以使用"));
            }

            jspPage.addScriptCode(html -> html.println("initModify();"));

            // Captured before readAll, which replaces Name_ with the posted value, so a rename can
            // be detected.
            String originalName = ds.getString("Name_");
            form.readAll();

            // 提交
            if (this.getRequest().getParameter("opera") != null) {
                // An emptied name is rejected before anything is sent to the service.
                if ("".equals(fdName.getString())) {
                    jspPage.setMessage(Lang.as("部门名称不能为空！"));
                    return jspPage;
                }
                // head is built field by field, so only the listed columns go to the service. An
                // empty fleet_ is sent as "0".
                DataRow head = new DataRow();
                head.setValue("Code_", code);
                head.setValue("Name_", fdName.getString());
                head.setValue("Disable_", fdDisable.getBoolean());
                // Codes that did not get the production field always save false.
                head.setValue("MakeDept_", fdMakeDept == null ? false : fdMakeDept.getBoolean());
                head.setValue("Remark_", fdRemark.getString());
                head.setValue("Depute_", form.current().getBoolean("Depute_"));
                // 车队效率系数：联系人：电话号码：经营类型
                head.setValue("EfficiencyCoefficient_", form.current().getDouble("EfficiencyCoefficient_"));
                // Contacts, phone and operating type are copied for both departments and fleets;
                // the service decides which ones it uses.
                head.setValue("contacts_", form.current().getString("contacts_"));
                head.setValue("phone_num_", form.current().getString("phone_num_"));
                head.setValue("affiliated_type_", form.current().getString("affiliated_type_"));
                // 车队
                head.setValue("fleet_", Utils.isEmpty(form.current().getString("fleet_")) ? "0" : form.current().getString("fleet_"));
                // 车队负责人
                head.setValue("Assignee_", form.current().getString("Assignee_"));
                // 工费计算方式
                head.setValue("CalType_", form.current().getString("CalType_"));
                // 默认制程
                head.setValue("ProcCode_", form.current().getString("ProcCode_"));
                // 车队：人机数
                head.setValue("PersonMachineryNum_", form.current().getString("PersonMachineryNum_"));

                // An opera value other than "save" builds head but saves nothing.
                ServiceSign modifyId;
                String opera = this.getRequest().getParameter("opera");
                if (!Utils.isEmpty(opera) && "save".equals(opera)) {
                    String changedName = fdName.getString();

                    if (isFleet) {
                        // The duplicate check runs only when a fleet's name actually changed, so
                        // saving an unchanged fleet cannot hit its own name.
                        if (!originalName.equals(changedName)) {
                            // 校验车队名称是否存在
                            var nameSet = PdmServices.TAppDept.searchName.callLocal(this, DataRow.of("Name_", changedName)).dataOut();
                            if (!nameSet.eof()) {
                                jspPage.setMessage(String.format(Lang.as("修改失败! 部门名称 %s 已存在"), changedName));
                                return jspPage;
                            }
                        }
                        // Remembers the mode so later redirects to this page keep it.
                        buff.setValue("is_fleet_", true);
                        modifyId = PdmServices.TAppDept.modifyFleet.callLocal(this, head);
                    } else {
                        buff.setValue("is_fleet_", false);
                        modifyId = PdmServices.TAppDept.Modify.callLocal(this, head);
                    }

                    if (modifyId.isFail()) {
                        jspPage.setMessage(modifyId.dataOut().message());
                        return jspPage;
                    }

                    // On success the form already shows the posted values from readAll, so no
                    // reload is needed.
                    jspPage.setMessage(String.format(Lang.as("【%s】资料修改成功！"), fdName.getString()));
                }
            }

            // Positions_ is a comma-separated list, and empty items are skipped. "A,,B" gives two
            // rows, A and B, and an empty string gives an empty grid.
            String[] positions = ds.getString("Positions_").split(",");
            var dataSet = new DataSet();
            for (var position : positions) {
                if (!Utils.isEmpty(position))
                    dataSet.append().setValue("position", position).setValue("code_", ds.getString("Code_"));
            }

            // Each grid row carries the department code so the delete link can identify it.
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataSet);
            new ItField(grid);
            new StringField(grid, Lang.as("部门职位"), "position", 8);
            // The delete link sends code and position to deletePosition, which redirects back here
            // with a message.
            OperaField opera1 = new OperaField(grid, Lang.as("操作"), 2);
            opera1.setShortName("").setValue(Lang.as("删除"))
                    .createUrl((record, html) -> html.setSite("TFrmDeptInfo.deletePosition")
                    .putParam("code", record.getString("code_"))
                    .putParam("position", record.getString("position")));

            // The add-position button passes the department code in its URL.
            UIFooter footer = jspPage.<UIFooter>getFooter();
            UrlRecord url2 = new UrlRecord();
            url2.setSite("TFrmDeptInfo.appendPosition");
            url2.putParam("code", ds.getString("Code_"));
            footer.addButton(Lang.as("新增部门职位"), url2.getUrl());

            // Shows, once, a message left by deletePosition, appendPosition or deptAcc.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

            return jspPage;
        }
    }

    /**
     * Account-subject page for a department, keyed by the deptCode request parameter. It loads the
     * current subjects through deptAccDownload and shows one debit subject and six insurance or
     * housing-fund credit subjects. On opera it saves the seven codes through deptAccModify.
     */
    public IPage deptAcc() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.<UIHeader>getHeader();
        header.setPageTitle(Lang.as("部门科目维护"));

        // Opens the buffer shared with modify so a load failure can leave its message there before
        // redirecting.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                "TFrmDeptInfo.modify")) {
            // Unlike modify, the code comes only from the request and is not read through the
            // buffer.
            String code = this.getRequest().getParameter("deptCode");
            if (code == null || "".equals(code)) {
                jspPage.setMessage(Lang.as("找不到该部门的信息，请确认是否存在！"));
                return jspPage;
            }

            // Redirect target used when the download fails.
            UrlRecord url = new UrlRecord();
            url.setSite("TFrmDeptInfo.modify");
            url.putParam("deptCode", code);

            ServiceSign svr = PdmServices.TAppDept.deptAccDownload.callLocal(this,
                    DataRow.of("code_", code));

            // On failure the message goes into the shared buffer and the user is sent to the
            // redirect URL instead of this form.
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, url.getUrl());
            }

            DataSet ds = svr.dataOut();
            // Binds the first returned record to the form.
            DataRow dataRow = ds.records().get(0);

            // The form posts back to this page with deptCode in the action URL, so the save
            // request still carries the code.
            UrlRecord url1 = new UrlRecord();
            url1.setSite("TFrmDeptInfo.deptAcc");
            url1.putParam("deptCode", code);

            UIFormVertical form = jspPage.createForm();
            form.setAction(url1.getUrl());
            form.setId("modify");
            form.setRecord(dataRow);

            // Code and name are read-only; only the subject codes can be edited.
            StringField fdCode = new StringField(form, Lang.as("部门代码"), "code_");
            form.current().setValue(fdCode.getField(), code);
            fdCode.setReadonly(true);

            StringField fdName = new StringField(form, Lang.as("部门名称"), "name_");
            fdName.current().setValue(fdName.getField(), ds.getString("name_"));
            fdName.setReadonly(true);

            // 借方
            AbstractField drAccCode = new CodeNameField(form, Lang.as("固定资产借方科目"), "dr_acc_code_")
                    .setNameField("dr_acc_name_");
            // Each subject is picked through the account edit dialog, which fills both its code
            // and name.
            drAccCode.setDialog("showAccountEditDialog");

            // 贷方
            AbstractField crPensionCode = new CodeNameField(form, Lang.as("养老险贷方科目"), "cr_pension_code_")
                    .setNameField("cr_pension_name_");
            crPensionCode.setDialog("showAccountEditDialog");

            AbstractField crUnemploymentCode = new CodeNameField(form, Lang.as("失业险贷方科目"), "cr_unemployment_code_")
                    .setNameField("cr_unemployment_name_");
            crUnemploymentCode.setDialog("showAccountEditDialog");

            AbstractField crMedicalCode = new CodeNameField(form, Lang.as("医疗险贷方科目"), "cr_medical_code_")
                    .setNameField("cr_medical_name_");
            crMedicalCode.setDialog("showAccountEditDialog");

            AbstractField crBirthCode = new CodeNameField(form, Lang.as("生育险贷方科目"), "cr_birth_code_")
                    .setNameField("cr_birth_name_");
            crBirthCode.setDialog("showAccountEditDialog");

            AbstractField crInjuryCode = new CodeNameField(form, Lang.as("工伤险贷方科目"), "cr_injury_code_")
                    .setNameField("cr_injury_name_");
            crInjuryCode.setDialog("showAccountEditDialog");

            AbstractField crHousingCode = new CodeNameField(form,
                    Lang.as("住房公积金贷方科目"), "cr_housing_code_")
                    .setNameField("cr_housing_name_");
            crHousingCode.setDialog("showAccountEditDialog");

            // Binds posted subject codes over the downloaded values.
            form.readAll();

            UIFooter footer = jspPage.<UIFooter>getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s')", form.getId()));

            // Without opera the page only displays the current subjects.
            if (this.getRequest().getParameter("opera") == null){
                return jspPage;
            }

            // Only the department code and the seven subject codes are sent; the name fields are
            // display-only.
            DataRow dataRow1 = new DataRow();
            dataRow1.setValue("code_", code);
            dataRow1.setValue("dr_acc_code_", drAccCode.getString());
            dataRow1.setValue("cr_pension_code_", crPensionCode.getString());
            dataRow1.setValue("cr_unemployment_code_", crUnemploymentCode.getString());
            dataRow1.setValue("cr_medical_code_", crMedicalCode.getString());
            dataRow1.setValue("cr_birth_code_", crBirthCode.getString());
            dataRow1.setValue("cr_injury_code_", crInjuryCode.getString());
            dataRow1.setValue("cr_housing_code_", crHousingCode.getString());

            // Success and failure both stay on this page with a message.
            ServiceSign svr1 = PdmServices.TAppDept.deptAccModify.callLocal(this, dataRow1);
            if (svr1.isFail()) {
                jspPage.setMessage(svr1.dataOut().message());
                return jspPage;
            }

            jspPage.setMessage(Lang.as("保存成功！"));
            return jspPage;
        }
    }

    /**
     * Deletes one position from a department and always redirects to modify. The outcome travels
     * as "msg" in the shared buffer, and modify shows it once.
     */
    public IPage deletePosition() {
        String code = this.getRequest().getParameter("code");
        String position = this.getRequest().getParameter("position");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                "TFrmDeptInfo.modify")) {
            // A missing code still redirects, carrying the not-found message.
            if (code == null || "".equals(code)) {
                buff.setValue("msg", Lang.as("找不到该部门的信息，请确认是否存在！"));
                return new RedirectPage(this, "TFrmDeptInfo.modify");
            }

            // Code_ and Position_ identify the row; the position is passed as received, even if
            // absent.
            ServiceSign svr = PdmServices.TAppDept.deletePosition.callLocal(this,
                    DataRow.of("Code_", code, "Position_", position));

            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
            } else {
                // The success message names the deleted position.
                buff.setValue("msg", String.format(Lang.as("部门职位【%s】删除成功！"), position));
            }

            // The redirect has no parameters; modify finds the department through the buffer.
            return new RedirectPage(this, "TFrmDeptInfo.modify");
        }
    }

    /**
     * Adds one position to the department whose code is held in the shared modify buffer. A
     * successful save redirects to modify with a message, and a failure stays here.
     */
    public IPage appendPosition() {
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.<UIHeader>getHeader();
        UIToolbar toolbar = page.<UIToolbar>getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("增加部门职位"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                "TFrmDeptInfo.modify")) {
            // The code is read through the shared buffer, so this page works when reached from
            // modify's footer link.
            String code = page.getValue(buff, "code");
            // The left menu links back to the same department's modify page.
            header.addLeftMenu("TFrmDeptInfo.modify?code=" + code, Lang.as("修改部门资料"));
            header.setPageTitle(Lang.as("增加部门职位"));
            UIFormVertical form = page.createForm();
            form.setAction("TFrmDeptInfo.appendPosition");
            form.setId("appendPosition");
            new StringField(form, Lang.as("部门职位"), "Position_");

            UIFooter footer = page.<UIFooter>getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s')", form.getId()));
            // readAll returns the submit marker. An empty result means a plain visit, so only the
            // form is shown.
            String sumbit = form.readAll();
            if (Utils.isEmpty(sumbit)) {
                return page;
            }
            // Adds Code_ to the posted row so the service knows which department the position
            // belongs to.
            ServiceSign svr1 = PdmServices.TAppDept.appendPosition.callLocal(this, form.current().setValue("Code_", code));
            if (svr1.isFail()) {
                // A failure stays on this page so the entered position is not lost.
                return page.setMessage(svr1.message());
            }
            // The message is left for modify, which shows it after the redirect.
            buff.setValue("msg", Lang.as("新增成功"));
            return new RedirectPage(this, "TFrmDeptInfo.modify");
        }
    }

    /**
     * Adds a child under the department or fleet given by pCode. It loads the parent to show its
     * name, then on any opera validates and sends a row with PCode_ to the append service. After
     * each attempt it clears name and remark so another child can be entered.
     */
    public IPage appendChild() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.<UIHeader>getHeader();
        header.setPageTitle(Lang.as("增加子部门"));
        jspPage.addScriptFile("js/TFrmDeptInfo.js");

        UIToolbar toolbar = jspPage.<UIToolbar>getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("部门资料请依实际情况填写，部门名称不允许为空，请认真操作！"));

        // Exactly one plugin is required because the code calls append_add_fields on the first
        // one.
        List<Plugin_TFrmDeptInfo_execute> plugList = PluginFactory.getPlugins(this, Plugin_TFrmDeptInfo_execute.class);
        if (plugList.size() != 1) {
            jspPage.setMessage(Lang.as("插件获取错误!"));
            return jspPage;
        }

        // Uses its own buffer key, so pCode and fleet mode stay separate from modify's stored
        // values.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                "TFrmDeptInfo.appendChild")) {
            // pCode is read through this buffer, so later posts without the parameter keep the
            // same parent.
            String PCode = jspPage.getValue(buff, "pCode");
            if (Utils.isEmpty(PCode)) {
                jspPage.setMessage(Lang.as("上级部门代码不能为空！"));
                return jspPage;
            }

            // 车队否
            String fleetParam = this.getRequest().getParameter("isFleet");
            // Same precedence as modify: the request parameter wins and is stored, otherwise the
            // stored value, otherwise department.
            boolean isFleet = false;
            if (Utils.isEmpty(fleetParam)) {
                if (!Utils.isEmpty(buff.getString("is_fleet_")))
                    isFleet = buff.getBoolean("is_fleet_");
            } else {
                isFleet = "true".equals(fleetParam);
                buff.setValue("is_fleet_", isFleet);
            }

            // Downloads the parent with the service matching its mode, and exactly one record must
            // come back.
            ServiceSign svr;
            if (isFleet) {
                // 操作车队逻辑
                svr = PdmServices.TAppDept.downloadFleet.callLocal(this, DataRow.of("Code_", PCode));
            } else {
                // 操作部门逻辑
                svr = PdmServices.TAppDept.Download.callLocal(this, DataRow.of("Code_", PCode));
            }

            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            DataSet ds = svr.dataOut();
            if (ds.size() != 1) {
                jspPage.setMessage(Lang.as("该部门资料不存在！"));
                return jspPage;
            }

            UIFormVertical form = jspPage.createForm();
            form.setAction("TFrmDeptInfo.appendChild");
            form.setId("appendChild");
            // The PCode field shows the parent's name, read-only; the code actually sent comes
            // from PCode.
            StringField fdPCode = new StringField(form, Lang.as("上级部门"), "PCode");
            form.current().setValue(fdPCode.getField(), ds.getString("Name_"));
            fdPCode.setReadonly(true);
            StringField fdName = new StringField(form, Lang.as("部门名称"), "Name_");
            StringField fdRemark = new StringField(form, Lang.as("备注"), "Remark_");

            // The single plugin's fields are added before readAll so their posted values get
            // bound.
            plugList.get(0).append_add_fields(form);

            // Binds posted values, including plugin fields such as fleet_ or Assignee_.
            form.readAll();

            UIFooter footer = jspPage.<UIFooter>getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s')", form.getId()));

            jspPage.addScriptCode(html -> {
                html.println("initAppendChild();");
            });

            // Any opera value counts as a submission here.
            if (this.getRequest().getParameter("opera") != null) {
                if (Utils.isEmpty(PCode)) {
                    jspPage.setMessage(Lang.as("上级部门代码不能为空"));
                    return jspPage;
                }

                if (Utils.isEmpty(fdName.getString())) {
                    jspPage.setMessage(Lang.as("部门名称不能为空！"));
                    return jspPage;
                }

                // Empty Depute_ and fleet_ are sent as "0", and the remark is sent only when
                // non-empty.
                DataRow dataIn = new DataRow();
                dataIn.setValue("PCode_", PCode);
                dataIn.setValue("Name_", fdName.getString());
                dataIn.setValue("Depute_", Utils.isEmpty(form.current().getString("Depute_")) ?
                        "0" : form.current().getString("Depute_"));
                // 车队效率系数：车队：经营类型
                dataIn.setValue("EfficiencyCoefficient_", form.current().getDouble("EfficiencyCoefficient_"));
                dataIn.setValue("fleet_", Utils.isEmpty(form.current().getString("fleet_")) ?
                        "0" : form.current().getString("fleet_"));
                dataIn.setValue("affiliated_type_", form.current().getString("affiliated_type_"));
                // 车队负责人
                dataIn.setValue("Assignee_", form.current().getString("Assignee_"));
                // 默认制程
                dataIn.setValue("ProcCode_", form.current().getString("ProcCode_"));
                if (!Utils.isEmpty(fdRemark.getString()))
                    dataIn.setValue("Remark_", fdRemark.getString());

                ServiceSign svr1;
                // Only in this server mode is the name checked for duplicates before baseAppend.
                // The other mode leaves that to Append.
                if (serverConfig.isFplOriginal()) {
                    var nameSet = PdmServices.TAppDept.searchName.callLocal(this, DataRow.of("Name_", fdName.getString())).dataOut();
                    if (!nameSet.eof()) {
                        jspPage.setMessage(String.format(Lang.as("部门名称 %s 已存在"), fdName.getString()));
                        return jspPage;
                    }

                    svr1 = PdmServices.TAppDept.baseAppend.callLocal(this, dataIn);
                } else {
                    svr1 = PdmServices.TAppDept.Append.callLocal(this, dataIn);
                }
                // Shows the outcome either way.
                jspPage.setMessage(svr1.isOk() ?
                        String.format(Lang.as("子部门【%s】增加成功！"), fdName.getString()) :
                        svr1.dataOut().message());
                // Name and remark are cleared after every attempt, including a failed one, while
                // the parent stays selected.
                form.current().setValue(fdName.getField(), "");
                form.current().setValue(fdRemark.getField(), "");
            }

            return jspPage;
        }
    }

    /**
     * Export page for a department's process quote details. deptCode must be found through its
     * buffer, otherwise a WorkingException is thrown. The search form's dates and filter flag go
     * into an ExportExcelQueue, which exportDirect runs on submit.
     */
    public IPage exportProcUP() throws WorkingException {
        UICustomPage jspPage = new UICustomPage(this);
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                this.getUserCode(), "TFrmDeptInfo.exportProcUP")) {
            // An empty deptCode throws instead of showing a message, so the caller must pass or
            // have stored one.
            String deptCode = jspPage.getValue(buff, "deptCode");
            if (Utils.isEmpty(deptCode)) {
                throw new WorkingException(Lang.as("deptCode 不允许为空"));
            }

            UIHeader header = jspPage.<UIHeader>getHeader();
            header.addLeftMenu(String.format("TFrmDeptInfo.modify?code=%s", deptCode),
                    Lang.as("修改部门资料"));
            header.setPageTitle(Lang.as("导出部门报价"));

            UIFormHorizontal search = jspPage.createSearch(buff);

            // Both dates use yyyy-MM-dd input and the date dialog.
            DateField beginDate = new DateField(search, Lang.as("导出起始"), "TBDate_From");
            beginDate.setPlaceholder("yyyy-MM-dd");
            beginDate.setPattern("\\d{4}-\\d{2}-\\d{2}");
            beginDate.setDialog(DialogConfig.showDateDialog());
            // The default range starts on the first day of the current month and ends today.
            search.current().setValue(beginDate.getField(), new FastDate().toMonthBof().getDate());

            DateField endDate = new DateField(search, Lang.as("导出截止"), "TBDate_To");
            endDate.setPlaceholder("yyyy-MM-dd");
            endDate.setPattern("\\d{4}-\\d{2}-\\d{2}");
            endDate.setDialog(DialogConfig.showDateDialog());
            search.current().setValue(endDate.getField(), new FastDate());

            // The duplicate-filter flag is passed to the export as deleteRepeatData.
            new BooleanField(search, Lang.as("过滤重复数据"), "deleteRepeatData");

            // 补充按钮（submit）与搜索（search）提交标记
            new ButtonField(search.getButtons(), Lang.as("导出到Excel"), "submit", "search");

            // A non-null readAll result means the export button was pressed.
            if (search.readAll() != null) {
                // 插入后台数据
                ExportExcelQueue export = new ExportExcelQueue(this,
                        ManufactureServices.TAppProcDepute.Search_ProcDeputeBDetail);
                // The export request head gets DeptCode_ plus every search field, including both
                // dates and the duplicate filter.
                DataRow headIn = export.getDataIn().head();
                headIn.setValue("DeptCode_", deptCode);
                headIn.copyValues(search.current());
                buff.close();
                // Hands the request to the export queue, which produces the response instead of
                // this page.
                return export.exportDirect("TFrmDeptInfo.exportProcUP", "TFrmDeptInfo.ExportProcUP");
            }

            // Shows, once, a message left in this page's buffer.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Routes a function id through the default dispatch inherited from the base form.
     */
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

    /**
     * Hooks that let a registered plugin extend these pages. Toolbar sections are requested on the
     * list and add pages. modify_add_section and append_add_fields on appendChild go to the single
     * required plugin, while modify and append call append_add_fields on every plugin.
     */
    public interface Plugin_TFrmDeptInfo_execute extends Plugin {

        /**
         * Receives the page handle and whether the layout is for phone; append always passes true.
         */
        void execute_add_section(IHandle handle, UIToolbar toolbar, boolean isPhone);

        /**
         * Receives the links section of modify and the department code being edited.
         */
        void modify_add_section(UISheetUrl section, String code);

        /**
         * Adds fields to the add, modify or add-child form before readAll binds the request.
         */
        void append_add_fields(UIFormVertical form);

        /**
         * Fills the phone search tab map, keyed by the type_ value that selects the list.
         */
        void execute_phone_init_map(LinkedHashMap<String, String> operateMap);
    }
}
