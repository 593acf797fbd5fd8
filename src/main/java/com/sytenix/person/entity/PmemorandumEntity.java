/*
 * Defines the table record for one memo entry attached to a staff member: a title, a date, a
 * numeric memo type and text content. The class is both a Spring component and a persistence
 * entity on MySQL. Its key combines company and the generated UID_. On insert, its hook overrides
 * stamp creator and updater from the caller's handle. On update, they refresh only the updater.
 */
package com.sytenix.person.entity;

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

@Component
@Entity
@Table(name = "p_memorandum", indexes = { //
        @Index(name = "PRIMARY", columnList = "UID_", unique = true) //
})
@EntityKey(corpNo = true, fields = { "CorpNo_", "UID_" }, cache = CacheLevelEnum.Redis)
@SqlServer(type = SqlServerType.Mysql)
@Description("员工附件")
public class PmemorandumEntity extends CustomEntity {

    @Id
    @GeneratedValue
    @Column(length = 11, nullable = false, name = "主键UID")
    private Integer UID_;
    // 公司别
    @Column(length = 10, nullable = false, name = "公司别")
    private String CorpNo_;
    // 员工代码
    @Column(length = 10, nullable = false, name = "员工代码")
    private String HCode_;
    // "标题";
    @Column(length = 50, nullable = false, name = "标题")
    private String Title_;
    // "日期;
    @Column(nullable = false, columnDefinition = "datetime", name = "日期")
    private Datetime Date_;
    // "备忘类型（0备注,1档案变更,2考评,3调薪,4考勤,5调职6,其它）";
    @Column(length = 11, nullable = false, name = "备忘类型（0备注,1档案变更,2考评,3调薪,4考勤,5调职6,其它）")
    private Integer Type_;
    // "备忘内容";
    @Column(length = 254, nullable = false, name = "备忘内容")
    private String Content_;
    // "更新人员";
    @Column(length = 10, nullable = false, name = "更新人员")
    private String UpdateUser_;
    // "更新时间";
    @Column(nullable = false, columnDefinition = "datetime", name = "更新时间")
    private Datetime UpdateDate_;
    // "建档人员";
    @Column(length = 10, nullable = false, name = "建档人员")
    private String AppUser_;
    // "建档时间";
    @Column(nullable = false, columnDefinition = "datetime", name = "建档时间")
    private Datetime AppDate_;

    // Unlike the work record entity, this hook does not set CorpNo_. The company has to be set by
    // the caller, because it is non-null and part of the key. The creator and updater get the
    // handle's user code and the current time.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        this.setAppUser_(handle.getUserCode());
        this.setAppDate_(new Datetime());
        this.setUpdateUser_(handle.getUserCode());
        this.setUpdateDate_(new Datetime());
    }

    // Only the updater and the update time are refreshed. The creator fields keep their insert
    // values.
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

    public String getHCode_() {
        return HCode_;
    }

    public void setHCode_(String hCode_) {
        HCode_ = hCode_;
    }

    public String getTitle_() {
        return Title_;
    }

    public void setTitle_(String title_) {
        Title_ = title_;
    }

    public Datetime getDate_() {
        return Date_;
    }

    public void setDate_(Datetime date_) {
        Date_ = date_;
    }

    public Integer getType_() {
        return Type_;
    }

    public void setType_(Integer type_) {
        Type_ = type_;
    }

    public String getContent_() {
        return Content_;
    }

    public void setContent_(String content_) {
        Content_ = content_;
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
