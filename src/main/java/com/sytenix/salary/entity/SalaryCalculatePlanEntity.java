/*
 * Maps salary calculation plans to the MySQL table t_salary_calculate_plan: each plan's code is
 * unique within its company through Index1, and entities are cached in Redis by company and code.
 * Two hook overrides take the company, the status and the audit columns from the caller's handle
 * and the current time. The code, name, remark and default flag are left for callers to set. An
 * insert stamps both creator and updater, while an update restamps only the updater and update
 * time.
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

//薪资方案表
@Component
@Entity
@EntityKey(corpNo = true, fields = { "CorpNo_", "Code_" }, cache = CacheLevelEnum.Redis)
@Table(name = SalaryCalculatePlanEntity.Table, indexes = { @Index(name = "PRIMARY", unique = true, columnList = "UID_"),
		@Index(name = "Index1", unique = true, columnList = "CorpNo_,Code_"), })
@SqlServer(type = SqlServerType.Mysql)
@Description("薪资方案表")
public class SalaryCalculatePlanEntity extends CustomEntity {
	// Table name used by the @Table annotation above, so the literal is written in one place.
	public static final String Table = "t_salary_calculate_plan";

	// Generated surrogate key backed by the PRIMARY index; the business key used for caching is
	// CorpNo_ plus Code_, not this column.
	@Id
	@GeneratedValue
	@Column(name = "主键", length = 11, nullable = false)
	private Integer UID_;

	@Column(name = "公司别", length = 10, nullable = false)
	private String CorpNo_;

	// Plan code of up to 28 characters, unique per company; the permission entity's
	// calculate_code_ has the same width.
	@Column(name = "方案代码", length = 28, nullable = false)
	private String Code_;

	@Column(name = "方案名称", length = 30, nullable = false)
	private String Name_;

	// Status code with the states listed in its remark; the insert hook sets 1 on every new row,
	// matching the column default.
	@Column(name = "使用状态")
	@Describe(remark = "（0未使用 1使用中 2已停用）", def = "1")
	private Integer Used_;

	@Column(name = "备注", length = 100)
	private String Remark_;

	@Column(name = "更新人员", length = 10, nullable = false)
	private String UpdateUser_;

	@Column(name = "更新时间", columnDefinition = "datetime", nullable = false)
	private Datetime UpdateDate_;

	@Column(name = "建档人员", length = 10, nullable = false)
	private String AppUser_;

	@Column(name = "建档时间", columnDefinition = "datetime", nullable = false)
	private Datetime AppDate_;

	// Default-plan flag stored as a bit with default 0; the class exposes it through both
	// getDefault_/setDefault_ and getIsDefault_/setIsDefault_.
	@Column(name = "是否是默认薪资方案（0-不是，1-是）", length = 1, nullable = false)
	@Describe(def = "b'0'")
	private Boolean IsDefault_;

	// Calls the parent hook first and then overwrites company, status, creator, updater and both
	// timestamps, so any values a caller put in these fields before insert are replaced; creator
	// and updater start as the same user code.
	@Override
	public void onInsertPost(IHandle handle) {
		super.onInsertPost(handle);
		this.setCorpNo_(handle.getCorpNo());
		this.setUsed_(1);
		this.setAppUser_(handle.getUserCode());
		this.setUpdateUser_(handle.getUserCode());
		this.setAppDate_(new Datetime());
		this.setUpdateDate_(new Datetime());
	}

	// Only the updater and update time change here; CorpNo_, AppUser_ and AppDate_ are not
	// touched, so they keep whatever the row held.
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

	public String getName_() {
		return Name_;
	}

	public void setName_(String name_) {
		Name_ = name_;
	}

	public Integer getUsed_() {
		return Used_;
	}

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

	// Reads the same field as getIsDefault_ below, so the two property names always report the
	// same value.
	public Boolean getDefault_() {
		return IsDefault_;
	}

	public void setDefault_(Boolean _default_) {
		IsDefault_ = _default_;
	} 
 public Boolean getIsDefault_() {
		return IsDefault_;
	}

	public void setIsDefault_(Boolean isDefault_) {
		this.IsDefault_ = isDefault_;
	}
}
