/** Stand-in for the platform's staff record entity (table p_hr), keyed by corp and staff code. */
package site.diteng.common.person.entity;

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
@Table(name = PhrEntity.Table, indexes = { @Index(name = "PRIMARY", columnList = "UID_", unique = true),
        @Index(name = "Index1", columnList = "CorpNo_,Code_", unique = true) })
@SqlServer(type = SqlServerType.Mysql)
public class PhrEntity extends CustomEntity {
    public static final String Table = "p_hr";

    /** Work status, stored by ordinal. */
    public enum WorkStatusEnum {
        未入职, 在职, 离职, 试用期;
    }

    /** Contract type, stored by ordinal. */
    public enum ContractTypeEnum {
        劳动合同, 劳务合同, 其他, 劳务派遣合同;
    }

    @Id
    @GeneratedValue
    @Column(name = "主键", length = 11, nullable = false)
    private Integer UID_;
    @Column(name = "公司别", length = 10, nullable = false)
    private String CorpNo_;
    @Column(name = "员工代码", length = 10, nullable = false)
    private String Code_;
    @Column(name = "姓名", length = 30, nullable = false)
    private String Name_;
    @Column(name = "职位代码", length = 10)
    private String Position_;
    @Column(name = "部门代码", length = 28)
    private String DeptCode_;
    @Column(name = "手机", length = 20)
    private String Mobile_;
    @Column(name = "入职日期", columnDefinition = "datetime")
    private Datetime EntryDate_;
    @Column(name = "转正日期", columnDefinition = "datetime")
    private Datetime ChangeDate_;
    @Column(name = "合同结束日期", columnDefinition = "datetime")
    private Datetime ContractEndDate_;
    @Column(name = "离职日期", columnDefinition = "datetime")
    private Datetime QuitDate_;
    @Column(name = "在职状态(0未入职 1在职 2离职 3试用期)", length = 11, nullable = false)
    @Describe(def = "0")
    private Integer WorkStatus_;
    @Column(name = "仅系统管理员可见", length = 1, nullable = false)
    @Describe(def = "b'0'")
    private Boolean SeniorManage_;
    @Column(name = "身份证号", length = 18)
    private String IDNumber_;
    @Column(name = "身份证地址", length = 100)
    private String IDAddress_;
    @Column(name = "现居住地址", length = 100)
    private String Address_;
    @Column(name = "民族", length = 20)
    private String Nation_;
    @Column(name = "文化程度", length = 20)
    private String Education_;
    @Column(name = "婚姻状况", length = 11)
    @Describe(def = "-1")
    private Integer IsMarry_;
    @Column(name = "紧急联系人", length = 30)
    private String Contact_;
    @Column(name = "联系人电话", length = 20)
    private String ContactNumber_;
    @Column(name = "银行名称", length = 50)
    private String BankName_;
    @Column(name = "开户行名称", length = 50)
    private String AccountBank_;
    @Column(name = "银行账号", length = 30)
    private String AccountNo_;
    @Column(name = "备注", length = 255)
    private String Remark_;
    @Column(name = "性别(0未知 1男 2女)", length = 11)
    @Describe(def = "0")
    private GenderEnum Gender_;
    @Column(name = "出生日期", columnDefinition = "datetime")
    private Datetime BirthDate_;
    @Column(name = "年龄", length = 11)
    private Integer Age_;
    @Column(name = "工龄", precision = 18, scale = 2)
    private Double WorkAge_;
    @Column(name = "试用期薪资（扣除）", precision = 18, scale = 4)
    private Double ProbationDudect_;
    @Column(name = "参保状态", length = 20)
    private String InsuranceStatus_;
    @Column(name = "养老保险缴纳基数", precision = 18, scale = 4)
    private Double PaymentBase_;
    @Column(name = "失业保险缴纳基数", precision = 18, scale = 4)
    private Double UnEmployPaymentBase_;
    @Column(name = "医疗保险缴纳基数", precision = 18, scale = 4)
    private Double MedicalPaymentBase_;
    @Column(name = "生育险缴纳基数", precision = 18, scale = 4)
    private Double BirthPaymentBase_;
    @Column(name = "工伤险缴纳基数", precision = 18, scale = 4)
    private Double JobInjuryPaymentBase_;
    @Column(name = "住房公积金缴纳基数", precision = 18, scale = 4)
    private Double AccumulationPaymentBase_;
    @Column(name = "合同类型(0劳动 1劳务 2其他 3劳务派遣)", length = 11)
    @Describe(def = "0")
    private ContractTypeEnum ContractType_;
    @Column(name = "员工系数", precision = 18, scale = 4)
    @Describe(def = "1")
    private Double Coefficient_;
    @Column(name = "薪资方案", length = 10)
    private String CalculatePlan_;
    @Column(name = "薪资等级", length = 10)
    private String SalaryLevel_;
    @Column(name = "核算对象代码", length = 20)
    private String ObjCode_;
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
        if (WorkStatus_ == null)
            WorkStatus_ = 0;
        if (SeniorManage_ == null)
            SeniorManage_ = false;
        if (Coefficient_ == null)
            Coefficient_ = 1d;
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

