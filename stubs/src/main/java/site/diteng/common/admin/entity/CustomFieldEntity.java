/** Stand-in for the platform's custom field entity (table t_custom_field): per table and salary plan, the names and rules of the numbered item columns. */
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
@EntityKey(corpNo = true, fields = { "CorpNo_", "TCode_", "FCode_" })
@Table(name = CustomFieldEntity.Table, indexes = { @Index(name = "PRIMARY", columnList = "UID_", unique = true),
        @Index(name = "Index1", columnList = "CorpNo_,TCode_,CalculatePlan_,FCode_") })
@SqlServer(type = SqlServerType.Mysql)
public class CustomFieldEntity extends CustomEntity {
    public static final String Table = "t_custom_field";

    @Id
    @GeneratedValue
    @Column(name = "主键", length = 11, nullable = false)
    private Integer UID_;
    @Column(name = "公司别", length = 10, nullable = false)
    private String CorpNo_;
    @Column(name = "表代码", length = 30, nullable = false)
    private String TCode_;
    @Column(name = "表名称", length = 30)
    private String TName_;
    @Column(name = "薪资方案", length = 10)
    private String CalculatePlan_;
    @Column(name = "栏位代码", length = 30, nullable = false)
    private String FCode_;
    @Column(name = "栏位名称", length = 30)
    private String FName_;
    @Column(name = "栏位序号", length = 11)
    @Describe(def = "0")
    private Integer Col_;
    @Column(name = "排序", length = 11)
    @Describe(def = "0")
    private Integer It_;
    @Column(name = "属性(1系统隐藏)", length = 11)
    @Describe(def = "0")
    private Integer Property_;
    @Column(name = "启用否", length = 11)
    @Describe(def = "0")
    private Integer Enable_;
    @Column(name = "加减项", length = 11)
    @Describe(def = "0")
    private Integer Symbol_;
    @Column(name = "最大值(-1不限)", precision = 18, scale = 4)
    @Describe(def = "-1")
    private Double MaxValue_;
    @Column(name = "绑定日期", length = 11)
    @Describe(def = "0")
    private Integer BindingDate_;
    @Column(name = "公式", length = 255)
    private String Formula_;
    @Column(name = "备注", length = 100)
    private String Remark_;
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
        if (Col_ == null)
            Col_ = 0;
        if (It_ == null)
            It_ = 0;
        if (Property_ == null)
            Property_ = 0;
        if (Enable_ == null)
            Enable_ = 0;
        if (Symbol_ == null)
            Symbol_ = 0;
        if (MaxValue_ == null)
            MaxValue_ = -1d;
        if (BindingDate_ == null)
            BindingDate_ = 0;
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

    public String getTCode_() {
        return TCode_;
    }

    public void setTCode_(String tCode_) {
        this.TCode_ = tCode_;
    }

    public String getTName_() {
        return TName_;
    }

    public void setTName_(String tName_) {
        this.TName_ = tName_;
    }

    public String getCalculatePlan_() {
        return CalculatePlan_;
    }

    public void setCalculatePlan_(String calculatePlan_) {
        this.CalculatePlan_ = calculatePlan_;
    }

    public String getFCode_() {
        return FCode_;
    }

    public void setFCode_(String fCode_) {
        this.FCode_ = fCode_;
    }

    public String getFName_() {
        return FName_;
    }

    public void setFName_(String fName_) {
        this.FName_ = fName_;
    }

    public Integer getCol_() {
        return Col_;
    }

    public void setCol_(Integer col_) {
        this.Col_ = col_;
    }

    public Integer getIt_() {
        return It_;
    }

    public void setIt_(Integer it_) {
        this.It_ = it_;
    }

    public Integer getProperty_() {
        return Property_;
    }

    public void setProperty_(Integer property_) {
        this.Property_ = property_;
    }

    public Integer getEnable_() {
        return Enable_;
    }

    public void setEnable_(Integer enable_) {
        this.Enable_ = enable_;
    }

    public Integer getSymbol_() {
        return Symbol_;
    }

    public void setSymbol_(Integer symbol_) {
        this.Symbol_ = symbol_;
    }

    public Double getMaxValue_() {
        return MaxValue_;
    }

    public void setMaxValue_(Double maxValue_) {
        this.MaxValue_ = maxValue_;
    }

    public Integer getBindingDate_() {
        return BindingDate_;
    }

    public void setBindingDate_(Integer bindingDate_) {
        this.BindingDate_ = bindingDate_;
    }

    public String getFormula_() {
        return Formula_;
    }

    public void setFormula_(String formula_) {
        this.Formula_ = formula_;
    }

    public String getRemark_() {
        return Remark_;
    }

    public void setRemark_(String remark_) {
        this.Remark_ = remark_;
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
