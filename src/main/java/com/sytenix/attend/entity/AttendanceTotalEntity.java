/*
 * Maps one row of the t_attendance_total MySQL table to a Java object. In business terms each row
 * is keyed by corporation, attendance month and employee, and a Redis cache level is declared on
 * that key. The fifty A-columns hold four-place decimals that default to zero. The remaining
 * fields carry department, position, work status, salary plan, a remark and audit stamps. The two
 * persistence hooks fill the audit fields from the caller's handle, and every other member is a
 * plain accessor with no checks.
 */
package com.sytenix.attend.entity;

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

// 考勤汇总表: one row per employee and attendance month; A01..A50 are the attendance items (day columns bound to a date among them), named per plan in t_custom_field (TCode_ t_attendance_total).
@Component
@Entity
@EntityKey(corpNo = true, fields = { "CorpNo_", "YM_", "HCode_" }, cache = CacheLevelEnum.Redis)
@Table(name = AttendanceTotalEntity.Table, indexes = {
		@Index(name = "PRIMARY", unique = true, columnList = "UID_"),
		@Index(name = "Index1", unique = true, columnList = "CorpNo_,YM_,HCode_") })
@SqlServer(type = SqlServerType.Mysql)
@Description("考勤汇总表")
public class AttendanceTotalEntity extends CustomEntity {

	// Table name shared by the @Table annotation and any code that needs to name this table in
	// SQL.
	public static final String Table = "t_attendance_total";

	// Surrogate key, filled by the generated-value strategy and indexed as PRIMARY; lookups by
	// business key go through CorpNo_, YM_ and HCode_ instead.
	@Id
	@GeneratedValue
	@Column(name = "主键", length = 11, nullable = false)
	private Integer UID_;

	// Always overwritten with the handle's corporation in onInsertPost, so a value set by the
	// caller before insert does not survive.
	@Column(name = "公司别", length = 10, nullable = false)
	private String CorpNo_;

	// Attendance year-month kept as a six-digit integer; it is the middle part of the unique
	// Index1 and of the entity key.
	@Column(name = "考勤年月", length = 6, nullable = false)
	private Integer YM_;

	// Employee code, the last part of the unique key, so one employee can have only one row per
	// corporation and month.
	@Column(name = "员工代码", length = 10, nullable = false)
	private String HCode_;

	// Required department code of up to 28 characters; no hook fills it, so the caller must set it
	// before insert.
	@Column(name = "部门编号", length = 28, nullable = false)
	private String DeptCode_;

	@Column(name = "职务", length = 20)
	private String Position_;

	// Status code whose meanings are listed in the column name (0 not yet joined, 1 employed, 2
	// left, 3 probation), defaulting to 0.
	@Column(name = "职位状态（0.未入职，1.在职，2.离职，3.试用）", length = 11, nullable = false)
	@Describe(def = "0")
	private Integer WorkStatus_;

	// Optional salary plan code; nothing in this class reads or checks it.
	@Column(name = "薪资方案", length = 10)
	private String CalculatePlan_;

