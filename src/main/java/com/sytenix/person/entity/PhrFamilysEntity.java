/*
 * Maps one row of the MySQL table p_hr_familys, a person related to an employee, onto a framework
 * entity. Besides the field accessors, the class overrides two persistence hooks. On insert it
 * sets the company from the handle and stamps the creator and updater fields with the handle's
 * user and the current time. On update it restamps only the updater fields. The employee code,
 * name and relation remain required inputs from the caller.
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
 * The entity key is company plus employee code, company-scoped and cached at Redis level.
 * IX_Familys_1 on the same two columns is non-unique, so several relatives per employee can
 * coexist. Uniqueness comes only from the PRIMARY index on UID_.
 */
@Component
@Entity
@EntityKey(corpNo = true, fields = { "CorpNo_", "Code_" }, cache = CacheLevelEnum.Redis)
@Table(name = "p_hr_familys", indexes = { @Index(name = "PRIMARY", columnList = "UID_", unique = true),
        @Index(name = "IX_Familys_1", columnList = "CorpNo_,Code_") })
@SqlServer(type = SqlServerType.Mysql)
@Description("员工社会关系登记表")
public class PhrFamilysEntity extends CustomEntity {
    // Table-name constant, spelled TABLE here whereas the other entities in this package use
    // Table.
    public static final String TABLE = "p_hr_familys";
    // Surrogate key generated through @GeneratedValue.
    @Id
    @GeneratedValue
    @Column(name = "主键UID", length = 11, nullable = false)
    private Integer UID_;
    @Column(name = "公司别", length = 10, nullable = false)
    private String CorpNo_;
    @Column(name = "员工代码", length = 10, nullable = false)
    private String Code_;
    @Column(name = "关系人姓名", length = 15, nullable = false)
    private String Name_;
    @Column(name = "关系", length = 10, nullable = false)
    private String Relation_;
    // Optional column with a declared default of 0. The boxed Integer field can still be null in
    // memory when the value is not set.
    @Column(name = "年龄", length = 11)
    @Describe(def = "0")
    private Integer Age_;
    // Integer code with default 0. This class defines no mapping from the numbers to meanings and
    // no range check.
    @Column(name = "性别", length = 11)
    @Describe(def = "0")
    private Integer Gender_;
    // Occupation and title are optional free text of up to 30 characters each.
    @Column(name = "职业", length = 30)
    private String Duty_;
    @Column(name = "职称", length = 30)
    private String TechName_;
    @Column(name = "备注", length = 200)
    private String Remark_;
    @Column(name = "更新人员", length = 10, nullable = false)
    private String UpdateUser_;
    @Column(name = "更新时间", nullable = false, columnDefinition = "datetime")
    private Datetime UpdateDate_;
    @Column(name = "建档人员", length = 10, nullable = false)
    private String AppUser_;
    @Column(name = "建档时间", nullable = false, columnDefinition = "datetime")
    private Datetime AppDate_;

    // After the inherited hook, the company is overwritten from the handle and both audit pairs
    // are filled, with updater fields set before creator fields. Since each call builds its own
    // Datetime, UpdateDate_ and AppDate_ may differ by a tiny amount.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        setCorpNo_(handle.getCorpNo());
        setUpdateUser_(handle.getUserCode());
        setUpdateDate_(new Datetime());
        setAppUser_(handle.getUserCode());
        setAppDate_(new Datetime());
    }

    // Only the updater identity and time change here. The creator fields and company code keep
    // their stored values.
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

    public String getName_() {
        return Name_;
    }

    public void setName_(String name_) {
        Name_ = name_;
    }

    public String getRelation_() {
        return Relation_;
    }

    public void setRelation_(String relation_) {
        Relation_ = relation_;
    }

    public Integer getAge_() {
        return Age_;
    }

    public void setAge_(Integer age_) {
        Age_ = age_;
    }

    public Integer getGender_() {
        return Gender_;
    }

    public void setGender_(Integer gender_) {
        Gender_ = gender_;
    }

    public String getDuty_() {
        return Duty_;
    }

    public void setDuty_(String duty_) {
        Duty_ = duty_;
    }

    public String getTechName_() {
        return TechName_;
    }

    public void setTechName_(String techName_) {
        TechName_ = techName_;
    }

    public String getRemark_() {
        return Remark_;
    }

    public void setRemark_(String remark_) {
        Remark_ = remark_;
    }

    public String getUpdateUser_() {
        return UpdateUser_;
    }

    public void setUpdateUser_(String updateUser_) {
        UpdateUser_ = updateUser_;
    }

    public Datetime getUpdateDate_() {
        return UpdateDate_;
    }

    public void setUpdateDate_(Datetime updateDate_) {
        UpdateDate_ = updateDate_;
    }

    public String getAppUser_() {
        return AppUser_;
    }

    public void setAppUser_(String appUser_) {
        AppUser_ = appUser_;
    }

    public Datetime getAppDate_() {
        return AppDate_;
    }

    public void setAppDate_(Datetime appDate_) {
        AppDate_ = appDate_;
    }
}
