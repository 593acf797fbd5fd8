package cn.cerc.db.core;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the framework's session. Sign-in is not rebuilt: the host fills it from the
 * settings (corp no, user code, user name, granted permissions) and keeps the device (pc/phone)
 * here.
 */
public class ISession {
    private String corpNo;
    private String userCode;
    private String userName;
    private boolean phone;
    private final Set<String> permissions = new HashSet<>();

    public ISession(String corpNo, String userCode, String userName) {
        this.corpNo = corpNo;
        this.userCode = userCode;
        this.userName = userName;
    }

    public String getCorpNo() {
        return corpNo;
    }

    public void setCorpNo(String corpNo) {
        this.corpNo = corpNo;
    }

    public String getUserCode() {
        return userCode;
    }

    /** Changes the signed-in user (empty = a visitor who has not signed in). */
    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isPhone() {
        return phone;
    }

    public void setPhone(boolean phone) {
        this.phone = phone;
    }

    /** Granted permission codes; "*" grants everything. */
    public Set<String> getPermissions() {
        return permissions;
    }
}
