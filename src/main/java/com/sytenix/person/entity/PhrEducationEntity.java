/*
 * Maps one row of the MySQL table p_hr_education, an employee's schooling record, onto a framework
 * entity. Besides the field accessors, the class overrides two persistence hooks. On insert it
 * overwrites the company code with the handle's company and stamps the creator and updater fields
 * with the handle's user and the current time. On update it restamps only the updater fields.
 * Callers therefore supply the employee code, the dates and the school details, but not the
 * company or audit columns.
 */
package com.sytenix.person.entity;

import cn.cerc.db.core.CacheLevelEnum;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Describe;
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
 * The entity key is company plus employee code, scoped by company and cached at Redis level.
 * Index1 on CorpNo_ and Code_ is not declared unique, so the table itself does not stop an
 * employee from having several education rows. The unique PRIMARY index covers UID_ only.
 */
@Component
@Entity
@EntityKey(corpNo = true, fields = { "CorpNo_", "Code_" }, cache = CacheLevelEnum.Redis)
@Table(name = "p_hr_education", indexes = { @Index(name = "PRIMARY", columnList = "UID_", unique = true),
        @Index(name = "Index1", columnList = "CorpNo_,Code_") })
@SqlServer(type = SqlServerType.Mysql)
@Description("员工教育经历登记表")
public class PhrEducationEntity extends CustomEntity {
    // Constant mirroring the @Table name so queries can reuse it.
    public static final String Table = "p_hr_education";
    @Id
    @GeneratedValue
    @Column(name = "主键", length = 11, nullable = false)
    private Integer UID_;
    @Column(name = "公司别", length = 10, nullable = false)
    private String CorpNo_;
    // Employee code, which together with CorpNo_ forms the entity key fields above.
    @Column(name = "员工工号", length = 10, nullable = false)
    private String Code_;
    // Both the enrolment and leaving dates are mandatory columns. No ordering between them is
    // checked in this class.
    @Column(name = "入校日期", nullable = false, columnDefinition = "datetime")
    private Datetime EnterDate_;
    @Column(name = "离校日期", nullable = false, columnDefinition = "datetime")
    private Datetime LeaveDate_;
    @Column(name = "学校名称", length = 30, nullable = false)
    private String SchoolName_;
    @Column(name = "学校地址", length = 30, nullable = false)
    private String SchoolAddress_;
    @Column(name = "科系", length = 30, nullable = false)
    private String Department_;
    @Column(name = "专业", length = 30, nullable = false)
    private String Major_;
    // Flag stored as a one-length column with the MySQL bit literal b'0' as its default, i.e.
    // false. The Java field is a boxed Boolean, so it is null until it is set or loaded.
    @Column(name = "证明否", length = 1, nullable = false)
    @Describe(def = "b'0'")
    private Boolean Prove_;
    @Column(name = "备注", length = 100)
    private String Remark_;
    @Column(name = "更新时间", nullable = false, columnDefinition = "datetime")
    private Datetime UpdateDate_;
    @Column(name = "更新人员", length = 10, nullable = false)
    private String UpdateUser_;
    @Column(name = "建档时间", nullable = false, columnDefinition = "datetime")
    private Datetime AppDate_;
    @Column(name = "建档人员", length = 10, nullable = false)
    private String AppUser_;

    // Calls the inherited hook and then copies the company from the handle, replacing any CorpNo_
    // the caller set. Creator and updater get the same user code, and the two timestamps come from
    // separate Datetime instances.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        setCorpNo_(handle.getCorpNo());
        setAppUser_(handle.getUserCode());
        setUpdateUser_(handle.getUserCode());
        setAppDate_(new Datetime());
        setUpdateDate_(new Datetime());
    }

    // Keeps AppUser_ and AppDate_ untouched and refreshes only who last changed the row and when.
    @Override
    public void onUpdatePost(IHandle handle) {
        super.onUpdatePost(handle);
        setUpdateUser_(handle.getUserCode());
        setUpdateDate_(new Datetime());
    }

    public Integer getUID_() {
        return UID_;
    }

    public void setUID_(Integer uID_) {
        UID_ = uID_;
    }

    public String getCorpNo_() {
        return CorpNo_;
    }

    public void setCorpNo_(String corpNo_) {
        CorpNo_ = corpNo_;
    }

    public String getCode_() {
        return Code_;
    }

    public void setCode_(String code_) {
        Code_ = code_;
    }

    public Datetime getEnterDate_() {
        return EnterDate_;
    }

    public void setEnterDate_(Datetime enterDate_) {
        EnterDate_ = enterDate_;
    }

    public Datetime getLeaveDate_() {
        return LeaveDate_;
    }

    public void setLeaveDate_(Datetime leaveDate_) {
        LeaveDate_ = leaveDate_;
    }

    public String getSchoolName_() {
        return SchoolName_;
    }

    public void setSchoolName_(String schoolName_) {
        SchoolName_ = schoolName_;
    }

    public String getSchoolAddress_() {
        return SchoolAddress_;
    }

    public void setSchoolAddress_(String schoolAddress_) {
        SchoolAddress_ = schoolAddress_;
    }

    public String getDepartment_() {
        return Department_;
    }

    public void setDepartment_(String department_) {
        Department_ = department_;
    }

    public String getMajor_() {
        return Major_;
    }

    public void setMajor_(String major_) {
        Major_ = major_;
    }

    public Boolean getProve_() {
        return Prove_;
    }

    public void setProve_(Boolean prove_) {
        Prove_ = prove_;
    }

    public String getRemark_() {
        return Remark_;
    }

    public void setRemark_(String remark_) {
        Remark_ = remark_;
    }

    public Datetime getUpdateDate_() {
        return UpdateDate_;
    }

    public void setUpdateDate_(Datetime updateDate_) {
        UpdateDate_ = updateDate_;
    }

    public String getUpdateUser_() {
        return UpdateUser_;
    }

    public void setUpdateUser_(String updateUser_) {
        UpdateUser_ = updateUser_;
    }

    public Datetime getAppDate_() {
        return AppDate_;
    }

    public void setAppDate_(Datetime appDate_) {
        AppDate_ = appDate_;
    }

    public String getAppUser_() {
        return AppUser_;
    }

    public void setAppUser_(String appUser_) {
        AppUser_ = appUser_;
    }
}
