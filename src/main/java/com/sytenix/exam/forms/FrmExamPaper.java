/*
 * Serves the exam paper pages of the hr module: a paper list, a form that creates a paper header,
 * a detail page that edits the header and the paper's topic numbers and scores, a picker that adds
 * topics from the topic bank, a topic delete action, a subject picker and a share page with a QR
 * code. Each page builds a UICustomPage, calls local HR services through HRServiceConfig and
 * renders the result. Pages keep state in a per-user MemoryBuffer named after the page. A page
 * that redirects writes a "msg" into the target page's buffer first; the target shows that message
 * once and then clears it.
 */
package com.sytenix.exam.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.CustomField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.grid.UIDataStyle;
import cn.cerc.ui.grid.UIGridView;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIDiv;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UISpan;
import cn.cerc.ui.vcl.UIUrl;

import com.sytenix.exam.entity.ExamPaperHeadEntity;
import com.sytenix.exam.entity.ExamSubjectEntity;
import com.sytenix.exam.entity.ExamTopicEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.config.MyConfig;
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
import site.diteng.common.my.forms.ui.qrcode.UIQrCode;
import site.diteng.common.my.forms.ui.qrcode.UISavePicture;
import site.diteng.common.sign.HRServiceConfig;

/**
 * Registered as a menu form of the hr module and guarded by the hr.other.manage permission;
 * prototype scope gives every request its own form instance, so per-request state never leaks
 * between users.
 */
@Description("问卷生成管理")
@Webform(module = "hr", name = "问卷生成管理", group = MenuGroupEnum.选购菜单)
@Permission("hr.other.manage")
@Component
@Scope("prototype")
public class FrmExamPaper extends CustomForm {

