/*
 * Defines the table record for one staff member's social insurance or housing fund contribution in
 * a given month, split into an enterprise share and a personal share, each with a ratio and an
 * amount. The class is both a Spring component and a persistence entity on MySQL. Its two hook
 * overrides stamp audit fields from the caller's handle: inserts fill the creator and updater, and
 * updates refresh only the updater. The nested enum names the six contribution types that the
 * numeric type_ column encodes.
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
@Table(name = PhrInsuranceEntity.Table, indexes = { //
        @Index(name = "PRIMARY", columnList = "UID_", unique = true),//
        @Index(name = "Index1", columnList = "corp_no_,ym_,type_,staff_code_", unique = true) //
})
@EntityKey(fields = { "corp_no_", "ym_", "type_", "staff_code_" }, corpNo = true, cache = CacheLevelEnum.Redis)
@SqlServer(type = SqlServerType.Mysql)
public class PhrInsuranceEntity extends CustomEntity {

    // The @Table annotation reads this constant, so other code can refer to the physical table
    // name through it.
    public static final String Table = "p_hr_insurance";

    @Id
    @Column(name = "主键", nullable = false, length = 11)
    @GeneratedValue
    private Integer UID_;
    @Column(name = "公司别", nullable = false, length = 10)
    private String corp_no_;
    @Column(name = "年月", nullable = false, length = 6)
    private Integer ym_;
    // The label lists the valid codes 0 to 5. These are pension, unemployment, urban employee
    // medical, maternity, work injury and housing provident fund, in the same order as
    // PhrInsuranceEnum.
    @Column(name = "0、养老保险  1、失业保险  2、城市职工医疗保险  3、生育险  4工伤险  5住房公积金", nullable = false, length = 11)
    private Integer type_;
    @Column(name = "部门代码", nullable = false, length = 10)
    private String dept_code_;
    @Column(name = "员工代码", nullable = false, length = 10)
    private String staff_code_;
    @Column(name = "企业承担比例", nullable = false, precision = 18, scale = 4)
    private Double enterprise_ratio_;
    @Column(name = "企业承担（金额）", nullable = false, precision = 18, scale = 4)
    private Double enterprise_amount_;
    @Column(name = "个人承担比例", nullable = false, precision = 18, scale = 4)
    private Double personal_ratio_;
    @Column(name = "个人承担（金额）", nullable = false, precision = 18, scale = 4)
    private Double personal_amount_;
    @Column(name = "更新人员", nullable = false, length = 10)
    private String update_user_;
    @Column(name = "更新时间", nullable = false, columnDefinition = "datetime")
    private Datetime update_date_;
    @Column(name = "建档人员", nullable = false, length = 10)
    private String app_user_;
    @Column(name = "建档时间", nullable = false, columnDefinition = "datetime")
    private Datetime app_date_;

    // After the base hook runs, the creator and the updater are both set to the handle's user
    // code, and both times are set to the current time. Each time comes from its own new
    // Datetime(), so the two can differ slightly. corp_no_ is not filled here, and the column is
    // non-null and part of the key, so the caller has to set it before inserting.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        this.setApp_user_(handle.getUserCode());
        this.setApp_date_(new Datetime());
        this.setUpdate_user_(handle.getUserCode());
        this.setUpdate_date_(new Datetime());
    }

    // Only the updater and the update time are refreshed. app_user_ and app_date_ keep the values
    // stamped on insert.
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

    public String getStaff_code_() {
        return staff_code_;
    }

    public void setStaff_code_(String staff_code_) {
        this.staff_code_ = staff_code_;
    }

    public Double getEnterprise_ratio_() {
        return enterprise_ratio_;
    }

    public void setEnterprise_ratio_(Double enterprise_ratio_) {
        this.enterprise_ratio_ = enterprise_ratio_;
    }

    public Double getEnterprise_amount_() {
        return enterprise_amount_;
    }

    public void setEnterprise_amount_(Double enterprise_amount_) {
        this.enterprise_amount_ = enterprise_amount_;
    }

    public Double getPersonal_ratio_() {
        return personal_ratio_;
    }

    public void setPersonal_ratio_(Double personal_ratio_) {
        this.personal_ratio_ = personal_ratio_;
    }

    public Double getPersonal_amount_() {
        return personal_amount_;
    }

    public void setPersonal_amount_(Double personal_amount_) {
        this.personal_amount_ = personal_amount_;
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

    // 0、养老保险  1、失业保险  2、城市职工医疗保险  3、生育险  4工伤险  5住房公积金
    public enum PhrInsuranceEnum {
        /**
         * The constants are declared in the same order as the numeric codes in the type_ label, so
         * each ordinal equals its code. For example, 工伤险 has ordinal 4, which matches code 4.
         * Inserting or reordering constants would break that match.
         */
        养老保险, 失业保险, 城市职工医疗保险, 生育险, 工伤险, 住房公积金;
    }

}
