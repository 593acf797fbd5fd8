/*
 * Maps one row of p_attendance_type: a per-company attendance type with a code, name, short name,
 * usage status, remark, audit stamps and a version number. The insert and update hooks fill the
 * company and audit fields from the caller's handle, so callers only need to set the business
 * fields before saving.
 */
package com.sytenix.attend.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlServer;
import cn.cerc.db.core.SqlServerType;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.UsedEnum;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;
import jakarta.persistence.Version;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

/**
 * A row is identified by company plus code. The unique indexes also stop two rows of one company
 * from sharing a name, and the generated UID_ gets its own unique index.
 */
@Component
@Entity
@EntityKey(fields = { "corp_no_", "code_" }, corpNo = true)
@Table(name = AttendanceTypeEntity.TABLE, indexes = { @Index(name = "PRIMARY", columnList = "UID_", unique = true),
        @Index(name = "uk_corp_code", columnList = "corp_no_,code_", unique = true),
        @Index(name = "uk_corp_name", columnList = "corp_no_,name_", unique = true) })
@SqlServer(type = SqlServerType.Mysql)
@Description("考勤类型表")
public class AttendanceTypeEntity extends CustomEntity {

    public static final String TABLE = "p_attendance_type";

    @Id
    @GeneratedValue
    @Column(name = "主键ID", length = 11, nullable = false)
    private Integer UID_;
    @Column(name = "公司别", length = 10, nullable = false)
    private String corp_no_;
    @Column(name = "类型代码", length = 10, nullable = false)
    private String code_;
    @Column(name = "类型名称", length = 30, nullable = false)
    private String name_;
    @Column(name = "类型名简称", length = 4, nullable = false)
    private String short_name_;
    @Column(name = "状态", length = 11, nullable = false)
    private UsedEnum status_;
    @Column(name = "备注", length = 100)
    private String remark_;
    @Column(name = "更新人", length = 10, nullable = false)
    private String update_user_;
    @Column(name = "更新时间", columnDefinition = "datetime", nullable = false)
    private Datetime update_time_;
    @Column(name = "创建人", length = 10, nullable = false)
    private String create_user_;
    @Column(name = "创建时间", columnDefinition = "datetime", nullable = false)
    private Datetime create_time_;
    // This field carries the JPA @Version annotation, so it is the row's version attribute.
    // Neither hook below touches it.
    @Column(name = "版本号", length = 11, nullable = false)
    @Version
    private Integer version_;

    public Integer getUID_() {
        return UID_;
    }

    public void setUID_(Integer UID_) {
        this.UID_ = UID_;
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

    public String getShort_name_() {
        return short_name_;
    }

    public void setShort_name_(String short_name_) {
        this.short_name_ = short_name_;
    }

    public UsedEnum getStatus_() {
        return status_;
    }

    public void setStatus_(UsedEnum status_) {
        this.status_ = status_;
    }

    // Treats the number as an index into UsedEnum.values(): 0 gives the first constant and 1 the
    // second. A negative or too-large index throws ArrayIndexOutOfBoundsException, and null throws
    // NullPointerException on unboxing.
    public void setStatus_(Integer status_) {
        this.status_ = UsedEnum.values()[status_];
    }

    public String getRemark_() {
        return remark_;
    }

    public void setRemark_(String remark_) {
        this.remark_ = remark_;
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

    public Integer getVersion_() {
        return version_;
    }

    public void setVersion_(Integer version_) {
        this.version_ = version_;
    }

    // Runs after the base insert hook. Both the create pair and the update pair get the handle's
    // user and a fresh Datetime, so a new row starts with the same user in both stamps.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        // Any company the caller set is replaced, so the saved row takes the company from the
        // handle.
        this.setCorp_no_(handle.getCorpNo());
        this.setCreate_time_(new Datetime());
        this.setCreate_user_(handle.getUserCode());
        this.setUpdate_time_(new Datetime());
        this.setUpdate_user_(handle.getUserCode());
    }

    // Runs after the base update hook. It re-stamps the company and the update user and time, and
    // leaves the create fields as they are so they keep their insert values.
    @Override
    public void onUpdatePost(IHandle handle) {
        super.onUpdatePost(handle);
        this.setCorp_no_(handle.getCorpNo());
        this.setUpdate_time_(new Datetime());
        this.setUpdate_user_(handle.getUserCode());
    }

}
