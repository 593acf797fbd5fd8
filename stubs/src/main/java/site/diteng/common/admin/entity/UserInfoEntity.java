/** Stand-in for the platform's user account entity (table s_userinfo), keyed by the user code. */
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
@Table(name = UserInfoEntity.Table, indexes = { @Index(name = "PRIMARY", columnList = "UID_", unique = true),
        @Index(name = "Index1", columnList = "Code_", unique = true) })
@SqlServer(type = SqlServerType.Mysql)
public class UserInfoEntity extends CustomEntity {
    public static final String Table = "s_userinfo";

    @Id
    @GeneratedValue
    @Column(name = "主键", length = 11, nullable = false)
    private Integer UID_;
    @Column(name = "公司别", length = 10, nullable = false)
    private String CorpNo_;
    @Column(name = "用户代码", length = 10, nullable = false)
    private String Code_;
    @Column(name = "用户名称", length = 30, nullable = false)
    private String Name_;
    @Column(name = "手机", length = 20)
    private String Mobile_;
    @Column(name = "超级用户", length = 1, nullable = false)
    @Describe(def = "b'0'")
    private Boolean SuperUser_;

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

    public String getMobile_() {
        return Mobile_;
    }

    public void setMobile_(String mobile_) {
        this.Mobile_ = mobile_;
    }

    public Boolean getSuperUser_() {
        return SuperUser_;
    }

    public void setSuperUser_(Boolean superUser_) {
        this.SuperUser_ = superUser_;
    }
}
