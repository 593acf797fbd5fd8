/*
 * Serves the list, add, edit and delete pages for the topics of one question subject, and passes
 * each read or write to the HR exam-topic service through callLocal. execute lists a subject's
 * topics with a type filter and text search. append and modify build input forms and submit them,
 * and delete removes one topic and redirects. Short status messages pass between pages by storing
 * "msg" in a per-user MemoryBuffer opened under the target page's name before a RedirectPage. The
 * target page shows that message once and then clears it.
 */
package com.sytenix.exam.forms;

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
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;

import com.sytenix.exam.entity.ExamTopicEntity.TopicTypeEnums;
import com.sytenix.exam.utils.ExamUtils;

import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormHorizontal;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.sign.HRServiceConfig;

@Description("问卷题目管理")
@Webform(module = "hr", name = "问卷题目管理", group = MenuGroupEnum.选购菜单)
@Permission("hr.other.manage")
@Component
@Scope("prototype")
public class FrmExamTopic extends CustomForm {

    @Override
    public IPage execute() {
        // Builds the topic list for the subject in subjectCode. The footer offers one add button
        // per topic type, and the results of the search service fill a grid.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmExamSubject", Lang.as("问卷题库管理"));
        UIToolbar toolbar = jspPage.getToolBar(this);
        // 猜您想问
        UISheetHelp helpSheet = toolbar.getSheetHelp();
        helpSheet.addLine(Lang.as("1、输入查询条件可以直接搜索指定的题库"));
        helpSheet.addLine(Lang.as("2、点击选择类型可查询相同类型的题库"));
        UISheetUrl urlSheet = new UISheetUrl(toolbar);
        urlSheet.addUrl().setName(Lang.as("问卷生成管理")).setSite("FrmExamPaper");

        // The buffer is opened with the user code and this page's name. append and delete write
        // their success messages into a buffer opened under the same name.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExamTopic")) {
            UIFooter footer = jspPage.getFooter();
            String subjectCode = jspPage.getValue(buff, "subjectCode");
            // A subject code is required, because every add link and the search itself are scoped
            // to it.
            if (Utils.isEmpty(subjectCode)) {
                return jspPage.setMessage(Lang.as("subjectCode 不允许为空"));
            }
            helpSheet.addLine(String.format(Lang.as("主题代码：%s"), subjectCode));
            // Each add button passes the subject code and the type as the ordinal of a
            // TopicTypeEnums constant, turned into a string. append parses it back with
            // Integer.valueOf.
            footer.addButton(Lang.as("增加单选"), UrlRecord.builder("FrmExamTopic.append")
                    .put("subjectCode", subjectCode)
                    .put("type", String.valueOf(TopicTypeEnums.单选.ordinal()))
                    .build().getUrl());
            footer.addButton(Lang.as("增加多选"), UrlRecord.builder("FrmExamTopic.append")
                    .put("subjectCode", subjectCode)
                    .put("type", String.valueOf(TopicTypeEnums.多选.ordinal()))
                    .build().getUrl());
            footer.addButton(Lang.as("增加判断"), UrlRecord.builder("FrmExamTopic.append")
                    .put("subjectCode", subjectCode)
                    .put("type", String.valueOf(TopicTypeEnums.判断.ordinal()))
                    .build().getUrl());
            footer.addButton(Lang.as("增加简答"), UrlRecord.builder("FrmExamTopic.append")
                    .put("subjectCode", subjectCode)
                    .put("type", String.valueOf(TopicTypeEnums.简答.ordinal()))
                    .build().getUrl());

            UIFormHorizontal search = jspPage.createSearch(buff);
            search.setAction("FrmExamTopic");
            // The empty key labelled as all lets a search run with no type filter.
            new OptionField(search, Lang.as("题库类型"), "type_").put("", Lang.as("全部")).copyValues(TopicTypeEnums.values());

            new cn.cerc.ui.fields.StringField(search, Lang.as("查询条件"), "SearchText_")
                    .setPlaceholder(Lang.as("请输入查询条件"));
            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");
            search.readAll();
            // The subject code is set into the search row after readAll, so the search service
            // always gets the page's subject even though no search field holds it.
            search.current().setValue("subject_code_", subjectCode);
            ServiceSign svr = HRServiceConfig.SvrExamTopic.search.callLocal(this, search.current());
            if (svr.isFail()) {
                return jspPage.setMessage(svr.dataOut().message());
            }
            DataSet dataOut = svr.dataOut();
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            ItField itField = new ItField(grid);
            TextAreaField titleCol = new TextAreaField(grid, Lang.as("标题"), "title_", 6);
            StringField difficultyCol = new StringField(grid, Lang.as("难度系数等级"), "difficulty_degree_", 2);
            StringField contentCol = new StringField(grid, Lang.as("可选答案"), "content_", 4);
            // The content_ column is drawn from the map that ExamUtils.format returns. Each entry
            // prints as "key,value" on its own line, and rows with empty content print nothing.
            contentCol.createText((record, html) -> {
                if (!Utils.isEmpty(record.getString("content_"))) {
                    Map<String, String> map = ExamUtils.format(record.getString("content_"));
                    map.forEach((k, v) -> html.print("%s,%s<br/>", k, v));
                }
            });
            StringField answerCol = new StringField(grid, Lang.as("参考答案"), "answer_", 4);
            StringField remarkCol = new StringField(grid, Lang.as("备注"), "remark_", 2);

            OperaField opera = new OperaField(grid);
            opera.setShortName("");
            // The edit link for each row carries the page's subject code and that row's
            // topic_code_, which are the two values modify needs to download the topic.
            opera.createUrl((record, url) -> url.setSite("FrmExamTopic.modify").putParam("subjectCode", subjectCode)
                    .putParam("topicCode", record.getString("topic_code_")));
            // Only phone clients get an explicit layout. The first line holds the index, title and
            // edit link, and each other column gets its own table line.
            if (getClient().isPhone()) {
                grid.addLine().addItem(itField, titleCol, opera);
                grid.addLine().addItem(difficultyCol).setTable(true);
                grid.addLine().addItem(remarkCol).setTable(true);
                grid.addLine().addItem(contentCol).setTable(true);
                grid.addLine().addItem(answerCol).setTable(true);
            }

            String msg = jspPage.getValue(buff, "msg");
            // After it is shown, the message is reset to an empty string, so it appears only once
            // after the redirect that set it.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    @Description("增加页面")
    public IPage append() {
        // Shows a new-topic form for the subject and type in the request or buffer. On an "append"
        // submit it calls the append service and redirects to the list.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmExamSubject", Lang.as("问卷题库管理"));
        header.addLeftMenu("FrmExamTopic", Lang.as("问卷题目管理"));
        header.setPageTitle(Lang.as("新增题目"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExamTopic.append")) {
            String subjectCode = jspPage.getValue(buff, "subjectCode");
            if (Utils.isEmpty(subjectCode)) {
                return jspPage.setMessage("subjectCode" + Lang.as(" 不允许为空"));
            }
            String type = jspPage.getValue(buff, "type");
            // The type must be present, because every branch below compares Integer.valueOf(type)
            // with enum ordinals. A value that is not numeric makes Integer.valueOf throw
            // NumberFormatException.
            if (Utils.isEmpty(type)) {
                return jspPage.setMessage("type" + Lang.as(" 不允许为空"));
            }
            UIToolbar toolbar = jspPage.getToolBar(this);
            // 猜您想问
            UISheetHelp helpSheet = toolbar.getSheetHelp();
            helpSheet.addLine(Lang.as("1、难度系数（1-5）：数字越大难度越高"));

            //如果类型不是简答
            if (TopicTypeEnums.简答.ordinal() != Integer.valueOf(type)) {
                helpSheet.addLine(Lang.as("1、答题选项格式：选项序,选项描述;"));
                helpSheet.addLine(Lang.as("2、参考答案格式：选项序1,选项序2"));
            }
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmExamTopic.append");
            // The type field is read-only, and its value is forced to the incoming type, so the
            // posted type_ matches the button that opened the page.
            new OptionField(form, Lang.as("类型"), "type_").copyValues(TopicTypeEnums.values()).setReadonly(true);
            form.current().setValue("type_", type);
            new TextAreaField(form, Lang.as("标题"), "title_").setShowStar(true);
            new StringField(form, Lang.as("难度系数"), "difficulty_degree_").setValue("1");
            new StringField(form, Lang.as("备注"), "remark_");
            // A true/false topic is pre-filled with two options and reference answer "1", so the
            // user can save it without typing the options.
            if (TopicTypeEnums.判断.ordinal() == Integer.valueOf(type)) {
                new TextAreaField(form, Lang.as("答题选项"), "content_")
                        .setPlaceholder(Lang.as("请按照指定格式录入")).setRows(5).setCols(3)
                        .setValue(Lang.as("1,正确,2,错误"));
                new StringField(form, Lang.as("参考答案"), "answer_")
                        .setPlaceholder(Lang.as("请按照指定格式录入")).setValue("1");
            } else {
                //简答题没有答题选项
                if (TopicTypeEnums.简答.ordinal() != Integer.valueOf(type)) {
                    new TextAreaField(form, Lang.as("答题选项"), "content_")
                            .setPlaceholder(Lang.as("请按照指定格式录入")).setRows(5).setCols(3);
                }
                new TextAreaField(form, Lang.as("参考答案"), "answer_")
                        .setPlaceholder(Lang.as("请按照指定格式录入")).setRows(5).setCols(3);
            }
            UIFooter footer = jspPage.getFooter();
            // The save button submits the form with the value "append". readAll returns that
            // value, and the code below uses it to tell a save from a first visit.
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));
            String submit = form.readAll();
            if ("append".equals(submit)) {
                // The subject code comes from the page's own parameter, and the form row is then
                // copied on top of it. The new topic is always tied to the subject the page was
                // opened for.
                DataRow headIn = DataRow.of("subject_code_", subjectCode);
                headIn.copyValues(form.current());
                ServiceSign svr = HRServiceConfig.SvrExamTopic.append.callLocal(this, headIn);
                if (!svr.isFail()) {
                    // On success the message goes into the list page's buffer, not this one,
                    // because the redirect lands on the list page and that page reads its own
                    // buffer.
                    try (MemoryBuffer msgBuff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExamTopic")) {
                        msgBuff.setValue("msg", Lang.as("新增成功"));
                        // The redirect takes the subject code that the service returned, so the
                        // list opens on the subject the topic was saved under.
                        return new RedirectPage(this, "FrmExamTopic").put("subjectCode", svr.dataOut().getString("subject_code_"));
                    }
                }
                // On failure the service message is stored here and then read straight back below.
                // The form stays on screen with the user's input and the error.
                buff.setValue("msg", svr.dataOut().message());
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
        // Loads one topic with the download service into an edit form and saves the changes
        // through the modify service. The page then redirects back to itself so the success
        // message shows.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmExamSubject", Lang.as("问卷题库管理"));
        header.addLeftMenu("FrmExamTopic", Lang.as("问卷题目管理"));
        header.setPageTitle(Lang.as("修改题目"));
        UIFooter footer = jspPage.getFooter();
        UIToolbar toolbar = jspPage.getToolBar(this);
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExamTopic.modify")) {
            String topicCode = jspPage.getValue(buff, "topicCode");
            String subjectCode = jspPage.getValue(buff, "subjectCode");
            UISheetUrl urlSheet = new UISheetUrl(toolbar);
            urlSheet.addUrl().setName(Lang.as("删除题目")).setSite("FrmExamTopic.delete")
                    .putParam("subjectCode", subjectCode).putParam("topicCode", topicCode);

            if (Utils.isEmpty(topicCode)) {
                jspPage.setMessage(Lang.as("topicCode 不允许为空"));
                return jspPage;
            }
            // The download is keyed by topic code and subject code. A failure, such as a topic not
            // found, ends the page with the service message.
            ServiceSign downloadSvr = HRServiceConfig.SvrExamTopic.download.callLocal(this,
                    DataRow.of("topic_code_", topicCode, "subject_code_", subjectCode));
            if (downloadSvr.isFail()) {
                return jspPage.setMessage(downloadSvr.dataOut().message());
            }

            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmExamTopic.modify");
            // The stored topic is copied into the form before readAll, and headIn copies the form
            // row after it. The row sent to modify therefore carries whatever readAll left in the
            // form on top of the stored values.
            form.current().copyValues(downloadSvr.dataOut().current());
            new OptionField(form, Lang.as("题目类型"), "type_").copyValues(TopicTypeEnums.values()).setReadonly(true);
            new StringField(form, Lang.as("题目代码"), "topic_code_").setReadonly(true);
            new StringField(form, Lang.as("难度系数"), "difficulty_degree_");
            new TextAreaField(form, Lang.as("题目标题"), "title_");
            new StringField(form, Lang.as("备注"), "remark_");
            // The options field appears only when the stored topic has content, which keeps
            // short-answer topics free of an options box.
            if (!Utils.isEmpty(downloadSvr.dataOut().current().getString("content_"))) {
                new TextAreaField(form, Lang.as("可选答案"), "content_");
            }
            new TextAreaField(form, Lang.as("参考答案"), "answer_");
            form.readAll();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));
            DataRow headIn = DataRow.of("subject_code_", subjectCode, "topic_code_", topicCode);
            headIn.copyValues(form.current());
            // Unlike append, the submit is detected by reading the opera request parameter
            // directly, which the save button fills with "modify".
            String submit = getRequest().getParameter("opera");
            if ("modify".equals(submit)) {
                ServiceSign modifySvr = HRServiceConfig.SvrExamTopic.modify.callLocal(this, headIn);
                if (!modifySvr.isFail()) {
                    // The success message is written to this page's buffer because the redirect
                    // returns to the same page, where it is read and cleared below.
                    buff.setValue("msg", Lang.as("修改成功"));
                    return new RedirectPage(this, "FrmExamTopic.modify")
                            .put("subjectCode ", subjectCode).put("topicCode ", topicCode);
                }
                buff.setValue("msg", modifySvr.dataOut().message());
            }

            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    @Description("删除题目")
    public IPage delete() {
        // Topic and subject codes come straight from the request parameters that the delete link
        // in modify sets, not from a buffer.
        String topicCode = this.getRequest().getParameter("topicCode");
        String subjectCode = this.getRequest().getParameter("subjectCode");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExamTopic.modify")) {
            ServiceSign svr = HRServiceConfig.SvrExamTopic.delete.callLocal(this,
                    DataRow.of("subject_code_", subjectCode, "topic_code_", topicCode));
            // On failure the service message goes to the edit page's buffer, and the user is sent
            // back to the edit page to read it.
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, "FrmExamTopic.modify")
                        .put("subjectCode", subjectCode);
            }
            try (MemoryBuffer msgBuff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExamTopic")) {
                // On success the message, with the subject code filled in, goes to the list page's
                // buffer, and the redirect opens that subject's list.
                msgBuff.setValue("msg", String.format(Lang.as("%s 题目删除成功"), subjectCode));
                return new RedirectPage(this, "FrmExamTopic")
                        .put("subjectCode", subjectCode);
            }
        }
    }

    /**
     * Returns true when any character occurs more than once in s, and false for null or empty
     * input. Each character's first and last positions are compared, which takes quadratic time.
     * For example, "abca" gives indexOf('a') 0 and lastIndexOf('a') 3, so the result is true,
     * while "abc" gives false.
     */
    public static boolean containRepeatChar(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        char[] arr = s.toCharArray();
        for (char c : arr) {
            if (s.indexOf(c) != s.lastIndexOf(c)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}
