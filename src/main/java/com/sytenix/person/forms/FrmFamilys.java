/*
 * Serves a web form for keeping employee social-relation records: a searchable list, an add form,
 * an edit form and a delete action that redirects. Each action builds a UICustomPage and sends a
 * DataRow to the matching HrServices.SvrFamilys service (search, append, modify, delete) through
 * callLocal. On failure the page shows the service's message. All four actions open the same
 * per-user MemoryBuffer named "FrmFamilys". Delete writes a "msg" entry into it before
 * redirecting, and the list and edit pages read that entry, show it once and blank it. The list is
 * drawn as stacked blocks on phones and as a two-line grid otherwise.
 */
package com.sytenix.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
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
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.grid.lines.AbstractGridLine;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.sign.HrServices;

/**
 * 员工社会关系登记
 * 
 */
@Webform(module = "hr", name = "员工社会关系登记", group = MenuGroupEnum.日常操作)
@Description("维护员工社会关系信息，可进行查询、新增、修改、删除操作")
@Permission("hr.base.manage")
@Component
@Scope("prototype")
public class FrmFamilys extends CustomForm {

    /**
     * Builds the list page: a search form whose values are kept in the user buffer, a call to the
     * search service with those values, then the results as phone blocks or a desktop grid, and
     * finally any message left in the buffer by a redirect.
     */
    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        // 标题栏
        UIToolbar toolbar = jspPage.getToolBar(this);
        // The toolbar help section carries the page caption, and the footer's add button leads to
        // the append action of this same form.
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("员工社会关系登记"));
        // 底部按钮
        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("增加"), "FrmFamilys.append");
        // 用户表单缓存
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmFamilys")) {
            // 查询栏
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmFamilys");
            // Starts from an empty row; readAll fills it from the request, and strict(false) is
            // passed to the form.
            DataRow dataIn = new DataRow();
            search.buffer(buff).dataRow(dataIn).strict(false);
            // 查询条件：员工查询
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(FrmFamilys.this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(FrmFamilys.this.getClass().getSimpleName() + "_execute_search_pc");
            }
            // 查询备注
            SsrFormStyleDefault formStyle = search.defaultStyle();

            // The free-text box matches on the relation's name, relation and remark, as the
            // placeholder says, and is wrapped in the custom search button block.
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(
                    formStyle.getString(Lang.as("查询条件"), "SearchText_").placeholder(Lang.as("关系人姓名、关系、备注"))));

            // Employee code is read-only here and can only be filled through the staff selection
            // dialog. Its visibility uses the display value chosen above.
            search.addBlock(
                    formStyle.getCodeName(Lang.as("员工查询"), "Code_", DialogConfig.showstaffSupDialog()).placeholder(Lang.as("请点击选择员工")).readonly(true))
                    .display(display);
            search.loadConfig(this);

            // Reads the posted search values into the form's row, with "submit" passed as the
            // trigger field; that row is what goes to the search service.
            search.readAll(getRequest(), "submit");
            // 根据返回值查询数据
            ServiceSign svr = HrServices.SvrFamilys.search.callLocal(this, search.dataRow());
            // A failed search ends the page with only the service message; no list is drawn.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            DataSet dataOut = svr.dataOut();
            // 内容显示
            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault style = chunk.defaultStyle();

                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(style.getIt());
                // The name links to the staff edit page for the employee. The lambda reads Code_
                // from dataOut when it runs, so it picks up whichever record is current at render
                // time.
                block1.slot1(style.getRowString(Lang.as("姓名"), "PName").url(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmStaffMan.modify");
                    url.putParam("code", dataOut.getString("Code_"));
                    return url.getUrl();
                }).hideTitle(true));

                VuiBlock2101 block2 = new VuiBlock2101(chunk);
                block2.slot0(style.getRowString(Lang.as("关系人姓名"), "Name_"));
                block2.slot1(style.getRowString(Lang.as("关系"), "Relation_"));

                VuiBlock2101 block3 = new VuiBlock2101(chunk);
                block3.slot0(style.getRowString(Lang.as("年龄"), "Age_"));
                // Gender_ is shown by position in this list: 0 unknown, 1 male, 2 female. These
                // match the option keys used in the add and edit forms.
                block3.slot1(style.getNumber(Lang.as("性别："), "Gender_").toList(Lang.as("未知"), Lang.as("男"), Lang.as("女")));

                VuiBlock2101 block4 = new VuiBlock2101(chunk);
                block4.slot0(style.getRowString(Lang.as("职业"), "Duty_"));
                block4.slot1(style.getRowString(Lang.as("职称"), "TechName_"));

                VuiBlock1101 block5 = new VuiBlock1101(chunk);
                block5.slot0(style.getRowString(Lang.as("备注"), "Remark_"));
            } else {
                // Desktop grid: the first line holds the columns below, and a second line under
                // each record shows the remark.
                DataGrid dataGrid = jspPage.createGrid(jspPage.getContent(), dataOut);
                // 序号
                new ItField(dataGrid);
                StringField fd_Code = new StringField(dataGrid, Lang.as("姓名"), "PName", 4);
                fd_Code.setShortName("");
                // The employee name column links to the staff edit page using the record's Code_.
                fd_Code.createUrl((DataRow record, UrlRecord url) -> {
                    url.setSite("FrmStaffMan.modify");
                    url.putParam("code", record.getString("Code_"));
                });
                // 关系人姓名
                StringField fd_Name = new StringField(dataGrid, Lang.as("关系人姓名"), "Name_", 6);
                // 关系
                StringField fd_Relation = new StringField(dataGrid, Lang.as("关系"), "Relation_", 6);
                // 年龄
                StringField fd_Age = new StringField(dataGrid, Lang.as("年龄"), "Age_", 6);
                // 性别
                RadioField fd_Gender = new RadioField(dataGrid, Lang.as("性别"), "Gender_", 4);
                fd_Gender.add(Lang.as("未知"), Lang.as("男"), Lang.as("女"));
                // 职业
                StringField fd_Duty = new StringField(dataGrid, Lang.as("职业"), "Duty_", 6);
                // 职称
                StringField fd_TechName = new StringField(dataGrid, Lang.as("职称"), "TechName_", 6);
                // The operation column links to this form's modify action, keyed by the record's
                // UID_.
                OperaField fd_Opera = new OperaField(dataGrid);
                fd_Opera.setShortName("");
                fd_Opera.createUrl((DataRow record, UrlRecord url) -> {
                    url.setSite("FrmFamilys.modify");
                    url.putParam("uid", record.getString("UID_"));
                });

                // 增加备注
                AbstractGridLine line1 = dataGrid.getLine(1);
                // The blank read-only field fills the first cell of the remark line so the remark
                // lines up after it.
                StringField fd_null = new StringField(line1, "", "_blank");
                fd_null.setReadonly(true);
                StringField fd_Remark = new StringField(line1, Lang.as("备注"), "Remark_");
                fd_Remark.setReadonly(true);

                // The remark cell spans one column fewer than the main line has fields. With the
                // nine fields created above (index, name, relation name, relation, age, gender,
                // duty, title, operation) the span is 9 - 1 = 8.
                line1.getCell(1).setColSpan(dataGrid.getMasterLine().getFields().size() - 1);

                // Line visibility follows the current record's Remark_, so a record without a
                // remark gets no visible remark line.
                dataGrid.setBeforeOutput(line -> {
                    line.setVisible(!Utils.isEmpty(line.dataSet().getString("Remark_")));
                });
            }
            // 返回提示信息
            String msg = jspPage.getValue(buff, "msg");
            // A message left in the buffer, for example by delete, is shown once and then blanked
            // so a later visit to the list does not repeat it.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
            return jspPage;
        }
    }

    /**
     * Shows an empty add form. When the request carries opera=append, it sends the posted values
     * to the append service, then keeps the user on the same page for another entry.
     */
    public IPage append() {
        // 新增
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("增加员工社会关系"));
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("增加员工社会关系，请依实际情况填写"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmFamilys")) {
            // 创建表单组件
            UIFormVertical form = jspPage.createForm();
            // The form posts back to this same action, and its id "append" is what the footer's
            // submit script names.
            form.setAction("FrmFamilys.append");
            form.setId("append");
            // 底部按钮
            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));
            // 员工代码
            StringField fd_stdOne = new StringField(form, Lang.as("员工代码"), "Code_");
            // Employee code is read-only and filled only from the staff dialog.
            fd_stdOne.setDialog(DialogConfig.showstaffSupDialog()).setPlaceholder(Lang.as("请点击获取员工代码")).setReadonly(true);
            // 关系人姓名
            StringField fd_Name = new StringField(form, Lang.as("关系人姓名"), "Name_");
            // Name and relation are required and show a star. Age, duty and title below are also
            // required but show no star.
            fd_Name.setRequired(true).setShowStar(true);
            // 关系
            StringField fd_Relation = new StringField(form, Lang.as("关系"), "Relation_");
            fd_Relation.setRequired(true).setShowStar(true);
            // 年龄
            StringField fd_Age = new StringField(form, Lang.as("年龄"), "Age_");
            fd_Age.setRequired(true);
            // 性别
            OptionField dm_Gender = new OptionField(form, Lang.as("性别"), "Gender_");
            // Gender is stored as the string keys 0, 1 and 2, which the list page maps back to
            // unknown, male and female.
            dm_Gender.put("0", Lang.as("未知"));
            dm_Gender.put("1", Lang.as("男"));
            dm_Gender.put("2", Lang.as("女"));
            // 职业
            StringField fd_Duty = new StringField(form, Lang.as("职业"), "Duty_");
            fd_Duty.setRequired(true);
            // 职称
            StringField fd_TechName = new StringField(form, Lang.as("职称"), "TechName_");
            fd_TechName.setRequired(true);
            // 备注
            TextAreaField fd_Remark = new TextAreaField(form, Lang.as("备注"), "Remark_");

            // Fills the form's current row from the request. On a first visit there is no opera
            // parameter, so the blank form is returned as is.
            form.readAll();
            // 获取点击保存按钮时操作
            String submit = getRequest().getParameter("opera");
            // Saving happens only when opera equals "append"; the null check keeps first visits
            // from reaching the service.
            if (submit != null && "append".equals(submit)) {
                // 获取保存的数据
                DataRow headIn = form.current();
                // 新增到数据库
                ServiceSign callLocal = HrServices.SvrFamilys.append.callLocal(this, headIn);
                if (callLocal.isFail()) {
                    jspPage.setMessage(callLocal.dataOut().message());
                    return jspPage;
                } else {// 新增成功清空界面值
                    // After a successful insert the current row is cleared so the page comes back
                    // empty for the next entry.
                    form.current().clear();
                    jspPage.setMessage(Lang.as("添加成功，您可以继续添加或返回！"));
                    return jspPage;
                }
            }
            return jspPage;
        }
    }

    /**
     * Loads one record by its uid through the search service and shows its audit details and an
     * edit form. When the request carries opera=modify, it saves the posted values through the
     * modify service.
     */
    public IPage modify() {
        // 修改
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("修改"));
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("修改员工社会关系，请依实际情况填写！"));

        // The buffer is passed to getValue when reading both uid and msg, and is the one where
        // delete leaves its message.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmFamilys")) {
            String uid = jspPage.getValue(buff, "uid");
            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);
            // The list's search service is reused here with only UID_ set, and the form shows the
            // current row of what it returns.
            ServiceSign callLocal = HrServices.SvrFamilys.search.callLocal(this, headIn);
            if (callLocal.isFail()) {
                jspPage.setMessage(callLocal.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = callLocal.dataOut();

            // Audit lines show who created and last updated the record, linking each user code to
            // UserInfo with the user name as text.
            section1.addLine("%s<a href=\"UserInfo?code=%s\">%s</a>", Lang.as("建档人员："), dataOut.getString("AppUser_"),
                    dataOut.getString("AppName"));
            section1.addLine(Lang.as("建档时间：") + dataOut.getString("AppDate_"));
            section1.addLine("%s<a href=\"UserInfo?code=%s\">%s</a>", Lang.as("更新人员："), dataOut.getString("UpdateUser_"),
                    dataOut.getString("UpdateName"));
            section1.addLine(Lang.as("更新时间：") + dataOut.getString("UpdateDate_"));

            // 创建表单组件
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmFamilys.modify");
            // The stored record is attached before the fields are built and before readAll, so the
            // fields start from saved values and posted values are then read into the form.
            form.setRecord(dataOut.current());
            // 底部按钮
            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));
            // Delete is a plain link carrying the uid, handled by the delete action below.
            footer.addButton(Lang.as("删除"), String.format("FrmFamilys.delete?uid=%s", uid));
            // 员工代码
            StringField fd_stdOne = new StringField(form, Lang.as("员工代码"), "Code_");
            fd_stdOne.setDialog(DialogConfig.showstaffSupDialog()).setPlaceholder(Lang.as("请点击获取员工代码")).setReadonly(true);
            // 关系人姓名
            StringField fd_Name = new StringField(form, Lang.as("关系人姓名"), "Name_");
            fd_Name.setRequired(true).setShowStar(true);
            // 关系
            StringField fd_Relation = new StringField(form, Lang.as("关系"), "Relation_");
            fd_Relation.setRequired(true).setShowStar(true);
            // 年龄
            StringField fd_Age = new StringField(form, Lang.as("年龄"), "Age_");
            fd_Age.setRequired(true);
            // 性别
            OptionField dm_Gender = new OptionField(form, Lang.as("性别"), "Gender_");
            dm_Gender.put("0", Lang.as("未知"));
            dm_Gender.put("1", Lang.as("男"));
            dm_Gender.put("2", Lang.as("女"));
            // 职业
            StringField fd_Duty = new StringField(form, Lang.as("职业"), "Duty_");
            fd_Duty.setRequired(true);
            // 职称
            StringField fd_TechName = new StringField(form, Lang.as("职称"), "TechName_");
            fd_TechName.setRequired(true);
            // 备注
            TextAreaField fd_Remark = new TextAreaField(form, Lang.as("备注"), "Remark_");
            // Same field set and rules as the add form, so a record saved from either form has the
            // same columns.
            form.readAll();
            // 获取点击保存按钮时操作
            String submit = getRequest().getParameter("opera");
            if (submit != null && "modify".equals(submit)) {
                // 获取保存的数据
                DataRow headIn2 = new DataRow();
                // Posted values are copied into a fresh row and UID_ is set from the request,
                // because the form has no UID_ field and the modify service needs the key.
                headIn2.copyValues(form.current());
                headIn2.setValue("UID_", uid);
                // 修改数据库
                ServiceSign svr = HrServices.SvrFamilys.modify.callLocal(this, headIn2);
                if (svr.isFail()) {
                    jspPage.setMessage(svr.dataOut().message());
                    return jspPage;
                }
                // The success message can still be replaced by a buffered message read just below.
                jspPage.setMessage(Lang.as("修改成功！"));
            }
            // 返回提示信息
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
            return jspPage;
        }
    }

    /**
     * Deletes the record named by the uid request parameter and always answers with a redirect, so
     * the result message has to travel through the shared buffer.
     */
    public IPage delete() {
        // 删除
        try (MemoryBuffer buff1 = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmFamilys")) {
            String uid = getRequest().getParameter("uid");
            DataRow headIn = new DataRow();
            // Only UID_ is sent; the delete service needs no other field from this form.
            headIn.setValue("UID_", uid);
            ServiceSign callLocal = HrServices.SvrFamilys.delete.callLocal(this, headIn);
            if (callLocal.isFail()) {
                // On a failed delete the message goes into the FrmFamilys buffer and the
                // user is sent back to modify, which reads that message and shows it.
                buff1.setValue("msg", callLocal.dataOut().message());
                // The uid goes back into the URL so the edit page can reload the same record.
                return new RedirectPage(this, String.format("FrmFamilys.modify?uid=%s", uid));
            }
            // A successful delete also writes into the FrmFamilys buffer, because the redirect
            // goes to the list page, which reads its message from that buffer.
            buff1.setValue("msg", Lang.as("删除成功"));
            // Redirects to the list, which picks up the success message from the buffer.
            return new RedirectPage(this, "FrmFamilys");
        }
    }

    /**
     * Leaves dispatch of the requested function id to CustomForm's default handling.
     */
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
