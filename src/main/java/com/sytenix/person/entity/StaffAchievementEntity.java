/*
 * Maps one row of the MySQL table t_staff_achievements, which holds the task count and completed
 * count for a staff member of a company on one date. Year, week of year and day of week are stored
 * alongside that date. The entity key is corp_no_, staff_code_ and date_, with the company flag
 * set. Two unique indexes enforce that triple and also the company, staff, year, week and day
 * combination. The insert and update hooks fill the audit columns from the handle, and version_
 * carries JPA's @Version marker.
 */
package com.sytenix.person.entity;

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
import jakarta.persistence.Version;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

/**
 * 员工绩效表
 */

@Component
@EntityKey(fields = { "corp_no_", "staff_code_", "date_" }, corpNo = true)
@Entity
@Table(name = StaffAchievementEntity.TABLE, indexes = {
		@Index(name = "PRIMARY", columnList = "UID_", unique = true),
		@Index(name = "uk_corp_user_date", columnList = "corp_no_,staff_code_,date_", unique = true),
		@Index(name = "uk_corp_user_year_week_day", columnList = "corp_no_,staff_code_,year_,week_of_year_,day_of_week_", unique = true),
})
@SqlServer(type = SqlServerType.Mysql)
@Description("员工绩效表")
public class StaffAchievementEntity extends CustomEntity {
	// The @Table annotation above takes its table name from this constant.
	public static final String TABLE = "t_staff_achievements";

	// This is a generated surrogate key and is not part of @EntityKey, which uses the company,
	// staff and date fields instead.
	@Id
	@GeneratedValue
	@Column(name = "主键", length = 11, nullable = false)
	private Integer UID_;

	/**
	 * 公司别
	 */
	@Column(name = "公司别", length = 10, nullable = false)
	private String corp_no_;

	/**
	 * 员工编码
	 */
	@Column(name = "员工编码", length = 10, nullable = false)
	private String staff_code_;

	/**
	 * 年份
	 */
	@Column(name = "年份", length = 11, nullable = false)
	private Integer year_;

	/**
	 * 一年的第几周、作本表的混合索引
	 */
	@Column(name = "一年的第几周", length = 11, nullable = false)
	private Integer week_of_year_;

	/**
	 * 一周的第几天
	 */
	@Column(name = "一周的第几天", length = 11, nullable = false)
	private Integer day_of_week_;

	/**
	 * 日期  作本表的混合索引
	 */
	@Column(name = "日期", nullable = false, columnDefinition = "datetime")
	private Datetime date_;

	/**
	 * 任务数
	 */
	@Column(name = "任务数", length = 11, nullable = false)
	private Integer open_issue_;

	/**
	 * 完成数
	 */
	@Column(name = "完成数", length = 11, nullable = false)
	private Integer close_issue_;

	/**
	 * 版本
	 */
	@Column(length = 11, nullable = false)
	@Version
	private Integer version_;

	/**
	 * 创建人
	 */
	@Column(length = 10, nullable = false)
	private String create_user_;

	/**
	 * 更新时间
	 */
	@Column(nullable = false, columnDefinition = "datetime")
	private Datetime update_time_;

	/**
	 * 更新人
	 */
	@Column(length = 10, nullable = false)
	private String update_user_;

	/**
	 * 创建时间
	 */
	@Column(nullable = false, columnDefinition = "datetime")
	private Datetime create_time_;

	// Calls the parent hook first, then stamps the row. corp_no_ is always replaced with the
	// handle's company, so a company set by the caller does not survive an insert.
	@Override
	public void onInsertPost(IHandle handle) {
		super.onInsertPost(handle);
		this.setCorp_no_(handle.getCorpNo());
		this.setUpdate_user_(handle.getUserCode());
		this.setUpdate_time_(new Datetime());
		// The create and update audit columns receive the same user code but two separate new
		// Datetime instances, so the two times can differ slightly.
		this.setCreate_user_(handle.getUserCode());
		this.setCreate_time_(new Datetime());
	}

	// Refreshes only the update user and update time. The create columns and corp_no_ keep
	// whatever values the row already holds.
	@Override
	public void onUpdatePost(IHandle handle) {
		// Calling the parent first means the assignments below are made last and take effect over
		// anything it sets on these fields.
		super.onUpdatePost(handle);
		this.setUpdate_user_(handle.getUserCode());
		this.setUpdate_time_(new Datetime());
	}

