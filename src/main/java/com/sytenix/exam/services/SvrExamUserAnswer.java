/*
 * Records and grades exam submissions and lets reviewers adjust them. Each submission is a summary
 * row in t_exam_paper_user plus one answer row per question in t_exam_user_answer. append writes
 * the answer rows inside a transaction, auto-scoring every question that is not short-answer
 * against the topic's stored answer, and then inserts the summary with the summed score.
 * modifyScore changes single answer scores or audit states and recomputes the summary total in the
 * same transaction; modify edits the summary and, on approval, promotes still-unreviewed answers.
 * search, searchUser, download and downloadPaper read these tables, and delete removes a summary
 * and its answers.
 */
package com.sytenix.exam.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Permission;

import com.sytenix.exam.entity.ExamPaperBodyEntity;
import com.sytenix.exam.entity.ExamPaperHeadEntity;
import com.sytenix.exam.entity.ExamPaperUserEntity;
import com.sytenix.exam.entity.ExamTopicEntity;
import com.sytenix.exam.entity.ExamUserAnswerEntity;
import com.sytenix.exam.utils.ExamUtils;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

@Component
public class SvrExamUserAnswer implements IService {

    /**
     * Lists submissions for the session's company joined to their paper headers, so each row
     * carries the paper name next to the candidate's score, time used and review state. Every
     * filter except the company is optional.
     */
    @Description("根据条件查询答卷信息")
    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select u.review_user_,u.audit_status_,u.submit_time_,h.paper_code_,u.name_ as userName_,h.paper_code_,");
        query.add("h.name_ as paper_name_,u.code_,u.score_,u.used_time_,u.remark_ from %s u", "t_exam_paper_user");
        query.add("inner join %s h on h.corp_no_ = u.corp_no_ and h.paper_code_ = u.paper_code_", "t_exam_paper_head");
        SqlWhere where = query.addWhere();
        where.eq("u.corp_no_", handle.getCorpNo());
        // SearchText_ is trimmed before matching, so leading or trailing spaces in the input do
        // not narrow the name search.
        if (headIn.hasValue("SearchText_"))
            where.like("u.name_", headIn.getString("SearchText_").trim(), SqlWhere.LinkOptionEnum.All);
        if (headIn.hasValue("code_"))
            where.eq("u.code_", headIn.getString("code_"));
        if (headIn.hasValue("paper_code_"))
            where.eq("h.paper_code_", headIn.getString("paper_code_"));
        // The date filter applies only when both ends are given; a lone dateFrom or dateTo is
        // ignored. The bounds widen to whole days, so dateFrom and dateTo set to the same day
        // cover that day from its start to its end.
        if (headIn.hasValue("dateFrom") && headIn.hasValue("dateTo"))
            where.gte("u.create_time_", headIn.getDatetime("dateFrom").toDayStart()).lte("u.create_time_",
                    headIn.getDatetime("dateTo").toDayEnd());
        where.build();
        // Sorting by review_user_ groups the submissions by reviewer.
        query.add("order by u.review_user_ ASC");
        query.openReadonly();
        return query.setState(1);
    }

    /**
     * Looks up one candidate's submission summary by paper and candidate code, open to guest
     * callers. An empty result means no summary exists yet for that pair, which is the condition
     * append requires before it will store answers.
     */
    @Permission("guest")
    @Description("根据条件查询答题人信息")
    @DataValidates({@DataValidate(value = "paper_code_", name = "试卷代码"),
                    @DataValidate(value = "code_", name = "手机号")})
    public DataSet searchUser(IHandle handle, DataRow headIn) {
        // An explicit corp_no_ in the request takes precedence; the session's company is used only
        // when the request leaves it blank.
        String corpNo = headIn.hasValue("corp_no_") ? headIn.getString("corp_no_") : handle.getCorpNo();
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "t_exam_paper_user");
        SqlWhere where = query.addWhere();
        where.eq("corp_no_", corpNo).eq("paper_code_", headIn.getString("paper_code_"))
                        .eq("code_", headIn.getString("code_")).build();
        query.add("order by corp_no_ asc ");
        query.openReadonly();
        return query.setState(1);
    }

    /**
     * Stores one submission. The head holds the paper, candidate code, name, remark and the start
     * time time_; each body row holds a question number it_ and its answer_. The call fails before
     * writing anything if the paper does not exist or the candidate already has a summary row for
     * it.
     */
    @Permission("guest")
    @Description("新增答卷")
    @DataValidates({@DataValidate(value = "paper_code_", name = "试卷代码"),
                    @DataValidate(value = "code_", name = "考生代码"),
                    @DataValidate(value = "name_", name = "答题人名字")})
    public DataSet append(IHandle handle, DataSet dataIn) throws DataValidateException {
        DataRow headIn = dataIn.head();
        String corpNo = headIn.hasValue("corp_no_") ? headIn.getString("corp_no_") : handle.getCorpNo();
        String paperCode = headIn.getString("paper_code_");
        String name = headIn.getString("name_");
        String code = headIn.getString("code_");
        String remark = headIn.getString("remark_");
        // Submission time is the server's current time, so time used runs from the client-supplied
        // start to the moment this call runs.
        Datetime submitTime = new Datetime();
        Datetime beginTime = headIn.getDatetime("time_");
        EntityOne.open(handle, ExamPaperHeadEntity.IX_Corp_Paper.class, corpNo, paperCode)
                        .isEmptyThrow(() -> new DataValidateException(Lang.as("该试卷编码不存在")));
        DataSet dataSet = new DataSet();
        // Minutes are truncated toward zero: a start 150000 ms before submission gives 150
        // seconds, which becomes 2. A result below one minute is raised to 1 when the summary is
        // written.
        int used = (int) (submitTime.getTimestamp() - beginTime.getTimestamp()) / 1000 / 60;
        // This handle is kept: it is empty here (otherwise the call throws), and its orElseInsert
        // after the answers are saved creates the summary row.
        EntityOne<ExamPaperUserEntity.IX_Corp_Paper_Code> entityPaperUser =
                        EntityOne.open(handle, ExamPaperUserEntity.IX_Corp_Paper_Code.class, corpNo, paperCode, code)
                                        .isPresentThrow(() -> new DataValidateException(
                                                        String.format(Lang.as("%s 你已经回答过该问卷了哦"), code)));
        // All answer rows of this call are written in one transaction, so a missing question
        // partway through throws before commit and none of this call's answers are committed.
        try (Transaction tx = new Transaction(handle)) {
            if (dataIn.size() > 0) {
                for (DataRow row : dataIn) {
                    String answer = row.getString("answer_");
                    // Blank answers are skipped and leave no row for that question, so it adds
                    // nothing to the total score.
                    if (Utils.isEmpty(answer))
                        continue;
                    // The question number is used as a string key for the paper body lookup; for
                    // example it_ 3 finds the body row keyed "3" for this paper.
                    int it = row.getInt("it_");
                    // 查找题型
                    ExamPaperBodyEntity.IX_Corp_Paper_It paperBody = EntityOne.open(handle,
                                    ExamPaperBodyEntity.IX_Corp_Paper_It.class, corpNo, paperCode, String.valueOf(it))
                                    .isEmptyThrow(() -> new DataValidateException(
                                                    String.format(Lang.as(" 第 %s 题不存在 %s 问卷"), it, paperCode))).get();
                    // 拿出答案
                    ExamTopicEntity.IX_Corp_Subject topic = EntityOne
                                    .open(handle, ExamTopicEntity.IX_Corp_Subject.class, (where) -> {
                                        where.eq("corp_no_", corpNo).eq("topic_code_", paperBody.getTopic_code_());
                                    }).isEmptyThrow(() -> new DataValidateException(
                                                    String.format(Lang.as(" 第 %s 题不存在 %s 问卷"), it, paperCode))).get();
                    // The correct answer comes from the question bank topic, while the score value
                    // and question type come from the paper body, so one topic can carry different
                    // weights on different papers.
                    String realAnswer = topic.getAnswer_();
                    Double franction = paperBody.getFranction_();
                    ExamTopicEntity.TopicTypeEnums type = paperBody.getType_();
                    // orElseInsert writes only when no answer row exists yet for this company,
                    // paper, candidate and question, so a repeated it_ in the same request keeps
                    // the first answer.
                    EntityOne.open(handle, ExamUserAnswerEntity.IX_Corp_Paper.class, corpNo, paperCode, code,
                                    String.valueOf(it)).orElseInsert(item -> {
                                        item.setCorp_no_(corpNo);
                                        item.setAnswer_(answer);
                                        item.setCode_(code);
                                        item.setPaper_code_(paperCode);
                                        item.setIt_(it);
                                        // Each type except short answer is graded at once: the
                                        // answer normalised by ExamUtils.formatAnswer must equal
                                        // realAnswer exactly to earn the full franction (for
                                        // example 5.0); otherwise it scores 0. Short answers get
                                        // no score or audit status here and are scored later
                                        // through modifyScore.
                                        if (type.ordinal() != ExamTopicEntity.TopicTypeEnums.简答.ordinal()){
                                            item.setTscore_(
                                                            (float) (ExamUtils.formatAnswer(answer).equals(realAnswer)
                                                                            ? franction
                                                                            : 0));
                                            item.setAudit_status_(ExamUserAnswerEntity.AuditStatuBodyEnum.自动审核);
                                        }
                                    });
                }
            }
            tx.commit();
        }
        // The total is read after the answer rows are committed, so it sums the scores just
        // written; short answers with no score yet add nothing.
        MysqlQuery queryScore = new MysqlQuery(handle);
        queryScore.add("select sum(tscore_) sum from %s u", "t_exam_user_answer")
                        .addWhere().eq("corp_no_", corpNo).eq("u.paper_code_", paperCode).eq("u.code_", code).build();
        queryScore.openReadonly();
        entityPaperUser.orElseInsert(item -> {
            item.setCorp_no_(corpNo);
            item.setPaper_code_(paperCode);
            item.setCode_(code);
            item.setName_(name);
            item.setSubmit_time_(submitTime);
            item.setBegin_time_(beginTime);
            // Math.max guarantees a recorded time of at least one minute, even when submission
            // falls in the same minute as the start or the start time lies after now.
            item.setUsed_time_(Math.max(used, 1));
            // A new summary starts unapproved; modify is what sets the approval flag and the
            // reviewer.
            item.setAudit_status_(false);
            item.setRemark_(remark);
            item.setScore_(queryScore.getDouble("sum"));
        });
        return dataSet.setState(1);
    }

    /**
     * Returns every answer row of one candidate for one paper, using the same request-or-session
     * company rule as the other guest calls.
     */
    @Permission("guest")
    @Description("获取答题人答案")
    @DataValidates({@DataValidate(value = "paper_code_", name = "试卷代码"),
                    @DataValidate(value = "code_", name = "考生代码")})
    public DataSet download(IHandle handle, DataRow headIn) {
        String corpNo = headIn.hasValue("corp_no_") ? headIn.getString("corp_no_") : handle.getCorpNo();
        String paperCode = headIn.getString("paper_code_");
        String code = headIn.getString("code_");
        return EntityMany.open(handle, ExamUserAnswerEntity.IX_Corp_Paper.class, corpNo, paperCode, code).dataSet()
                        .setState(1);
    }

    /**
     * Returns the candidate's summary row together with the paper code and name. The company
     * always comes from the session, and any corp_no_ in the request is ignored.
     */
    @Description("获取答题人信息和问卷信息")
    @DataValidates({@DataValidate(value = "paper_code_", name = "试卷代码"),
                    @DataValidate(value = "code_", name = "考生代码")})
    public DataSet downloadPaper(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select u.*,u.name_ userName_,h.paper_code_,h.name_ paper_name_ from %s h", "t_exam_paper_head");
        query.add("inner join %s u on h.corp_no_ = u.corp_no_ and h.paper_code_ = u.paper_code_ ", "t_exam_paper_user");
        SqlWhere where = query.addWhere();
        where.eq("u.corp_no_", handle.getCorpNo()).eq("u.paper_code_", headIn.getString("paper_code_"))
                        .eq("u.code_", headIn.getString("code_")).build();
        query.open();
        return query.setState(1);
    }

    /**
     * Overwrites the summary fields from the request: submit time, code, name, total score, time
     * used and remark. The record is found by paper code and candidate code only, and a missing
     * record raises a validation error.
     */
    @Description("修改汇总信息")
    @DataValidates({@DataValidate(value = "paper_code_", name = "试卷代码"),
                    @DataValidate(value = "code_", name = "考生代码")})
    public DataSet modify(IHandle handle, DataRow headIn) throws DataValidateException {
        String paperCode = headIn.getString("paper_code_");
        String code = headIn.getString("code_");
        EntityOne<ExamPaperUserEntity> updatePaperUser = EntityOne
                        .open(handle, ExamPaperUserEntity.class, paperCode,
                                        code)
                        .isEmptyThrow(() -> new DataValidateException(
                                        String.format(Lang.as("%s 问卷编码不存在"), paperCode)))
                        .update(item -> {
                            item.setSubmit_time_(headIn.getDatetime("submit_time_"));
                            item.setCode_(headIn.getString("code_"));
                            item.setName_(headIn.getString("userName_"));
                            item.setScore_(headIn.getDouble("score_"));
                            // Approving records the current user as reviewer and promotes each
                            // answer still marked 未审核 to 人工审核, while answers already 自动审核 or 人工审核
                            // keep their status. Withdrawing approval clears the reviewer but
                            // leaves the answer statuses as they are.
                            if (headIn.getBoolean("audit_status_")) {
                                item.setReview_user_(handle.getUserCode());
                                item.setAudit_status_(headIn.getBoolean("audit_status_"));
                                EntityMany
                                                .open(handle, ExamUserAnswerEntity.class, paperCode, code)
                                                .updateAll(
                                                                item2 -> item2.setAudit_status_(
                                                                                item2.getAudit_status_().ordinal() ==ExamUserAnswerEntity.AuditStatuBodyEnum.未审核.ordinal()
                                                                                                ? ExamUserAnswerEntity.AuditStatuBodyEnum.人工审核
                                                                                                : item2.getAudit_status_()));
                            } else {
                                item.setAudit_status_(false);
                                item.setReview_user_("");
                            }
                            item.setUsed_time_(headIn.getInt("used_time_"));
                            item.setRemark_(headIn.getString("remark_"));
                        });
        return updatePaperUser.dataSet().setState(1);
    }

    /**
     * Applies reviewer changes to single answers of one candidate, then stores the recomputed
     * total in the summary. Each body row names a question it_ with its new tscore_ and
     * audit_status_.
     */
    @Description("修改分数")
    @DataValidates({@DataValidate(value = "paper_code_", name = "试卷代码"),
                    @DataValidate(value = "code_", name = "考生代码")})
    public DataSet modifyScore(IHandle handle, DataSet dataIn) throws DataValidateException {
        String paperCode = dataIn.head().getString("paper_code_");
        String code = dataIn.head().getString("code_");
        // The paper check runs before the transaction opens, so an unknown paper code fails
        // without touching any rows.
        EntityOne.open(handle, ExamPaperHeadEntity.class, paperCode)
                        .isEmptyThrow(() -> new DataValidateException(Lang.as("该试卷编码不存在")));
        try (Transaction tx = new Transaction(handle)) {
            for (DataRow row : dataIn) {
                float tscore = row.getFloat("tscore_");
                ExamUserAnswerEntity.AuditStatuBodyEnum auditStatus =
                                row.getEnum("audit_status_", ExamUserAnswerEntity.AuditStatuBodyEnum.class);
                int it = row.getInt("it_");
                final EntityOne<ExamUserAnswerEntity> entity = EntityOne.open(handle, ExamUserAnswerEntity.class,
                                (where) -> where.eq("paper_code_", paperCode).eq("code_", code).eq("it_", it))
                                .isEmptyThrow(() -> new DataValidateException(String.format(Lang.as("%s 题不存在"), it)));
                ExamUserAnswerEntity answerEntity = entity.get();
                // A changed score always marks the answer 人工审核, whatever status the row sent; the
                // submitted status is copied only when the score is unchanged. Example: stored 0
                // and sent 4 with 自动审核 gives 4 with 人工审核. Rows with neither change are not
                // written.
                if (answerEntity.getTscore_().compareTo(tscore) != 0) {
                    answerEntity.setTscore_(tscore);
                    answerEntity.setAudit_status_(ExamUserAnswerEntity.AuditStatuBodyEnum.人工审核);
                    answerEntity.post();
                }else if(answerEntity.getAudit_status_()!=auditStatus) {
                    answerEntity.setAudit_status_(auditStatus);
                    answerEntity.post();
                }
            }
            // The total is summed inside the same transaction after all answer updates, so it
            // reflects them; if the summary row is missing, the throw comes before commit and the
            // answer changes are not committed.
            MysqlQuery queryScore = new MysqlQuery(handle);
            queryScore.add("select sum(tscore_) sum from %s u", "t_exam_user_answer").addWhere()
                            .eq("corp_no_", handle.getCorpNo()).eq("u.paper_code_", paperCode).eq("u.code_", code)
                            .build();
            queryScore.openReadonly();
            EntityOne<ExamPaperUserEntity> entityOne =
                            EntityOne.open(handle, ExamPaperUserEntity.class, paperCode, code).isEmptyThrow(
                                            () -> new DataValidateException(
                                                            String.format(Lang.as("%s 问卷编码不存在"), paperCode)));
            ExamPaperUserEntity paperUser = entityOne.get();
            paperUser.setScore_(queryScore.getDouble("sum"));
            paperUser.post();
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    /**
     * Removes a candidate's submission, first the summary row and then all of that candidate's
     * answer rows for the paper. If no summary exists, the validation error is thrown before any
     * answers are deleted.
     */
    @Description("删除答卷信息")
    @DataValidates({@DataValidate(value = "paper_code_", name = "问卷代码"),
                    @DataValidate(value = "code_", name = "考生手机号")})
    public boolean delete(IHandle handle, DataRow headIn) throws DataValidateException {
        String paperCode = headIn.getString("paper_code_");
        String code = headIn.getString("code_");
        EntityOne
                        .open(handle, ExamPaperUserEntity.class, paperCode, code).isEmptyThrow(
                                        () -> new DataValidateException(String
                                                        .format(Lang.as("%s 用户的 %s 答卷不存在"), code, paperCode)))
                        .delete();
        EntityMany.open(handle, ExamUserAnswerEntity.class, paperCode, code).deleteAll();
        return true;
    }

    /**
     * Standalone entry point that only hands this class to ServiceSign.buildSourceCode; none of
     * the service methods call it.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrExamUserAnswer.class);
    }
}
