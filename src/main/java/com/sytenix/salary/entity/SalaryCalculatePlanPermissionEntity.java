/*
 * Records which user account may use which salary plan within a company, in
 * t_salary_calculate_plan_permission. A unique index allows one row per company, plan code and
 * user, and the same three columns form the Redis cache key. The insert hook takes the company and
 * creator audit fields from the handle and the clock, leaving the plan code and user code to
 * callers. The class overrides no update hook and has no updater columns, so rows hold only
 * creation audit data.
 */
package com.sytenix.salary.entity;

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

//薪资方案权限表
@Component
@Entity
@EntityKey(fields = { "corp_no_", "calculate_code_", "user_code_" }, corpNo = true, cache = CacheLevelEnum.Redis)
@Table(name = SalaryCalculatePlanPermissionEntity.table, indexes = { @Index(name = "PRIMARY", columnList = "UID_", unique = true), @Index(name = "unique_index_", columnList = "corp_no_,calculate_code_,user_code_", unique = true) })
@SqlServer(type = SqlServerType.Mysql)
@Description("薪资方案权限表")
public class SalaryCalculatePlanPermissionEntity extends CustomEntity {

	// Lower-case constant name, unlike the Table constant of the other salary entities; the @Table
	// annotation refers to it.
	public static final String table = "t_salary_calculate_plan_permission";

	@Id
	@GeneratedValue
	@Column(name = "主键", length = 11, nullable = false)
	private Integer UID_;

	@Column(name = "帐套", length = 10, nullable = false)
	private String corp_no_;

	// Holds a salary plan code; sized to the 28 characters the plan table allows.
	@Column(name = "薪资方案代码", length = 28, nullable = false)
	private String calculate_code_;

	// Account being granted the plan; the unique index rejects a second row with the same company,
	// plan code and user.
	@Column(name = "用户账号", length = 10, nullable = false)
	private String user_code_;

	@Column(name = "创建人员", length = 10, nullable = false)
	private String app_user_;

	@Column(name = "创建时间", columnDefinition = "datetime", nullable = false)
	private Datetime app_date_;
 


	// Unlike the other salary entities, this hook fills company, creator and creation time before
	// calling the parent hook, so the parent runs with these fields already set; any corp_no_ a
	// caller set is replaced by the handle's company.
	@Override
	public void onInsertPost(IHandle handle) {
		 this.setCorp_no_(handle.getCorpNo());
		 this.setApp_user_(handle.getUserCode());
		 this.setApp_date_(new Datetime());
		 super.onInsertPost(handle);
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


	public String getCalculate_code_() {
		return calculate_code_;
	}


	public void setCalculate_code_(String calculate_code_) {
		this.calculate_code_ = calculate_code_;
	}


	public String getUser_code_() {
		return user_code_;
	}


	public void setUser_code_(String user_code_) {
		this.user_code_ = user_code_;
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
