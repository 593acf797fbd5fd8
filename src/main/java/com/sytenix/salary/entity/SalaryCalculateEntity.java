/*
 * Maps one row of a payroll calculation table. Each row is keyed by company, salary year-month and
 * employee code, and holds job and contract details, payable and actual salary, a payout flag,
 * fifty numbered amount columns and audit columns. The inherited base class persists the row. Its
 * two lifecycle hooks fill the company and audit fields from the session handle on insert and
 * update, so callers only fill the business fields. Lookups use the same three-field key as the
 * unique secondary index and are cached at Redis level. All other members are plain getters and
 * setters with no conversion or validation.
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
 * The EntityKey fields list matches the unique Index1 columns, so a company has at most one row
 * per employee per month, and a second insert with the same triple breaks that index. Because
 * corpNo is true, the company code is part of every key lookup. The PRIMARY index covers only the
 * generated UID_.
 */
@Component
@Entity
@EntityKey(corpNo = true, fields = { "CorpNo_", "YM_", "HCode_" }, cache = CacheLevelEnum.Redis)
@Table(name = SalaryCalculateEntity.Table, indexes = {
		@Index(name = "PRIMARY", columnList = "UID_", unique = true),
		@Index(name = "Index1", columnList = "CorpNo_,YM_,HCode_", unique = true) })
@SqlServer(type = SqlServerType.Mysql)
@Description("薪资计算表")
public class SalaryCalculateEntity extends CustomEntity {

	// Table name constant that the @Table annotation reads, so other code can name the same table
	// without repeating the literal.
	public static final String Table = "t_salary_calculate";
	// Generated surrogate key, unique through the PRIMARY index. It is separate from the business
	// key that EntityKey uses for lookups and caching.
	@Id
	@GeneratedValue
	@Column(name = "主键", length = 11, nullable = false)
	private Integer UID_;

	// Company code and first part of the business key. onInsertPost overwrites it from the handle,
	// so any value set before an insert is replaced.
	@Column(name = "公司别", length = 10, nullable = false)
	private String CorpNo_;

	// Ordering value that is required and defaults to 0 through @Describe.
	@Column(name = "排序", length = 11, nullable = false)
	@Describe(def = "0")
	private Integer Index_;

	// Optional salary plan code of up to 10 characters; the only field here that may be left null
	// besides level, entry date, remark and the amount columns.
	@Column(name = "薪资方案", length = 10)
	private String CalculatePlan_;

	// Salary year-month, stored as a required Integer of length 6 and forming the second part of
	// the unique key.
	@Column(name = "薪资年月", length = 6, nullable = false)
	private Integer YM_;

	// Employee code and third part of the unique key; with CorpNo_ and YM_ it identifies the row.
	@Column(name = "员工代码", length = 10, nullable = false)
	private String HCode_;

	// Department code, required, up to 28 characters.
	@Column(name = "部门编号", length = 28, nullable = false)
	private String DeptCode_;

	@Column(name = "职务", length = 20, nullable = false)
	private String Position_;

	// Optional salary level; unlike the required department and position, it may be null.
	@Column(name = "薪资等级", length = 10)
	private String SalaryLevel_;

	// Optional entry date, stored as a database datetime column.
	@Column(name = "入职日期", columnDefinition = "datetime")
	private Datetime EntryDate_;

	// Status code whose column label gives 0 not yet hired, 1 employed, 2 left and 3 probation;
	// the default 0 means a new row starts as not yet hired.
	@Column(name = "职位状态（0.未入职，1.在职，2.离职，3.试用）", length = 11, nullable = false)
	@Describe(def = "0")
	private Integer WorkStatus_;

	// Contract code whose column label gives 0 labour contract, 1 labour service contract, 2 other
	// and 3 labour dispatch contract; it defaults to 0.
	@Column(name = "合同类型（0.劳动合同，1.劳务合同，2.其他，3.劳务派遣合同）", length = 11, nullable = false)
	@Describe(def = "0")
	private Integer ContractType_;

