/*
 * Maps one row of the MySQL table p_hr_accessory, a file attached to an employee record, onto a
 * framework entity. Besides the field accessors, the class overrides two persistence hooks. On
 * insert it stamps the creator and updater fields with the handle's user code and the current
 * time. On update it restamps only the updater fields. It never sets CorpNo_ itself, so the caller
 * must supply it along with the other required columns.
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

/**
 * The entity key is the company code plus UID_ with corpNo = true, and Redis is chosen as the
 * cache level. The database index named PRIMARY is unique on UID_ alone.
 */
@Component
@Entity
@EntityKey(fields = { "CorpNo_", "UID_" }, corpNo = true, cache = CacheLevelEnum.Redis)
@Table(name = "p_hr_accessory", indexes = { @Index(name = "PRIMARY", columnList = "UID_", unique = true) })
@SqlServer(type = SqlServerType.Mysql)
@Description("员工附件管理表")
public class PAccessoryEntity extends CustomEntity {
    // Table name kept as a constant so callers can refer to p_hr_accessory without repeating the
    // string; it matches the @Table annotation.
    public static final String Table = "p_hr_accessory";
    // Surrogate key produced through @GeneratedValue, so it is normally left unset before insert.
    @Id
    @GeneratedValue
    @Column(name = "主键UID", length = 11, nullable = false)
    private Integer UID_;
    @Column(name = "公司别", length = 10, nullable = false)
    private String CorpNo_;
    @Column(name = "员工代码", length = 10, nullable = false)
    private String HCode_;
    @Column(name = "文件名称", length = 200, nullable = false)
    private String FileName_;
    @Column(name = "文件地址", length = 200, nullable = false)
    private String FileUrl_;
    // Integer category code whose column label gives 1 for certificate, 2 for proof, 3 for
    // contract and 4 for other; nothing in this class checks that the value stays within 1 to 4.
    @Column(name = "文件类型（1证件、2证明、3合同、4其它）", length = 11, nullable = false)
    private Integer FileType_;
    // Apart from the generated key, the only column here not declared nullable = false, so a
    // missing description is allowed.
    @Column(name = "文件描述", length = 100)
    private String Describe_;
    @Column(name = "更新人员", length = 10, nullable = false)
    private String UpdateUser_;
    @Column(name = "更新时间", nullable = false, columnDefinition = "datetime")
    private Datetime UpdateDate_;
    @Column(name = "建档人员", length = 10, nullable = false)
    private String AppUser_;
    @Column(name = "建档时间", nullable = false, columnDefinition = "datetime")
    private Datetime AppDate_;

    // Runs the inherited hook first, then fills both audit pairs from the same handle user, so a
    // new row starts with creator equal to updater; two separate Datetime instances are created,
    // so AppDate_ and UpdateDate_ may differ slightly.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        setAppUser_(handle.getUserCode());
        setAppDate_(new Datetime());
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

    public String getHCode_() {
        return HCode_;
    }

    public void setHCode_(String hCode_) {
        HCode_ = hCode_;
    }

    public String getFileName_() {
        return FileName_;
    }

    public void setFileName_(String fileName_) {
        FileName_ = fileName_;
    }

    public String getFileUrl_() {
        return FileUrl_;
    }

    public void setFileUrl_(String fileUrl_) {
        FileUrl_ = fileUrl_;
    }

    public Integer getFileType_() {
        return FileType_;
    }

    public void setFileType_(Integer fileType_) {
        FileType_ = fileType_;
    }

    public String getDescribe_() {
        return Describe_;
    }

    public void setDescribe_(String describe_) {
        Describe_ = describe_;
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

    // After the inherited hook, refreshes only the updater and update time, leaving the creator
    // fields as they were stored.
    @Override
    public void onUpdatePost(IHandle handle) {
        super.onUpdatePost(handle);
        setUpdateUser_(handle.getUserCode());
        setUpdateDate_(new Datetime());
    }

}
