/*
 * Exercises the questionnaire pages over HTTP for a corp code taken from newCorp before each test,
 * and checks both the returned HTML and the stored rows. buildPaper seeds code rows, then adds a
 * subject, four topics and a paper scored 20/30/10/40. qrLink reads the paper's short link.
 * answerTopics walks a visitor through every topic, verifyCode catches the SMS code on the
 * console, and submit posts the name and mobile form; answer chains these in the order the pages
 * need. Every exam row under the corp is deleted after each test.
 */
package com.sytenix.exam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

import cn.cerc.db.core.DataSet;

/** Questionnaires: subjects, topics, papers, answering through the QR link, review. */
class ExamTest extends WebTest {
    /**
     * Set anew before each test; every query and delete filters on it, so a test sees only its own
     * rows.
     */
    private String corpNo;

    @BeforeEach
    void setUp() throws Exception {
        corpNo = newCorp();
    }

    private static String message(String page) {
        // Takes the text of the first element whose class is "message", up to the next tag; a page
        // with no such element yields an empty string, so equality checks against it fail rather
        // than throw.
        Matcher m = Pattern.compile("class=\"message\"[^>]*>([^<]*)<").matcher(page);
        return m.find() ? m.group(1) : "";
    }

    private String addSubject(String type, String name) throws Exception {
        // The subject code is not in the response, so it is read back by corp and name; a
        // duplicate name within one test would make this read ambiguous.
        post("/forms/FrmExamSubject.append", "type_", type, "name_", name, "remark_", "", "opera", "append");
        return query("select code_ from t_exam_subject where corp_no_=? and name_=?", corpNo, name).getString("code_");
    }

    private String addTopic(String subject, int type, String title, String content, String answer) throws Exception {
        // Answers only the page's message text, so callers compare it with the success text or a
        // rule's refusal text.
        return message(post("/forms/FrmExamTopic.append?subjectCode=" + subject + "&type=" + type, "type_",
                String.valueOf(type), "title_", title, "difficulty_degree_", "2", "content_", content, "answer_",
                answer, "opera", "append"));
    }

    private String topicCode(String title) {
        return query("select topic_code_ from t_exam_topic where corp_no_=? and title_=?", corpNo, title)
                .getString("topic_code_");
    }

    /** This corp's exam rows go after each test. */
    @AfterEach
    void clearExamTables() {
        // Rows are deleted by corp only, which leaves other corps' data from tests running at the
        // same time in place.
        for (String table : new String[] { "t_exam_subject", "t_exam_topic", "t_exam_paper_head", "t_exam_paper_body",
                "t_exam_paper_user", "t_exam_user_answer" })
            sql("delete from " + table + " where corp_no_=?", corpNo);
    }

    /** A paper of 4 topics (single 20, multiple 30, true/false 10, short answer 40); answers its code. */
    private String buildPaper(String days) throws Exception {
        // this corp's codes go on from these rows: a range that codes numbered from 1 up do not reach,
        // drawn at random so that runs at the same time differ
        int n = 5000 + new Random().nextInt(4000);
        // The seed rows carry only keys; the later appends read their codes from the highest
        // existing code, so subject, topic and paper codes land just above n.
        sql("insert into t_exam_subject (corp_no_,code_) values (?,?)", corpNo, "S" + n);
        sql("insert into t_exam_topic (corp_no_,topic_code_) values (?,?)", corpNo, "T" + n + "0");
        sql("insert into t_exam_paper_head (corp_no_,paper_code_) values (?,?)", corpNo, "000000" + n);
        // The type "1" subject holds all four topics, so the paper's choose list can show them
        // together.
        String subject = addSubject("1", "入职考试");
        addTopic(subject, 0, "单选题", "A,苹果;B,香蕉;C,橘子", "B");
        // The reference answer is given as "C,A"; the pages store it as "A,C", and the visitor
        // later answers "C,A" and still scores.
        addTopic(subject, 1, "多选题", "A,红;B,绿;C,蓝", "C,A");
        addTopic(subject, 2, "判断题", "1,正确,2,错误", "1");
        addTopic(subject, 3, "简答题", "", "参考");
        String page = post("/forms/FrmExamPaper.append", "name_", "入职问卷", "limit_time_", "30",
                "expiration_time_", days, "difficulty_degree_", "1", "opera", "append");
        // The new paper's code is read from the hidden paper_code_ field of the page the append
        // returns.
        String paper = find(page, "name=\"paper_code_\" value=\"(\\d+)\"");
        // Each item is "topicCode`type", in the order single, multiple, true/false, short answer,
        // which becomes it_ 1 to 4.
        post("/forms/FrmExamPaper.appendTopic?paperCode=" + paper, "item", topicCode("单选题") + "`0", "item",
                topicCode("多选题") + "`1", "item", topicCode("判断题") + "`2", "item", topicCode("简答题") + "`3",
                "opera", "append");
        // The it_ and franction_ pairs are matched by position, giving item 1 the value 20, item 2
        // 30, item 3 10 and item 4 40, a total of 100.
        post("/forms/FrmExamPaper.modify?paperCode=" + paper, "it_", "1", "franction_", "20", "it_", "2",
                "franction_", "30", "it_", "3", "franction_", "10", "it_", "4", "franction_", "40", "submit",
                "modify");
        return paper;
    }

