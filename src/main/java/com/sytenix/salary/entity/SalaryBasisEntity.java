/*
 * Maps t_salary_basis, which holds one row per company, salary month and employee (YM_,
 * StaffCode_), to a CustomEntity. Each row carries the employee's department, position, level,
 * entry date and plan, plus thirty numeric basis items, an approval flag and audit fields. The
 * insert and update hooks fill in the company, the default for the approval flag and the audit
 * stamps from the handle, so callers do not set those fields themselves. The salary calculation
 * service reads this table by its literal name for locate lookups, filtered by company, month and
 * plan.
 */
package com.sytenix.salary.entity;

import cn.cerc.db.core.CacheLevelEnum;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Describe;
import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.FastDate;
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

// 薪资基础表: one row per employee and salary month; B01..B30 are the basis amount items, named per plan in t_custom_field (TCode_ t_salary_basis).
@Component
@Entity
@EntityKey(corpNo = true, fields = { "CorpNo_", "YM_", "StaffCode_" }, cache = CacheLevelEnum.Redis)
@Table(name = SalaryBasisEntity.Table, indexes = {
		@Index(name = "PRIMARY", unique = true, columnList = "UID_"),
		@Index(name = "Index1", unique = true, columnList = "CorpNo_,YM_,StaffCode_") })
@SqlServer(type = SqlServerType.Mysql)
@Description("薪资基础表")
public class SalaryBasisEntity extends CustomEntity {

	// The table name the annotations use; SvrSalaryCalculate passes the same string as a literal,
	// so renaming it here does not change that lookup.
	public static final String Table = "t_salary_basis";

	// Surrogate key with its own unique index; the business key is set separately in @EntityKey
	// and Index1.
	@Id
	@GeneratedValue
	@Column(name = "主键", length = 11, nullable = false)
	private Integer UID_;

	// First part of the unique key (CorpNo_, YM_, StaffCode_), and always overwritten from the
	// handle in onInsertPost.
	@Column(name = "公司别", length = 10, nullable = false)
	private String CorpNo_;

	// Salary month as a six-digit yyyyMM integer; together with CorpNo_ and StaffCode_ it
	// identifies one row, so one employee has at most one basis row per month.
	@Column(name = "薪资年月", length = 6, nullable = false)
	private Integer YM_;

	// The employee code part of the unique key; a second row for the same company, month and
	// employee breaks Index1.
	@Column(name = "员工代码", length = 10, nullable = false)
	private String StaffCode_;

	// Required department code, up to 28 characters.
	@Column(name = "部门编号", length = 28, nullable = false)
	private String DeptCode_;

	@Column(name = "职务", length = 20)
	private String Position_;

	@Column(name = "薪资等级", length = 10)
	private String SalaryLevel_;

	@Column(name = "入职日期", columnDefinition = "date")
	private FastDate EntryDate_;

	// The salary plan code; SvrSalaryCalculate filters on this column so that a plan's formulas
	// only see their own basis rows.
	@Column(name = "薪资方案", length = 10)
	private String CalculatePlan_;

	// Approval flag with a bit default of 0; onInsertPost also sets false in the entity when it is
	// null, so a new row is never saved with no value.
	@Column(name = "审核否", length = 1, nullable = false)
	@Describe(def = "b'0'")
	private Boolean Final_;

