/*
 * Web pages for reviewing exam answer sheets. The default page lists submitted sheets filtered by
 * paper and date, appends highest, lowest and average score rows, and links each sheet to the
 * modify page. The review page lists unreviewed topic answers across papers and saves edited
 * scores and statuses in one post. The modify page merges one user's sheet header, the paper's
 * topics and that user's answers, and saves the header and per-topic scores separately. Pages pass
 * one-shot messages through per-user MemoryBuffer entries keyed by form name, and delete writes
 * into the buffers that the modify and default pages read.
 */
package com.sytenix.exam.forms;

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
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.grid.FieldStyleDefine;
import cn.cerc.ui.grid.UIDataStyle;
import cn.cerc.ui.grid.UIGridView;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIButton;
import cn.cerc.ui.vcl.UIForm;

import com.sytenix.exam.entity.ExamTopicEntity;
import com.sytenix.exam.entity.ExamUserAnswerEntity;
import com.sytenix.exam.utils.ExamUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.cache.UserList;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFormHorizontal;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.sign.HRServiceConfig;

/**
 * 问卷审核管理
 */
@Description("问卷审核管理")
@Webform(module = "hr", name = "答卷审核管理", group = MenuGroupEnum.选购菜单)
@Permission("hr.other.manage")
@Component
@Scope("prototype")
public class FrmExamSummary extends CustomForm {
    /**
     * Used to turn the reviewer code stored on each answer sheet into a display name for the list.
     */
    @Autowired
    private UserList userList;

    /**
     * 问卷汇总
     */
    @Description("问卷汇总")
    public IPage execute() {
        // The page is always returned, either with rows or with a message, so the early returns
        // below still render the toolbar and search.
        UICustomPage jspPage = new UICustomPage(this);
        UISheetUrl sheetUrl = new UISheetUrl(jspPage.getToolBar());
        // Toolbar link to the review page, which works per topic answer rather than per sheet.
        sheetUrl.addUrl()
                .setName(Lang.as("未审核答案管理"))
                .setSite("FrmExamSummary.review");
        // Per-user buffer for this page; it keeps the search values between visits and carries the
        // one-shot "msg" that delete writes after a successful removal.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmExamSummary")) {
            // 查询条件
            VuiForm search = new VuiForm(jspPage.getContent());
            // The default search covers the 30 days before today up to today, stored as date
            // strings.
            DataRow dataIn = new DataRow();
            dataIn.setValue("dateFrom", new FastDate().inc(Datetime.DateType.Day, -30).getDate());
            dataIn.setValue("dateTo", new FastDate().getDate());
            search.dataRow(dataIn);
            search.buffer(buff);
            search.strict(false);
            search.action("FrmExamSummary");
            // On phones the optional search blocks start hidden; on PC they can be toggled, and a
            // separate template id keeps the two layouts' settings apart.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            {// 题目
                SsrFormStyleDefault formStyle = search.defaultStyle();
                search.addBlock(formStyle
                        .getSearchTextButton()
                        .field("SearchText_"));
            }

            {// 问卷
                // The paper list feeds the select as code to name; the empty key added first
                // stands for all papers, and a HashMap keeps no fixed order for the remaining
                // entries.
                ServiceSign paperSvr = HRServiceConfig.SvrExamPaperHead.search.callLocal(this);
                Map<String, String> items = new HashMap<>();
                paperSvr.dataOut().records().forEach(row -> {
                    items.put(row.getString("paper_code_"), row.getString("name_"));
                });
                search.addBlock(search.defaultStyle()
                        .getString(Lang.as("选择问卷"), "paper_code_")
                        .toMap("", Lang.as("所有问卷"))
                        .toMap(items)).display(display);
            }

            {// 日期
                // The date range is always shown and required, and accepts only the four-two-two
                // digit pattern shown in the placeholder.
                search.addBlock(search.defaultStyle()
                        .getDateRange(Lang.as("日期范围"), "dateFrom", "dateTo")
                        .pattern("\\d{4}-\\d{2}-\\d{2}")
                        .placeholder("yyyy-MM-dd").required(true))
                        .display(ViewDisplay.强制显示.ordinal());
            }

            // Config is loaded before reading the request, and the resulting search.dataRow()
            // becomes the query sent to the answer service below.
            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit");

