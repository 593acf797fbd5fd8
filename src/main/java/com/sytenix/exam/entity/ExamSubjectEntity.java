/*
 * Maps a subject, either a questionnaire or an exam as chosen by SubjectTypeEnums, to a MySQL
 * table. The table is keyed uniquely by company and subject code, and a Redis cache level is
 * requested on that key. Each subject holds a name, a remark, a topic count and its type. The
 * insert hook replaces the company with the handle's and stamps creator and updater. The update
 * hook refreshes only the updater pair. ExamPaperHeadEntity refers to a subject through its
 * subject_code_ field.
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
 * The unique index uk_corp_code matches the entity key, so each company can use a given subject
 * code only once.
 */
@Component
@Entity
@EntityKey(fields = { "corp_no_", "code_" }, corpNo = true, cache = CacheLevelEnum.Redis)
@Table(name = ExamSubjectEntity.TABLE, indexes = { @Index(name = "PRIMARY", columnList = "UID_", unique = true),
        @Index(name = "uk_corp_code", columnList = "corp_no_,code_", unique = true) })
@SqlServer(type = SqlServerType.Mysql)
@Description("问卷主题表")
public class ExamSubjectEntity extends CustomEntity {
    public static final String TABLE = "t_exam_subject";

    // The two subject kinds, questionnaire and exam; code must refer to them by these exact
    // identifiers.
    public enum SubjectTypeEnums {
        问卷, 考试
    }

    @Override
    public void onInsertPost(IHandle handle) {
        // The superclass hook runs first, and the stamps below overwrite whatever it set on these
        // fields.
        super.onInsertPost(handle);
        // Company is always replaced by the handle's, so this hook never keeps a company the
        // caller set.
        this.setCorp_no_(handle.getCorpNo());
        this.setCreate_user_(handle.getUserCode());
        this.setCreate_time_(new Datetime());
        this.setUpdate_user_(handle.getUserCode());
        // Two separate Datetime objects, so the create and update stamps can differ slightly.
        this.setUpdate_time_(new Datetime());
    }

    @Override
    public void onUpdatePost(IHandle handle) {
        super.onUpdatePost(handle);
        // Only the updater pair changes; creator fields keep their insert values.
        this.setUpdate_user_(handle.getUserCode());
        this.setUpdate_time_(new Datetime());
    }

    @Id
    @GeneratedValue
    @Column(name = "主键", length = 11, nullable = false)
    private Integer UID_;
    @Column(name = "公司别", length = 10, nullable = false)
    private String corp_no_;
    @Column(name = "主题代码", length = 10, nullable = false)
    private String code_;
    // The subject name allows 100 characters, against 10 for a paper header's name.
    @Column(name = "主题名字", length = 100, nullable = false)
    private String name_;
    @Column(name = "备注", length = 100, nullable = true)
    private String remark_;
    // Topic count; it is nullable by JPA default and not updated by any code here.
    @Column(name = "题目数量", length = 11)
    private Integer total_;
    // Holds one of the two SubjectTypeEnums constants and is declared non-null.
    @Column(name = "主题类型  问卷/试卷", length = 10, nullable = false)
    private SubjectTypeEnums type_;
    // Not written by either hook.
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

    public String getCode_() {
        return code_;
    }

    public void setCode_(String code_) {
        this.code_ = code_;
    }

    public String getName_() {
        return name_;
    }

    public void setName_(String name_) {
        this.name_ = name_;
    }

    public String getRemark_() {
        return remark_;
    }

    public void setRemark_(String remark_) {
        this.remark_ = remark_;
    }

    public Integer getTotal_() {
        return total_;
    }

    public void setTotal_(Integer total_) {
        this.total_ = total_;
    }

    public SubjectTypeEnums getType_() {
        return type_;
    }

    public void setType_(SubjectTypeEnums type_) {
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
