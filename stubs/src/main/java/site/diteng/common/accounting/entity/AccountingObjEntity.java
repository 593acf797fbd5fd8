/** Stand-in for the platform's accounting object entity (table ac_accounting_obj): the staff, departments, customers... that vouchers post against. */
package site.diteng.common.accounting.entity;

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
@EntityKey(corpNo = true, fields = { "corp_no_", "code_" })
@Table(name = AccountingObjEntity.Table, indexes = { @Index(name = "PRIMARY", columnList = "UID_", unique = true),
        @Index(name = "Index1", columnList = "corp_no_,code_", unique = true) })
@SqlServer(type = SqlServerType.Mysql)
public class AccountingObjEntity extends CustomEntity {
    public static final String Table = "ac_accounting_obj";

    /** Kind of accounting object, stored by ordinal. */
    public enum ObjTypeEnum {
        其他, 客户, 厂商, 员工, 部门;
    }

    @Id
    @GeneratedValue
    @Column(name = "主键", length = 11, nullable = false)
    private Integer UID_;
    @Column(name = "公司别", length = 10, nullable = false)
    private String corp_no_;
    @Column(name = "对象代码", length = 20, nullable = false)
    private String code_;
    @Column(name = "对象名称", length = 50, nullable = false)
    private String name_;
    @Column(name = "对象类型", length = 11, nullable = false)
    private ObjTypeEnum obj_type_;

    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        corp_no_ = handle.getCorpNo();
    }

    public Integer getUID_() {
        return UID_;
    }

    public void setUID_(Integer uID_) {
        this.UID_ = uID_;
    }

    public String getCorp_no_() {
        return corp_no_;
    }

    public void setCorp_no_(String value) {
        this.corp_no_ = value;
    }

    public String getCode_() {
        return code_;
    }

    public void setCode_(String value) {
        this.code_ = value;
    }

    public String getName_() {
        return name_;
    }

    public void setName_(String value) {
        this.name_ = value;
    }

    public ObjTypeEnum getObj_type_() {
        return obj_type_;
    }

    public void setObj_type_(ObjTypeEnum value) {
        this.obj_type_ = value;
    }
}