    public String getPosition_() {
        return Position_;
    }

    public void setPosition_(String position_) {
        this.Position_ = position_;
    }

    public String getDeptCode_() {
        return DeptCode_;
    }

    public void setDeptCode_(String deptCode_) {
        this.DeptCode_ = deptCode_;
    }

    public String getMobile_() {
        return Mobile_;
    }

    public void setMobile_(String mobile_) {
        this.Mobile_ = mobile_;
    }

    public Datetime getEntryDate_() {
        return EntryDate_;
    }

    public void setEntryDate_(Datetime entryDate_) {
        this.EntryDate_ = entryDate_;
    }

    public Datetime getChangeDate_() {
        return ChangeDate_;
    }

    public void setChangeDate_(Datetime changeDate_) {
        this.ChangeDate_ = changeDate_;
    }

    public Datetime getContractEndDate_() {
        return ContractEndDate_;
    }

    public void setContractEndDate_(Datetime contractEndDate_) {
        this.ContractEndDate_ = contractEndDate_;
    }

    public Datetime getQuitDate_() {
        return QuitDate_;
    }

    public void setQuitDate_(Datetime quitDate_) {
        this.QuitDate_ = quitDate_;
    }

    public Integer getWorkStatus_() {
        return WorkStatus_;
    }

    public void setWorkStatus_(Integer workStatus_) {
        this.WorkStatus_ = workStatus_;
    }

    public Boolean getSeniorManage_() {
        return SeniorManage_;
    }

    public void setSeniorManage_(Boolean seniorManage_) {
        this.SeniorManage_ = seniorManage_;
    }

    public String getIDNumber_() {
        return IDNumber_;
    }

    public void setIDNumber_(String iDNumber_) {
        this.IDNumber_ = iDNumber_;
    }

    public String getIDAddress_() {
        return IDAddress_;
    }

    public void setIDAddress_(String iDAddress_) {
        this.IDAddress_ = iDAddress_;
    }

    public String getAddress_() {
        return Address_;
    }

    public void setAddress_(String address_) {
        this.Address_ = address_;
    }

    public String getNation_() {
        return Nation_;
    }

    public void setNation_(String nation_) {
        this.Nation_ = nation_;
    }

    public String getEducation_() {
        return Education_;
    }

    public void setEducation_(String education_) {
        this.Education_ = education_;
    }

    public Integer getIsMarry_() {
        return IsMarry_;
    }

    public void setIsMarry_(Integer isMarry_) {
        this.IsMarry_ = isMarry_;
    }

    public String getContact_() {
        return Contact_;
    }

    public void setContact_(String contact_) {
        this.Contact_ = contact_;
    }

    public String getContactNumber_() {
        return ContactNumber_;
    }

    public void setContactNumber_(String contactNumber_) {
        this.ContactNumber_ = contactNumber_;
    }

    public String getBankName_() {
        return BankName_;
    }