	// Payable total with 18 digits of precision and 4 decimals, defaulting to 0.0000. It is a
	// boxed Double, so unboxing a null value in arithmetic throws NullPointerException.
	@Column(name = "应发薪资", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double PayableSalary_;

	// Actual paid total with the same precision, scale and default as PayableSalary_.
	@Column(name = "实发薪资", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double ActualSalary_;

	// Payout flag stored as a one-bit column that defaults to b'0', which reads back as false.
	@Column(name = "发放否", length = 1)
	@Describe(def = "b'0'")
	private Boolean Payoff_;

	// S01 through S50 are fifty generic amount columns labelled column 1 to column 50, all with
	// precision 18, scale 4 and default 0.0000. This class gives them no meaning of their own.
	@Column(name = "栏位1", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S01;

	@Column(name = "栏位2", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S02;

	@Column(name = "栏位3", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S03;

	@Column(name = "栏位4", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S04;

	@Column(name = "栏位5", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S05;

	@Column(name = "栏位6", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S06;

	@Column(name = "栏位7", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S07;

	@Column(name = "栏位8", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S08;

	@Column(name = "栏位9", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S09;

	@Column(name = "栏位10", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S10;

	@Column(name = "栏位11", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S11;

	@Column(name = "栏位12", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S12;

	@Column(name = "栏位13", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S13;

	@Column(name = "栏位14", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S14;

	@Column(name = "栏位15", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S15;

	@Column(name = "栏位16", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S16;

	@Column(name = "栏位17", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S17;

	@Column(name = "栏位18", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S18;

	@Column(name = "栏位19", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S19;

	@Column(name = "栏位20", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S20;

	@Column(name = "栏位21", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S21;

	@Column(name = "栏位22", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S22;

	@Column(name = "栏位23", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S23;

	@Column(name = "栏位24", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S24;

	@Column(name = "栏位25", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S25;

	@Column(name = "栏位26", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S26;

	@Column(name = "栏位27", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S27;

	@Column(name = "栏位28", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S28;

	@Column(name = "栏位29", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S29;

	@Column(name = "栏位30", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S30;

	@Column(name = "栏位31", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S31;

	@Column(name = "栏位32", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S32;

	@Column(name = "栏位33", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S33;

	@Column(name = "栏位34", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S34;

	@Column(name = "栏位35", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S35;

	@Column(name = "栏位36", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S36;

	@Column(name = "栏位37", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S37;

	@Column(name = "栏位38", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S38;

	@Column(name = "栏位39", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S39;

	@Column(name = "栏位40", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S40;

	@Column(name = "栏位41", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S41;

	@Column(name = "栏位42", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S42;

	@Column(name = "栏位43", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S43;

	@Column(name = "栏位44", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S44;

	@Column(name = "栏位45", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S45;

	@Column(name = "栏位46", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S46;

	@Column(name = "栏位47", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S47;

	@Column(name = "栏位48", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S48;

	@Column(name = "栏位49", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S49;

	@Column(name = "栏位50", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double S50;

	// Free-text remark of up to 100 characters.
	@Column(name = "备注", length = 100)
	private String Remark_;

	// Last updater's code, which both hooks fill, so it is never left empty after a save through
	// this entity.
	@Column(name = "更新人员", length = 10, nullable = false)
	private String UpdateUser_;

	// Last update time, which both hooks replace with a new Datetime on each save.
	@Column(name = "更新时间", nullable = false, columnDefinition = "datetime")
	private Datetime UpdateDate_;

	// Creator's code, filled only by onInsertPost and left unchanged by onUpdatePost.
	@Column(name = "建档人员", length = 10, nullable = false)
	private String AppUser_;

	// Creation time, set once by onInsertPost.
	@Column(name = "建档时间", nullable = false, columnDefinition = "datetime")
	private Datetime AppDate_;

	// Runs the base class insert hook first, then fills company, creator and updater from the
	// handle. On first save the creator and updater therefore hold the same user code. The two
	// timestamps are separately constructed Datetime objects rather than one shared value.
	@Override
	public void onInsertPost(IHandle handle) {
		super.onInsertPost(handle);
		this.setCorpNo_(handle.getCorpNo());
		this.setAppUser_(handle.getUserCode());
		this.setUpdateUser_(handle.getUserCode());
		this.setAppDate_(new Datetime());
		this.setUpdateDate_(new Datetime());
	}

	// Runs the base class update hook and then refreshes only the updater and update time.
	// CorpNo_, AppUser_ and AppDate_ keep their loaded values, so creation audit data survives
	// edits.
	@Override
	public void onUpdatePost(IHandle handle) {
		super.onUpdatePost(handle);
		this.setUpdateUser_(handle.getUserCode());
		this.setUpdateDate_(new Datetime());
	}

	public Integer getUID_() {
		return UID_;
	}

	// Plain assignment with no check against the generated value of the key column.
	public void setUID_(Integer uID_) {
		UID_ = uID_;
	}

	public String getCorpNo_() {
		return CorpNo_;
	}

	// Any value set here is replaced by the handle's company code when onInsertPost runs.
	public void setCorpNo_(String corpNo_) {
		CorpNo_ = corpNo_;
	}

	public Integer getIndex_() {
		return Index_;
	}

	public void setIndex_(Integer index_) {
		Index_ = index_;
	}

	public String getCalculatePlan_() {
		return CalculatePlan_;
	}

	public void setCalculatePlan_(String calculatePlan_) {
		CalculatePlan_ = calculatePlan_;
	}

	public Integer getYM_() {
		return YM_;
	}

	// YM_ is part of the unique key, so a changed value must not collide with an existing row for
	// the same company and employee.
	public void setYM_(Integer yM_) {
		YM_ = yM_;
	}

	public String getHCode_() {
		return HCode_;
	}

	// HCode_ is part of the unique key, like YM_, and is subject to the same collision rule.
	public void setHCode_(String hCode_) {
		HCode_ = hCode_;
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

	public Datetime getEntryDate_() {
		return EntryDate_;
	}

	public void setEntryDate_(Datetime entryDate_) {
		EntryDate_ = entryDate_;
	}

	public Integer getWorkStatus_() {
		return WorkStatus_;
	}

	// Accepts any Integer; nothing here limits it to the four codes in the column label.
	public void setWorkStatus_(Integer workStatus_) {
		WorkStatus_ = workStatus_;
	}

	public Integer getContractType_() {
		return ContractType_;
	}

	// Accepts any Integer; nothing here limits it to the four codes in the column label.
	public void setContractType_(Integer contractType_) {
		ContractType_ = contractType_;
	}

	public Double getPayableSalary_() {
		return PayableSalary_;
	}

	// Stores the value as given, with no rounding to the four decimals of the column.
	public void setPayableSalary_(Double payableSalary_) {
		PayableSalary_ = payableSalary_;
	}

	public Double getActualSalary_() {
		return ActualSalary_;
	}

	public void setActualSalary_(Double actualSalary_) {
		ActualSalary_ = actualSalary_;
	}

	public Boolean getPayoff_() {
		return Payoff_;
	}

	// A null value leaves the boxed flag unset at the Java level, and callers unboxing it to
	// boolean would then throw.
	public void setPayoff_(Boolean payoff_) {
		Payoff_ = payoff_;
	}

	// The fifty numbered columns have one getter and setter each with the same pattern. This class
	// offers no indexed access, so code that walks all columns must call each accessor by name.
	public Double getS01() {
		return S01;
	}

	public void setS01(Double s01) {
		S01 = s01;
	}

	public Double getS02() {
		return S02;
	}

	public void setS02(Double s02) {
		S02 = s02;
	}

	public Double getS03() {
		return S03;
	}

	public void setS03(Double s03) {
		S03 = s03;
	}

	public Double getS04() {
		return S04;
	}

	public void setS04(Double s04) {
		S04 = s04;
	}

	public Double getS05() {
		return S05;
	}

	public void setS05(Double s05) {
		S05 = s05;
	}

	public Double getS06() {
		return S06;
	}

	public void setS06(Double s06) {
		S06 = s06;
	}

	public Double getS07() {
		return S07;
	}

	public void setS07(Double s07) {
		S07 = s07;
	}

	public Double getS08() {
		return S08;
	}

	public void setS08(Double s08) {
		S08 = s08;
	}

	public Double getS09() {
		return S09;
	}

	public void setS09(Double s09) {
		S09 = s09;
	}

	public Double getS10() {
		return S10;
	}

	public void setS10(Double s10) {
		S10 = s10;
	}

	public Double getS11() {
		return S11;
	}

	public void setS11(Double s11) {
		S11 = s11;
	}

	public Double getS12() {
		return S12;
	}

	public void setS12(Double s12) {
		S12 = s12;
	}

	public Double getS13() {
		return S13;
	}

	public void setS13(Double s13) {
		S13 = s13;
	}

	public Double getS14() {
		return S14;
	}

	public void setS14(Double s14) {
		S14 = s14;
	}

	public Double getS15() {
		return S15;
	}

	public void setS15(Double s15) {
		S15 = s15;
	}

	public Double getS16() {
		return S16;
	}

	public void setS16(Double s16) {
		S16 = s16;
	}

	public Double getS17() {
		return S17;
	}

	public void setS17(Double s17) {
		S17 = s17;
	}

	public Double getS18() {
		return S18;
	}

	public void setS18(Double s18) {
		S18 = s18;
	}

	public Double getS19() {
		return S19;
	}

	public void setS19(Double s19) {
		S19 = s19;
	}

	public Double getS20() {
		return S20;
	}

	public void setS20(Double s20) {
		S20 = s20;
	}

	public Double getS21() {
		return S21;
	}

	public void setS21(Double s21) {
		S21 = s21;
	}

	public Double getS22() {
		return S22;
	}

	public void setS22(Double s22) {
		S22 = s22;
	}

	public Double getS23() {
		return S23;
	}

	public void setS23(Double s23) {
		S23 = s23;
	}

	public Double getS24() {
		return S24;
	}

	public void setS24(Double s24) {
		S24 = s24;
	}

	public Double getS25() {
		return S25;
	}

	public void setS25(Double s25) {
		S25 = s25;
	}

	public Double getS26() {
		return S26;
	}

	public void setS26(Double s26) {
		S26 = s26;
	}

	public Double getS27() {
		return S27;
	}

	public void setS27(Double s27) {
		S27 = s27;
	}

	public Double getS28() {
		return S28;
	}

	public void setS28(Double s28) {
		S28 = s28;
	}

	public Double getS29() {
		return S29;
	}

	public void setS29(Double s29) {
		S29 = s29;
	}

	public Double getS30() {
		return S30;
	}

	public void setS30(Double s30) {
		S30 = s30;
	}

	public Double getS31() {
		return S31;
	}

	public void setS31(Double s31) {
		S31 = s31;
	}

	public Double getS32() {
		return S32;
	}

	public void setS32(Double s32) {
		S32 = s32;
	}

	public Double getS33() {
		return S33;
	}

	public void setS33(Double s33) {
		S33 = s33;
	}

	public Double getS34() {
		return S34;
	}

	public void setS34(Double s34) {
		S34 = s34;
	}

	public Double getS35() {
		return S35;
	}

	public void setS35(Double s35) {
		S35 = s35;
	}

	public Double getS36() {
		return S36;
	}

	public void setS36(Double s36) {
		S36 = s36;
	}

	public Double getS37() {
		return S37;
	}

	public void setS37(Double s37) {
		S37 = s37;
	}

	public Double getS38() {
		return S38;
	}

	public void setS38(Double s38) {
		S38 = s38;
	}

	public Double getS39() {
		return S39;
	}

	public void setS39(Double s39) {
		S39 = s39;
	}

	public Double getS40() {
		return S40;
	}

	public void setS40(Double s40) {
		S40 = s40;
	}

	public Double getS41() {
		return S41;
	}

	public void setS41(Double s41) {
		S41 = s41;
	}

	public Double getS42() {
		return S42;
	}

	public void setS42(Double s42) {
		S42 = s42;
	}

	public Double getS43() {
		return S43;
	}

	public void setS43(Double s43) {
		S43 = s43;
	}

	public Double getS44() {
		return S44;
	}

	public void setS44(Double s44) {
		S44 = s44;
	}

	public Double getS45() {
		return S45;
	}

	public void setS45(Double s45) {
		S45 = s45;
	}

	public Double getS46() {
		return S46;
	}

	public void setS46(Double s46) {
		S46 = s46;
	}

	public Double getS47() {
		return S47;
	}

	public void setS47(Double s47) {
		S47 = s47;
	}

	public Double getS48() {
		return S48;
	}

	public void setS48(Double s48) {
		S48 = s48;
	}

	public Double getS49() {
		return S49;
	}

	public void setS49(Double s49) {
		S49 = s49;
	}

	// Last of the numbered amount accessors; S50 is the highest column this entity maps.
	public Double getS50() {
		return S50;
	}

	public void setS50(Double s50) {
		S50 = s50;
	}

	public String getRemark_() {
		return Remark_;
	}

	// Stores the remark as given; length is bounded only by the 100-character column.
	public void setRemark_(String remark_) {
		Remark_ = remark_;
	}

	public String getUpdateUser_() {
		return UpdateUser_;
	}

	// A caller's value is overwritten by the handle's user code whenever either hook runs.
	public void setUpdateUser_(String updateUser_) {
		UpdateUser_ = updateUser_;
	}

	public Datetime getUpdateDate_() {
		return UpdateDate_;
	}

	// A caller's value is replaced by a new Datetime whenever either hook runs.
	public void setUpdateDate_(Datetime updateDate_) {
		UpdateDate_ = updateDate_;
	}

	public String getAppUser_() {
		return AppUser_;
	}

	// A caller's value survives updates but is overwritten by onInsertPost on insert.
	public void setAppUser_(String appUser_) {
		AppUser_ = appUser_;
	}

	public Datetime getAppDate_() {
		return AppDate_;
	}

	// A caller's value is overwritten by onInsertPost on insert and then kept unchanged by
	// onUpdatePost.
	public void setAppDate_(Datetime appDate_) {
		AppDate_ = appDate_;
	}

}
