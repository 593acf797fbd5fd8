/*
 * Manages questionnaire subjects through a searchable list, an add form, an edit form and a delete
 * action. Each page builds its UI, reads request values, calls the matching SvrExamSubject service
 * locally, and then either renders the result or redirects. Pages pass one-shot messages through
 * per-user MemoryBuffers keyed by page name. Adding a subject and a successful delete write to the
 * list page's buffer, while saving an edit and a failed delete write to the modify page's buffer.
 * A page that reads msg from its buffer shows it and then clears it, so a message appears only on
 * the next render.
 */
package com.sytenix.exam.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.VuiForm;

import com.sytenix.exam.entity.ExamSubjectEntity;

import java.util.LinkedHashMap;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.sign.HRServiceConfig;

@Description("问卷题库管理")
@Component
@Scope("prototype")
@Webform(module = "hr", name = "问卷题库管理", group = MenuGroupEnum.选购菜单)
@Permission("hr.other.manage")
public class FrmExamSubject extends CustomForm {

    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);

        UIToolbar toolbar = jspPage.getToolBar(this);
        var section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("1、输入查询条件可以直接搜索指定的主题"));
        section1.addLine(Lang.as("2、点击选择类型可选相同类型的主题"));

        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("增加主题"), "FrmExamSubject.append");

        // The buffer is keyed by user and page name, so this user's search criteria and pending
        // messages persist across requests; try-with-resources closes it once the page is built.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExamSubject")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmExamSubject");
            search.buffer(buff);
            search.strict(false);
            // Phones start with the type filter hidden and use the mobile template; other clients
            // get a choosable display and the _pc template.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            var formStyle = search.defaultStyle();
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_"));
            // LinkedHashMap keeps the enum declaration order, and keys are ordinals as strings;
            // for example, the first constant becomes key "0" mapped to its name, and that key is
            // the value stored in type_.
            var subjectMap = new LinkedHashMap<String, String>();
            for (var item : ExamSubjectEntity.SubjectTypeEnums.values()) {
                subjectMap.put(item.ordinal() + "", item.name());
            }
            // The empty key is added before the enum entries, so the all-types option with an
            // empty value is listed first.
            search.addBlock(formStyle.getString(Lang.as("主题类型"), "type_").toMap("", Lang.as("全部")).toMap(subjectMap))
                    .display(display);

            // The search row must be filled from the saved config and the request before it is
            // handed to the search service below.
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            // On failure, the service message replaces the whole result view.
            var svr = HRServiceConfig.SvrExamSubject.search.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                return jspPage.setMessage(svr.dataOut().message());
            }

            DataSet dataOut = svr.dataOut();
            if (getClient().isPhone()) {
                var chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut).strict(false);

                var blockStyle = chunk.defaultStyle();

                var block1 = new VuiBlock310101(chunk);
                block1.slot0(blockStyle.getIt());
                block1.slot1(blockStyle.getRowString(Lang.as("名称"), "name_"));
                // The lambda reads code_ from dataOut's current record when it runs rather than
                // when it is created, so the link follows whichever row is being rendered.
                block1.slot2(blockStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmExamSubject.modify");
                    url.putParam("code", dataOut.getString("code_"));
                    return url.getUrl();
                }));

                var block2 = new VuiBlock1101(chunk);
                // The count links to the topic list filtered by this subject's code.
                block2.slot0(blockStyle.getRowNumber(Lang.as("数量"), "total_").url(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmExamTopic").putParam("subjectCode", dataOut.getString("code_"));
                    return url.getUrl();
                }));

                var block3 = new VuiBlock1101(chunk);
                block3.slot0(blockStyle.getRowString(Lang.as("备注"), "remark_"));
            } else {
                // Grid columns mirror the phone blocks: an index, a star-marked name, a count
                // linking to topics, the remark, and an edit link.
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                var col2 = new StringField(grid, Lang.as("名称"), "name_", 4);
                col2.setShowStar(true);
                var col4 = new DoubleField(grid, Lang.as("数量"), "total_", 4);
                col4.createUrl((var row, var url) -> {
                    return url.setSite("FrmExamTopic").putParam("subjectCode", row.getString("code_"));
                });
                new StringField(grid, Lang.as("备注"), "remark_", 4);
                var opera = new OperaField(grid);
                opera.setShortName("");
                opera.createUrl((var row, var url) -> {
                    return url.setSite("FrmExamSubject.modify").putParam("code", row.getString("code_"));
                });
            }

            // This flash message is written by append or delete before they redirect here; it is
            // shown once and then cleared so a refresh does not repeat it.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    @Description("增加页面")
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("新增主题"));

        // This buffer only carries messages for the add page; the success message goes to the list
        // page's buffer instead.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmExamSubject.append")) {
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmExamSubject.append");

            new OptionField(form, Lang.as("类型"), "type_")
                    .copyValues(ExamSubjectEntity.SubjectTypeEnums.values());
            new StringField(form, Lang.as("名字"), "name_");
            new StringField(form, Lang.as("备注"), "remark_");

            // readAll copies the submitted values into form.current(), which is the row the append
            // service receives.
            form.readAll();
            UIFooter footer = jspPage.getFooter();
            // The second argument "append" matches the opera check below; a plain visit without it
            // just renders the empty form.
            footer.addButton(Lang.as("保存"),
                    String.format("javascript:submitForm('%s','append')", form.getId()));

            String submit = getRequest().getParameter("opera");
            if ("append".equals(submit)) {
                var svr = HRServiceConfig.SvrExamSubject.append.callLocal(this, form.current());
                if (svr.isFail()) {
                    return jspPage.setMessage(svr.dataOut().message());
                }

                // 新增成功调转页面回到首页
                try (MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                        "FrmExamSubject")) {
                    // Writing into the list page's buffer makes the list show this message once
                    // after the redirect.
                    buff2.setValue("msg", Lang.as("新增成功"));
                    return new RedirectPage(this, "FrmExamSubject");
                }
            }

            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    @Description("修改页面")
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("修改主题"));

        UIFooter footer = jspPage.getFooter();

        UIToolbar toolbar = jspPage.getToolBar(this);
        var section1 = toolbar.getSheetHelp();
        section1.addLine(Lang.as("仅允许修改主题备注和名称"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmExamSubject.modify")) {
            // The redirect after saving carries no code parameter, so the reloaded page depends on
            // this buffer to supply the code.
            String code = jspPage.getValue(buff, "code");

            // The delete link is added before the empty-code check, so the toolbar shows it even
            // when the error message below is returned.
            var section2 = new UISheetUrl(toolbar);
            section2.addUrl().setName(Lang.as("删除主题")).setSite("FrmExamSubject.delete").putParam("subjectCode",
                    code);

            if (Utils.isEmpty(code)) {
                jspPage.setMessage(Lang.as("code 不允许为空"));
                return jspPage;
            }

            var svr1 = HRServiceConfig.SvrExamSubject.download.callLocal(this, DataRow.of("code_", code));
            if (svr1.isFail()) {
                return jspPage.setMessage(svr1.dataOut().message());
            }

            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmExamSubject.modify");

            // Stored values are copied in before readAll, so values submitted with the form
            // override the ones loaded from the service.
            form.current().copyValues(svr1.dataOut().current());

            new OptionField(form, Lang.as("主题类型"), "type_")
                    .copyValues(ExamSubjectEntity.SubjectTypeEnums.values()).setReadonly(true);
            new StringField(form, Lang.as("主题代码"), "code_").setReadonly(true);
            new StringField(form, Lang.as("主题名称"), "name_");
            new StringField(form, Lang.as("备注"), "remark_");
            form.readAll();

            footer.addButton(Lang.as("保存"),
                    String.format("javascript:submitForm('%s','modify')", form.getId()));

            // Success and failure both store their message in this page's buffer and redirect back
            // here, so the page reloads fresh data and shows the outcome once.
            String submit = getRequest().getParameter("opera");
            if ("modify".equals(submit)) {
                var svr2 = HRServiceConfig.SvrExamSubject.modify.callLocal(this, form.current());
                if (svr2.isFail()) {
                    buff.setValue("msg", svr2.dataOut().message());
                } else {
                    buff.setValue("msg", Lang.as("修改成功"));
                }
                return new RedirectPage(this, "FrmExamSubject.modify");
            }

            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    @Description("删除页面")
    public IPage delete() {
        // A missing parameter gives null, which is passed to the service as code_.
        String subjectCode = getRequest().getParameter("subjectCode");

        try (MemoryBuffer buff1 = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmExamSubject.modify")) {
            var svr = HRServiceConfig.SvrExamSubject.delete.callLocal(this, DataRow.of("code_", subjectCode));
            // On failure, the message goes to the modify page's buffer so it shows on the edit
            // page after the redirect.
            if (svr.isFail()) {
                buff1.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, "FrmExamSubject.modify");
            }
            try (MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                    "FrmExamSubject")) {
                // Success is reported on the list page; for example, with code A1 the untranslated
                // text reads "A1 主题删除成功".
                buff2.setValue("msg", String.format(Lang.as("%s 主题删除成功"), subjectCode));
                return new RedirectPage(this, "FrmExamSubject");
            }
        }
    }

    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}
