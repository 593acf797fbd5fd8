/*
 * Maps one examinee's answer to one numbered question of one paper, stored as a row of the MySQL
 * table t_exam_user_answer and handled through the cerc CustomEntity framework. Rows are keyed per
 * company by paper_code_, code_ and it_, with a matching unique index, so an examinee has at most
 * one answer per question number per paper. Unlike the topic entity, this one declares no Redis
 * cache. The insert hook fills the company only when it is blank and stamps creator and updater;
 * the update hook restamps the updater. Neither hook touches audit_status_ or tscore_.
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
import org.springframework.stereotype.Component;

@Component
@Entity
@EntityKey(fields = { "corp_no_", "paper_code_", "code_", "it_" }, corpNo = true)
@Table(name = ExamUserAnswerEntity.TABLE, indexes = {
        @Index(name = "PRIMARY", columnList = "UID_", unique = true),
        @Index(name = "uk_corp_paper_code_it", columnList = "corp_no_,paper_code_,code_,it_", unique = true) })
@SqlServer(type = SqlServerType.Mysql)
@Description("问卷考生答案表")
public class ExamUserAnswerEntity extends CustomEntity {

    public static final String TABLE = "t_exam_user_answer";

    // Subclass declaring an EntityKey over the same four fields without corpNo; it adds no
    // members.
    @EntityKey(fields = { "corp_no_", "paper_code_", "code_", "it_" })
    public static class IX_Corp_Paper extends ExamUserAnswerEntity {
    }

    // Audit states in ordinal order 0, 1, 2, which lines up with the numbering in the
    // audit_status_ column label; moving constants breaks that match.
    public static enum AuditStatuBodyEnum {
        未审核, 自动审核, 人工审核;
        /**
         * Scans all three constants for the one whose ordinal equals index, so getName(1) yields
         * the second constant's name; anything outside 0 to 2 returns an empty string instead of
         * failing.
         */
        public static String getName(int index) {
            for (AuditStatuBodyEnum def : AuditStatuBodyEnum.values()) {
                if (def.ordinal() == index)
                    return def.name();
            }
            return "";
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "主键", nullable = false, length = 11)
    private Integer UID_;
    @Column(name = "公司别", nullable = false, length = 10)
    private String corp_no_;
    // Examinee identifier, a phone number according to the column label, up to 15 characters; it
    // forms part of the unique key together with paper_code_ and it_.
    @Column(name = "考生id（手机号码）", nullable = false, length = 15)
    private String code_;
    @Column(name = "试卷ID", nullable = false, length = 20)
    private String paper_code_;
    // Question number within the paper; as the last key field it keeps answers to different
    // questions of one paper in separate rows.
    @Column(name = "题号", nullable = false, length = 11)
    private Integer it_;
    @Column(name = "备注", nullable = true, length = 100)
    private String remark_;
    // Stored as text, so unlike the topic's 200-character answer column it has no declared length.
    @Column(name = "答案", nullable = false, columnDefinition = "text")
    private String answer_;
    @Column(name = "审核状态(0未审核,1自动审核,2人工审核)", nullable = false, length = 10)
    private AuditStatuBodyEnum audit_status_;
    // Precision 4 and scale 2 allow values up to 99.99, so 7.5 is kept as 7.50; the column is not
    // nullable, so a score must be set even while the row is unreviewed.
    @Column(name = "得分", nullable = false, precision = 4, scale = 2)
    private Float tscore_;
    // Neither hook sets version_, yet the column is not nullable.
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
        // Keeps a company code that is already set, so a row can be written for a company other
        // than the handle's; only a value Utils.isEmpty treats as empty is replaced.
        if (Utils.isEmpty(this.getCorp_no_())) {
            this.setCorp_no_(handle.getCorpNo());
        }
        // Creator and updater get the same user code, and the two times are separate Datetime
        // instances.
        this.setCreate_user_(handle.getUserCode());
        this.setCreate_time_(new Datetime());
        this.setUpdate_user_(handle.getUserCode());
        this.setUpdate_time_(new Datetime());
    }

    @Override
    public void onUpdatePost(IHandle handle) {
        // Only the updater fields change; corp_no_ and the creator fields stay as they were.
        super.onUpdatePost(handle);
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

    public String getCode_() {
        return code_;
    }

    public void setCode_(String code_) {
        this.code_ = code_;
    }

    public String getPaper_code_() {
        return paper_code_;
    }

    public void setPaper_code_(String paper_code_) {
        this.paper_code_ = paper_code_;
    }

    public Integer getIt_() {
        return it_;
    }

    public void setIt_(Integer it_) {
        this.it_ = it_;
    }

    public String getRemark_() {
        return remark_;
    }

    public void setRemark_(String remark_) {
        this.remark_ = remark_;
    }

    public String getAnswer_() {
        return answer_;
    }

    public void setAnswer_(String answer_) {
        this.answer_ = answer_;
    }

    public AuditStatuBodyEnum getAudit_status_() {
        return audit_status_;
    }

    public void setAudit_status_(AuditStatuBodyEnum audit_status_) {
        this.audit_status_ = audit_status_;
    }

    public Float getTscore_() {
        return tscore_;
    }

    public void setTscore_(Float tscore_) {
        this.tscore_ = tscore_;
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
