/*
 * Renders one question of an answering page as HTML. It writes the header line with the question
 * number, type and title, then one input set chosen by the question type, and escapes all record
 * text on output.
 */
package com.sytenix.exam.forms.ui;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import com.sytenix.exam.entity.ExamTopicEntity.TopicTypeEnums;
import com.sytenix.exam.utils.ExamUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 答题页面的题目区块：题号、题型、题目标题与答题选项
 * <p>
 * 数据行字段：it_ 题号、total 总题数、type_ 题型（序号）、title_ 标题、content_ 答题选项、answer_ 已作答的答案；
 * 答案以 answer_ 提交：单选、判断为单选按钮，多选由勾选项合并为“选项序1,选项序2”，简答为文本框
 */
public class UIExamComma extends UIComponent {
    /**
     * The row supplying it_, total, type_, title_, content_ and answer_ for this one question.
     */
    private final DataRow record;

    public UIExamComma(UIComponent owner, DataRow record) {
        super(owner);
        this.record = record;
        this.setCssClass("examComma");
    }

    @Override
    public void output(HtmlWriter html) {
        // type_ is compared with TopicTypeEnums ordinals, so the stored number depends on the
        // order of that enum's constants.
        int type = record.getInt("type_");
        String answer = record.getString("answer_");

        html.print("<div class=\"%s\">", HtmlWriter.escape(getCssClass()));
        // 题号与题型
        html.print("<div class=\"examTitle\">");
        html.print("<span class=\"examIt\">%s</span>", HtmlWriter.escape(String.format(Lang.as("第 %s/%s 题"),
                record.getString("it_"), record.getString("total"))));
        html.print("<span class=\"examType\">[%s]</span>", HtmlWriter.escape(TopicTypeEnums.getName(type)));
        html.print("<span class=\"examText\">%s</span>", HtmlWriter.escape(record.getString("title_")));
        html.println("</div>");

        html.print("<div class=\"examOptions\">");
        // Short-answer questions get a textarea named answer_, pre-filled with any earlier answer.
        if (type == TopicTypeEnums.简答.ordinal()) {
            html.print("<textarea name=\"answer_\" rows=\"6\" cols=\"30\" placeholder=\"%s\">%s</textarea>",
                    HtmlWriter.escape(Lang.as("请输入您的答案")), HtmlWriter.escape(answer));
        } else if (type == TopicTypeEnums.多选.ordinal()) {
            // 勾选项由脚本合并到 answer_ 中提交
            Set<String> checked = new HashSet<>(Arrays.asList(ExamUtils.formatAnswer(answer).split(",")));
            // Only this hidden field is submitted as answer_; the checkboxes are named
            // answer_item, so the script must copy them in. Example: ticking A and C makes
            // examAnswerChange set the value to "A,C", and that same string later re-checks A and
            // C through the checked set.
            html.print("<input type=\"hidden\" id=\"examAnswer\" name=\"answer_\" value=\"%s\"/>",
                    HtmlWriter.escape(ExamUtils.formatAnswer(answer)));
            Map<String, String> items = ExamUtils.format(record.getString("content_"));
            items.forEach((key, value) -> {
                html.print("<div class=\"examOption\"><label>");
                html.print("<input type=\"checkbox\" name=\"answer_item\" value=\"%s\"%s onclick=\"examAnswerChange()\"/>",
                        HtmlWriter.escape(key), checked.contains(key) ? " checked=\"checked\"" : "");
                html.print("%s、%s</label></div>", HtmlWriter.escape(key), HtmlWriter.escape(value));
            });
            // The script is emitted inside the question block and rebuilds the hidden value from
            // every checked answer_item box on each click.
            html.print("<script>function examAnswerChange(){var items=[];");
            html.print("document.querySelectorAll(\"input[name='answer_item']:checked\")");
            html.print(".forEach(function(item){items.push(item.value);});");
            html.print("document.getElementById('examAnswer').value=items.join(',');}</script>");
        } else {
            // 单选、判断
            Map<String, String> items = ExamUtils.format(record.getString("content_"));
            // Single-choice and true/false share radio buttons named answer_; an option is
            // pre-selected when its key equals the trimmed earlier answer, e.g. " B" selects B.
            items.forEach((key, value) -> {
                html.print("<div class=\"examOption\"><label>");
                html.print("<input type=\"radio\" name=\"answer_\" value=\"%s\"%s/>", HtmlWriter.escape(key),
                        !Utils.isEmpty(answer) && key.equals(answer.trim()) ? " checked=\"checked\"" : "");
                html.print("%s、%s</label></div>", HtmlWriter.escape(key), HtmlWriter.escape(value));
            });
        }
        html.println("</div>");
        html.println("</div>");
    }
}
