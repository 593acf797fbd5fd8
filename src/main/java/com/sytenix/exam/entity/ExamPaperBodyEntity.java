/*
 * Maps one line of a paper to a MySQL table: a single topic placed at a sequence position, with
 * its score and type. The entity key is company, paper code and sequence number, and a Redis cache
 * level is requested on it. The two overridden hooks keep the audit columns filled. The insert
 * hook sets company, creator and updater from the handle, and the update hook refreshes only the
 * updater pair. The first two key fields, corp_no_ and paper_code_, are the same pair that
 * ExamPaperHeadEntity uses as its whole key.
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

/**
 * Uniqueness is enforced on (corp_no_, paper_code_, topic_code_), so a topic appears at most once
 * per paper. The entity key (corp_no_, paper_code_, it_) only has a plain index, so these
 * declarations alone do not stop two rows of one paper sharing an it_ value.
 */
@Component
@Entity
@EntityKey(fields = { "corp_no_", "paper_code_", "it_" }, corpNo = true, cache = CacheLevelEnum.Redis)
@Table(name = ExamPaperBodyEntity.TABLE, indexes = {
        @Index(name = "PRIMARY", columnList = "UID_", unique = true),
        @Index(name = "uk_corp_paper_topic", columnList = "corp_no_,paper_code_,topic_code_", unique = true),
        @Index(name = "uk_corp_paper_it", columnList = "corp_no_,paper_code_,it_") })
@SqlServer(type = SqlServerType.Mysql)
@Description("问卷单身表")
public class ExamPaperBodyEntity extends CustomEntity {
    public static final String TABLE = "t_exam_paper_body";

    // Repeats the outer key fields but sets neither corpNo nor the cache level given on the outer
    // class.
    @EntityKey(fields = { "corp_no_", "paper_code_", "it_" })
    public static class IX_Corp_Paper_It extends ExamPaperBodyEntity {
    }

    @Override
    public void onInsertPost(IHandle handle) {
        // The superclass hook runs first, so the assignments below win over anything it sets on
        // these fields.
        super.onInsertPost(handle);
        // Company always comes from the handle here, replacing any value a caller set beforehand;
        // ExamPaperUserEntity instead keeps a value the caller supplied.
        this.setCorp_no_(handle.getCorpNo());
        this.setCreate_user_(handle.getUserCode());
        // Each new Datetime() is taken separately, so create_time_ and update_time_ can differ by
        // the moment between these calls.
        this.setCreate_time_(new Datetime());
        this.setUpdate_user_(handle.getUserCode());
        this.setUpdate_time_(new Datetime());
    }

    @Override
    public void onUpdatePost(IHandle handle) {
        // Creator fields are left untouched, so the insert stamp survives later saves.
        super.onUpdatePost(handle);
        this.setUpdate_user_(handle.getUserCode());
        this.setUpdate_time_(new Datetime());
    }

    @Id
    @GeneratedValue
    @Column(name = "主键", length = 11, nullable = false)
    private Integer UID_;
    @Column(name = "帐套代码", length = 10, nullable = false)
    private String corp_no_;
    @Column(name = "试卷代码", length = 10, nullable = false)
    private String paper_code_;
    @Column(name = "题目代码", length = 10, nullable = false)
    private String topic_code_;
    // Sequence position of the topic inside the paper, and the last field of the entity key.
    @Column(name = "题序", length = 10, nullable = false)
    private Integer it_;
    // Per-topic score held as a Double but mapped with precision 18 and scale 4, so digits past
    // the fourth decimal place do not fit the declared column.
    @Column(name = "本题分值", precision = 18, scale = 4, nullable = false)
    private Double franction_;
    // Reuses the topic-type enum declared in ExamTopicEntity, so the set of values this column can
    // hold follows that enum.
    @Column(name = "题库类型", length = 10, nullable = false)
    private ExamTopicEntity.TopicTypeEnums type_;
    // Neither hook here writes version_, although it is declared non-null.
    @Column(name = "当前版本", length = 11, nullable = false)
    private Integer version_;
    @Column(name = "创建人员", length = 11, nullable = false)
    private String create_user_;
    @Column(name = "创建时间", nullable = false, columnDefinition = "datetime")
    private Datetime create_time_;
    @Column(name = "更新人员", length = 11, nullable = false)
    private String update_user_;
    @Column(name = "更新时间", nullable = false, columnDefinition = "datetime")
    private Datetime update_time_;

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

    public String getPaper_code_() {
        return paper_code_;
    }

    public void setPaper_code_(String paper_code_) {
        this.paper_code_ = paper_code_;
    }

    public String getTopic_code_() {
        return topic_code_;
    }

    public void setTopic_code_(String topic_code_) {
        this.topic_code_ = topic_code_;
    }

    public Integer getIt_() {
        return it_;
    }

    public void setIt_(Integer it_) {
        this.it_ = it_;
    }

    public Double getFranction_() {
        return franction_;
    }

    public void setFranction_(Double franction_) {
        this.franction_ = franction_;
    }

    public ExamTopicEntity.TopicTypeEnums getType_() {
        return type_;
    }

    public void setType_(ExamTopicEntity.TopicTypeEnums type_) {
        this.type_ = type_;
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