	// B01 to B30 share the same shape: up to 18 digits with 4 decimal places and a 0.0000 default,
	// so stored amounts keep four decimals.
	@Column(name = "栏位1", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B01;

	@Column(name = "栏位2", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B02;

	@Column(name = "栏位3", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B03;

	@Column(name = "栏位4", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B04;

	@Column(name = "栏位5", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B05;

	@Column(name = "栏位6", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B06;

	@Column(name = "栏位7", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B07;

	@Column(name = "栏位8", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B08;

	@Column(name = "栏位9", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B09;

	// Items are addressed by column name (B01 to B30), not by meaning; what each one holds depends
	// on the plan's field definitions.
	@Column(name = "栏位10", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B10;

	@Column(name = "栏位11", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B11;

	@Column(name = "栏位12", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B12;

	@Column(name = "栏位13", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B13;

	@Column(name = "栏位14", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B14;

	@Column(name = "栏位15", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B15;

	@Column(name = "栏位16", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B16;

	@Column(name = "栏位17", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B17;

	@Column(name = "栏位18", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B18;

	@Column(name = "栏位19", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B19;

	@Column(name = "栏位20", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B20;

	@Column(name = "栏位21", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B21;

	@Column(name = "栏位22", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B22;

	@Column(name = "栏位23", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B23;

	@Column(name = "栏位24", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B24;

	@Column(name = "栏位25", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B25;

	@Column(name = "栏位26", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B26;

	@Column(name = "栏位27", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B27;

	@Column(name = "栏位28", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B28;

	@Column(name = "栏位29", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B29;

	// Last basis item; a plan cannot address items beyond B30, since the entity defines no further
	// columns.
	@Column(name = "栏位30", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double B30;

	// Free-text remark up to 100 characters, nullable.
	@Column(name = "备注", length = 100)
	private String Remark_;

	// Required audit fields; both the insert and update hooks set them, so values passed in by
	// callers are replaced.
	@Column(name = "更新人员", length = 10, nullable = false)
	private String UpdateUser_;

	@Column(name = "更新时间", columnDefinition = "datetime", nullable = false)
	private Datetime UpdateDate_;

	@Column(name = "建档人员", length = 10, nullable = false)
	private String AppUser_;

	// Creation time, set only in onInsertPost and left alone by onUpdatePost.
	@Column(name = "建档时间", columnDefinition = "datetime", nullable = false)
	private Datetime AppDate_;

	// Runs on the insert path after the framework's own insert handling and fills the fields that
	// must come from the current session.
	@Override
	public void onInsertPost(IHandle handle) {
		// The parent hook runs first, so the assignments below override anything it set on these
		// fields.
		super.onInsertPost(handle);
		// Company always comes from the handle, so a row cannot be inserted under another
		// company's code.
		this.setCorpNo_(handle.getCorpNo());
		// The default applies only when Final_ is null; a caller that sets true before insert
		// keeps it.
		if (this.getFinal_() == null)
			this.setFinal_(false);
		// Both creator and updater fields start as the same user and time.
		this.setAppUser_(handle.getUserCode());
		this.setUpdateUser_(handle.getUserCode());
		this.setAppDate_(new Datetime());
		this.setUpdateDate_(new Datetime());
	}

	// On update only the updater stamp changes; the creator fields and CorpNo_ stay as stored.
	@Override
	public void onUpdatePost(IHandle handle) {
		super.onUpdatePost(handle);
		this.setUpdateUser_(handle.getUserCode());
		this.setUpdateDate_(new Datetime());
	}

	// Plain accessors follow; none of them validate or convert, so rules such as the six-digit YM_
	// are kept by the callers.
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

	// Returns the month as an integer, with no check that the value has six digits.
	public Integer getYM_() {
		return YM_;
	}

	public void setYM_(Integer yM_) {
		YM_ = yM_;
	}

	// Changing this code on an existing row changes its unique key, so it must not collide with
	// another row of the same month.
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

	public String getPosition_() {
		return Position_;
	}

	public void setPosition_(String position_) {
		Position_ = position_;
	}

	public String getSalaryLevel_() {
		return SalaryLevel_;
	}

	public void setSalaryLevel_(String salaryLevel_) {
		SalaryLevel_ = salaryLevel_;
	}

	public FastDate getEntryDate_() {
		return EntryDate_;
	}

	public void setEntryDate_(FastDate entryDate_) {
		EntryDate_ = entryDate_;
	}

	public String getCalculatePlan_() {
		return CalculatePlan_;
	}

	public void setCalculatePlan_(String calculatePlan_) {
		CalculatePlan_ = calculatePlan_;
	}

	// May return null for an entity that has not yet gone through onInsertPost.
	public Boolean getFinal_() {
		return Final_;
	}

	public void setFinal_(Boolean final_) {
		Final_ = final_;
	}

	// Basis-item getters return the boxed Double, which can be null if the value was never set or
	// loaded.
	public Double getB01() {
		return B01;
	}

	public void setB01(Double b01) {
		B01 = b01;
	}

	public Double getB02() {
		return B02;
	}

	public void setB02(Double b02) {
		B02 = b02;
	}

	public Double getB03() {
		return B03;
	}

	public void setB03(Double b03) {
		B03 = b03;
	}

	public Double getB04() {
		return B04;
	}

	public void setB04(Double b04) {
		B04 = b04;
	}

	public Double getB05() {
		return B05;
	}

	public void setB05(Double b05) {
		B05 = b05;
	}

	public Double getB06() {
		return B06;
	}

	public void setB06(Double b06) {
		B06 = b06;
	}

	public Double getB07() {
		return B07;
	}

	public void setB07(Double b07) {
		B07 = b07;
	}

	public Double getB08() {
		return B08;
	}

	public void setB08(Double b08) {
		B08 = b08;
	}

	public Double getB09() {
		return B09;
	}

	public void setB09(Double b09) {
		B09 = b09;
	}

	public Double getB10() {
		return B10;
	}

	public void setB10(Double b10) {
		B10 = b10;
	}

	public Double getB11() {
		return B11;
	}

	public void setB11(Double b11) {
		B11 = b11;
	}

	public Double getB12() {
		return B12;
	}

	public void setB12(Double b12) {
		B12 = b12;
	}

	public Double getB13() {
		return B13;
	}

	public void setB13(Double b13) {
		B13 = b13;
	}

	public Double getB14() {
		return B14;
	}

	public void setB14(Double b14) {
		B14 = b14;
	}

	public Double getB15() {
		return B15;
	}

	public void setB15(Double b15) {
		B15 = b15;
	}

	public Double getB16() {
		return B16;
	}

	public void setB16(Double b16) {
		B16 = b16;
	}

	public Double getB17() {
		return B17;
	}

	public void setB17(Double b17) {
		B17 = b17;
	}

	public Double getB18() {
		return B18;
	}

	public void setB18(Double b18) {
		B18 = b18;
	}

	public Double getB19() {
		return B19;
	}

	public void setB19(Double b19) {
		B19 = b19;
	}

	public Double getB20() {
		return B20;
	}

	public void setB20(Double b20) {
		B20 = b20;
	}

	public Double getB21() {
		return B21;
	}

	public void setB21(Double b21) {
		B21 = b21;
	}

	public Double getB22() {
		return B22;
	}

	public void setB22(Double b22) {
		B22 = b22;
	}

	public Double getB23() {
		return B23;
	}

	public void setB23(Double b23) {
		B23 = b23;
	}

	public Double getB24() {
		return B24;
	}

	public void setB24(Double b24) {
		B24 = b24;
	}

	public Double getB25() {
		return B25;
	}

	public void setB25(Double b25) {
		B25 = b25;
	}

	public Double getB26() {
		return B26;
	}

	public void setB26(Double b26) {
		B26 = b26;
	}

	public Double getB27() {
		return B27;
	}

	public void setB27(Double b27) {
		B27 = b27;
	}

	public Double getB28() {
		return B28;
	}

	public void setB28(Double b28) {
		B28 = b28;
	}

	public Double getB29() {
		return B29;
	}

	public void setB29(Double b29) {
		B29 = b29;
	}

	// Last basis-item accessor pair; items B01 through B30 all follow this pattern.
	public Double getB30() {
		return B30;
	}

	public void setB30(Double b30) {
		B30 = b30;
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

	// Holds the latest update stamp as set by onInsertPost or onUpdatePost.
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

	// Holds the creation stamp, which is written once on insert.
	public Datetime getAppDate_() {
		return AppDate_;
	}

	public void setAppDate_(Datetime appDate_) {
		AppDate_ = appDate_;
	}

}