    public void setBankName_(String bankName_) {
        this.BankName_ = bankName_;
    }

    public String getAccountBank_() {
        return AccountBank_;
    }

    public void setAccountBank_(String accountBank_) {
        this.AccountBank_ = accountBank_;
    }

    public String getAccountNo_() {
        return AccountNo_;
    }

    public void setAccountNo_(String accountNo_) {
        this.AccountNo_ = accountNo_;
    }

    public String getRemark_() {
        return Remark_;
    }

    public void setRemark_(String remark_) {
        this.Remark_ = remark_;
    }

    public GenderEnum getGender_() {
        return Gender_;
    }

    public void setGender_(GenderEnum gender_) {
        this.Gender_ = gender_;
    }

    public Datetime getBirthDate_() {
        return BirthDate_;
    }

    public void setBirthDate_(Datetime birthDate_) {
        this.BirthDate_ = birthDate_;
    }

    public Integer getAge_() {
        return Age_;
    }

    public void setAge_(Integer age_) {
        this.Age_ = age_;
    }

    public Double getWorkAge_() {
        return WorkAge_;
    }

    public void setWorkAge_(Double workAge_) {
        this.WorkAge_ = workAge_;
    }

    public Double getProbationDudect_() {
        return ProbationDudect_;
    }

    public void setProbationDudect_(Double probationDudect_) {
        this.ProbationDudect_ = probationDudect_;
    }

    public String getInsuranceStatus_() {
        return InsuranceStatus_;
    }

    public void setInsuranceStatus_(String insuranceStatus_) {
        this.InsuranceStatus_ = insuranceStatus_;
    }

    public Double getPaymentBase_() {
        return PaymentBase_;
    }

    public void setPaymentBase_(Double paymentBase_) {
        this.PaymentBase_ = paymentBase_;
    }

    public Double getUnEmployPaymentBase_() {
        return UnEmployPaymentBase_;
    }

    public void setUnEmployPaymentBase_(Double unEmployPaymentBase_) {
        this.UnEmployPaymentBase_ = unEmployPaymentBase_;
    }

    public Double getMedicalPaymentBase_() {
        return MedicalPaymentBase_;
    }

    public void setMedicalPaymentBase_(Double medicalPaymentBase_) {
        this.MedicalPaymentBase_ = medicalPaymentBase_;
    }

    public Double getBirthPaymentBase_() {
        return BirthPaymentBase_;
    }

    public void setBirthPaymentBase_(Double birthPaymentBase_) {
        this.BirthPaymentBase_ = birthPaymentBase_;
    }

    public Double getJobInjuryPaymentBase_() {
        return JobInjuryPaymentBase_;
    }

    public void setJobInjuryPaymentBase_(Double jobInjuryPaymentBase_) {
        this.JobInjuryPaymentBase_ = jobInjuryPaymentBase_;
    }

    public Double getAccumulationPaymentBase_() {
        return AccumulationPaymentBase_;
    }

    public void setAccumulationPaymentBase_(Double accumulationPaymentBase_) {
        this.AccumulationPaymentBase_ = accumulationPaymentBase_;
    }

    public ContractTypeEnum getContractType_() {
        return ContractType_;
    }

    public void setContractType_(ContractTypeEnum contractType_) {
        this.ContractType_ = contractType_;
    }

    public Double getCoefficient_() {
        return Coefficient_;
    }

    public void setCoefficient_(Double coefficient_) {
        this.Coefficient_ = coefficient_;
    }

    public String getCalculatePlan_() {
        return CalculatePlan_;
    }

    public void setCalculatePlan_(String calculatePlan_) {
        this.CalculatePlan_ = calculatePlan_;
    }

    public String getSalaryLevel_() {
        return SalaryLevel_;
    }

    public void setSalaryLevel_(String salaryLevel_) {
        this.SalaryLevel_ = salaryLevel_;
    }

    public String getObjCode_() {
        return ObjCode_;
    }

    public void setObjCode_(String objCode_) {
        this.ObjCode_ = objCode_;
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