	// Each A-column is stored with precision 18 and scale 4, so values set from a Double are kept
	// to four decimal places; the default is zero, not null.
	@Column(name = "栏位1", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A01;

	@Column(name = "栏位2", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A02;

	@Column(name = "栏位3", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A03;

	@Column(name = "栏位4", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A04;

	@Column(name = "栏位5", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A05;

	@Column(name = "栏位6", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A06;

	@Column(name = "栏位7", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A07;

	@Column(name = "栏位8", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A08;

	@Column(name = "栏位9", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A09;

	@Column(name = "栏位10", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A10;

	@Column(name = "栏位11", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A11;

	@Column(name = "栏位12", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A12;

	@Column(name = "栏位13", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A13;

	@Column(name = "栏位14", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A14;

	@Column(name = "栏位15", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A15;

	@Column(name = "栏位16", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A16;

	@Column(name = "栏位17", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A17;

	@Column(name = "栏位18", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A18;

	@Column(name = "栏位19", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A19;

	@Column(name = "栏位20", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A20;

	@Column(name = "栏位21", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A21;

	@Column(name = "栏位22", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A22;

	@Column(name = "栏位23", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A23;

	@Column(name = "栏位24", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A24;

	@Column(name = "栏位25", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A25;

	@Column(name = "栏位26", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A26;

	@Column(name = "栏位27", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A27;

	@Column(name = "栏位28", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A28;

	@Column(name = "栏位29", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A29;

	@Column(name = "栏位30", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A30;

	@Column(name = "栏位31", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A31;

	@Column(name = "栏位32", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A32;

	@Column(name = "栏位33", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A33;

	@Column(name = "栏位34", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A34;

	@Column(name = "栏位35", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A35;

	@Column(name = "栏位36", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A36;

	@Column(name = "栏位37", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A37;

	@Column(name = "栏位38", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A38;

	@Column(name = "栏位39", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A39;

	@Column(name = "栏位40", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A40;

	@Column(name = "栏位41", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A41;

	@Column(name = "栏位42", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A42;

	@Column(name = "栏位43", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A43;

	@Column(name = "栏位44", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A44;

	@Column(name = "栏位45", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A45;

	@Column(name = "栏位46", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A46;

	@Column(name = "栏位47", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A47;

	@Column(name = "栏位48", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A48;

	@Column(name = "栏位49", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A49;

	@Column(name = "栏位50", precision = 18, scale = 4)
	@Describe(def = "0.0000")
	private Double A50;

	// Free-text remark, limited to 100 characters and optional.
	@Column(name = "备注", length = 100)
	private String Remark_;

	// Last updater and update time are refreshed on every insert and update by the hooks below.
	@Column(name = "更新人员", length = 10, nullable = false)
	private String UpdateUser_;

	@Column(name = "更新时间", columnDefinition = "datetime", nullable = false)
	private Datetime UpdateDate_;

	// Creator and creation time are set only on insert; onUpdatePost leaves them alone.
	@Column(name = "建档人员", length = 10, nullable = false)
	private String AppUser_;

	@Column(name = "建档时间", columnDefinition = "datetime", nullable = false)
	private Datetime AppDate_;

	// Insert hook: runs the parent hook first, then stamps corporation, creator and updater from
	// the handle. It reads the clock twice, so AppDate_ and UpdateDate_ are separate Datetime
	// objects and can differ by the time between the two calls.
	@Override
	public void onInsertPost(IHandle handle) {
		super.onInsertPost(handle);
		this.setCorpNo_(handle.getCorpNo());
		this.setAppUser_(handle.getUserCode());
		this.setUpdateUser_(handle.getUserCode());
		this.setAppDate_(new Datetime());
		this.setUpdateDate_(new Datetime());
	}

	// Update hook: runs the parent hook and then refreshes only the updater and update time,
	// keeping the corporation and creation stamps as they were loaded.
	@Override
	public void onUpdatePost(IHandle handle) {
		super.onUpdatePost(handle);
		this.setUpdateUser_(handle.getUserCode());
		this.setUpdateDate_(new Datetime());
	}

	// Accessors from here on only read or assign their field, with no validation or conversion.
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

	// YM_ is part of the unique key, so changing it on a loaded row moves the row to another month
	// and can collide with an existing row.
	public Integer getYM_() {
		return YM_;
	}

	public void setYM_(Integer yM_) {
		YM_ = yM_;
	}

	public String getHCode_() {
		return HCode_;
	}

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

	public Integer getWorkStatus_() {
		return WorkStatus_;
	}

	public void setWorkStatus_(Integer workStatus_) {
		WorkStatus_ = workStatus_;
	}

	public String getCalculatePlan_() {
		return CalculatePlan_;
	}

	public void setCalculatePlan_(String calculatePlan_) {
		CalculatePlan_ = calculatePlan_;
	}

	// The fifty A-column accessors follow one pattern; a null set here is passed on as null rather
	// than replaced by the zero default.
	public Double getA01() {
		return A01;
	}

	public void setA01(Double a01) {
		A01 = a01;
	}

	public Double getA02() {
		return A02;
	}

	public void setA02(Double a02) {
		A02 = a02;
	}

	public Double getA03() {
		return A03;
	}

	public void setA03(Double a03) {
		A03 = a03;
	}

	public Double getA04() {
		return A04;
	}

	public void setA04(Double a04) {
		A04 = a04;
	}

	public Double getA05() {
		return A05;
	}

	public void setA05(Double a05) {
		A05 = a05;
	}

	public Double getA06() {
		return A06;
	}

	public void setA06(Double a06) {
		A06 = a06;
	}

	public Double getA07() {
		return A07;
	}

	public void setA07(Double a07) {
		A07 = a07;
	}

	public Double getA08() {
		return A08;
	}

	public void setA08(Double a08) {
		A08 = a08;
	}

	public Double getA09() {
		return A09;
	}

	public void setA09(Double a09) {
		A09 = a09;
	}

	public Double getA10() {
		return A10;
	}

	public void setA10(Double a10) {
		A10 = a10;
	}

	public Double getA11() {
		return A11;
	}

	public void setA11(Double a11) {
		A11 = a11;
	}

	public Double getA12() {
		return A12;
	}

	public void setA12(Double a12) {
		A12 = a12;
	}

	public Double getA13() {
		return A13;
	}

	public void setA13(Double a13) {
		A13 = a13;
	}

	public Double getA14() {
		return A14;
	}

	public void setA14(Double a14) {
		A14 = a14;
	}

	public Double getA15() {
		return A15;
	}

	public void setA15(Double a15) {
		A15 = a15;
	}

	public Double getA16() {
		return A16;
	}

	public void setA16(Double a16) {
		A16 = a16;
	}

	public Double getA17() {
		return A17;
	}

	public void setA17(Double a17) {
		A17 = a17;
	}

	public Double getA18() {
		return A18;
	}

	public void setA18(Double a18) {
		A18 = a18;
	}

	public Double getA19() {
		return A19;
	}

	public void setA19(Double a19) {
		A19 = a19;
	}

	public Double getA20() {
		return A20;
	}

	public void setA20(Double a20) {
		A20 = a20;
	}

	public Double getA21() {
		return A21;
	}

	public void setA21(Double a21) {
		A21 = a21;
	}

	public Double getA22() {
		return A22;
	}

	public void setA22(Double a22) {
		A22 = a22;
	}

	public Double getA23() {
		return A23;
	}

	public void setA23(Double a23) {
		A23 = a23;
	}

	public Double getA24() {
		return A24;
	}

	public void setA24(Double a24) {
		A24 = a24;
	}

	public Double getA25() {
		return A25;
	}

	public void setA25(Double a25) {
		A25 = a25;
	}

	public Double getA26() {
		return A26;
	}

	public void setA26(Double a26) {
		A26 = a26;
	}

	public Double getA27() {
		return A27;
	}

	public void setA27(Double a27) {
		A27 = a27;
	}

	public Double getA28() {
		return A28;
	}

	public void setA28(Double a28) {
		A28 = a28;
	}

	public Double getA29() {
		return A29;
	}

	public void setA29(Double a29) {
		A29 = a29;
	}

	public Double getA30() {
		return A30;
	}

	public void setA30(Double a30) {
		A30 = a30;
	}

	public Double getA31() {
		return A31;
	}

	public void setA31(Double a31) {
		A31 = a31;
	}

	public Double getA32() {
		return A32;
	}

	public void setA32(Double a32) {
		A32 = a32;
	}

	public Double getA33() {
		return A33;
	}

	public void setA33(Double a33) {
		A33 = a33;
	}

	public Double getA34() {
		return A34;
	}

	public void setA34(Double a34) {
		A34 = a34;
	}

	public Double getA35() {
		return A35;
	}

	public void setA35(Double a35) {
		A35 = a35;
	}

	public Double getA36() {
		return A36;
	}

	public void setA36(Double a36) {
		A36 = a36;
	}

	public Double getA37() {
		return A37;
	}

	public void setA37(Double a37) {
		A37 = a37;
	}

	public Double getA38() {
		return A38;
	}

	public void setA38(Double a38) {
		A38 = a38;
	}

	public Double getA39() {
		return A39;
	}

	public void setA39(Double a39) {
		A39 = a39;
	}

	public Double getA40() {
		return A40;
	}

	public void setA40(Double a40) {
		A40 = a40;
	}

	public Double getA41() {
		return A41;
	}

	public void setA41(Double a41) {
		A41 = a41;
	}

	public Double getA42() {
		return A42;
	}

	public void setA42(Double a42) {
		A42 = a42;
	}

	public Double getA43() {
		return A43;
	}

	public void setA43(Double a43) {
		A43 = a43;
	}

	public Double getA44() {
		return A44;
	}

	public void setA44(Double a44) {
		A44 = a44;
	}

	public Double getA45() {
		return A45;
	}

	public void setA45(Double a45) {
		A45 = a45;
	}

	public Double getA46() {
		return A46;
	}

	public void setA46(Double a46) {
		A46 = a46;
	}

	public Double getA47() {
		return A47;
	}

	public void setA47(Double a47) {
		A47 = a47;
	}

	public Double getA48() {
		return A48;
	}

	public void setA48(Double a48) {
		A48 = a48;
	}

	public Double getA49() {
		return A49;
	}

	public void setA49(Double a49) {
		A49 = a49;
	}

	public Double getA50() {
		return A50;
	}

	public void setA50(Double a50) {
		A50 = a50;
	}

	public String getRemark_() {
		return Remark_;
	}

	public void setRemark_(String remark_) {
		Remark_ = remark_;
	}

	// Values set through the audit setters are replaced by the hooks when the row is inserted or
	// updated.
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

	// AppUser_ can be changed here, but only onInsertPost sets it automatically.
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
