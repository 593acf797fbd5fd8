/*
 * Holds one monthly deduction or allowance amount for a staff member in t_salary_month_deduct,
 * keyed for Redis caching by company, salary year-month, staff code and item code. Each row also
 * carries the department, the amount, a review flag, its data source as a DataSourcesEnum, a tax
 * flag, a status and an optional management number. Index1 on company, month and staff is not
 * unique and covers all of one staff member's rows for a month. The insert hook stamps the
 * company, status and creator and updater audit fields, and the update hook restamps the updater
 * and time.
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

//每月扣补明细表
@Component
@Entity
@EntityKey(corpNo = true, fields = { "CorpNo_", "YM_","StaffCode_", "Code_" }, cache = CacheLevelEnum.Redis)
@Table(name = SalaryMonthDeductEntity.Table, indexes = { @Index(name = "PRIMARY", unique = true, columnList = "UID_"),
		@Index(name = "Index1", columnList = "CorpNo_,YM_,StaffCode_"), })
@SqlServer(type = SqlServerType.Mysql)
@Description("每月扣补明细表")
public class SalaryMonthDeductEntity extends CustomEntity {

	public static final String Table = "t_salary_month_deduct";

	@Id
	@GeneratedValue
	@Column(name = "主键", length = 11, nullable = false)
	private Integer UID_;

	@Column(name = "公司别", length = 10, nullable = false)
	private String CorpNo_;

	// Salary year-month held as an integer; together with company, staff code and deduction code it
	// forms the cache key, while Index1 is not unique, so several rows may share its columns.
	@Column(name = "薪资年月", length = 11, nullable = false)
	private Integer YM_;

	// Staff and department codes allow 28 characters, wider than the 10-character company and item
	// codes.
	@Column(name = "员工代码", length = 28, nullable = false)
	private String StaffCode_;

	@Column(name = "部门代码", length = 28, nullable = false)
	private String DeptCode_;

	// Item code, 10 characters wide like Code_ in t_salary_deduct; it is the last part of the
	// cache key.
	@Column(name = "扣补代码", length = 10, nullable = false)
	private String Code_;

	// Column holds up to 18 digits, 4 of them after the decimal point, with default 0.0000; the
	// Java field is a Double.
	@Column(name = "金额", precision = 18, scale = 4, nullable = false)
	@Describe(def = "0.0000")
	private Double Amount_;

	// Review flag stored as a bit, false (0) by default.
	@Column(name = "审核否", length = 1, nullable = false)
	@Describe(def = "b'0'")
	private Boolean Final_;

	// Source of the row; the codes 0, 1 and 2 in the label follow the constant order of
	// DataSourcesEnum, and the default 0 is the first constant.
	@Column(name = "数据来源（0.手动创建 1.自动创建 2.excel导入）", length = 1, nullable = false)
	@Describe(def = "0")
	private DataSourcesEnum Source_;

	// Tax flag stored as a bit with default 1, meaning taxed; it can be reached through both
	// getDeductTax_ and getIsDeductTax_.
	@Column(name = "扣税否(false不扣税true扣税)", length = 1, nullable = false)
	@Describe(def = "b'1'")
	private Boolean IsDeductTax_;

	// Column default is 0, but the insert hook sets 1 on every row it inserts, so new rows written
	// through this entity start as 1.
	@Column(name = "使用状态")
	@Describe(remark = "（0未使用 1使用中 2已停用）", def = "0")
	private Integer Used_;

	@Column(name = "备注", length = 100)
	private String Remark_;

	// Optional management number of up to 58 characters; neither hook fills it.
	@Column(name = "管理编号", length = 58)
	private String ManageNo_;

	@Column(name = "更新人员", length = 10, nullable = false)
	private String UpdateUser_;

	@Column(name = "更新时间", columnDefinition = "datetime", nullable = false)
	private Datetime UpdateDate_;

	@Column(name = "建档人员", length = 10, nullable = false)
	private String AppUser_;

	@Column(name = "建档时间", columnDefinition = "datetime", nullable = false)
	private Datetime AppDate_;
  
	// Parent hook first, then company, status 1, creator, updater and both timestamps overwrite
	// any caller values; YM_, staff, department, item code and amount must already be set by the
	// caller.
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

	// Only the updater and update time are restamped; the amount, flags and creation audit fields
	// stay as the caller left them.
	@Override
	public void onUpdatePost(IHandle handle) {
		super.onUpdatePost(handle); 
		this.setUpdateUser_(handle.getUserCode());
		this.setUpdateDate_(new Datetime());
	}

	// Constants in order 手动创建, 自动创建, excel导入, matching codes 0, 1 and 2 in the Source_ column
	// label; adding new constants at the end keeps that match.
	public enum DataSourcesEnum {
		手动创建, 自动创建, excel导入,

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

	public Integer getYM_() {
		return YM_;
	}

	public void setYM_(Integer yM_) {
		YM_ = yM_;
	}

	public String getStaffCode_() {
		return StaffCode_;
	}

	public void setStaffCode_(String staffCode_) {
		StaffCode_ = staffCode_;
	}

	 

	public String getDeptCode_() {
		return DeptCode_;
	}

	public void setDeptCode_(String deptCode_) {
		DeptCode_ = deptCode_;
	}

	public String getCode_() {
		return Code_;
	}

	public void setCode_(String code_) {
		Code_ = code_;
	}

	public Double getAmount_() {
		return Amount_;
	}

	public void setAmount_(Double amount_) {
		Amount_ = amount_;
	}

	public Boolean getFinal_() {
		return Final_;
	}

	public void setFinal_(Boolean final_) {
		Final_ = final_;
	}

	public DataSourcesEnum getSource_() {
		return Source_;
	}

	public void setSource_(DataSourcesEnum source_) {
		Source_ = source_;
	}

	// Reads IsDeductTax_, as getIsDeductTax_ below does, so the two property names always return
	// the same value.
	public Boolean getDeductTax_() {
		return IsDeductTax_;
	}

	public void setDeductTax_(Boolean deductTax_) {
		IsDeductTax_ = deductTax_;
	}
	public Boolean getIsDeductTax_() {
		return IsDeductTax_;
	}

	public void setIsDeductTax_(Boolean isDeductTax_) {
		this.IsDeductTax_ = isDeductTax_;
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

	public String getManageNo_() {
		return ManageNo_;
	}

	public void setManageNo_(String manageNo_) {
		ManageNo_ = manageNo_;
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
