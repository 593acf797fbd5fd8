/*
 * Defines the table record for one earlier job in a staff member's work history: employer name and
 * address, start and leave dates, title, pay and a remark. The class is both a Spring component
 * and a persistence entity on MySQL, with caching switched off. On insert, its hook overrides set
 * the company from the caller's handle and stamp creator and updater. On update, they refresh only
 * the updater. The fields are otherwise plain properties.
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

@Component
@Entity
@Table(name = PhrWorkrecordEntity.Table, indexes = { //
        @Index(name = "PRIMARY", columnList = "UID_", unique = true), //
        @Index(name = "IX_WorkRecord_1", columnList = "CorpNo_,Code_"), //
        @Index(name = "IX_WorkRecord_2", columnList = "CorpNo_,InDate_,LeaveDate_") //
})
@EntityKey(corpNo = true, fields = { "CorpNo_", "Code_" }, cache = CacheLevelEnum.Disabled)
@SqlServer(type = SqlServerType.Mysql)
@Description("员工工作履历登记")
public class PhrWorkrecordEntity extends CustomEntity {

    // The @Table annotation reads this constant, so other code can refer to the physical table
    // name through it.
    public static final String Table = "p_hr_workrecord";

    @Id
    @GeneratedValue
    @Column(length = 11, nullable = false, name = "主键UID")
    private Integer UID_;
    // 公司别
    @Column(length = 10, nullable = false, name = "公司别")
    private String CorpNo_;
    // 员工代码
    @Column(length = 10, nullable = false, name = "员工代码")
    private String Code_;
    // 入职日期
    @Column(nullable = false, columnDefinition = "datetime", name = "入职日期")
    private Datetime InDate_;
    // 离职日期
    @Column(nullable = false, columnDefinition = "datetime", name = "离职日期")
    private Datetime LeaveDate_;
    // 单位地址
    @Column(length = 200, name = "单位地址")
    private String Address_;
    // 单位名称
    @Column(length = 50, name = "单位名称")
    private String Name_;
    // 职称
    @Column(length = 10, name = "职称")
    private String TechName_;
    // 工资待遇
    @Column(precision = 18, scale = 4, name = "工资待遇")
    @Describe(def = "0.0000")
    private Double Pay_;
    // 备注
    @Column(length = 200, name = "备注")
    private String Remark_;
    // 更新人员
    @Column(length = 10, nullable = false, name = "更新人员")
    private String UpdateUser_;
    // 更新时间
    @Column(nullable = false, columnDefinition = "datetime", name = "更新时间")
    private Datetime UpdateDate_;
    // 建档人员
    @Column(length = 10, nullable = false, name = "建档人员")
    private String AppUser_;
    // 建档时间
    @Column(nullable = false, columnDefinition = "datetime", name = "建档时间")
    private Datetime AppDate_;

    // CorpNo_ is always overwritten with the handle's company, whatever the caller set. This keeps
    // new rows inside the current company. The creator and updater are both stamped with the
    // handle's user code and the current time, using separate Datetime instances.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        this.setCorpNo_(handle.getCorpNo());
        this.setUpdateUser_(handle.getUserCode());
        this.setUpdateDate_(new Datetime());
        this.setAppUser_(handle.getUserCode());
        this.setAppDate_(new Datetime());
    }

    // The company is not touched here, so an update keeps the CorpNo_ stamped on insert unless the
    // caller changes it. Only the updater and the update time are refreshed.
    @Override
    public void onUpdatePost(IHandle handle) {
        super.onUpdatePost(handle);
        this.setUpdateUser_(handle.getUserCode());
        this.setUpdateDate_(new Datetime());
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

    public Datetime getInDate_() {
        return InDate_;
    }

    public void setInDate_(Datetime inDate_) {
        InDate_ = inDate_;
    }

    public Datetime getLeaveDate_() {
        return LeaveDate_;
    }

    public void setLeaveDate_(Datetime leaveDate_) {
        LeaveDate_ = leaveDate_;
    }

    public String getAddress_() {
        return Address_;
    }

    public void setAddress_(String address_) {
        Address_ = address_;
    }

    public String getName_() {
        return Name_;
    }

    public void setName_(String name_) {
        Name_ = name_;
    }

    public String getTechName_() {
        return TechName_;
    }

    public void setTechName_(String techName_) {
        TechName_ = techName_;
    }

    public Double getPay_() {
        return Pay_;
    }

    public void setPay_(Double pay_) {
        Pay_ = pay_;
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
