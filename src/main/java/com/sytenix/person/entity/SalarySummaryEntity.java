/*
 * Defines the table record for one department's monthly total of an enterprise-paid contribution
 * type, together with the debit and credit accounts, a transferred flag and a voucher number for
 * posting it. The class is both a Spring component and a persistence entity on MySQL. The type_
 * codes are the same as in the insurance table. On insert, its hook overrides stamp creator and
 * updater from the caller's handle. On update, they refresh only the updater.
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

import org.springframework.stereotype.Component;

@Component
@Entity
@Table(name = SalarySummaryEntity.Table, indexes = { //
		@Index(name = "PRIMARY", columnList = "UID_", unique = true),//
		@Index(name = "Index1", columnList = "corp_no_,ym_,type_,dept_code_", unique = true) //
})
@EntityKey(fields = { "corp_no_", "ym_", "type_", "dept_code_" }, corpNo = true, cache = CacheLevelEnum.Redis)
@SqlServer(type = SqlServerType.Mysql)
public class SalarySummaryEntity extends CustomEntity {
	// The @Table annotation reads this constant, so other code can refer to the physical table
	// name through it.
	public static final String Table = "t_salary_summary";
	@Id
	@Column(name = "主键", nullable = false, length = 11)
	@GeneratedValue
	private Integer UID_;
	@Column(name = "公司别", nullable = false, length = 10)
	private String corp_no_;
	@Column(name = "年月", nullable = false, length = 6)
	private Integer ym_;
	// These codes 0 to 5 are the same as in PhrInsuranceEntity and its PhrInsuranceEnum, and they
	// follow the same order.
	@Column(name = "0、养老保险  1、失业保险  2、城市职工医疗保险  3、生育险  4工伤险  5住房公积金", nullable = false, length = 11)
	private Integer type_;
	// dept_code_ allows 20 characters here, against 10 in the insurance table.
	@Column(name = "部门代码", nullable = false, length = 20)
	private String dept_code_;
	// Only the enterprise share is kept. There is no personal share or ratio column.
	@Column(name = "企业承担（金额）", nullable = false, precision = 18, scale = 4)
	private Double enterprise_amount_;
	@Column(name = "借方科目", nullable = false, length = 30)
	private String dr_acc_code_;
	@Column(name = "贷方科目", nullable = false, length = 30)
	private String cr_acc_code_;
	// to_acc_ is a primitive int, unlike the other numeric fields, so it is never null and starts
	// at 0 on a new instance until set. Its getter and setter use int as well.
	@Column(name = "是否已转", nullable = false, length = 11)
	private int to_acc_;
	@Column(name = "凭证单号", nullable = false, length = 20)
	private String acc_no_;
	@Column(name = "备注", nullable = false, length = 100)
	private String remark_;
	@Column(name = "更新人员", nullable = false, length = 10)
	private String update_user_;
	@Column(name = "更新时间", nullable = false, columnDefinition = "datetime")
	private Datetime update_date_;
	@Column(name = "建档人员", nullable = false, length = 10)
	private String app_user_;
	@Column(name = "建档时间", nullable = false, columnDefinition = "datetime")
	private Datetime app_date_;

	// After the base hook, the creator and the updater are both set to the handle's user code and
	// the current time. corp_no_ is not set here, so the caller has to supply it for this non-null
	// key column.
	@Override
	public void onInsertPost(IHandle handle) {
		super.onInsertPost(handle);
		this.setApp_user_(handle.getUserCode());
		this.setApp_date_(new Datetime());
		this.setUpdate_user_(handle.getUserCode());
		this.setUpdate_date_(new Datetime());
	}

	// Only the updater and the update time change. Creator fields and posting fields such as
	// to_acc_ and acc_no_ are left as the caller set them.
	@Override
	public void onUpdatePost(IHandle handle) {
		super.onUpdatePost(handle);
		this.setUpdate_user_(handle.getUserCode());
		this.setUpdate_date_(new Datetime());
	}

	public Integer getUID_() {
		return UID_;
	}

	public void setUID_(Integer uID_) {
		UID_ = uID_;
	}

	public String getCorp_no_() {
		return corp_no_;
	}

	public void setCorp_no_(String corp_no_) {
		this.corp_no_ = corp_no_;
	}

	public Integer getYm_() {
		return ym_;
	}

	public void setYm_(Integer ym_) {
		this.ym_ = ym_;
	}

	public Integer getType_() {
		return type_;
	}

	public void setType_(Integer type_) {
		this.type_ = type_;
	}

	public String getDept_code_() {
		return dept_code_;
	}

	public void setDept_code_(String dept_code_) {
		this.dept_code_ = dept_code_;
	}

	public Double getEnterprise_amount_() {
		return enterprise_amount_;
	}

	public void setEnterprise_amount_(Double enterprise_amount_) {
		this.enterprise_amount_ = enterprise_amount_;
	}

	public String getDr_acc_code_() {
		return dr_acc_code_;
	}

	public void setDr_acc_code_(String dr_acc_code_) {
		this.dr_acc_code_ = dr_acc_code_;
	}

	public String getCr_acc_code_() {
		return cr_acc_code_;
	}

	public void setCr_acc_code_(String cr_acc_code_) {
		this.cr_acc_code_ = cr_acc_code_;
	}

	public int getTo_acc_() {
		return to_acc_;
	}

	public void setTo_acc_(int to_acc_) {
		this.to_acc_ = to_acc_;
	}

	public String getAcc_no_() {
		return acc_no_;
	}

	public void setAcc_no_(String acc_no_) {
		this.acc_no_ = acc_no_;
	}

	public String getRemark_() {
		return remark_;
	}

	public void setRemark_(String remark_) {
		this.remark_ = remark_;
	}

	public String getUpdate_user_() {
		return update_user_;
	}

	public void setUpdate_user_(String update_user_) {
		this.update_user_ = update_user_;
	}

	public Datetime getUpdate_date_() {
		return update_date_;
	}

	public void setUpdate_date_(Datetime update_date_) {
		this.update_date_ = update_date_;
	}

	public String getApp_user_() {
		return app_user_;
	}

	public void setApp_user_(String app_user_) {
		this.app_user_ = app_user_;
	}

	public Datetime getApp_date_() {
		return app_date_;
	}

	public void setApp_date_(Datetime app_date_) {
		this.app_date_ = app_date_;
	}

}
