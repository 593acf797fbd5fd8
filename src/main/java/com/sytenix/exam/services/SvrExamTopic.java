/*
 * Spring service for the caller's corp's bank of questionnaire topics: search lists topics,
 * download reads one, and append, modify and delete change them. Append and modify run the same
 * validation chain: difficulty, then options (content), then the reference answer checked against
 * those options. checkAnswer reparses the validated content, so content must be checked first.
 * Append and delete run inside a transaction and recount the owning subject's Total_ through
 * updateTotal, so the stored total follows the topic rows. Topic codes are numbered per corp, not
 * per subject.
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
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;

import com.sytenix.exam.entity.ExamPaperBodyEntity;
import com.sytenix.exam.entity.ExamSubjectEntity;
import com.sytenix.exam.entity.ExamTopicEntity;
import com.sytenix.exam.entity.ExamTopicEntity.TopicTypeEnums;
import com.sytenix.exam.utils.ExamUtils;

import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

@Component
public class SvrExamTopic implements IService {

    /**
     * Every query is limited to the caller's corp. When both subject_code_ and code_ are sent,
     * subject_code_ wins, so only one subject filter applies. SearchText_ is ANDed as one group
     * that matches either title or remark. Results come sorted by subject, then type index, then
     * topic code.
     */
    @Description("根据条件查询问卷题目")
    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", ExamTopicEntity.TABLE);
        SqlWhere where = query.addWhere();
        where.eq("corp_no_", handle.getCorpNo());
        // 题目管理传入 subject_code_，问卷选题传入 code_（主题代码）
        if (headIn.hasValue("subject_code_"))
            where.eq("subject_code_", headIn.getString("subject_code_"));
        else if (headIn.hasValue("code_"))
            where.eq("subject_code_", headIn.getString("code_"));
        // 题目类型以序号保存，空值表示全部
        if (headIn.hasValue("type_"))
            where.eq("type_", headIn.getInt("type_"));
        if (headIn.hasValue("difficulty_degree_"))
            where.eq("difficulty_degree_", headIn.getInt("difficulty_degree_"));
        if (headIn.hasValue("SearchText_")) {
            String searchText = headIn.getString("SearchText_").trim();
            where.AND().like("title_", searchText, SqlWhere.LinkOptionEnum.All)
                    .or()
                    .like("remark_", searchText, SqlWhere.LinkOptionEnum.All);
        }
        where.build();
        query.add("order by subject_code_ asc,type_ asc,topic_code_ asc");
        query.openReadonly();
        return query.setState(1);
    }

    /**
     * Both key fields are required by the annotations. The record is found by subject code plus
     * topic code, and a missing one raises a validation error that names the topic code.
     */
    @Description("获取问卷题目")
    @DataValidates({@DataValidate(value = "subject_code_", name = "主题代码"),
            @DataValidate(value = "topic_code_", name = "题目代码")})
    public DataSet download(IHandle handle, DataRow headIn) throws DataValidateException {
        String subjectCode = headIn.getString("subject_code_");
        String topicCode = headIn.getString("topic_code_");
        EntityOne<ExamTopicEntity> entity = EntityOne.open(handle, ExamTopicEntity.class, subjectCode, topicCode)
                .isEmptyThrow(() -> new DataValidateException(String.format(Lang.as("%s 题目不存在"), topicCode)));
        return entity.dataSet().setState(1);
    }

    /**
     * Checks that the subject exists and that the type index is valid before any field checks. It
     * then generates the next topic code and inserts the row inside one transaction that also
     * refreshes the subject's topic total.
     */
    @Description("新增问卷题目")
    @DataValidates({@DataValidate(value = "subject_code_", name = "主题代码"),
            @DataValidate(value = "type_", name = "题目类型"),
            @DataValidate(value = "title_", name = "题目标题")})
    public DataSet append(IHandle handle, DataRow headIn) throws DataValidateException {
        String subjectCode = headIn.getString("subject_code_");
        EntityOne<ExamSubjectEntity> subject = EntityOne.open(handle, ExamSubjectEntity.class, subjectCode)
                .isEmptyThrow(() -> new DataValidateException(String.format(Lang.as("%s 主题代码不存在"), subjectCode)));
        // type_ is the enum ordinal. Any value outside 0 to values().length-1 is rejected first,
        // so the values()[typeIndex] lookup below cannot go out of bounds.
        int typeIndex = headIn.getInt("type_");
        DataValidateException.stopRun(Lang.as("题目类型不正确"),
                typeIndex < 0 || typeIndex >= TopicTypeEnums.values().length);
        TopicTypeEnums type = TopicTypeEnums.values()[typeIndex];

        String title = headIn.getString("title_").trim();
        int difficulty = checkDifficulty(headIn);
        String content = checkContent(type, headIn.getString("content_"));
        String answer = checkAnswer(type, content, headIn.getString("answer_"));

        // 题目代码在帐套内自动编号：T00001、T00002 ...（答卷按帐套与题目代码查找题目）
        MysqlQuery query = new MysqlQuery(handle);
        // max works on this string column because every generated code has the T prefix and a
        // fixed five-digit width, so string order matches numeric order.
        query.add("select max(topic_code_) as max_code_ from %s", ExamTopicEntity.TABLE);
        query.addWhere().eq("corp_no_", handle.getCorpNo()).build();
        query.openReadonly();
        int lastNo = 0;
        // With no topics, max is null and lastNo stays 0. substring(1) drops the T, and a
        // non-numeric remainder falls back to 0. Example: a max of T00041 gives 41, so the new
        // code is T00042; a corp's first topic gets T00001.
        if (!query.eof() && query.current().hasValue("max_code_"))
            lastNo = Utils.strToIntDef(query.getString("max_code_").substring(1), 0);
        String topicCode = "T" + String.format("%05d", lastNo + 1);

        EntityOne<ExamTopicEntity> entity;
        // The insert and the recount share the transaction; an exception before tx.commit() means
        // commit is never reached.
        try (Transaction tx = new Transaction(handle)) {
            // The existence check refuses a generated code already used under this subject.
            // orElseInsert then creates the row on the still-empty entity.
            entity = EntityOne.open(handle, ExamTopicEntity.class, subjectCode, topicCode)
                    .isPresentThrow(() -> new DataValidateException(Lang.as("该题目代码已经存在，不允许重复登记")));
            entity.orElseInsert(item -> {
                item.setSubject_code_(subjectCode);
                item.setTopic_code_(topicCode);
                item.setType_(type);
                item.setTitle_(title);
                item.setDifficulty_degree_(difficulty);
                item.setContent_(content);
                item.setAnswer_(answer);
                item.setRemark_(headIn.getString("remark_"));
            });
            // The recount runs after the insert, so the new row is included in Total_.
            updateTotal(handle, subject);
            tx.commit();
        }
        return entity.dataSet().setState(1);
    }

    /**
     * The stored type, not the request, decides how content and answer are validated, so a topic
     * keeps its type rules. Subject and topic code only locate the record and are not rewritten.
     */
    @Description("修改问卷题目，题目类型不允许修改")
    @DataValidates({@DataValidate(value = "subject_code_", name = "主题代码"),
            @DataValidate(value = "topic_code_", name = "题目代码"),
            @DataValidate(value = "title_", name = "题目标题")})
    public DataSet modify(IHandle handle, DataRow headIn) throws DataValidateException {
        String subjectCode = headIn.getString("subject_code_");
        String topicCode = headIn.getString("topic_code_");
        EntityOne<ExamTopicEntity> entity = EntityOne.open(handle, ExamTopicEntity.class, subjectCode, topicCode)
                .isEmptyThrow(() -> new DataValidateException(String.format(Lang.as("%s 题目不存在"), topicCode)));
        TopicTypeEnums type = entity.get().getType_();

        String title = headIn.getString("title_").trim();
        int difficulty = checkDifficulty(headIn);
        String content = checkContent(type, headIn.getString("content_"));
        String answer = checkAnswer(type, content, headIn.getString("answer_"));
        entity.update(item -> {
            item.setTitle_(title);
            item.setDifficulty_degree_(difficulty);
            item.setContent_(content);
            item.setAnswer_(answer);
            item.setRemark_(headIn.getString("remark_"));
        });
        return entity.dataSet().setState(1);
    }

    /**
     * Returns true on success. Every failure is raised as DataValidateException before anything is
     * deleted.
     */
    @Description("删除问卷题目")
    @DataValidates({@DataValidate(value = "subject_code_", name = "主题代码"),
            @DataValidate(value = "topic_code_", name = "题目代码")})
    public boolean delete(IHandle handle, DataRow headIn) throws DataValidateException {
        String subjectCode = headIn.getString("subject_code_");
        String topicCode = headIn.getString("topic_code_");
        EntityOne<ExamTopicEntity> entity = EntityOne.open(handle, ExamTopicEntity.class, subjectCode, topicCode)
                .isEmptyThrow(() -> new DataValidateException(String.format(Lang.as("%s 题目不存在"), topicCode)));
        // 已被问卷选用的题目不允许删除
        EntityMany.open(handle, ExamPaperBodyEntity.class, where -> where.eq("topic_code_", topicCode))
                .isPresentThrow(() -> new DataValidateException(
                        String.format(Lang.as("%s 题目已被问卷选用，不允许删除"), topicCode)));
        // The subject is re-read inside the transaction and recounted only if it still exists, so
        // deleting a topic whose subject is gone still succeeds.
        try (Transaction tx = new Transaction(handle)) {
            entity.delete();
            EntityOne<ExamSubjectEntity> subject = EntityOne.open(handle, ExamSubjectEntity.class, subjectCode);
            if (subject.isPresent())
                updateTotal(handle, subject);
            tx.commit();
        }
        return true;
    }

    // 重新统计主题下的题目数量
    private void updateTotal(IHandle handle, EntityOne<ExamSubjectEntity> subject) {
        // Counts all topic rows keyed by this subject code, after the caller's insert or delete.
        // Callers run it inside their transaction, so the row change and Total_ are committed
        // together.
        String subjectCode = subject.get().getCode_();
        int total = EntityMany.open(handle, ExamTopicEntity.class, subjectCode).dataSet().size();
        subject.update(item -> item.setTotal_(total));
    }

    // 难度系数：1-5，未填写时为 1
    private int checkDifficulty(DataRow headIn) throws DataValidateException {
        // A missing difficulty defaults to 1. After trimming, the regex accepts exactly one digit
        // from 1 to 5, so " 3 " passes while "0", "05" and "6" are rejected. That makes the
        // parseInt below unable to fail.
        if (!headIn.hasValue("difficulty_degree_"))
            return 1;
        String value = headIn.getString("difficulty_degree_").trim();
        DataValidateException.stopRun(Lang.as("难度系数只能是 1-5 的数字"), !value.matches("[1-5]"));
        return Integer.parseInt(value);
    }

    // 答题选项：简答题没有选项，其它题型至少两个选项
    private String checkContent(TopicTypeEnums type, String content) throws DataValidateException {
        // 简答 topics ignore any submitted options and store an empty string.
        if (type == TopicTypeEnums.简答)
            return "";
        DataValidateException.stopRun(Lang.as("答题选项不允许为空"), Utils.isEmpty(content));
        // Duplicate keys collapse, so "A,x;A,y" counts as one option and fails the two-option
        // rule. Example: "A,是;B" parses to {A=是, B=}; it passes the count but fails the
        // empty-description check below.
        Map<String, String> items = ExamUtils.format(content);
        DataValidateException.stopRun(Lang.as("答题选项格式不正确，请按 选项序,选项描述; 录入，至少两个选项"),
                items.size() < 2);
        for (Map.Entry<String, String> item : items.entrySet()) {
            DataValidateException.stopRun(String.format(Lang.as("选项 %s 的描述不允许为空"), item.getKey()),
                    Utils.isEmpty(item.getValue()));
        }
        // The trimmed input is stored as typed, not rebuilt from the parsed map; checkAnswer
        // reparses it the same way.
        return content.trim();
    }

    // 参考答案：选择题的答案必须是已录入的选项序，单选、判断只能有一个答案
    private String checkAnswer(TopicTypeEnums type, String content, String answer) throws DataValidateException {
        // For 简答 the answer is free text: null becomes an empty string and nothing is compared.
        if (type == TopicTypeEnums.简答)
            return answer == null ? "" : answer.trim();
        // The answer is normalised (split, trimmed, deduplicated, sorted) before checking.
        // Example: with options "A,x;B,y;C,z", the answer "C；A" becomes "A,C". Both keys exist,
        // but two keys are accepted only for 多选. Keys match case-sensitively, so "a" is rejected
        // here.
        String value = ExamUtils.formatAnswer(answer);
        DataValidateException.stopRun(Lang.as("参考答案不允许为空"), Utils.isEmpty(value));
        Map<String, String> items = ExamUtils.format(content);
        String[] keys = value.split(",");
        for (String key : keys) {
            DataValidateException.stopRun(String.format(Lang.as("参考答案 %s 不在答题选项中"), key),
                    !items.containsKey(key));
        }
        DataValidateException.stopRun(String.format(Lang.as("%s题只能有一个参考答案"), type.name()),
                type != TopicTypeEnums.多选 && keys.length > 1);
        return value;
    }

    /**
     * Standalone entry point; none of the service methods call it.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrExamTopic.class);
    }
}
