/*
 * Maintains the question rows of an exam paper, each holding a topic, its order number it_ and its
 * score franction_. Each public method is a separate service call scoped by corporation and paper
 * code. Reads run through MysqlQuery, some joining topic and subject tables, while writes go
 * through the entity helpers and transactions. Adding and deleting both keep it_ a gap-free run
 * starting at 1, and every write first needs the paper head or body row to exist.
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
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Permission;

import com.sytenix.exam.entity.ExamPaperBodyEntity;
import com.sytenix.exam.entity.ExamPaperHeadEntity;
import com.sytenix.exam.entity.ExamTopicEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

@Component
public class SvrExamPaperBody implements IService {

    /**
     * Inner joins mean a body row whose topic or subject row is missing is left out of the result;
     * the topic's answer is returned under the alias real_answer_.
     */
    @Description("根据条件查询（维护端） 问卷信息")
    @DataValidate(value = "paper_code_", name = "试卷代码")
    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select t.*,s.name_ subject_name_, b.it_,b.paper_code_,b.franction_,t.answer_ real_answer_ from %s b",
                "t_exam_paper_body");
        query.add("inner join %s t on b.corp_no_ = t.corp_no_ and b.topic_code_ = t.topic_code_", "t_exam_topic");
        query.add("inner join %s s on s.corp_no_ = t.corp_no_ and s.code_ = t.subject_code_", "t_exam_subject");
        SqlWhere where = query.addWhere();
        where.eq("b.corp_no_", handle.getCorpNo()).eq("b.paper_code_", headIn.getString("paper_code_")).build();
        query.add("order by b.it_ asc ");
        query.openReadonly();
        return query.setOk();
    }

    @Description("修改问卷题目")
    @DataValidate(value = "paper_code_", name = "问卷代码")
    public DataSet modify(IHandle handle, DataSet dataIn) throws ServiceExecuteException, DataValidateException {
        // The paper head must exist before any row is touched; a missing head raises
        // DataValidateException and nothing is written.
        String paperCode = dataIn.head().getString("paper_code_");
        EntityOne.open(handle, ExamPaperHeadEntity.class, paperCode)
                .isEmptyThrow(() -> new DataValidateException(Lang.as("该试卷编码不存在")));
        // All row updates share one transaction, so they are committed together when the loop
        // finishes.
        try (Transaction tx = new Transaction(handle)) {
            for (DataRow row : dataIn) {
                String topicCode = row.getString("topic_code_");
                int it = row.getInt("it_");
                Double franction = row.getDouble("franction_");
                // Each input row locates its body record by paper code plus topic code, so
                // topic_code_ identifies the row and it_ and franction_ are the values written to
                // it.
                EntityOne<ExamPaperBodyEntity> open = EntityOne.open(handle, ExamPaperBodyEntity.class,
                        (Consumer<SqlWhere>) where -> where.eq("paper_code_", paperCode)
                                .eq("topic_code_", topicCode));
                open.update(item -> {
                    item.setIt_(it);
                    item.setFranction_(franction);
                });
            }
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    @Permission("guest")
    @Description("根据条件查询（维护端） 问卷信息")
    @DataValidate(value = "paper_code_", name = "试卷代码")
    public DataSet searchBody(IHandle handle, DataRow headIn) {
        // An explicit corp_no_ in the input overrides the caller's corporation, which lets a guest
        // read another corporation's paper.
        String corpNo;
        if (headIn.hasValue("corp_no_")) {
            corpNo = headIn.getString("corp_no_");
        } else {
            corpNo = handle.getCorpNo();
        }
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "t_exam_paper_body");
        SqlWhere where = query.addWhere();
        where.eq("corp_no_", corpNo).eq("paper_code_", headIn.getString("paper_code_")).build();
        query.add("order by it_ asc");
        query.open();
        return query.setState(1);
    }

    @Description("根据条件查询用户答卷明细")
    @DataValidates({@DataValidate(value = "paper_code_", name = "试卷代码"),
            @DataValidate(value = "code_", name = "用户代码")})
    public DataSet searchUserAnswer(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "t_exam_user_answer");
        SqlWhere where = query.addWhere();
        where.eq("corp_no_", handle.getCorpNo()).eq("paper_code_", headIn.getString("paper_code_"))
                .eq("code_", headIn.getString("code_")).build();
        query.add("order by paper_code_ asc ");
        query.open();
        return query.setState(1);
    }

    @Permission("guest")
    @Description("获取一条问卷题目信息")
    @DataValidates({@DataValidate(value = "paper_code_", name = "问卷代码"),
            @DataValidate(value = "it_", name = "序")})
    public DataSet download(IHandle handle, DataRow headIn) {
        String corpNo;
        String paperCode;
        // it_ is read as a string and matched exactly, so the result holds at most the rows
        // sharing that sequence number.
        String it;
        if (headIn.hasValue("corp_no_")) {
            corpNo = headIn.getString("corp_no_");
        } else {
            corpNo = handle.getCorpNo();
        }
        paperCode = headIn.getString("paper_code_");
        it = headIn.getString("it_");
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select b.it_,t.type_,t.title_,t.content_ from %s b", "t_exam_paper_body");
        query.add("inner join t_exam_topic t on t.corp_no_=b.corp_no_ and t.topic_code_=b.topic_code_");
        SqlWhere where = query.addWhere();
        where.eq("b.corp_no_", corpNo).eq("b.paper_code_", paperCode).eq("b.it_", it).build();
        query.add("order by b.it_ asc");
        query.openReadonly();
        return query.setState(1);
    }

    @Description("新增问卷题目（单身）")
    @DataValidate(value = "paper_code_", name = "问卷代码")
    public DataSet append(IHandle handle, DataSet dataIn) throws ServiceExecuteException, DataValidateException {
        String paperCode = dataIn.head().getString("paper_code_");
        // The paper head must exist; the already attached body rows are then loaded to detect
        // duplicate topics.
        EntityOne.open(handle, ExamPaperHeadEntity.class, paperCode)
                .isEmptyThrow(() -> new DataValidateException(Lang.as("该试卷编码不存在")));
        EntityMany<ExamPaperBodyEntity> many = EntityMany.open(handle, ExamPaperBodyEntity.class,
                where -> where.eq("paper_code_", paperCode));

        MysqlQuery query = new MysqlQuery(handle);
        query.add("select max(it_) max_it_ from %s", "t_exam_paper_body");
        SqlWhere where = query.addWhere();
        where.eq("corp_no_", handle.getCorpNo()).eq("paper_code_", paperCode).build();
        query.add("order by it_ desc ");
        query.open();
        // An empty paper yields no max value, so numbering starts from 0 and the first new row
        // gets it_ = 1.
        int maxIt = 0;
        if(!query.eof() && query.current().hasValue("max_it_")){
            maxIt = query.getInt("max_it_");
        }
        Set<String> topicCodes = many.stream().map(ExamPaperBodyEntity::getTopic_code_).collect(Collectors.toSet());
        try (Transaction tx = new Transaction(handle)) {
            List<ExamPaperBodyEntity> addList = new ArrayList<>();
            for (DataRow row : dataIn) {
                String topicCode = row.getString("topic_code_");
                ExamTopicEntity.TopicTypeEnums typeEnums = row.getEnum("type_", ExamTopicEntity.TopicTypeEnums.class);
                // Rows with an empty topic code or a topic already on the paper are skipped
                // without error.
                if(Utils.isEmpty(topicCode) || topicCodes.contains(topicCode)){
                    continue;
                }
                ExamPaperBodyEntity item = new ExamPaperBodyEntity();
                // New rows continue from the current maximum: with max_it_ = 3 and two new topics
                // they get 4 and 5, each with a default score of 10.0.
                maxIt++;
                item.setIt_(maxIt);
                item.setPaper_code_(paperCode);
                item.setType_(typeEnums);
                item.setTopic_code_(topicCode);
                item.setFranction_(10.0);
                addList.add(item);
            }
            many.insert(addList);
            tx.commit();
        }
        // Renumber all topics of the paper, ordered by topic type
        try (Transaction tx = new Transaction(handle)) {
            MysqlQuery query1 = new MysqlQuery(handle);
            query1.add("select * from %s", "t_exam_paper_body").addWhere()
                    .eq("corp_no_", handle.getCorpNo()).eq("paper_code_", paperCode).build();
            query1.add("order by type_ asc ");
            query1.open();
            // Every row of the paper is renumbered 1..n in type_ order, so the it_ values assigned
            // above only last until this step commits.
            int i = 0;
            while (query1.fetch()) {
                query1.edit();
                i++;
                query1.setValue("it_", i);
                query1.post();
            }
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    @Description("删除问卷题目")
    @DataValidates({@DataValidate(value = "paper_code_", name = "试卷代码"),
    @DataValidate(value = "topic_code_", name = "题目代码"),
    @DataValidate(value = "it_", name = "序")})
    public boolean delete(IHandle handle, DataRow headIn) throws DataValidateException {
        String paperCode =  headIn.getString("paper_code_");
        String topicCode =  headIn.getString("topic_code_");
        int it = headIn.getInt("it_");
        try (Transaction tx = new Transaction(handle)) {
            MysqlQuery query = new MysqlQuery(handle);
            query.add("select * from %s", "t_exam_paper_body");
            SqlWhere where = query.addWhere();
            where.eq("corp_no_", handle.getCorpNo()).eq("paper_code_", paperCode)
                    .eq("topic_code_", topicCode).eq("it_", it).build();
            query.add("order by it_ desc ");
            query.open();

            // The row must match paper, topic and sequence number together; otherwise the
            // exception message carries the requested it_.
            if(query.eof()){
                throw new DataValidateException(String.format(Lang.as("%d 题目不存在"), it));
            }
            query.delete();

            EntityMany<ExamPaperBodyEntity> many = EntityMany.open(handle, ExamPaperBodyEntity.class,paperCode);
            if(!many.isEmpty()){
                // Rows after the deleted one move up by one to close the gap: deleting it_ 3 from
                // 1..5 leaves 1,2,3,4. The delete and this shift commit in the same transaction.
                many.updateAll(item -> {
                    if(item.getIt_() > it){
                        item.setIt_(item.getIt_()-1);
                    }
                });
            }
            tx.commit();
        }
        return true;
    }

    /**
     * Generates the service signature source for this class through ServiceSign.buildSourceCode.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrExamPaperBody.class);
    }
}
