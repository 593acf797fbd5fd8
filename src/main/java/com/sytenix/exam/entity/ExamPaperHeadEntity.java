/*
 * Maps the header of a paper to a MySQL table keyed uniquely by company and paper code, with a
 * Redis cache level requested on that key. A header ties the paper to a subject code and holds its
 * name, difficulty, time limit, expiry and a short QR code value. The insert hook stamps company,
 * creator and updater from the handle. The update hook refreshes only the updater and the update
 * time. corp_no_ and paper_code_ are also the first two fields of a paper body row's key.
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
 * The unique index uk_corp_paper matches the entity key, so the database refuses a second header
 * with the same company and paper code.
 */
@Component
@Entity
@EntityKey(fields = { "corp_no_", "paper_code_" }, corpNo = true, cache = CacheLevelEnum.Redis)
@Table(name = ExamPaperHeadEntity.TABLE, indexes = { @Index(name = "PRIMARY", columnList = "UID_", unique = true),
        @Index(name = "uk_corp_paper", columnList = "corp_no_,paper_code_", unique = true) })
@SqlServer(type = SqlServerType.Mysql)
@Description("问卷单头表")
public class ExamPaperHeadEntity extends CustomEntity {
    public static final String TABLE = "t_exam_paper_head";

    // Declares the same key fields as the class, without its corpNo and cache settings.
    @EntityKey(fields = { "corp_no_", "paper_code_" })
    public static class IX_Corp_Paper extends ExamPaperHeadEntity {
    }

    @Override
    public void onInsertPost(IHandle handle) {
        // The superclass hook runs first; the stamps that follow overwrite whatever it set on
        // these fields.
        super.onInsertPost(handle);
        // Company is taken from the handle on every insert, even if the caller filled it in.
        this.setCorp_no_(handle.getCorpNo());
        this.setCreate_user_(handle.getUserCode());
        this.setCreate_time_(new Datetime());
        this.setUpdate_user_(handle.getUserCode());
        // These are separate Datetime instances, so the create and update stamps may differ
        // slightly.
        this.setUpdate_time_(new Datetime());
    }

    @Override
    public void onUpdatePost(IHandle handle) {
        super.onUpdatePost(handle);
        // Only the updater pair changes on update; creator and create_time_ keep their insert
        // values.
        this.setUpdate_user_(handle.getUserCode());
        this.setUpdate_time_(new Datetime());
    }

    @Id
    @GeneratedValue
    @Column(name = "主键", length = 11, nullable = false)
    private Integer UID_;
    @Column(name = "帐套代码", length = 10, nullable = false)
    private String corp_no_;
    // Subject code of this paper; ExamSubjectEntity keys subjects by corp_no_ plus code_.
    @Column(name = "主题代码", length = 10, nullable = false)
    private String subject_code_;
    @Column(name = "问卷代码", length = 10, nullable = false)
    private String paper_code_;
    // The column declaration caps the paper name at length 10.
    @Column(name = "问卷名称", length = 10, nullable = false)
    private String name_;
    // The only nullable business column in this class, so a paper may be saved without a
    // difficulty; the label states that larger numbers mean harder.
    @Column(name = "难度系数(数字越大越高)", length = 5, nullable = true)
    private Integer difficulty_degree_;
    // Time limit, counted in minutes according to the label; nothing in this class keeps it
    // positive.
    @Column(name = "答题时限/分钟", length = 11, nullable = false)
    private Integer limit_time_;
    // Expiry moment, declared non-null, so every header needs one when it is saved.
    @Column(name = "截止有效期", nullable = false, columnDefinition = "datetime")
    private Datetime expiration_time_;
    // Unlike its neighbours, this field name has no trailing underscore, and its accessors follow
    // it as getShort_qrcode and setShort_qrcode; it holds up to 50 characters.
    @Column(name = "二维码短码", length = 50, nullable = false)
    private String short_qrcode;
    // Not set by either hook.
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

    public String getSubject_code_() {
        return subject_code_;
    }

    public void setSubject_code_(String subject_code_) {
        this.subject_code_ = subject_code_;
    }

    public String getPaper_code_() {
        return paper_code_;
    }

    public void setPaper_code_(String paper_code_) {
        this.paper_code_ = paper_code_;
    }

    public String getName_() {
        return name_;
    }

    public void setName_(String name_) {
        this.name_ = name_;
    }

    public Integer getDifficulty_degree_() {
        return difficulty_degree_;
    }

    public void setDifficulty_degree_(Integer difficulty_degree_) {
        this.difficulty_degree_ = difficulty_degree_;
    }

    public Integer getLimit_time_() {
        return limit_time_;
    }

    public void setLimit_time_(Integer limit_time_) {
        this.limit_time_ = limit_time_;
    }

    public Datetime getExpiration_time_() {
        return expiration_time_;
    }

    public void setExpiration_time_(Datetime expiration_time_) {
        this.expiration_time_ = expiration_time_;
    }

    public String getShort_qrcode() {
        return short_qrcode;
    }

    public void setShort_qrcode(String short_qrcode) {
        this.short_qrcode = short_qrcode;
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