    /** The short link that the paper's QR code carries, as a path: /i.&lt;code&gt;. */
    private String qrLink(String paper) throws Exception {
        String page = get("/forms/FrmExamPaper.getQRCode?paperCode=" + paper);
        // Only the path after the local host and port is kept, so the link can be passed straight
        // back to get.
        return find(page, "href=\"http://127\\.0\\.0\\.1:" + port + "(/i\\.\\w+)\"");
    }

    /**
     * A visitor (not signed in) scans the link, starts and answers each topic in turn, then saves:
     * answers the page asking for name and mobile, with its form action in "action" and key in "key".
     */
    private String[] answerTopics(String link, String... answers) throws Exception {
        // The landing page of the link holds the start link; opening it yields the first topic and
        // the hidden fields that every later post repeats.
        String start = find(get(link), "href=\"(/forms/FrmPaperShow\\.startAnswer[^\"]*)\"");
        String page = get(start);
        String action = find(page, "<form method=\"post\" id=\"form\" action=\"([^\"]*)\"");
        String msgId = find(page, "name=\"msgId\" value=\"([^\"]*)\"");
        String key = find(page, "name=\"key\" value=\"([^\"]*)\"");
        String time = find(page, "name=\"time\" value=\"([^\"]*)\"");
        String paper = find(page, "name=\"paperCode\" value=\"([^\"]*)\"");
        // The counter shown on each page is checked before answering, so a skipped or repeated
        // step fails at the topic where it happens.
        for (int i = 1; i <= answers.length; i++) {
            assertTrue(page.contains("第 " + i + "/" + answers.length + " 题"), page);
            // Every topic but the last is sent with "next"; the last one is sent with "append",
            // which returns the page that asks for name and mobile.
            page = post(action, "msgId", msgId, "key", key, "corpNo", corpNo, "paperCode", paper, "time", time, "it",
                    String.valueOf(i), "answer_", answers[i - 1], "submit", i < answers.length ? "next" : "append");
        }
        // Index 0 is that last page, 1 is its titleForm action that submit posts to, and 2 is the
        // key that sendVerifyCode needs.
        return new String[] { page, find(page, "id=\"form\" class=\"titleForm\" action=\"([^\"]*)\""), key };
    }

