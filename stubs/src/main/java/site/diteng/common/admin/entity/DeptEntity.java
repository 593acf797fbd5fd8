/** Stand-in for the platform's department entity (table dept): departments and fleets, with their positions. */
package site.diteng.common.admin.entity;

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

import org.springframework.stereotype.Component;

@Component
@Entity
@EntityKey(corpNo = true, fields = { "CorpNo_", "Code_" })
@Table(name = DeptEntity.Table, indexes = { @Index(name = "PRIMARY", columnList = "UID_", unique = true),
        @Index(name = "Index1", columnList = "CorpNo_,Code_", unique = true) })
@SqlServer(type = SqlServerType.Mysql)
public class DeptEntity extends CustomEntity {
    public static final String Table = "dept";

    /** Fleet business type, stored by ordinal. */
    public enum AffiliatedType {
        自营, 托管, 挂靠;
    }

    /** How the department's labour cost is calculated, stored by ordinal. */
    public enum CalTypeEnum {
        按件计算, 按时计算;
    }

    @Id
    @GeneratedValue
    @Column(name = "主键", length = 11, nullable = false)
    private Integer UID_;
    @Column(name = "公司别", length = 10, nullable = false)
    private String CorpNo_;
    @Column(name = "部门代码(每级4码)", length = 28, nullable = false)
    private String Code_;
    @Column(name = "部门名称", length = 50, nullable = false)
    private String Name_;
    @Column(name = "上级部门代码", length = 28)
    private String PCode_;
    @Column(name = "备注", length = 100)
    private String Remark_;
    @Column(name = "停用否", length = 1, nullable = false)
    @Describe(def = "b'0'")
    private Boolean Disable_;
    @Column(name = "外发否", length = 1, nullable = false)
    @Describe(def = "b'0'")
    private Boolean Depute_;
    @Column(name = "生产中心", length = 1, nullable = false)
    @Describe(def = "b'0'")
    private Boolean MakeDept_;
    @Column(name = "车队否", length = 1, nullable = false)
    @Describe(def = "b'0'")
    private Boolean fleet_;
    @Column(name = "效率系数", precision = 18, scale = 4)
    @Describe(def = "1")
    private Double EfficiencyCoefficient_;
    @Column(name = "车队联系人", length = 30)
    private String contacts_;
    @Column(name = "车队电话号码", length = 20)
    private String phone_num_;
    @Column(name = "车队经营类型", length = 11)
    private AffiliatedType affiliated_type_;
    @Column(name = "负责人", length = 10)
    private String Assignee_;
    @Column(name = "工费计算方式", length = 11)
    private CalTypeEnum CalType_;
    @Column(name = "默认制程", length = 10)
    private String ProcCode_;
    @Column(name = "人(机)数", precision = 18, scale = 4)
    private Double PersonMachineryNum_;
    @Column(name = "部门职位(逗号分隔)", length = 255)
    private String Positions_;
    @Column(name = "更新时间", nullable = false, columnDefinition = "datetime")
    private Datetime UpdateDate_;
    @Column(name = "更新人员", length = 10, nullable = false)
    private String UpdateUser_;
    @Column(name = "建档时间", nullable = false, columnDefinition = "datetime")
    private Datetime AppDate_;
    @Column(name = "建档人员", length = 10, nullable = false)
    private String AppUser_;

    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        setCorpNo_(handle.getCorpNo());
        if (Disable_ == null)
            Disable_ = false;
        if (Depute_ == null)
            Depute_ = false;
        if (MakeDept_ == null)
            MakeDept_ = false;
        if (fleet_ == null)
            fleet_ = false;
        if (EfficiencyCoefficient_ == null)
            EfficiencyCoefficient_ = 1d;
        if (Positions_ == null)
            Positions_ = "";
        setAppUser_(handle.getUserCode());
        setUpdateUser_(handle.getUserCode());
        setAppDate_(new Datetime());
        setUpdateDate_(new Datetime());
    }

    @Override
    public void onUpdatePost(IHandle handle) {
        super.onUpdatePost(handle);
        setUpdateUser_(handle.getUserCode());
        setUpdateDate_(new Datetime());
    }

    public Integer getUID_() {
        return UID_;
    }

    public void setUID_(Integer uID_) {
        this.UID_ = uID_;
    }

    public String getCorpNo_() {
        return CorpNo_;
    }

    public void setCorpNo_(String corpNo_) {
        this.CorpNo_ = corpNo_;
    }

    public String getCode_() {
        return Code_;
    }

    public void setCode_(String code_) {
        this.Code_ = code_;
    }

    public String getName_() {
        return Name_;
    }

    public void setName_(String name_) {
        this.Name_ = name_;
    }

    public String getPCode_() {
        return PCode_;
    }

    public void setPCode_(String pCode_) {
        this.PCode_ = pCode_;
    }

    public String getRemark_() {
        return Remark_;
    }

    public void setRemark_(String remark_) {
        this.Remark_ = remark_;
    }

    public Boolean getDisable_() {
        return Disable_;
    }

    public void setDisable_(Boolean disable_) {
        this.Disable_ = disable_;
    }

    public Boolean getDepute_() {
        return Depute_;
    }

    public void setDepute_(Boolean depute_) {
        this.Depute_ = depute_;
    }

    public Boolean getMakeDept_() {
        return MakeDept_;
    }

    public void setMakeDept_(Boolean makeDept_) {
        this.MakeDept_ = makeDept_;
    }

    public Boolean getFleet_() {
        return fleet_;
    }

    public void setFleet_(Boolean value) {
        this.fleet_ = value;
    }

    public Double getEfficiencyCoefficient_() {
        return EfficiencyCoefficient_;
    }

    public void setEfficiencyCoefficient_(Double efficiencyCoefficient_) {
        this.EfficiencyCoefficient_ = efficiencyCoefficient_;
    }

    public String getContacts_() {
        return contacts_;
    }

    public void setContacts_(String value) {
        this.contacts_ = value;
    }

    public String getPhone_num_() {
        return phone_num_;
    }

    public void setPhone_num_(String value) {
        this.phone_num_ = value;
    }

    public AffiliatedType getAffiliated_type_() {
        return affiliated_type_;
    }

    public void setAffiliated_type_(AffiliatedType value) {
        this.affiliated_type_ = value;
    }

    public String getAssignee_() {
        return Assignee_;
    }

    public void setAssignee_(String assignee_) {
        this.Assignee_ = assignee_;
    }

    public CalTypeEnum getCalType_() {
        return CalType_;
    }

    public void setCalType_(CalTypeEnum calType_) {
        this.CalType_ = calType_;
    }

    public String getProcCode_() {
        return ProcCode_;
    }

    public void setProcCode_(String procCode_) {
        this.ProcCode_ = procCode_;
    }

    public Double getPersonMachineryNum_() {
        return PersonMachineryNum_;
    }

    public void setPersonMachineryNum_(Double personMachineryNum_) {
        this.PersonMachineryNum_ = personMachineryNum_;
    }

    public String getPositions_() {
        return Positions_;
    }

    public void setPositions_(String positions_) {
        this.Positions_ = positions_;
    }

    public Datetime getUpdateDate_() {
        return UpdateDate_;
    }

    public void setUpdateDate_(Datetime updateDate_) {
        this.UpdateDate_ = updateDate_;
    }

    public String getUpdateUser_() {
        return UpdateUser_;
    }

    public void setUpdateUser_(String updateUser_) {
        this.UpdateUser_ = updateUser_;
    }

    public Datetime getAppDate_() {
        return AppDate_;
    }

    public void setAppDate_(Datetime appDate_) {
        this.AppDate_ = appDate_;
    }

    public String getAppUser_() {
        return AppUser_;
    }

    public void setAppUser_(String appUser_) {
        this.AppUser_ = appUser_;
    }
}
