/*
 * Maps one participant's attempt at a paper to a MySQL table, one row per company, paper code and
 * participant code_, which is labelled as a phone number. The row records name, start and submit
 * times, score, time used, review state, remark and reviewer. Unlike the other entities in this
 * package, its key requests no Redis cache level and the class has no @Component annotation. The
 * insert hook fills the company only when the caller left it empty, then stamps creator and
 * updater from the handle. The update hook refreshes only the updater pair.
 */
package com.sytenix.exam.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlServer;
import cn.cerc.db.core.SqlServerType;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.CustomEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import org.springframework.context.annotation.Description;

/**
 * The unique index uk_corp_paper_code matches the entity key, so a given code_ can appear on one
 * paper only once per company.
 */
@Entity
@EntityKey(fields = { "corp_no_", "paper_code_", "code_" }, corpNo = true)
@Table(name = ExamPaperUserEntity.TABLE, indexes = { @Index(name = "PRIMARY", columnList = "UID_", unique = true),
        @Index(name = "uk_corp_paper_code", columnList = "corp_no_,paper_code_,code_", unique = true) })
@SqlServer(type = SqlServerType.Mysql)
@Description("问卷人员表")
public class ExamPaperUserEntity extends CustomEntity {
    public static final String TABLE = "t_exam_paper_user";

    // Nested key class that repeats the outer key fields, without corpNo.
    @EntityKey(fields = { "corp_no_", "paper_code_", "code_" })
    public static class IX_Corp_Paper_Code extends ExamPaperUserEntity {
    }

    @Override
    public void onInsertPost(IHandle handle) {
        // The superclass hook runs before the stamps below, so they overwrite anything it set on
        // those fields.
        super.onInsertPost(handle);
        // A company the caller supplied is kept, so a row can be written for a company other than
        // the handle's. Only when Utils.isEmpty reports the field empty does it fall back to
        // handle.getCorpNo().
        if (Utils.isEmpty(this.getCorp_no_())) {
            this.setCorp_no_(handle.getCorpNo());
        }
        // Creator and updater always come from the handle, even when the company was kept from the
        // caller.
        this.setCreate_user_(handle.getUserCode());
        this.setCreate_time_(new Datetime());
        this.setUpdate_user_(handle.getUserCode());
        this.setUpdate_time_(new Datetime());
    }

    @Override
    public void onUpdatePost(IHandle handle) {
        super.onUpdatePost(handle);
        // Creator fields keep the values the insert hook gave them.
        this.setUpdate_user_(handle.getUserCode());
        this.setUpdate_time_(new Datetime());
    }

    @Id
    @GeneratedValue
    @Column(name = "主键", length = 11, nullable = false)
    private Integer UID_;
    @Column(name = "帐套代码", length = 10, nullable = false)
    private String corp_no_;
    @Column(name = "试卷编码", length = 10, nullable = false)
    private String paper_code_;
    // Participant identifier, labelled as a mobile number and capped at 15 characters; it is the
    // third key field.
    @Column(name = "手机号码", length = 15, nullable = false)
    private String code_;
    @Column(name = "参考人员", length = 10, nullable = false)
    private String name_;
    // Submit and begin times are both declared non-null, and nothing in this class checks that
    // submit_time_ is later than begin_time_.
    @Column(name = "提交时间", nullable = false, columnDefinition = "datetime")
    private Datetime submit_time_;
    @Column(name = "开始时间", nullable = false, columnDefinition = "datetime")
    private Datetime begin_time_;
    // Score held as a Double and mapped with precision 18 and scale 4.
    @Column(name = "考试得分", precision = 18, scale = 4, nullable = false)
    private Double score_;
    // Time used; nullable is left at its JPA default of true, so this column can stay empty, and
    // no unit is stated here.
    @Column(name = "答题耗时", length = 11)
    private Integer used_time_;
    // A Boolean kept in a length-1 column; per the label, 0 means not reviewed and 1 means
    // reviewed.
    @Column(name = "审核状态(0未审核,1已审核)", length = 1, nullable = false)
    private Boolean audit_status_;
    @Column(name = "备注", length = 100, nullable = true)
    private String remark_;
    // Reviewer code, nullable, so rows not yet reviewed can leave it empty.
    @Column(name = "申卷人员", length = 10, nullable = true)
    private String review_user_;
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

    public String getPaper_code_() {
        return paper_code_;
    }

    public void setPaper_code_(String paper_code_) {
        this.paper_code_ = paper_code_;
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

    public Datetime getSubmit_time_() {
        return submit_time_;
    }

    public void setSubmit_time_(Datetime submit_time_) {
        this.submit_time_ = submit_time_;
    }

    public Datetime getBegin_time_() {
        return begin_time_;
    }

    public void setBegin_time_(Datetime begin_time_) {
        this.begin_time_ = begin_time_;
    }

    public Double getScore_() {
        return score_;
    }

    public void setScore_(Double score_) {
        this.score_ = score_;
    }

    public Integer getUsed_time_() {
        return used_time_;
    }

    public void setUsed_time_(Integer used_time_) {
        this.used_time_ = used_time_;
    }

    public Boolean getAudit_status_() {
        return audit_status_;
    }

    public void setAudit_status_(Boolean audit_status_) {
        this.audit_status_ = audit_status_;
    }

    public String getRemark_() {
        return remark_;
    }

    public void setRemark_(String remark_) {
        this.remark_ = remark_;
    }

    public String getReview_user_() {
        return review_user_;
    }

    public void setReview_user_(String review_user_) {
        this.review_user_ = review_user_;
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
