/*
 * Maps one row of the MySQL table p_salary, an employee's pay figures for a single pay month, onto
 * a framework entity. The class holds only fields and plain accessors. It has no entity key
 * annotation and no insert or update hook overrides. Every audit column and the company code are
 * therefore left for the caller to set, even though all of them are declared not null.
 */
package com.sytenix.person.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Describe;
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
@Table(name = "p_salary", indexes = { @Index(name = "PRIMARY", columnList = "UID_", unique = true) })
@SqlServer(type = SqlServerType.Mysql)
@Description("员工薪资")
public class P_salary extends CustomEntity {
    // Surrogate key filled through @GeneratedValue rather than by callers.
    @Id
    @GeneratedValue
    @Column(name = "主键UID", length = 11, nullable = false)
    private Integer UID_;
    @Column(name = "公司别", length = 10, nullable = false)
    private String CorpNo_;
    @Column(name = "员工代码", length = 10, nullable = false)
    private String HCode_;
    // Pay period stored as an Integer with length 6, labelled as year and month. Nothing here
    // validates its format or range.
    @Column(name = "发薪年月", length = 6, nullable = false)
    private Integer ProvideMonth_;
    // Amount columns use precision 18 and scale 4, with a declared default of 0.0000. The Java
    // field is a boxed Double, so it stays null in memory until it is set or loaded.
    @Column(name = "基本工资", precision = 18, scale = 4, nullable = false)
    @Describe(def = "0.0000")
    private Double Basic_;
    // Gross pay is stored on its own and is not computed here from the basic, performance or other
    // amounts.
    @Column(name = "应发工资", precision = 18, scale = 4, nullable = false)
    @Describe(def = "0.0000")
    private Double Predict_;
    @Column(name = "绩效工资", precision = 18, scale = 4, nullable = false)
    @Describe(def = "0.0000")
    private Double Performance_;
    // Net pay is also a stored value. No code in this class keeps it consistent with the gross pay
    // or the adjustment fields.
    @Column(name = "实发工资", precision = 18, scale = 4, nullable = false)
    @Describe(def = "0.0000")
    private Double Reality_;
    // Other additions or deductions as a single signed-free amount; the class imposes no sign
    // rule.
    @Column(name = "其他加扣", precision = 18, scale = 4, nullable = false)
    @Describe(def = "0.0000")
    private Double Other_;
    @Column(name = "备注", length = 100)
    private String Remark_;
    // Required audit column that, without an insert or update hook in this class, is populated
    // only if calling code sets it before saving.
    @Column(name = "更新人员", length = 10, nullable = false)
    private String UpdateUser_;
    @Column(name = "更新时间", nullable = false, columnDefinition = "datetime")
    private Datetime UpdateDate_;
    @Column(name = "建档人员", length = 10, nullable = false)
    private String AppUser_;
    @Column(name = "建档时间", nullable = false, columnDefinition = "datetime")
    private Datetime AppDate_;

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

    public String getHCode_() {
        return HCode_;
    }

    public void setHCode_(String hCode_) {
        HCode_ = hCode_;
    }

    public Integer getProvideMonth_() {
        return ProvideMonth_;
    }

    public void setProvideMonth_(Integer provideMonth_) {
        ProvideMonth_ = provideMonth_;
    }

    public Double getBasic_() {
        return Basic_;
    }

    public void setBasic_(Double basic_) {
        Basic_ = basic_;
    }

    public Double getPredict_() {
        return Predict_;
    }

    public void setPredict_(Double predict_) {
        Predict_ = predict_;
    }

    public Double getPerformance_() {
        return Performance_;
    }

    public void setPerformance_(Double performance_) {
        Performance_ = performance_;
    }

    public Double getReality_() {
        return Reality_;
    }

    public void setReality_(Double reality_) {
        Reality_ = reality_;
    }

    public Double getOther_() {
        return Other_;
    }

    public void setOther_(Double other_) {
        Other_ = other_;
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