    /** Sends the verification code to the mobile (as the page's button does) and reads it on the console. */
    private String verifyCode(String key, String mobile) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // The SMS text is only visible as a console line here, so stdout is swapped for a UTF-8
        // buffer while the request runs.
        System.setOut(new PrintStream(console, true, StandardCharsets.UTF_8));
        try {
            String json = get("/forms/FrmPaperShow.sendVerifyCode?mobile=" + mobile + "&key=" + enc(key));
            assertTrue(json.contains("\"result\":true"), json);
        } finally {
            // Restored in finally so that a failed assertion does not leave later output captured.
            System.setOut(out);
        }
        // Matches the log line for this corp and mobile and takes the first six-digit run after
        // any non-digits.
        return find(console.toString(StandardCharsets.UTF_8), "corpNo " + corpNo + " send sms to " + mobile + ": \\D*(\\d{6})");
    }

    private String submit(String[] sheet, String name, String mobile, String code) throws Exception {
        return post(sheet[1], "name", name, "mobile", mobile, "verify_code", code, "remark", "无", "submit",
                "append");
    }

    private String answer(String paper, String name, String mobile, String... answers) throws Exception {
        String[] sheet = answerTopics(qrLink(paper), answers);
        // The code must be sent with the key from the same answering session, which is why it is
        // requested after the topics are answered and before submit.
        return submit(sheet, name, mobile, verifyCode(sheet[2], mobile));
    }

    @Test
    void subjectsListAddModifyDelete() throws Exception {
        String page = post("/forms/FrmExamSubject.append", "type_", "1", "name_", "技能考试", "opera", "append");
        assertEquals("新增成功", message(page));
        // The first subject is the only row under the corp at this point, so a query by corp alone
        // finds its code.
        String exam = query("select code_ from t_exam_subject where corp_no_=?", corpNo).getString("code_");
        String survey = addSubject("0", "满意度调查");
        String exams = post("/forms/FrmExamSubject", "type_", "1", "SearchText_", "", "submit", "submit");
        // A search on type 1 lists the exam subject and leaves out the type 0 survey.
        assertTrue(exams.contains("技能考试") && !exams.contains("满意度调查"), exams);

        page = post("/forms/FrmExamSubject.modify?code=" + survey, "code_", survey, "name_", "员工满意度",
                "remark_", "每年一次", "opera", "modify");
        assertEquals("修改成功", message(page));
        assertTrue(page.contains("value=\"员工满意度\""), page);
        assertTrue(message(get("/forms/FrmExamSubject.delete?subjectCode=" + exam)).contains(exam + " 主题删除成功"));
        DataSet rows = query("select code_,name_,remark_,type_ from t_exam_subject where corp_no_=?", corpNo);
        assertEquals(1, rows.size());
        assertEquals("员工满意度", rows.getString("name_"));
        assertEquals("每年一次", rows.getString("remark_"));
        // The row left is the survey, and the modify kept its type 0 while changing name and
        // remark.
        assertEquals(0, rows.getInt("type_"));
    }

    @Test
    void topicsWithOptionsAddModifyDelete() throws Exception {
        String subject = addSubject("1", "技能考试");
        assertEquals("新增成功", addTopic(subject, 1, "颜色", "A,红;B,绿;C,蓝", "C, A"));
        assertEquals("新增成功", addTopic(subject, 2, "对错", "1,正确,2,错误", "2"));
        String list = get("/forms/FrmExamTopic?subjectCode=" + subject);
        // The options are shown one per line, and the answer "C, A" is listed as "A,C": trimmed
        // and sorted.
        assertTrue(list.contains("A,红<br/>B,绿<br/>C,蓝<br/>") && list.contains("<td>A,C</td>"), list);

        String topic = topicCode("颜色");
        String page = post("/forms/FrmExamTopic.modify?subjectCode=" + subject + "&topicCode=" + topic, "title_",
                "颜色改", "difficulty_degree_", "4", "content_", "A,红;B,绿;C,蓝;D,黑", "answer_", "D,B", "opera",
                "modify");
        assertEquals("修改成功", message(page));
        DataSet row = query("select * from t_exam_topic where corp_no_=? and topic_code_=?", corpNo, topic);
        assertEquals("颜色改", row.getString("title_"));
        // The new answer "D,B" is stored sorted as "B,D", and D is accepted because the content
        // now has a D option.
        assertEquals("B,D", row.getString("answer_"));
        assertEquals(4, row.getInt("difficulty_degree_"));

        page = get("/forms/FrmExamTopic.delete?subjectCode=" + subject + "&topicCode=" + topicCode("对错"));
        assertTrue(message(page).contains("题目删除成功") && !page.contains("对错"), page);
        // After two topics were added and one deleted, the subject's total_ counts one.
        assertEquals(1, query("select total_ from t_exam_subject where corp_no_=?", corpNo).getInt("total_"));
    }

    @Test
    void paperTopicsScoresAndQrCode() throws Exception {
        String other = addSubject("0", "调查");
        addTopic(other, 2, "其它主题", "1,是,2,否", "1");
        String paper = buildPaper("3");
        // choosing a subject lists only its topics
        String choose = post("/forms/FrmExamPaper.appendTopic?paperCode=" + paper, "code_", other, "type_", "",
                "submit", "search");
        // Searching by the other subject lists only its topic and none of the paper's four.
        assertTrue(choose.contains("其它主题") && !choose.contains("单选题"), choose);
        // each topic's detail link opens that topic
        assertTrue(choose.contains("FrmExamTopic.modify?subjectCode=" + other + "&topicCode=" + topicCode("其它主题")),
                choose);

        String detail = get("/forms/FrmExamPaper.modify?paperCode=" + paper);
        assertTrue(detail.contains("单选题") && detail.contains("简答题") && detail.contains("value=\"30\""), detail);
        // after a save of this paper, another paper's detail page shows that paper
        post("/forms/FrmExamPaper.modify?paperCode=" + paper, "name_", "入职问卷改", "limit_time_", "30", "submit", "search");
        String second = post("/forms/FrmExamPaper.append", "name_", "第二问卷", "limit_time_", "10", "expiration_time_",
                "3", "difficulty_degree_", "1", "opera", "append");
        // The new paper's page carries its own name and not the code of the paper saved before it.
        assertTrue(second.contains("value=\"第二问卷\"") && !second.contains("value=\"" + paper + "\""), second);
        String page = get("/forms/FrmExamPaper.deleteTopic?paperCode=" + paper + "&topicCode=" + topicCode("多选题")
                + "&it=2");
        assertTrue(message(page).contains("题目删除成功"), page);
        DataSet body = query("select it_,franction_ from t_exam_paper_body where corp_no_=? and paper_code_=?"
                + " order by it_", corpNo, paper);
        // Deleting item 2 leaves three rows numbered 1 to 3: the short answer, formerly item 4, is
        // renumbered 3 and keeps its 40.
        assertEquals(3, body.size());
        body.last();
        assertEquals(3, body.getInt("it_"));
        assertEquals(40, body.getDouble("franction_"));

        String link = qrLink(paper);
        DataSet head = query("select short_qrcode from t_exam_paper_head where corp_no_=? and paper_code_=?",
                corpNo, paper);
        // The link is "/i." plus the short_qrcode stored on the paper head.
        assertEquals("/i." + head.getString("short_qrcode"), link);
        assertTrue(get(link).contains("准备好答题了吗？"));
    }

    @Test
    void visitorAnswersThePaper() throws Exception {
        String paper = buildPaper("3");
        String page = answer(paper, "王五", "13800000001", "B", "C,A", "2", "我的回答");
        assertTrue(page.contains("恭喜您，入职问卷 提交成功！") && page.contains("一共 4 题，已答 4 题"), page);
        DataSet user = query("select * from t_exam_paper_user where corp_no_=? and paper_code_=?", corpNo, paper);
        assertEquals("王五", user.getString("name_"));
        assertEquals("13800000001", user.getString("code_"));
        // Score 50 traced: single B is right (20), multiple "C,A" matches "A,C" (30), true/false 2
        // misses 1 (0), and the short answer waits for review (0).
        assertEquals(50, user.getDouble("score_"));
        DataSet answers = query("select it_,answer_,tscore_,audit_status_ from t_exam_user_answer where corp_no_=?"
                + " order by it_", corpNo);
        assertEquals(4, answers.size());
        answers.last();
        assertEquals("我的回答", answers.getString("answer_"));
        // The short answer is the last row by it_ and is stored with audit_status_ 0 until
        // reviewed.
        assertEquals(0, answers.getInt("audit_status_"));
    }

    @Test
    void reviewScoresAndDeleteAnswerSheet() throws Exception {
        String paper = buildPaper("3");
        answer(paper, "王五", "13800000001", "B", "C,A", "2", "我的回答");
        answer(paper, "赵六", "13800000002", "A", "A,B", "1", "");
        String list = get("/forms/FrmExamSummary");
        // The top score row shows 50, the higher of the two sheets, 50 and 10.
        assertTrue(list.contains("王五") && list.contains("赵六") && list.contains("<td>最高分</td><td></td><td></td>"
                + "<td>50</td>"), list);

        // a multiple choice scores only when the same options are chosen: 赵六 has the true/false only
        assertEquals(10, query("select score_ from t_exam_paper_user where corp_no_=? and code_=?", corpNo,
                "13800000002").getDouble("score_"));

        // the short answer waits for review; a score is kept between 0 and the topic's value; scoring
        // it marks the sheet reviewed
        String review = get("/forms/FrmExamSummary.review");
        assertTrue(review.contains("我的回答"), review);
        String page = post("/forms/FrmExamSummary.review", "tscore_", "41", "audit_status_", "0", "submit", "modify");
        // 41 is refused because item 4 is worth 40, and -1 is refused below; only 35 is saved.
        assertEquals("第 4 题得分不能超过该题分数 40.0", message(page));
        page = post("/forms/FrmExamSummary.review", "tscore_", "-1", "audit_status_", "0", "submit", "modify");
        assertEquals("第 4 题得分不能小于 0", message(page));
        page = post("/forms/FrmExamSummary.review", "tscore_", "35", "audit_status_", "0", "submit", "modify");
        assertFalse(page.contains("我的回答"), page);
        DataSet user = query("select score_,audit_status_,review_user_ from t_exam_paper_user where corp_no_=?"
                + " and code_=?", corpNo, "13800000001");
        // 50 plus the reviewed 35 gives 85, and the sheet is marked reviewed by the signed-in
        // user.
        assertEquals(85, user.getDouble("score_"));
        assertTrue(user.getBoolean("audit_status_"));
        assertEquals(USER, user.getString("review_user_"));

        // a score changed on one sheet
        page = post("/forms/FrmExamSummary.modify?paperCode=" + paper + "&userCode=13800000002", "tscore_", "15",
                "audit_status_", "1", "tscore_", "0", "audit_status_", "1", "tscore_", "10", "audit_status_", "1",
                "tscore_", "0", "audit_status_", "0", "submit", "modify");
        assertEquals("修改成功", message(page));
        // The four tscore_ values, 15, 0, 10 and 0, are summed into the sheet score of 25.
        assertTrue(page.contains("name=\"score_\" value=\"25\""), page);
        // saving the sheet's head keeps its submit time
        sql("update t_exam_paper_user set submit_time_='2024-05-01 05:30:48' where corp_no_=?", corpNo);
        // The head-only save should leave submit_time_ exactly as set by the update just before
        // it.
        post("/forms/FrmExamSummary.modify?paperCode=" + paper + "&userCode=13800000002", "remark_", "复核", "submit",
                "search");
        assertEquals("2024-05-01 05:30:48", query("select submit_time_ from t_exam_paper_user where corp_no_=? and"
                + " code_=?", corpNo, "13800000002").getString("submit_time_"));

        // Deleting a sheet also removes that mobile's answer rows, as the count of 0 below
        // confirms.
        page = get("/forms/FrmExamSummary.delete?paperCode=" + paper + "&userCode=13800000002");
        assertTrue(message(page).contains("删除成功") && !page.contains("赵六"), page);
        assertEquals(0, query("select * from t_exam_user_answer where corp_no_=? and code_=?", corpNo,
                "13800000002").size());
    }

    @Test
    void summaryOfTheLast30Days() throws Exception {
        sql("insert into t_exam_paper_head (corp_no_,paper_code_,name_) values (?,?,?)", corpNo, "000000001", "汇总问卷");
        // Each entry is mobile, score and days ago; the last entry is dated outside the 30-day
        // window.
        String[][] sheets = { { "13800000011", "50", "0" }, { "13800000012", "10", "1" }, { "13800000013", "20", "2" },
                { "13800000014", "100", "60" } };
        for (String[] sheet : sheets)
            sql("insert into t_exam_paper_user (corp_no_,paper_code_,code_,name_,score_,create_time_) values"
                    + " (?,?,?,?,?,date_sub(now(), interval ? day))", corpNo, "000000001", sheet[0], "答题人", sheet[1],
                    sheet[2]);
        // the sheet of 60 days ago is left out, and the average is that of the three sheets: 80 / 3
        String list = get("/forms/FrmExamSummary");
        // The three sheets within 30 days score 50, 10 and 20, so the top score is 50 and the
        // average is 80 / 3, about 26.666.
        assertTrue(list.contains("<td>最高分</td><td></td><td></td><td>50</td>")
                && list.contains("<td>平均分</td><td></td><td></td><td>26.666"), list);
    }

    @Test
    void paperWithoutTopicsIsDeleted() throws Exception {
        String page = post("/forms/FrmExamPaper.append", "name_", "空问卷", "limit_time_", "30", "expiration_time_", "3",
                "difficulty_degree_", "1", "opera", "append");
        String paper = find(page, "name=\"paper_code_\" value=\"(\\d+)\"");
        // The paper is created with no topics and deleted through the service; the head row count
        // drops to 0.
        service("/services/SvrExamPaperHead.delete?paper_code_=" + paper);
        assertEquals(0, query("select * from t_exam_paper_head where corp_no_=?", corpNo).size());
    }

    @Test
    void managerEntryIsInTheMenu() throws Exception {
        assertTrue(get("/forms/Hr").contains("href=\"/forms/FrmExamManger\">问卷管理"));
    }

    @Test
    void expiredPaperIsRefused() throws Exception {
        String paper = buildPaper("3");
        String link = qrLink(paper);
        // The paper head and its short-link row are both dated one day back; substring(3) strips
        // "/i." to get the link code.
        sql("update t_exam_paper_head set expiration_time_=date_sub(now(), interval 1 day) where corp_no_=?", corpNo);
        sql("update s_qrcode set ExpirationTime_=date_sub(now(), interval 1 day) where CorpNo_=? and Code_=?", corpNo,
                link.substring(3));
        // The link itself answers with the QR-expired message, and asking the paper page for a new
        // QR code answers with the paper-expired message.
        assertEquals("二维码已过期", message(get(link)));
        assertEquals("该试卷已过期", message(get("/forms/FrmExamPaper.getQRCode?paperCode=" + paper)));
    }

    @Test
    void answerSheetMistakesAreRefused() throws Exception {
        String paper = buildPaper("3");
        String[] sheet = answerTopics(qrLink(paper), "B", "A", "1", "");
        // The last page must hold the mobile field before the refusals below can be tried.
        assertTrue(sheet[0].contains("name=\"mobile\""), sheet[0]);
        assertEquals("手机号码不允许为空", message(submit(sheet, "王五", "", "123456")));
        assertTrue(get("/forms/FrmPaperShow.sendVerifyCode?mobile=12345&key=" + enc(sheet[2])).contains("格式不正确"));
        String code = verifyCode(sheet[2], "13800000003");
        // The wrong code is picked to differ from the real one, so the refusal cannot be met by
        // chance.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals("验证码错误，请重新输入", message(submit(sheet, "王五", "13800000003", wrong)));
        assertTrue(submit(sheet, "王五", "13800000003", code).contains("提交成功"));
        // After the refusals, exactly one sheet exists: the one sent with the right code.
        assertEquals(1, query("select * from t_exam_paper_user where corp_no_=?", corpNo).size());

        // the same mobile cannot answer the paper twice
        sheet = answerTopics(qrLink(paper), "B", "A", "1", "");
        String page = submit(sheet, "王五", "13800000003", verifyCode(sheet[2], "13800000003"));
        // A second full round of answers with the same mobile and a fresh code is still refused at
        // submit.
        assertEquals("13800000003 你已经回答过该问卷了哦", message(page));
    }

    @Test
    void topicAnswerRules() throws Exception {
        String subject = addSubject("1", "规则");
        // answers must be among the options, and single choice takes one answer
        assertEquals("参考答案 D 不在答题选项中", addTopic(subject, 0, "单选", "A,甲;B,乙", "D"));
        // A single choice with two answers is refused even though both A and B are among its
        // options.
        assertEquals("单选题只能有一个参考答案", addTopic(subject, 0, "单选", "A,甲;B,乙", "A,B"));
    }
}