	/**
	 * 	返回 UID_
	 * @return Integer
	 */
	public Integer getUID_() {
		return UID_;
	}

	public void setUID_(Integer UID_) {
		this.UID_ = UID_;
	}

	/**
	 * 	返回 corp_no_ 公司别
	 * @return String
	 */
	public String getCorp_no_() {
		return corp_no_;
	}

	// A value set here before an insert is overwritten by onInsertPost with the handle's company.
	public void setCorp_no_(String corp_no_) {
		this.corp_no_ = corp_no_;
	}

	/**
	 * 	返回 staff_code_ 员工编码
	 * @return String
	 */
	public String getStaff_code_() {
		return staff_code_;
	}

	public void setStaff_code_(String staff_code_) {
		this.staff_code_ = staff_code_;
	}

	/**
	 * 	返回 year_ 年份
	 * @return Integer
	 */
	public Integer getYear_() {
		return year_;
	}

	public void setYear_(Integer year_) {
		this.year_ = year_;
	}

	/**
	 * 	返回 week_of_year_ 一年的第几周
	 * @return Integer
	 */
	public Integer getWeek_of_year_() {
		return week_of_year_;
	}

	public void setWeek_of_year_(Integer week_of_year_) {
		this.week_of_year_ = week_of_year_;
	}

	/**
	 * 	返回 day_of_week_ 一周的第几天
	 * @return Integer
	 */
	public Integer getDay_of_week_() {
		return day_of_week_;
	}

	// Nothing in this class derives day_of_week_, week_of_year_ or year_ from date_. Only the code
	// that sets them keeps them matching that date for the second unique index.
	public void setDay_of_week_(Integer day_of_week_) {
		this.day_of_week_ = day_of_week_;
	}

	/**
	 * 	返回 date_ 日期
	 * @return Datetime
	 */
	public Datetime getDate_() {
		return date_;
	}

	// Together with corp_no_ and staff_code_, this forms the entity key, so a second row for the
	// same staff member on the same date breaks uk_corp_user_date.
	public void setDate_(Datetime date_) {
		this.date_ = date_;
	}

	/**
	 * 	返回 open_issue_ 任务数
	 * @return Integer
	 */
	public Integer getOpen_issue_() {
		return open_issue_;
	}

	public void setOpen_issue_(Integer open_issue_) {
		this.open_issue_ = open_issue_;
	}

	/**
	 * 	返回 close_issue_ 完成数
	 * @return Integer
	 */
	public Integer getClose_issue_() {
		return close_issue_;
	}

	public void setClose_issue_(Integer close_issue_) {
		this.close_issue_ = close_issue_;
	}

	/**
	 * 	返回 version_ 版本
	 * @return Integer
	 */
	public Integer getVersion_() {
		return version_;
	}

	// version_ carries the @Version marker, so a value set here becomes the version the row is
	// saved with.
	public void setVersion_(Integer version_) {
		this.version_ = version_;
	}

	/**
	 * 	返回 create_user_ 创建人
	 * @return String
	 */
	public String getCreate_user_() {
		return create_user_;
	}

	public void setCreate_user_(String create_user_) {
		this.create_user_ = create_user_;
	}

	/**
	 * 	返回 update_time_ 更新时间
	 * @return Datetime
	 */
	public Datetime getUpdate_time_() {
		return update_time_;
	}

	public void setUpdate_time_(Datetime update_time_) {
		this.update_time_ = update_time_;
	}

	/**
	 * 	返回 update_user_ 更新人
	 * @return String
	 */
	public String getUpdate_user_() {
		return update_user_;
	}

	public void setUpdate_user_(String update_user_) {
		this.update_user_ = update_user_;
	}

	/**
	 * 	返回 create_time_ 创建时间
	 * @return Datetime
	 */
	public Datetime getCreate_time_() {
		return create_time_;
	}

	// onInsertPost overwrites this at insert time and onUpdatePost leaves it as it is.
	public void setCreate_time_(Datetime create_time_) {
		this.create_time_ = create_time_;
	}
}
