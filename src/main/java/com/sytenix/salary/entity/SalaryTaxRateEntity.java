/*
 * Maps one row of a per-company tax-rate table holding a level, an income amount, a deduction and
 * a rate, with entity lookups keyed by company and level and cached in Redis. The insert hook
 * fills the company, status and audit fields from the current handle, and the update hook
 * refreshes only the updater and update time. Callers therefore set just the level, amounts, rate
 * and remark.
 */
package com.sytenix.salary.entity;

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
 * The two unique indexes mean each row has a distinct UID_ and each company holds at most one row
 * per level.
 */
@Component
@Entity
@EntityKey(corpNo = true, fields = { "CorpNo_", "Level_" }, cache = CacheLevelEnum.Redis)
@Table(name = SalaryTaxRateEntity.Table, indexes = { // 创建索引
		@Index(name = "PRIMARY", columnList = "UID_", unique = true),
		@Index(name = "Index", columnList = "CorpNo_,Level_", unique = true) })
@SqlServer(type = SqlServerType.Mysql)
@Description("个人所得税率设置表")
public class SalaryTaxRateEntity extends CustomEntity {
    // Shared by the @Table annotation so the table name is defined in one place.
    public static final String Table = "t_salary_taxrate";

    // Generated on insert; lookups go through CorpNo_ and Level_, not this key.
    @Id
    @GeneratedValue
    @Column(name = "主键", length = 11, nullable = false)
    private Integer UID_;
    @Column(name = "公司别", length = 10, nullable = false)
    private String CorpNo_;
    @Column(name = "等级", length = 11, nullable = false)
    private Integer Level_;
    // Precision 18 with scale 4 allows up to 14 integer digits, e.g. 12345.6789; new rows default
    // to 0.0000.
    @Column(name = "所得金额", precision = 18, scale = 4, nullable = false)
    @Describe(def = "0.0000")
    private Double Amount_;
    @Column(name = "扣除额", precision = 18, scale = 4, nullable = false)
    @Describe(def = "0.0000")
    private Double DeductAmount_;
    @Column(name = "税率", precision = 18, scale = 4, nullable = false)
    @Describe(def = "0.0000")
    private Double TaxRate_;
    // Nullable with a default of 1, but onInsertPost sets 1 on every insert whatever the caller
    // passed.
    @Column(name = "使用状态")
    @Describe(remark = "（0未使用 1使用中 2已停用）", def = "1")
    private Integer Used_;
    @Column(name = "备注", length = 100)
    private String Remark_;
    @Column(name = "更新人员", length = 10, nullable = false)
    private String UpdateUser_;
    @Column(name = "更新时间", nullable = false, columnDefinition = "datetime")
    private Datetime UpdateDate_;
    @Column(name = "建档人员", length = 10, nullable = false)
    private String AppUser_;
    @Column(name = "建档时间", nullable = false, columnDefinition = "datetime")
    private Datetime AppDate_;

    // Runs super first, then overwrites any caller-supplied company, status and audit values, so a
    // new row always belongs to the handle's company and user.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        // Setting the company here makes the unique (CorpNo_, Level_) index apply within the
        // current company.
        setCorpNo_(handle.getCorpNo());
        setUsed_(1);
        setAppUser_(handle.getUserCode());
        setUpdateUser_(handle.getUserCode());
        setAppDate_(new Datetime());
        setUpdateDate_(new Datetime());
    }

    // Leaves CorpNo_, AppUser_ and AppDate_ untouched, so creation data survives edits.
    @Override
    public void onUpdatePost(IHandle handle) {
        super.onUpdatePost(handle);
        setUpdateUser_(handle.getUserCode());
        setUpdateDate_(new Datetime());
    }

    public Integer getUID_() {
        return UID_;
    }

    public void setUID_(Integer UID_) {
        this.UID_ = UID_;
    }

    public String getCorpNo_() {
        return CorpNo_;
    }

    // On insert this value is replaced by the handle's company number.
    public void setCorpNo_(String corpNo_) {
        CorpNo_ = corpNo_;
    }

    public Integer getLevel_() {
        return Level_;
    }

    public void setLevel_(Integer level_) {
        Level_ = level_;
    }

    public Double getAmount_() {
        return Amount_;
    }

    public void setAmount_(Double amount_) {
        Amount_ = amount_;
    }

    public Double getDeductAmount_() {
        return DeductAmount_;
    }

    public void setDeductAmount_(Double deductAmount_) {
        DeductAmount_ = deductAmount_;
    }

    public Double getTaxRate_() {
        return TaxRate_;
    }

    public void setTaxRate_(Double taxRate_) {
        TaxRate_ = taxRate_;
    }

    public Integer getUsed_() {
        return Used_;
    }

    // Meaningful mainly for updates, such as switching to 2 to stop a rate, because inserts reset
    // it to 1.
    public void setUsed_(Integer used_) {
        Used_ = used_;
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