            // 读取答卷
            ServiceSign svr = HRServiceConfig.SvrExamUserAnswer.search.callLocal(this, search.dataRow());
            // On failure the page returns at once with the service message, so any pending buffer
            // message is not shown or cleared on this visit.
            if (svr.isFail()) {
                return jspPage.setMessage(svr.dataOut().message());
            }
            DataSet dataOut = svr.dataOut();

            // Summary rows are added only when the query returned rows; an empty result shows an
            // empty list without them.
            if (!dataOut.eof()) {
                // Rows with no reviewer code keep review_user_name_ blank instead of a name
                // lookup.
                while (dataOut.fetch()) {
                    if (!Utils.isEmpty(dataOut.getString("review_user_")))
                        dataOut.setValue("review_user_name_", userList.getName(dataOut.getString("review_user_")));
                }

                // Taken over the answer rows before any summary row exists; scores 80, 95 and 60
                // give 95, and an empty stream would give 0.
                double max = dataOut.records().stream().mapToDouble(row -> row.getDouble("score_")).max().orElse(0);
                // Summary rows carry custom_ = true, which the renderers below use to hide the
                // review link and the yes/no text.
                dataOut.append().setValue("custom_", true).setValue("paper_name_", Lang.as("最高分")).setValue("score_", max);

                // The highest-score row is already appended here, but its score equals an existing
                // one, so the minimum is unchanged; 80, 95, 60 and the 95 row give 60.
                double min = dataOut.records().stream().mapToDouble(row -> row.getDouble("score_")).min().orElse(0);
                dataOut.append().setValue("custom_", true).setValue("paper_name_", Lang.as("最低分")).setValue("score_", min);

                // This average skips the appended maximum and minimum rows. Scores 80, 95, 60 give
                // 235 / 3 ≈ 78.33.
                double average = dataOut.records().stream().filter(row -> !row.getBoolean("custom_"))
                        .mapToDouble(row -> row.getDouble("score_")).average().orElse(0);
                dataOut.append().setValue("custom_", true).setValue("paper_name_", Lang.as("平均分")).setValue("score_", average);
            }

            // Phones get a card layout built from blocks; other clients get a grid with the same
            // columns.
            if (this.getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut).strict(false);

                // 基础样式
                SsrBlockStyleDefault blockStyle = chunk.defaultStyle();

                // 公共样式集合
                SsrChunkStyleCommon chunkStyle = new SsrChunkStyleCommon();

                {
                    // 序号+试卷名称+操作
                    VuiBlock310101 block = new VuiBlock310101(chunk);
                    // Slot 0 shows the row sequence number, slot 1 the paper name without a title.
                    block.slot0(blockStyle.getIt());
                    block.slot1(blockStyle
                            .getRowString(Lang.as("试卷名称"), "paper_name_")
                            .hideTitle(true)
                    );
                    // The callback reads the current row of dataOut while the chunk renders, so it
                    // must stay bound to the same data set; summary rows return an empty string
                    // and get no link.
                    block.slot2(chunkStyle
                            .getCustomHideTitle(Lang.as("操作"), "opera_", () -> {
                                        if (!dataOut.getBoolean("custom_")) {
                                            UrlRecord url = new UrlRecord();
                                            url.setSite("FrmExamSummary.modify");
                                            url.putParam("paperCode", dataOut.getString("paper_code_"));
                                            url.putParam("userCode", dataOut.getString("code_"));
                                            return String.format("<a href='%s' target='_blank'>审核</a>", url.getUrl());
                                        }
                                        return "";
                                    }
                            ));
                }

                {
                    // 手机号码
                    VuiBlock1101 block = new VuiBlock1101(chunk);
                    // Candidate phone number, stored in code_, which is also the userCode passed
                    // to the modify page.
                    block.slot0(blockStyle.getRowString(Lang.as("手机号码"), "code_"));
                }

                {
                    // 考生姓名+分数
                    VuiBlock2101 block = new VuiBlock2101(chunk);
                    // Name and score share one line; summary rows fill only score_ and
                    // paper_name_, so their name is blank.
                    block.slot0(blockStyle.getRowString(Lang.as("考生姓名"), "userName_"));
                    block.slot1(blockStyle.getRowNumber(Lang.as("分数"), "score_"));
                }

                {
                    // 提交时间+答题耗时
                    VuiBlock2101 block = new VuiBlock2101(chunk);
                    // used_time_ is shown as stored text, labelled in minutes.
                    block.slot0(blockStyle.getRowString(Lang.as("提交时间"), "submit_time_"));
                    block.slot1(blockStyle.getRowString(Lang.as("答题耗时/分钟"), "used_time_"));
                }

