/*
 * Maps the company's catalogue of deduction and allowance items to t_salary_deduct. Each item
 * carries a code unique within the company, a name, a sequence number, a status and a remark.
 * Entities are cached in Redis by company and code, and the non-unique Index2_ covers lookups by
 * company and name. On insert the hooks stamp the company, status and audit columns from the
 * handle, and on update they restamp only the updater fields.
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

//扣补项目表
@Component
@Entity
@EntityKey(corpNo = true, fields = { "CorpNo_", "Code_" }, cache = CacheLevelEnum.Redis)
@Table(name = SalaryDeductEntity.Table,
indexes = { 
		@Index(name = "PRIMARY", unique = true, columnList = "UID_"),
		@Index(name = "Index1_", unique = true, columnList = "CorpNo_,Code_"), 
		@Index(name = "Index2_", columnList = "CorpNo_,Name_"), })
@SqlServer(type = SqlServerType.Mysql)
@Description("扣补项目表")
public class SalaryDeductEntity extends CustomEntity {

	public static final String Table = "t_salary_deduct";

	@Id
	@GeneratedValue
	@Column(name = "主键", length = 11, nullable = false)
	private Integer UID_;

	@Column(name = "公司别", length = 10, nullable = false)
	private String CorpNo_;

	// Sequence number with a column default of 1; no hook in this class assigns it.
	@Column(name = "序号", length = 11, nullable = false)
	@Describe(def = "1")
	private Integer It_;

	// Item code limited to 10 characters, unique per company through Index1_ and the second part
	// of the cache key; Code_ in the monthly deduction table has the same width.
	@Column(name = "扣补项目代码", length = 10, nullable = false)
	private String Code_;

	// Name of up to 30 characters; Index2_ does not make it unique, so two items in one company
	// may share a name.
	@Column(name = "扣补项目名称", length = 30, nullable = false)
	private String Name_;

	// Status code with the states listed in its remark; the insert hook sets 1 on every new row.
	@Column(name = "使用状态")
	@Describe(remark = "（0未使用 1使用中 2已停用）", def = "1")
	private Integer Used_;

	@Column(name = "备注", length = 100)
	private String Remark_;

	@Column(name = "更新人员", length = 10, nullable = false)
	private String UpdateUser_;

	@Column(name = "更新时间", columnDefinition = "datetime", nullable = false)
	private Datetime UpdateDate_;

	@Column(name = "建档时间", length = 10, nullable = false)
	private String AppUser_;

	@Column(name = "建档人员", columnDefinition = "datetime", nullable = false)
	private Datetime AppDate_;

	 
	// Parent hook runs first; then company, status 1, creator, updater and both timestamps are
	// taken from the handle and the clock, replacing any caller values in these fields.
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

	// Restamps only the updater and update time; company and creation audit fields are left as
	// they were.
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

	public Integer getIt_() {
		return It_;
	}

	public void setIt_(Integer it_) {
		It_ = it_;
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

	 
}
