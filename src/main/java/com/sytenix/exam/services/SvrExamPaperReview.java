/*
 * Backs manual review of submitted answers. loadAnswer lists answer rows joined with the examinee,
 * the paper item and the topic, defaulting to unaudited rows. modifyScore checks each submitted
 * score against the item's maximum and writes changed scores or statuses. It then re-totals the
 * score of every distinct paper and examinee it touched, and marks the paper audited once no
 * answer is left unaudited. All writes run in one transaction that is committed only at the end.
 */
package com.sytenix.exam.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IService;

import com.sytenix.exam.entity.ExamPaperBodyEntity;
import com.sytenix.exam.entity.ExamPaperUserEntity;
import com.sytenix.exam.entity.ExamUserAnswerEntity;
import com.sytenix.exam.entity.ExamUserAnswerEntity.AuditStatuBodyEnum;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

@Component
public class SvrExamPaperReview implements IService {

    /**
     * Joins answers to the examinee (for name_ and submit time), the paper item (for franction_)
     * and the topic (for type, text, difficulty and the correct answer, returned as real_answer_).
     * Each row is one answer ready to review.
     */
    @Description("加载需要审核的答题明细")
    public DataSet loadAnswer(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select a.paper_code_,a.code_,a.it_,a.answer_,a.tscore_,a.audit_status_,u.name_,");
        query.add("t.type_,t.title_,t.content_,t.difficulty_degree_,t.answer_ real_answer_,b.franction_");
        query.add("from %s a", ExamUserAnswerEntity.TABLE);
        query.add("inner join %s u on u.corp_no_=a.corp_no_ and u.paper_code_=a.paper_code_ and u.code_=a.code_",
                ExamPaperUserEntity.TABLE);
        query.add("inner join %s b on b.corp_no_=a.corp_no_ and b.paper_code_=a.paper_code_ and b.it_=a.it_",
                ExamPaperBodyEntity.TABLE);
        // The topic table is named by its literal name rather than through an entity constant.
        query.add("inner join %s t on t.corp_no_=b.corp_no_ and t.topic_code_=b.topic_code_", "t_exam_topic");
        SqlWhere where = query.addWhere();
        where.eq("a.corp_no_", handle.getCorpNo());
        if (headIn.hasValue("paper_code_"))
            where.eq("a.paper_code_", headIn.getString("paper_code_"));
        // 未指定审核状态时加载未审核的题目
        if (headIn.hasValue("audit_status_"))
            where.eq("a.audit_status_", headIn.getInt("audit_status_"));
        else
            where.eq("a.audit_status_", AuditStatuBodyEnum.未审核.ordinal());
        // The date filters use whole days: dateFrom is widened to the start of its day and dateTo
        // to the end of its day, both applied to the examinee's submit time.
        if (headIn.hasValue("dateFrom"))
            where.gte("u.submit_time_", headIn.getDatetime("dateFrom").toDayStart());
        if (headIn.hasValue("dateTo"))
            where.lte("u.submit_time_", headIn.getDatetime("dateTo").toDayEnd());
        where.build();
        // Rows come grouped by paper, then examinee, then question number, so one examinee's
        // answers stay together.
        query.add("order by a.paper_code_,a.code_,a.it_");
        query.openReadonly();
        return query.setState(1);
    }