                {
                    // 审卷人员+审核状态
                    VuiBlock2101 block = new VuiBlock2101(chunk);
                    // The reviewer name comes from the lookup loop above; audit_status_ is
                    // rendered as a boolean.
                    block.slot0(blockStyle.getRowString(Lang.as("审卷人员"), "review_user_name_"));
                    block.slot1(blockStyle.getRowBoolean(Lang.as("已审核"), "audit_status_"));
                }

                {
                    // 备注
                    VuiBlock1101 block = new VuiBlock1101(chunk);
                    // Free-text remark of the sheet.
                    block.slot0(blockStyle.getRowString(Lang.as("备注"), "remark_"));
                }
            } else {
                // The grid binds to the same dataOut, including the appended summary rows.
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                // Sequence number column.
                ItField itField = new ItField(grid);

                // All columns use width 4 and read the fields named by the answer search service.
                StringField paperNameField = new StringField(grid, Lang.as("试卷名称"), "paper_name_", 4);
                StringField phoneField = new StringField(grid, Lang.as("手机号码"), "code_", 4);
                StringField nameField = new StringField(grid, Lang.as("考生姓名"), "userName_", 4);
                DoubleField scoreField = new DoubleField(grid, Lang.as("分数"), "score_", 4);
                DateField submitDate = new DateField(grid, Lang.as("提交时间"), "submit_time_", 4);
                StringField usedTimeField = new StringField(grid, Lang.as("答题耗时/分钟"), "used_time_", 4);
                StringField remarkField = new StringField(grid, Lang.as("备注"), "remark_", 4);
                // Rendered through the callback below instead of the raw value.
                StringField reviewField = new StringField(grid, Lang.as("已审核"), "audit_status_", 4);
                // Summary rows print nothing; others print yes or no from the boolean
                // audit_status_.
                reviewField.createText((record, html) -> {
                    if (!record.getBoolean("custom_")) {
                        if (record.getBoolean("audit_status_")) {
                            html.print(Lang.as("是"));
                        } else {
                            html.print(Lang.as("否"));
                        }
                    }
                });
                // Filled only for sheets that have a reviewer code.
                StringField reviewUser = new StringField(grid, Lang.as("审卷人员"), "review_user_name_", 4);
                // Operation column; the builder form produces the same modify URL as the phone
                // callback.
                OperaField opera = new OperaField(grid);
                // Summary rows are skipped so only real sheets get a review link opening in a new
                // tab.
                opera.createText((record, text) -> {
                    if (!record.getBoolean("custom_")) {
                        text.print("<a href='%s' target='_blank'>审核</a>",
                                UrlRecord.builder("FrmExamSummary.modify")
                                        .put("paperCode", record.getString("paper_code_"))
                                        .put("userCode", record.getString("code_"))
                                        .build().getUrl()
                        );
                    }
                });
            }
            // Shows a message left by another request, such as the delete success text, then
            // clears it so it appears only once.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    @Description("审核所有未审核的题目")
    public IPage review() {
        // Review page for single topic answers across all matching sheets.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("未审核管理"));
        // Called before the buffer opens because its rows serve both the paper select and the
        // paper name lookup in the answer loop.
        ServiceSign paperSvr = HRServiceConfig.SvrExamPaperHead.search.callLocal(this);
        // Own buffer, separate from the list page, holding this page's search values and the save
        // message.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                "FrmExamSummary.review")) {
            VuiForm search = new VuiForm(jspPage.getContent());

            // 默认近期1个月
            DataRow dataRow = new DataRow();
            // Same 30-day default range as the list page.
            dataRow.setValue("dateFrom", new FastDate().inc(Datetime.DateType.Day, -30));
            dataRow.setValue("dateTo", new FastDate());
            search.dataRow(dataRow);
            search.buffer(buff);
            search.strict(false);
            // Phone and PC again differ in block visibility and template id.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_review_search");
            if (!this.isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_review_search_pc");
            }

            // 日期范围
            SsrFormStyleDefault style = search.defaultStyle();
            SsrFormStyleExtends extStyle = new SsrFormStyleExtends();
            // The date range is wrapped with the search button so both sit in one block, and it
            // stays required.
            search.addBlock(extStyle.getCustomSearchButton(style.getDateRange(Lang.as("日期范围"), "dateFrom", "dateTo")
                    .placeholder("yyyy-MM-dd")
                    .pattern("\\d{4}-\\d{2}-\\d{2}").required(true)
            ));

            {
                // 问卷
                Map<String, String> items = new HashMap<>();
                // Empty key means all papers, as on the list page.
                paperSvr.dataOut().records().forEach(row -> {
                    items.put(row.getString("paper_code_"), row.getString("name_"));
                });
                search.addBlock(style.getString(Lang.as("选择问卷"), "paper_code_").
                        toMap("", Lang.as("所有问卷"))
                        .toMap(items)).display(display);
            }

            {
                // 选择状态
                Map<String, String> auditStatusMap = new LinkedHashMap<>();
                // Option keys are the enum ordinals as strings and the labels are the enum names;
                // the LinkedHashMap keeps enum order, and no empty "all" entry is added.
                for (ExamUserAnswerEntity.AuditStatuBodyEnum item : ExamUserAnswerEntity.AuditStatuBodyEnum.values()) {
                    auditStatusMap.put(item.ordinal() + "", item.name());
                }
                search.addBlock(style
                        .getString(Lang.as("选择状态"), "audit_status_")
                        .toMap(auditStatusMap))
                        .display(display);
            }

            // The filled search row is passed as is to loadAnswer.
            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit");

            // 加载需要审核的试题
            ServiceSign answerSvr = HRServiceConfig.SvrExamPaperReview.loadAnswer.callLocal(this, search.dataRow());
            // The failure message goes to the buffer and the page returns without the grid.
            if (answerSvr.isFail()) {
                buff.setValue("msg", answerSvr.dataOut().message());
                return jspPage;
            }
            DataSet userAnswers = answerSvr.dataOut();

            // 将类型编号转换为名称
            while (userAnswers.fetch()) {
                userAnswers.setValue("type_",
                        ExamTopicEntity.TopicTypeEnums.getName(userAnswers.getInt("type_")));
                if (paperSvr.dataOut().locate("paper_code_", userAnswers.getString("paper_code_"))) {
                    userAnswers.setValue("paper_name_", paperSvr.dataOut().getString("name_"));
                }
            }

            // 没有需要审核的题目
            if (userAnswers.size() <= 0) {
                return jspPage;
            }

            // 数据展示
            UIDataStyle dataStyle = new UIDataStyle().setDataSet(userAnswers);
            dataStyle.addField("paper_name_").setName(Lang.as("问卷名称"));
            dataStyle.addField("it_").setName(Lang.as("题号"));
            dataStyle.addField("type_").setName(Lang.as("类型"));
            dataStyle.addField("title_").setName(Lang.as("题目"));
            FieldStyleDefine contentField = dataStyle.addField("content_").setName(Lang.as("题目选项"));
            // content_ holds encoded options that ExamUtils.format turns into key and value pairs,
            // printed one "key,value" per line and escaped because they are inserted as HTML.
            contentField.onGetText(data -> {
                String string = data.getString();
                StringBuilder sb = new StringBuilder();
                if (!Utils.isEmpty(string)) {
                    Map<String, String> map = ExamUtils.format(string);
                    map.forEach((k, v) -> {
                        sb.append(String.format("%s,%s<br/>", escapeHtml(k), escapeHtml(v)));
                    });
                }
                return sb.toString();
            });
            dataStyle.addField("difficulty_degree_").setName(Lang.as("难度系数"));
            dataStyle.addField("real_answer_").setName(Lang.as("参考答案"));
            dataStyle.addField("franction_").setName(Lang.as("分数"));
            dataStyle.addField("name_").setName(Lang.as("用户姓名"));
            // User answers are free text, so they are escaped before display.
            dataStyle.addField("answer_").setName(Lang.as("用户答案"))
                    .onGetText(data -> escapeHtml(data.getString()));
            // Only score and status are editable; the others are read-only columns.
            dataStyle.addField("tscore_").setName(Lang.as("得分")).setReadonly(false).setWidth(2);
            dataStyle.addField("audit_status_").setName(Lang.as("审核状态"))
                    .setReadonly(false)
                    .onGetText(dataStyle.getEnum(ExamUserAnswerEntity.AuditStatuBodyEnum.class));

            // The grid sits inside its own form so the save button posts the edited cells.
            UIForm uiForm = new UIForm(jspPage.getContent());
            uiForm.setId("form2");
            new UIGridView(uiForm).setDataStyle(dataStyle);
            UIButton uiButton = uiForm.addSubmit(Lang.as("保存"));
            uiButton.setId("modify");
            // A positive count marks a post from the save button; the loop below then reads
            // tscore_ and audit_status_ from the same data set, so the edited values are expected
            // there.
            if (uiForm.gatherRequest("modify") > 0) {
                DataSet dataIn = new DataSet();
                DataSet dataSet = dataStyle.dataSet();
                // Resets the cursor left at the end by the type-name loop so fetch walks every row
                // again.
                dataSet.first();
                while (dataSet.fetch()) {
                    dataIn.append();
                    // Each row carries its own paper and user code because one page can mix
                    // answers from many sheets.
                    dataIn.setValue("paper_code_", dataSet.getString("paper_code_"));
                    dataIn.setValue("code_", dataSet.getString("code_"));
                    dataIn.setValue("it_", dataSet.getString("it_"));
                    dataIn.setValue("tscore_", dataSet.getString("tscore_"));
                    dataIn.setValue("audit_status_", dataSet.getInt("audit_status_"));
                }
                // All rows, changed or not, are sent in a single call.
                ServiceSign paperBodySvr = HRServiceConfig.SvrExamPaperReview.modifyScore.callLocal(this, dataIn);
                if (paperBodySvr.isFail()) {
                    return jspPage.setMessage(paperBodySvr.dataOut().message());
                } else {
                    // Success stores the message and redirects to a plain GET, where the else
                    // branch below shows it once.
                    buff.setValue("msg", Lang.as("修改成功"));
                    return new RedirectPage(this,
                            "FrmExamSummary.review");
                }
            } else {
                // Shows and clears the message from the previous save or failure.
                String msg = jspPage.getValue(buff, "msg");
                if (!"".equals(msg)) {
                    jspPage.setMessage(msg);
                    buff.setValue("msg", "");
                }
            }
        }
        return jspPage;
    }

    @Description("修改页面")
    public IPage modify() {
        // Edit page for one user's sheet on one paper.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("问卷审核"));
        // The status selects built below mark no option as selected, so this script copies each
        // select's select-val attribute into its value on load.
        jspPage.addScriptCode(html -> {
            html.print("    let arr = $(\"select[name='audit_status_']\");\n" +
                    "    for (let index = 0; index < arr.length; index++) {\n" +
                    "    let jselect = $(arr[index]);\n" +
                    "    let val = jselect.attr('select-val');\n" +
                    "    jselect.val(val);\n" +
                    "}\n");
        });
        // The buffer keeps userCode and paperCode so a later visit without parameters can reopen
        // the same sheet.
        try (
                MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                        "FrmExamSummary.modify")
        ) {
            // Both codes are required; without either the page shows only an error.
            String userCode = jspPage.getValue(buff, "userCode");
            if (Utils.isEmpty(userCode)) {
                return jspPage.setMessage(Lang.as("userCode 不允许为空"));
            }
            String paperCode = jspPage.getValue(buff, "paperCode");
            if (Utils.isEmpty(paperCode)) {
                return jspPage.setMessage(Lang.as("paperCode 不允许为空"));
            }

            // 加载用户答卷
            ServiceSign answerSvr = HRServiceConfig.SvrExamUserAnswer.downloadPaper.callLocal(this,
                    DataRow.of(
                            "paper_code_", paperCode,
                            "code_", userCode
                    )
            );
            if (answerSvr.isFail()) {
                return jspPage.setMessage(answerSvr.dataOut().message());
            }
            DataSet dataUserAnswer = answerSvr.dataOut();

            UIFormHorizontal form = jspPage.createSearch();

            // 获取用户答卷头部数据
            form.current().copyValues(dataUserAnswer.current());
            form.setAction("FrmExamSummary.modify");
            StringField stringField = new StringField(form, Lang.as("试卷名称"), "paper_name_");
            stringField.setReadonly(true);
            StringField phoneField = new StringField(form, Lang.as("手机号码"), "code_");
            StringField nameField = new StringField(form, Lang.as("考生姓名"), "userName_");
            StringField scoreField = new StringField(form, Lang.as("总分"), "score_");
            new StringField(form, Lang.as("答题耗时"), "used_time_").setReadonly(true);
            StringField remarkField = new StringField(form, Lang.as("备注"), "remark_");
            BooleanField reviewField = new BooleanField(form, Lang.as("已审核"), "audit_status_");
            // The button posts submit=search, which is the value tested below to decide whether to
            // save the header.
            ButtonField bfSubmit = new ButtonField(form.getButtons(), Lang.as("保存"), "submit", "search");
            form.readAll();
            String submit = this.getRequest().getParameter("submit");
            if ("search".equals(submit)) {
                // Saves the whole header row, including score_ and remark_ as typed.
                ServiceSign modifySvr = HRServiceConfig.SvrExamUserAnswer.modify.callLocal(this, form.current());
                if (modifySvr.isFail()) {
                    buff.setValue("msg", modifySvr.dataOut().message());
                } else {
                    // On success the codes are written back so they survive in the buffer for the
                    // next visit.
                    buff.setValue("userCode", userCode);
                    buff.setValue("paperCode", paperCode);
                    buff.setValue("msg", Lang.as("修改成功"));
                }
            }

            // 试卷题目
            ServiceSign paperSvr = HRServiceConfig.SvrExamPaperBody.search.callLocal(this,
                    DataRow.of("paper_code_", paperCode)
            );
            if (paperSvr.isFail()) {
                buff.setValue("msg", paperSvr.dataOut().message());
            }
            DataSet dataOut = paperSvr.dataOut();

            // 用户答案
            ServiceSign userAnswerSvr = HRServiceConfig.SvrExamUserAnswer.download.callLocal(this,
                    DataRow.of(
                            "paper_code_", paperCode,
                            "code_", userCode)
            );
            if (userAnswerSvr.isFail()) {
                buff.setValue("msg", userAnswerSvr.dataOut().message());
            }
            DataSet userAnswer = userAnswerSvr.dataOut();

            // 整体汇总
            while (dataOut.fetch()) {
                dataOut.setValue("type_",
                        ExamTopicEntity.TopicTypeEnums.getName(dataOut.getInt("type_")));
                if (userAnswer.locate("it_", dataOut.getString("it_"))) {
                    dataOut.setValue("userAnswer_", userAnswer.getString("answer_"));
                    dataOut.setValue("tscore_", userAnswer.getString("tscore_"));
                    // Integer.valueOf throws NumberFormatException if the stored status is empty
                    // or not numeric.
                    dataOut.setValue("audit_status_", Integer.valueOf(userAnswer.getString("audit_status_")));
                } else {
                    // This translated text marks a topic as unanswered; rendering and saving below
                    // test for the same Lang.as value.
                    dataOut.setValue("userAnswer_", Lang.as("未填写"));
                }
            }

            // The grid and its save form appear only when the paper has topics.
            if (dataOut.size() > 0) {
                UIDataStyle dataStyle = new UIDataStyle().setDataSet(dataOut);
                dataStyle.addField("it_").setName(Lang.as("题号"));
                dataStyle.addField("type_").setName(Lang.as("类型"));
                dataStyle.addField("title_").setName(Lang.as("标题"));
                // Same option decoding and escaping as on the review page.
                FieldStyleDefine contentField = dataStyle.addField("content_").setName(Lang.as("选项"));
                contentField.onGetText(data -> {
                    String string = data.getString();
                    StringBuilder sb = new StringBuilder();
                    if (!Utils.isEmpty(string)) {
                        Map<String, String> map = ExamUtils.format(string);
                        map.forEach((k, v) -> {
                            sb.append(String.format("%s,%s<br/>", escapeHtml(k), escapeHtml(v)));
                        });
                    }
                    return sb.toString();
                });
                dataStyle.addField("real_answer_").setName(Lang.as("参考答案"));
                dataStyle.addField("franction_").setName(Lang.as("分数"));
                // Escaped because it holds the user's free text or the unanswered marker.
                dataStyle.addField("userAnswer_").setName(Lang.as("用户答案"))
                        .onGetText(data -> escapeHtml(data.getString()));
                dataStyle.addField("difficulty_degree_").setName(Lang.as("难度系数"));
                FieldStyleDefine tscore = dataStyle.addField("tscore_").setName(Lang.as("得分")).setReadonly(false).setWidth(2);
                // An empty score posts a hidden 0 so every row still sends a tscore_ value;
                // otherwise a narrow text box holds the escaped score.
                tscore.onGetText(data -> {
                    if (Utils.isEmpty(data.getString()))
                        return "<input style='display:none;' name='tscore_' value='0' />";
                    return String.format("<input autocomplete='off' name='tscore_' style='width: 28px' id='tscore_' type='text' value='%s'></input>",
                            escapeHtml(data.getString()));
                });
                FieldStyleDefine auditStatus = dataStyle.addField("audit_status_")
                        .setName(Lang.as("审核状态"))
                        .setReadonly(false)
                        .onGetText(dataStyle.getEnum(ExamUserAnswerEntity.AuditStatuBodyEnum.class));

                // Unanswered rows post a hidden status 0; others get a select whose select-val is
                // the current number, so a status of 2 makes the startup script pick the "人工审核"
                // option.
                auditStatus.onGetText(data -> {
                    if (Lang.as("未填写").equals(data.source().getString("userAnswer_")))
                        return "<input style='display:none;' name='audit_status_' value='0' />";
                    return String.format(
                            "<select id=\"audit_status_\" name=\"audit_status_\" select-val=%d>" + "<option value=\"0\">未审核</option>\n" + "<option value=\"1\">自动审核</option>\n" + "<option value=\"2\">人工审核</option>\n" + "</select>",
                            data.getInt());
                });
                UIForm uiForm = new UIForm(jspPage.getContent());
                new UIGridView(uiForm).setDataStyle(dataStyle);
                UIButton uiButton = uiForm.addSubmit(Lang.as("保存"));
                uiButton.setId("modify");
                // A positive count marks a post from this form's save button.
                if (uiForm.gatherRequest("modify") > 0) {
                    DataSet dataIn = new DataSet();
                    DataSet dataSet = dataStyle.dataSet();
                    // The head names the sheet once; the body holds one row per answered topic.
                    dataIn.head().setValue("paper_code_", paperCode);
                    dataIn.head().setValue("code_", userCode);
                    dataSet.first();
                    while (dataSet.fetch()) {
                        // Unanswered topics are left out of the save, matching the hidden inputs
                        // they rendered.
                        if (Lang.as("未填写").equals(dataSet.getString("userAnswer_")))
                            continue;

                        dataIn.append();
                        dataIn.setValue("it_", dataSet.getString("it_"));
                        dataIn.setValue("tscore_", dataSet.getString("tscore_"));
                        dataIn.setValue("audit_status_", dataSet.getInt("audit_status_"));
                    }
                    // The result only sets the message; both outcomes redirect.
                    ServiceSign paperBodySvr = HRServiceConfig.SvrExamUserAnswer.modifyScore.callLocal(this, dataIn);
                    if (paperBodySvr.isFail()) {
                        buff.setValue("msg", paperBodySvr.dataOut().message());
                    } else {
                        buff.setValue("msg", Lang.as("修改成功"));
                    }

                    // Redirects with both codes as parameters so the same sheet reloads and shows
                    // the message.
                    return new RedirectPage(this, "FrmExamSummary.modify")
                            .put("paperCode", paperCode)
                            .put("userCode", userCode);
                }
            }
            // One-shot message display, cleared after it is shown.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    @Description("删除答卷")
    public IPage delete() {
        // Both codes come straight from the request parameters.
        String paperCode = this.getRequest().getParameter("paperCode");
        String userCode = this.getRequest().getParameter("userCode");
        // Uses the modify page's buffer so a failure message appears when the redirect lands on
        // that page.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                "FrmExamSummary.modify")) {
            ServiceSign svr = HRServiceConfig.SvrExamUserAnswer.delete.callLocal(this,
                    DataRow.of(
                            "paper_code_", paperCode,
                            "code_", userCode)
            );

            // On failure the user goes back to the sheet being edited.
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this,
                        "FrmExamSummary.modify")
                        .put("paperCode", paperCode)
                        .put("userCode", userCode);
            }

            // On success the message goes into the list page's buffer, which execute shows once
            // after the redirect; paperCode fills the first %s and userCode the second.
            try (
                    MemoryBuffer msgBuff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                            "FrmExamSummary")) {
                msgBuff.setValue("msg", String.format(Lang.as("%s 题库，%s 选项删除成功"), paperCode, userCode));
                return new RedirectPage(this,
                        "FrmExamSummary");
            }

        }
    }

    /**
     * Dispatches the function id through the default handling of the base form.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

    /**
     * Null becomes an empty string; "&" is replaced first so entities added later are not escaped
     * again, for example "a<b" becomes "a&lt;b" and an input "&lt;" becomes "&amp;lt;".
     */
    private static String escapeHtml(String text) {
        if (text == null)
            return "";
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }
}
