/*
 * Maps one question-bank row of the MySQL table t_exam_topic to a Spring component that the cerc
 * CustomEntity framework loads and saves. Rows are keyed per company by corp_no_, subject_code_
 * and topic_code_, and the key is cached in Redis. The same three columns form a unique index, so
 * within a company a topic code can appear only once per subject. The generated UID_ primary key
 * sits beside that index. The insert hook stamps company, creator and updater from the IHandle
 * passed in, and the update hook restamps only the updater.
 */
package com.sytenix.exam.entity;

import cn.cerc.db.core.CacheLevelEnum;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlServer;
import cn.cerc.db.core.SqlServerType;
import cn.cerc.mis.ado.CustomEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

@Component
@Entity
@EntityKey(fields = { "corp_no_", "subject_code_", "topic_code_" }, corpNo = true, cache = CacheLevelEnum.Redis)
@Table(name = ExamTopicEntity.TABLE, indexes = {
        @Index(name = "PRIMARY", columnList = "UID_", unique = true),
        @Index(name = "uk_corp_subject_code", columnList = "corp_no_,subject_code_,topic_code_", unique = true) })
@SqlServer(type = SqlServerType.Mysql)
@Description("问卷题库表")
public class ExamTopicEntity extends CustomEntity {

    public static final String TABLE = "t_exam_topic";

    // Subclass with its own EntityKey over the same three fields but without the outer class's
    // corpNo and cache settings; it adds no members.
    @EntityKey(fields = { "corp_no_", "subject_code_", "topic_code_" })
    public static class IX_Corp_Subject extends ExamTopicEntity {
    }

    // Question types held in type_; declaration order fixes each ordinal, so reordering or
    // inserting constants changes which name getName returns for a given number.
    public static enum TopicTypeEnums {
        单选, 多选, 判断, 简答;
        /**
         * Scans the four constants for the one whose ordinal equals index, so getName(2) gives the
         * third constant's name; any index outside 0 to 3, such as -1 or 4, falls through to an
         * empty string rather than throwing.
         */
        public static String getName(int index) {
            for (TopicTypeEnums def : TopicTypeEnums.values()) {
                if (def.ordinal() == index)
                    return def.name();
            }
            return "";
        }
    }

    // Database-generated primary key backed by the unique PRIMARY index; it plays no part in the
    // EntityKey lookup.
    @Id
    @GeneratedValue
    @Column(name = "主键", nullable = false, length = 11)
    private Integer UID_;
    // Company code; the insert hook always overwrites it with the handle's company, so a value
    // assigned before insert does not survive.
    @Column(name = "帐套代码", nullable = false, length = 10)
    private String corp_no_;
    @Column(name = "主题代码", nullable = false, length = 10)
    private String subject_code_;
    @Column(name = "题库代码", nullable = false, length = 10)
    private String topic_code_;
    @Column(name = "题库类型", nullable = false, length = 10)
    private TopicTypeEnums type_;
    @Column(name = "题库标题", nullable = false, length = 10)
    private String title_;
    @Column(name = "备注", nullable = true, length = 100)
    private String remark_;
    @Column(name = "可选内容", nullable = false, length = 200)
    private String content_;
    @Column(name = "标准答案", nullable = false, length = 200)
    private String answer_;
    // Nullable, unlike most columns; the column label says larger numbers mean harder, and nothing
    // here bounds the range.
    @Column(name = "难度系数(数字越大越高)", nullable = true, length = 5)
    private Integer difficulty_degree_;
    // Neither hook sets or increments version_, so it has to be assigned before saving to meet
    // nullable = false.
    @Column(name = "当前版本", nullable = false, length = 11)
    private Integer version_;
    @Column(name = "创建人员", nullable = false, length = 11)
    private String create_user_;
    @Column(name = "创建时间", nullable = false, columnDefinition = "datetime")
    private Datetime create_time_;
    @Column(name = "更新人员", nullable = false, length = 11)
    private String update_user_;
    @Column(name = "更新时间", nullable = false, columnDefinition = "datetime")
    private Datetime update_time_;

    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        // Unconditional, in contrast to the answer entity, which keeps a corp_no_ that is already
        // filled.
        this.setCorp_no_(handle.getCorpNo());
        // Creator and updater get the same user code, while the two times come from separate
        // Datetime instances.
        this.setCreate_user_(handle.getUserCode());
        this.setCreate_time_(new Datetime());
        this.setUpdate_user_(handle.getUserCode());
        this.setUpdate_time_(new Datetime());
    }

    @Override
    public void onUpdatePost(IHandle handle) {
        super.onUpdatePost(handle);
        // Only the updater pair changes on update; creator fields and corp_no_ keep whatever
        // values the row already had.
        this.setUpdate_user_(handle.getUserCode());
        this.setUpdate_time_(new Datetime());
    }

    public Integer getUID_() {
        return UID_;
    }

    public void setUID_(Integer uID_) {
        UID_ = uID_;
    }

    public String getCorp_no_() {
        return corp_no_;
    }

    public void setCorp_no_(String corp_no_) {
        this.corp_no_ = corp_no_;
    }

    public String getSubject_code_() {
        return subject_code_;
    }

    public void setSubject_code_(String subject_code_) {
        this.subject_code_ = subject_code_;
    }

    public String getTopic_code_() {
        return topic_code_;
    }

    public void setTopic_code_(String topic_code_) {
        this.topic_code_ = topic_code_;
    }

    public TopicTypeEnums getType_() {
        return type_;
    }

    public void setType_(TopicTypeEnums type_) {
        this.type_ = type_;
    }

    public String getTitle_() {
        return title_;
    }

    public void setTitle_(String title_) {
        this.title_ = title_;
    }

    public String getRemark_() {
        return remark_;
    }

    public void setRemark_(String remark_) {
        this.remark_ = remark_;
    }

    public String getContent_() {
        return content_;
    }

    public void setContent_(String content_) {
        this.content_ = content_;
    }

    public String getAnswer_() {
        return answer_;
    }

    public void setAnswer_(String answer_) {
        this.answer_ = answer_;
    }

    public Integer getDifficulty_degree_() {
        return difficulty_degree_;
    }

    public void setDifficulty_degree_(Integer difficulty_degree_) {
        this.difficulty_degree_ = difficulty_degree_;
    }

    public Integer getVersion_() {
        return version_;
    }

    public void setVersion_(Integer version_) {
        this.version_ = version_;
    }

    public String getCreate_user_() {
        return create_user_;
    }

    public void setCreate_user_(String create_user_) {
        this.create_user_ = create_user_;
    }

    public Datetime getCreate_time_() {
        return create_time_;
    }

    public void setCreate_time_(Datetime create_time_) {
        this.create_time_ = create_time_;
    }

    public String getUpdate_user_() {
        return update_user_;
    }

    public void setUpdate_user_(String update_user_) {
        this.update_user_ = update_user_;
    }

    public Datetime getUpdate_time_() {
        return update_time_;
    }

    public void setUpdate_time_(Datetime update_time_) {
        this.update_time_ = update_time_;
    }

}