    /**
     * Lists papers matching the search text, as cards on phones and as a grid elsewhere, with a
     * link from each paper to its detail page.
     */
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetUrl section2 = new UISheetUrl(toolbar);
        // Toolbar link to the paper summary form.
        section2.addUrl().setName(Lang.as("试卷汇总")).setSite("FrmExamSummary");
        UIFooter footer = jspPage.getFooter();
        // Footer button that opens the create page.
        footer.addButton(Lang.as("增加试卷"), "FrmExamPaper.append");
        // The buffer is keyed by user code and form name, so the search criteria this user typed
        // come back on later visits.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmExamPaper")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            // Non-strict mode lets the form work with fields it does not declare.
            search.strict(false);
            search.action("FrmExamPaper");
            // The template id is derived from the class name plus method, keeping it unique per
            // form and page.
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_"));
            // Loads the saved form configuration before request values are read.
            search.loadConfig(this);
            // Fills the search row that is passed to the service below.
            search.readAll(this.getRequest(), "submit");
            // -- 查询数据 --
            ServiceSign svr = HRServiceConfig.SvrExamPaperHead.search.callLocal(this, search.dataRow());
            // A failed search stops rendering and shows only the service message.
            if (svr.isFail())
                return jspPage.setMessage(svr.dataOut().message());
            DataSet dataOut = svr.dataOut();
            // Phones get stacked blocks; other clients get a tabular grid with the same four
            // columns.
            if (this.getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut).strict(false);
                SsrBlockStyleDefault blockStyle = chunk.defaultStyle();
                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                block1.slot0(blockStyle.getIt());
                block1.slot1(blockStyle.getRowString(Lang.as("问卷代码"), "paper_code_").hideTitle(true));
                // The supplier reads dataOut's current row when it runs, so the link points at
                // whichever record the chunk is positioned on while rendering.
                block1.slot2(blockStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmExamPaper.modify");
                    url.putParam("paperCode", dataOut.getString("paper_code_"));
                    return url.getUrl();
                }));
                VuiBlock1101 block11 = new VuiBlock1101(chunk);
                block11.slot0(blockStyle.getRowString(Lang.as("问卷名称"), "name_"));
                VuiBlock1101 block2 = new VuiBlock1101(chunk);
                block2.slot0(blockStyle.getRowString(Lang.as("答题时限/分钟"), "limit_time_"));
                VuiBlock1101 block3 = new VuiBlock1101(chunk);
                block3.slot0(blockStyle.getRowString(Lang.as("二维码短码"), "short_qrcode"));
            } else {
                // -- 展现清单 --
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                // Adds the row sequence number column.
                new ItField(grid);
                new StringField(grid, Lang.as("问卷代码"), "paper_code_", 3);
                new StringField(grid, Lang.as("问卷名称"), "name_", 4);
                new StringField(grid, Lang.as("答题时限/分钟"), "limit_time_", 3);
                new StringField(grid, Lang.as("二维码短码"), "short_qrcode", 4);
                OperaField opera = new OperaField(grid);
                // The callback receives each record, so every row links to the detail page with
                // its own paper_code_.
                opera.setValue(Lang.as("内容")).createUrl((record, url) -> {
                    url.setSite("FrmExamPaper.modify").putParam("paperCode", record.getString("paper_code_"));
                });
            }
            // -- 访问信息 --
            String msg = jspPage.getValue(buff, "msg");
            // Shows a pending message once, then blanks it so a refresh does not repeat it.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    @Description("增加页面")
    public IPage append() {
        // Collects the name and time settings for a new paper and, on submit, creates it and jumps
        // to its detail page.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("新增试卷"));

        // This buffer is only used to carry a pending message for this page.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmExamPaper.append")) {

            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmExamPaper.append");

            new StringField(form, Lang.as("问卷名字"), "name_");
            // Defaults are set before readAll, so any posted value takes precedence over 30
            // minutes, 3 days and difficulty 1.
            new StringField(form, Lang.as("参考时间/分钟"), "limit_time_").setValue("30");
            new StringField(form, Lang.as("截止有效期/天"), "expiration_time_").setValue("3");
            new StringField(form, Lang.as("难度系数"), "difficulty_degree_").setValue("1");

            form.readAll();

            UIFooter footer = jspPage.getFooter();
            // The button posts the form through the page script submitForm, with "append" as the
            // opera value tested below.
            footer.addButton(Lang.as("生成试卷"), String.format("javascript:submitForm('%s','append')", form.getId()));

            // The opera parameter is present only on a submit, so a plain first visit just renders
            // the empty form.
            String submit = getRequest().getParameter("opera");
            if ("append".equals(submit)) {
                // The service receives the whole form row: name, time limit, expiry and
                // difficulty.
                ServiceSign svr = HRServiceConfig.SvrExamPaperHead.append.callLocal(this, form.current());
                if (svr.isFail())
                    return jspPage.setMessage(svr.dataOut().message());
                // The message goes into the detail page's buffer, because that page, not this one,
                // will display it after the redirect.
                try (MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmExamPaper.modify")) {
                    buff2.setValue("msg", Lang.as("新增成功"));
                    // The new paper's code comes back in the service output and is passed to the
                    // detail page as paperCode.
                    return new RedirectPage(this, "FrmExamPaper.modify").put("paperCode", svr.dataOut().getString("paper_code_"));
                }
            }

            // -- 访问信息 --
            String msg = jspPage.getValue(buff, "msg");
            // Shows a pending message once, then clears it.
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    @Description("问卷详情页面")
    public IPage modify() {
        // Shows one paper: an editable header form, an editable topic table with number and score
        // per row, and links to add topics, delete a topic or share the paper.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("问卷详情"));
        UIFooter footer = jspPage.getFooter();

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = toolbar.getSheetHelp();
        // Help text telling users which header fields may be changed.
        section1.addLine(Lang.as("仅允许修改问卷名称和答题时限/分钟"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmExamPaper.modify")) {
            // The paper code is read with this page's buffer; redirects back here may omit
            // paperCode, so the code must be retrievable through that buffer.
            String paperCode = jspPage.getValue(buff, "paperCode");
            UISheetUrl section2 = new UISheetUrl(toolbar);
            // The share link is added before validation, so it appears even when paperCode turns
            // out to be empty.
            section2.addUrl().setName(Lang.as("分享试卷")).setSite("FrmExamPaper.getQRCode").putParam("paperCode", paperCode);
            // 检查 paperCode 是否合法
            if (Utils.isEmpty(paperCode)) {
                // Without a paper code nothing can be loaded, so the page stops with just this
                // message.
                jspPage.setMessage(Lang.as("paperCode 不允许为空"));
                return jspPage;
            }

            // 下载 Paper 主表数据
            ServiceSign svr1 = HRServiceConfig.SvrExamPaperHead.download.callLocal(this, DataRow.of("paper_code_", paperCode));
            // A failed header download ends the page with the service message.
            if (svr1.isFail())
                return jspPage.setMessage(svr1.dataOut().message());

            // 实例化搜索框
            UIFormHorizontal search = jspPage.createSearch(buff);
            // Seeds the form row with the stored header before the fields are built and readAll
            // runs, so the form opens showing the current values.
            search.current().copyValues(svr1.dataOut().current());

            // Code, QR short code and expiry are read-only, so the header form can only change
            // name, time limit and difficulty.
            new StringField(search, Lang.as("问卷代码"), "paper_code_").setReadonly(true);
            new StringField(search, Lang.as("问卷名称"), "name_");
            new StringField(search, Lang.as("参考时间/分"), "limit_time_");
            new StringField(search, Lang.as("难度系数"), "difficulty_degree_");
            new StringField(search, Lang.as("二维码短码"), "short_qrcode").setReadonly(true);
            new StringField(search, Lang.as("有效期/天"), "expiration_time_").setReadonly(true);

            // The save button posts submit=search, which is the value tested below.
            new ButtonField(search.getButtons(), Lang.as("保存"), "submit", "search");

            // 检录搜索框的传参
            search.readAll();
            // A header save writes its result into the buffer; the message block at the end shows
            // it in this same response.
            String submit = this.getRequest().getParameter("submit");
            if ("search".equals(submit)) {
                // 修改 Paper 主表数据
                ServiceSign svr2 = HRServiceConfig.SvrExamPaperHead.modify.callLocal(this, search.current());
                if (svr2.isFail())
                    buff.setValue("msg", svr2.dataOut().message());
                else
                    buff.setValue("msg", Lang.as("修改成功"));
            }

            // Opens the topic picker for this paper.
            footer.addButton(Lang.as("添加题目"), UrlRecord.builder("FrmExamPaper.appendTopic").put("paperCode", paperCode).build().getUrl());

            // 下载试卷主题目数据
            ServiceSign svr3 = HRServiceConfig.SvrExamPaperBody.search.callLocal(this, DataRow.of("paper_code_", paperCode));
            // A failed topic download only records a message; the page continues with whatever
            // data set the service returned.
            if (svr3.isFail()) {
                buff.setValue("msg", svr3.dataOut().message());
            }
            DataSet dataOut = svr3.dataOut();

            // Replaces the numeric type_ with its display name in place, so after this loop type_
            // holds text, not the type number.
            while (dataOut.fetch()) {
                dataOut.setValue("type_", ExamTopicEntity.TopicTypeEnums.getName(dataOut.getInt("type_")));
            }

            // The topic table and its save button appear only when the paper already has topics.
            if (dataOut.size() > 0) {
                UIDataStyle dataStyle = new UIDataStyle().setDataSet(dataOut);
                dataStyle.addFieldIt();
                // Topic number and score are the two editable columns, and they are the values
                // sent back on save.
                dataStyle.addField("it_").setName(Lang.as("题号")).setReadonly(false).setWidth(2);
                dataStyle.addField("subject_name_").setName(Lang.as("主题")).setWidth(4);
                dataStyle.addField("type_").setName(Lang.as("类型"));
                dataStyle.addField("difficulty_degree_").setName(Lang.as("难度系数"));
                dataStyle.addField("title_").setName(Lang.as("标题")).setWidth(4);
                dataStyle.addField("franction_").setName(Lang.as("分值")).setWidth(2).setReadonly(false);
                dataStyle.addField("opera").setName(Lang.as("操作")).onGetText(data -> {
                    // The delete link carries paper code, topic code and the row's it_ number, so
                    // a topic is identified together with its position in the paper.
                    return UIUrl.html(UrlRecord.builder("FrmExamPaper.deleteTopic").put("paperCode", paperCode).put("topicCode", data.source().getString("topic_code_")).put("it", data.source().getString("it_")).build().getUrl(), Lang.as("删除"));
                });

                UIForm uiForm = new UIForm(jspPage.getContent());
                UIGridView uiGridView = new UIGridView(uiForm);
                uiGridView.setDataStyle(dataStyle);

                // The submit id "modify" is the name that gatherRequest looks for.
                uiForm.addSubmit(Lang.as("保存")).setId("modify");
                // This branch runs only when gatherRequest returns a positive count for the
                // "modify" submit; the posted values are then read from the table's data set.
                if (uiForm.gatherRequest("modify") > 0) {
                    // The paper code goes in the head and one detail row per topic follows, so the
                    // service gets the full list in a single call.
                    DataSet dataIn = new DataSet();
                    dataIn.head().setValue("paper_code_", paperCode);

                    DataSet dataSet = dataStyle.dataSet();
                    // Rewinds the cursor before walking every row; every row is sent, whether or
                    // not its values changed.
                    dataSet.first();
                    while (dataSet.fetch()) {
                        dataIn.append();
                        dataIn.setValue("topic_code_", dataSet.getString("topic_code_"));
                        dataIn.setValue("it_", dataSet.getString("it_"));
                        dataIn.setValue("franction_", dataSet.getString("franction_"));
                    }
                    // Saves all topic numbers and scores of the paper in one call.
                    ServiceSign svr4 = HRServiceConfig.SvrExamPaperBody.modify.callLocal(this, dataIn);
                    if (svr4.isFail()) {
                        buff.setValue("msg", svr4.dataOut().message());
                    } else {
                        buff.setValue("msg", Lang.as("修改成功"));
                    }

                    // Redirecting after the post means a browser refresh reloads the page instead
                    // of posting again; the result message waits in the buffer.
                    return new RedirectPage(this, "FrmExamPaper.modify");
                }
            }
            // -- 访问信息 --
            String msg = jspPage.getValue(buff, "msg");
            // Shows a pending message once, then clears it.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    @Description("新增问卷题目")
    public IPage appendTopic() {
        // Lists bank topics filtered by subject, type, text and difficulty, marks topics already
        // in the paper, and adds the ticked ones to the paper.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("新增问卷题目"));
        UIToolbar toolbar = jspPage.getToolBar(this);
        UIFooter footer = jspPage.getFooter();
        // The footer's check-all box toggles the checkboxes named "item" in the grid.
        footer.setCheckAllTargetId("item");
        // Calls the postSubmit script defined below, which submits form2.
        footer.addButton(Lang.as("保存"), "javascript:postSubmit()");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmExamPaper.appendTopic")) {
            String paperCode = jspPage.getValue(buff, "paperCode");
            // Without a paper code there is no paper to add topics to, so the page stops here.
            if (Utils.isEmpty(paperCode))
                return jspPage.setMessage(Lang.as("问卷代码不允许为空"));
            // Back link to this paper's detail page.
            header.addLeftMenu(String.format("FrmExamPaper.modify?paperCode=%s", paperCode), Lang.as("问卷详情"));
            jspPage.addScriptCode(html -> {
                // Runs the page script trCheck on load.
                html.print("trCheck();");
            });
            UIFormHorizontal search = jspPage.createSearch(buff);

            UISheetHelp section1 = toolbar.getSheetHelp();
            // Looks up the paper header entity to show its name in the help panel.
            String paperName = EntityQuery.findOne(this, ExamPaperHeadEntity.class, paperCode).get().getName_();
            section1.addLine(Lang.as("问卷代码：%s"), paperCode);
            section1.addLine(Lang.as("问卷名称：%s"), paperName);

            // 主题选择
            ServiceSign svr = HRServiceConfig.SvrExamSubject.search.callLocal(this);
            // Starts as an empty map, so the subject option list is empty when the subject search
            // fails or returns no rows.
            Map<String, String> subjectMap = new HashMap<>();
            if (svr.isOk()) {
                // Builds code to label, where the label is the subject name, a tab and the topic
                // count; for example a subject with total_ 12 ends with "共12题".
                if (!svr.dataOut().eof())
                    subjectMap = svr.dataOut().records().stream()
                            .collect(Collectors.toMap(
                                    row -> row.getString("code_"),
                                    row -> row.getString("name_") + "\t" + Lang.as(" 共") + row.getString("total_") + Lang.as("题")));
            }

            new OptionField(search, Lang.as("主题选择"), "code_").copyValues(subjectMap);

            // The empty key stands for all types, followed by every topic type value.
            new OptionField(search, Lang.as("题目类型"), "type_")
                    .put("", Lang.as("全部"))
                    .copyValues(ExamTopicEntity.TopicTypeEnums.values());
            new StringField(search, Lang.as("查询条件"), "SearchText_");
            new StringField(search, Lang.as("难度等级"), "difficulty_degree_");
            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");

            // 检录搜索框传参
            search.readAll();

            // A separate form holds the grid, so selected topics post to this page with paperCode
            // in the URL and apart from the search fields.
            UIForm form2 = new UIForm(jspPage.getContent());
            form2.setAction(String.format("FrmExamPaper.appendTopic?paperCode=%s", paperCode));
            form2.setId("form2");

            // postSubmit submits form2 with opera set to "append", which triggers the save branch
            // below.
            jspPage.addScriptFunction(html -> {
                html.println("function postSubmit(){");
                html.println("submitForm('%s','append')", form2.getId());
                html.println("}");
            });

            // 下载试卷主体
            ServiceSign paperBodySvr = HRServiceConfig.SvrExamPaperBody.searchBody.callLocal(this, DataRow.of("paper_code_", paperCode));
            // Without the paper's current topics the already-added marks cannot be set, so the
            // page stops.
            if (paperBodySvr.isFail()) {
                jspPage.setMessage(paperBodySvr.dataOut().message());
                return jspPage;
            }
            DataSet paper = paperBodySvr.dataOut();

            // 下载特定题目数据
            ServiceSign TopicSvr = HRServiceConfig.SvrExamTopic.search.callLocal(this, search.current());
            // A failed topic search ends the page with the service message.
            if (TopicSvr.isFail()) {
                jspPage.setMessage(TopicSvr.dataOut().message());
                return jspPage;
            }
            DataSet topic = TopicSvr.dataOut();
            // For each bank topic, locate checks whether the paper already holds it; for example,
            // if the paper contains topic T1, the T1 row gets Checked_ true. type_name_ adds a
            // display name while type_ keeps the number that the checkbox value needs.
            while (topic.fetch()) {
                if (paper.locate("topic_code_", topic.getString("topic_code_"))) {
                    topic.setValue("Checked_", true);
                }
                topic.setValue("type_name_", ExamTopicEntity.TopicTypeEnums.getName(topic.getInt("type_")));
            }
            DataGrid grid = jspPage.createGrid(form2, topic);
            ItField it = new ItField(grid);
            AbstractField fdSelect = new CustomField(grid, Lang.as("选择"), 2);
            fdSelect.setAlign("center").setShortName("").setField("select");
            // Topics already in the paper render checked and disabled; browsers do not submit
            // disabled inputs, so only newly ticked topics post, each with a value of the form
            // code`type.
            fdSelect.createText((record, html) -> {
                boolean checked = record.getBoolean("Checked_");
                if (checked)
                    html.print("<input id=\"item\" type=\"checkbox\" checked=\"checked\" disabled=\"disabled\" name=\"item\" value=\"%s\"/>\n", record.getString("topic_code_"));
                else
                    html.print("<input id=\"item\" type=\"checkbox\" name=\"item\" value=\"%s\"/>\n", record.getString("topic_code_") + "`" + record.getString("type_"));
            });

            // Columns shown in the grid; on phones the lines below regroup them.
            StringField col1 = new StringField(grid, Lang.as("题型"), "type_name_", 4);

            TextAreaField col2 = new TextAreaField(grid, Lang.as("题目"), "title_", 6);
            StringField col3 = new StringField(grid, Lang.as("难度系数"), "difficulty_degree_", 2);
            col3.setAlign("center");

            StringField col4 = new StringField(grid, Lang.as("可选答案"), "content_", 4);
            col4.setAlign("center");

            StringField col5 = new StringField(grid, Lang.as("参考答案"), "answer_", 4);

            StringField col6 = new StringField(grid, Lang.as("备注"), "remark_", 2);

            StringField detailOpera = new StringField(grid, Lang.as("操作"), "");
            detailOpera.setShortName("").setAlign("center");
            // The detail link is drawn only for rows with a topic code and opens the topic's edit
            // page under its subject.
            detailOpera.setWidth(3).createText((data, html) -> {
                if (data.hasValue("topic_code_")) {
                    html.print("<a href='FrmExamTopic.modify?subjectCode=%s&topicCode=%s'>详情</a>", data.getString("subject_code_"), data.getString("topic_code_"));
                }
            });

            // On phones the columns are grouped into lines: number, link and type first, then one
            // line for each remaining field.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, detailOpera, col1);
                grid.addLine().addItem(col2).setTable(true);
                grid.addLine().addItem(col3).setTable(true);
                grid.addLine().addItem(col4).setTable(true);
                grid.addLine().addItem(col5).setTable(true);
                grid.addLine().addItem(col6).setTable(true);
            }

            // opera is set only by postSubmit, so a search or a first visit skips the save.
            String submit = getRequest().getParameter("opera");
            if (!(submit == null || "".equals(submit))) {
                // The parameter is null when no box was ticked; an empty detail set is still sent
                // with the paper code in the head.
                String[] tipics = getRequest().getParameterValues("item");
                DataSet dataIn = new DataSet();
                if (tipics != null) {
                    for (String topicCode : tipics) {
                        dataIn.append();
                        // Splits the posted value at the backtick; "T9`2", for example, yields
                        // topic code T9 and type 2.
                        String[] split = topicCode.split("`");
                        dataIn.setValue("topic_code_", split[0]);
                        dataIn.setValue("type_", split[1]);
                    }
                }
                dataIn.head().setValue("paper_code_", paperCode);
                // Opened so the success message can be left for the detail page shown after the
                // redirect.
                try (MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmExamPaper.modify")) {
                    ServiceSign svr2 = HRServiceConfig.SvrExamPaperBody.append.callLocal(this, dataIn);
                    // On failure the page stays here and shows the message instead of redirecting.
                    if (svr2.isFail()) {
                        jspPage.setMessage(svr2.dataOut().message());
                        return jspPage;
                    }
                    buff2.setValue("msg", Lang.as("问卷题目，设置成功"));
                    // Returns to the detail page of the same paper.
                    return new RedirectPage(this, "FrmExamPaper.modify").put("paperCode", paperCode);
                }
            }

            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, fdSelect, col2);
                grid.addLine().addItem(col3, col4).setTable(true);
            }

            // -- 访问信息 --
            String msg = jspPage.getValue(buff, "msg");
            // Shows a pending message once, then clears it.
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    @Description("删除题目")
    public IPage deleteTopic() {
        // All three values come from the link built on the detail page.
        String paperCode = getRequest().getParameter("paperCode");
        String topicCode = getRequest().getParameter("topicCode");
        String it = getRequest().getParameter("it");

        RedirectPage page;
        // Messages are written into the detail page's buffer, since every outcome redirects there.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmExamPaper.modify")) {
            // The delete names the paper, topic and position it_ together.
            ServiceSign svr = HRServiceConfig.SvrExamPaperBody.delete.callLocal(this, DataRow.of("paper_code_", paperCode, "topic_code_", topicCode, "it_", it));
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
                // On failure the redirect carries no paperCode, so the detail page has to find the
                // code through its buffer.
                return new RedirectPage(this, "FrmExamPaper.modify");
            }
            try (MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmExamPaper.modify")) {
                // The success message quotes the paper code.
                buff2.setValue("msg", String.format(Lang.as("%s 题目删除成功"), paperCode));
                page = new RedirectPage(this, "FrmExamPaper.modify").put("paperCode", paperCode);
            }
        }

        // Redirects to the detail page of the same paper.
        return page;
    }

    /**
     * Seeds the subject picker's buffer with a title and a prior page, then opens the picker.
     */
    public IPage appendStep1() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmExamPaper.subjectChoose")) {
            buff.setValue("FrmExamPaper.subjectChoose", Lang.as("选择主题"));
            buff.setValue("proirPage", "FrmExamSubject");
        }
        // Buffer values are written before the redirect, so the picker can read them on its first
        // request.
        return new RedirectPage(this, "FrmExamPaper.subjectChoose");
    }

    @Description("主题选择")
    public IPage subjectChoose() {
        // Searches subjects by type and text and lists them with a choose link for each row.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("主题选择"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmExamPaper.subjectChoose")) {

            UIFormHorizontal search = jspPage.createSearch(buff);
            new OptionField(search, Lang.as("主题类型"), "type_")
                    .copyValues(ExamSubjectEntity.SubjectTypeEnums.values());
            new StringField(search, Lang.as("查询条件"), "SearchText_").setPlaceholder(Lang.as("请输入查询条件"));
            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");

            search.readAll();

            // The search row built from the form filters the subjects.
            ServiceSign svr = HRServiceConfig.SvrExamSubject.search.callLocal(this, search.current());
            if (svr.isFail())
                return jspPage.setMessage(svr.dataOut().message());
            DataSet dataOut = svr.dataOut();
            // -- 展现清单 --
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            OperaField opera2 = new OperaField(grid);
            // Each row links to the create page with its subject code as the code parameter.
            opera2.createText((data, html) -> {
                String code = data.getString("code_");
                html.print("<a href=\"FrmExamPaper.append?code=%s\">选择</a>", code);
            });
            ItField it = new ItField(grid);

            StringField col1 = new StringField(grid, Lang.as("代码"), "code_", 4);
            col1.setShortName("");
            StringField col3 = new StringField(grid, Lang.as("名称"), "name_", 4);
            DoubleField col4 = new DoubleField(grid, Lang.as("数量"), "total_", 4);

            StringField col5 = new StringField(grid, Lang.as("备注"), "remark_", 4);

            // Phone layout: number with code first, then one line per field.
            if (this.getClient().isPhone()) {

                grid.addLine().addItem(it, col1);
                grid.addLine().addItem(col5).setTable(true);
                grid.addLine().addItem(col3).setTable(true);
                grid.addLine().addItem(col3).setTable(true);
                grid.addLine().addItem(col4).setTable(true);
            }
            // -- 访问信息 --
            String msg = jspPage.getValue(buff, "msg");
            // Shows a pending message once, then clears it.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    /**
     * Builds a share card for one paper: its name, a QR code of the install URL, the expiry date
     * and a button that saves the card as a picture.
     */
    public IPage getQRCode() {
        UICustomPage page = new UICustomPage(this);
        // 加载本页样式表
        page.addCssFile("css/FrmCarQrCode.css");
        UIHeader header = page.getHeader();
        header.setPageTitle(Lang.as("二维码"));

        // The paper code is taken only from the request, never from a buffer.
        String paperCode = this.getRequest().getParameter("paperCode");
        // The back link is added before the check, so it stays available on the error page too.
        header.addLeftMenu(String.format("FrmExamPaper.modify?paperCode=%s", paperCode), Lang.as("修改问卷"));
        if (Utils.isEmpty(paperCode))
            return page.setMessage("paperCode" + Lang.as(" 不允许为空"));
        // 请求二维码及卡片名称
        ServiceSign svr = HRServiceConfig.SvrExamPaperHead.buildQrCode.callLocal(this, DataRow.of("paper_code_", paperCode, "class_", FrmPaperDecoder.class.getSimpleName()));
        // A failed QR build ends the page with the service message.
        if (svr.isFail())
            return page.setMessage(svr.dataOut().message());

        // The current output row supplies the card name and expiry.
        DataRow record = svr.dataOut().current();
        UIDiv qrCodeBox = new UIDiv(page.getContent()).setCssClass("qrCodeBox");

        UIDiv qrBox = new UIDiv(qrCodeBox).setCssClass("qrBox");

        // 显示卡片标题
        new UISpan(qrBox).setText(record.getString("name_"));
        // 显示二维码
        MyConfig myConfig = SpringBean.get(MyConfig.class);
        String qrcode = svr.dataOut().getString("code_");
        // Joins the external base address with "i." plus the code; a base B and code C give
        // "B/i.C".
        String installUrl = String.join("/", myConfig.external(), "i." + qrcode);
        UIQrCode qrCode = new UIQrCode(qrBox);
        qrCode.setCode(installUrl);

        // 二维码过期的时间
        if (record.hasValue("expiration_time_")) {
            new UISpan(qrBox).setText(Lang.as("截止日期：") + record.getString("expiration_time_"));
        }

        // 保存二维码图片按钮
        UISavePicture saveButton = new UISavePicture(qrCodeBox);
        // The picture is taken from the .qrBox element, so it holds the name, the QR code and the
        // expiry line but not the save button.
        saveButton.setSelector(".qrBox");
        // The saved file is named after the card name plus the word for QR code.
        saveButton.setPictureName(record.getString("name_") + Lang.as("二维码"));
        return page;
    }

    /**
     * Dispatches any function id to the default handler, which picks the page method by that id.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}
