/** Stand-in for the platform's short QR code entity (table s_qrcode): a code that opens a page with stored data until it expires. */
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
@EntityKey(fields = { "Code_" })
@Table(name = QRCodeEntity.Table, indexes = { @Index(name = "PRIMARY", columnList = "UID_", unique = true),
        @Index(name = "Index1", columnList = "Code_", unique = true) })
@SqlServer(type = SqlServerType.Mysql)
public class QRCodeEntity extends CustomEntity {
    public static final String Table = "s_qrcode";

    @Id
    @GeneratedValue
    @Column(name = "主键", length = 11, nullable = false)
    private Integer UID_;
    @Column(name = "公司别", length = 10, nullable = false)
    private String CorpNo_;
    @Column(name = "二维码代码", length = 20, nullable = false)
    private String Code_;
    @Column(name = "名称", length = 80)
    private String Name_;
    @Column(name = "数据(json)", columnDefinition = "text")
    private String Data_;
    @Column(name = "解码类", length = 50)
    private String Class_;
    @Column(name = "过期时间", columnDefinition = "datetime")
    private Datetime ExpirationTime_;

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

    public String getData_() {
        return Data_;
    }

    public void setData_(String data_) {
        this.Data_ = data_;
    }

    public String getClass_() {
        return Class_;
    }

    public void setClass_(String class_) {
        this.Class_ = class_;
    }

    public Datetime getExpirationTime_() {
        return ExpirationTime_;
    }

    public void setExpirationTime_(Datetime expirationTime_) {
        this.ExpirationTime_ = expirationTime_;
    }
}