    /**
     * Each input row needs paper_code_, code_, it_ and tscore_; audit_status_ is optional and only
     * used when the score is unchanged.
     */
    @Description("修改答题得分与审核状态")
    public DataSet modifyScore(IHandle handle, DataSet dataIn) throws DataValidateException {
        // 需要重新汇总总分的答卷：paper_code_ + code_
        Map<String, String[]> papers = new LinkedHashMap<>();
        // Any exception thrown for a row, or during re-totalling, leaves the block before
        // tx.commit, so nothing from this call is committed.
        try (Transaction tx = new Transaction(handle)) {
            for (DataRow row : dataIn) {
                String paperCode = row.getString("paper_code_");
                String code = row.getString("code_");
                int it = row.getInt("it_");
                DataValidateException.stopRun(Lang.as("试卷代码不允许为空"), Utils.isEmpty(paperCode));
                DataValidateException.stopRun(Lang.as("考生代码不允许为空"), Utils.isEmpty(code));
                float tscore = row.getFloat("tscore_");
                AuditStatuBodyEnum auditStatus = row.getEnum("audit_status_", AuditStatuBodyEnum.class);

                EntityOne<ExamUserAnswerEntity> entity = EntityOne.open(handle, ExamUserAnswerEntity.class,
                        (where) -> where.eq("paper_code_", paperCode).eq("code_", code).eq("it_", it))
                        .isEmptyThrow(() -> new DataValidateException(
                                String.format(Lang.as("%s 的答卷 %s 第 %s 题不存在"), code, paperCode, it)));
                // 得分不能为负数，也不能超过该题的分数
                ExamPaperBodyEntity body = EntityOne.open(handle, ExamPaperBodyEntity.class,
                        (where) -> where.eq("paper_code_", paperCode).eq("it_", it))
                        .isEmptyThrow(() -> new DataValidateException(
                                String.format(Lang.as(" 第 %s 题不存在 %s 问卷"), it, paperCode))).get();
                // Range check example: with franction_ 5, a tscore_ of 6 stops the run; a null
                // franction_ skips the upper bound and leaves only the non-negative check.
                DataValidateException.stopRun(String.format(Lang.as("第 %s 题得分不能小于 0"), it), tscore < 0);
                if (body.getFranction_() != null)
                    DataValidateException.stopRun(String.format(Lang.as("第 %s 题得分不能超过该题分数 %s"), it,
                            body.getFranction_()), tscore > body.getFranction_());

                ExamUserAnswerEntity answer = entity.get();
                // A changed score, or a first score, always forces the manual-audit status and
                // ignores the requested status. An unchanged score only applies a requested status
                // that differs from the stored one. When neither applies, the row is not written.
                if (answer.getTscore_() == null || answer.getTscore_().compareTo(tscore) != 0) {
                    // 修改了得分即为人工审核
                    answer.setTscore_(tscore);
                    answer.setAudit_status_(AuditStatuBodyEnum.人工审核);
                    answer.post();
                } else if (auditStatus != null && answer.getAudit_status_() != auditStatus) {
                    answer.setAudit_status_(auditStatus);
                    answer.post();
                }
                // Keying on paper and examinee joined by a backtick means several questions of one
                // answer sheet are re-totalled once, in first-seen order.
                papers.put(String.join("`", paperCode, code), new String[] { paperCode, code });
            }

            // 重新汇总答卷总分，所有题目都审核后答卷即为已审核
            for (String[] item : papers.values()) {
                String paperCode = item[0];
                String code = item[1];
                // The total is summed over all of the examinee's answers on that paper, not just
                // the rows in this request.
                MysqlQuery queryScore = new MysqlQuery(handle);
                queryScore.add("select sum(tscore_) sum from %s u", ExamUserAnswerEntity.TABLE)
                        .addWhere()
                        .eq("corp_no_", handle.getCorpNo())
                        .eq("u.paper_code_", paperCode)
                        .eq("u.code_", code)
                        .build();
                queryScore.openReadonly();
                double score = queryScore.getDouble("sum");
                // A single answer still marked unaudited keeps the whole sheet from being marked
                // audited.
                boolean unaudited = EntityMany.open(handle, ExamUserAnswerEntity.class, paperCode, code)
                        .stream()
                        .anyMatch(answer -> answer.getAudit_status_() == AuditStatuBodyEnum.未审核);
                // The score is always written back. The audited flag and reviewer are set only
                // when nothing is unaudited, and an audited flag that is already set is never
                // cleared here.
                EntityOne.open(handle, ExamPaperUserEntity.class, paperCode, code)
                        .isEmptyThrow(() -> new DataValidateException(
                                String.format(Lang.as("%s 用户的 %s 答卷不存在"), code, paperCode)))
                        .update(paperUser -> {
                            paperUser.setScore_(score);
                            if (!unaudited) {
                                paperUser.setAudit_status_(true);
                                paperUser.setReview_user_(handle.getUserCode());
                            }
                        });
            }
            tx.commit();
        }
        // Callers get an empty data set whose state signals success; updated values must be
        // reloaded.
        return new DataSet().setState(1);
    }

    /**
     * Hands this class to ServiceSign.buildSourceCode; none of the service methods call it.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrExamPaperReview.class);
    }
}
