package cn.cerc.mis.security;

import java.util.Set;

import cn.cerc.db.core.IHandle;

/**
 * Stand-in for the framework's permission record of the signed-in user for one permission code.
 * Sign-in is not rebuilt: every operation is granted when the session's permissions contain "*" or
 * the code (or "code.operation" for one operation).
 */
public class PassportRecord {
    private final Set<String> permissions;
    private final String code;

    public PassportRecord(IHandle handle, String code) {
        this.permissions = handle.getSession().getPermissions();
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    private boolean allow(String operation) {
        return permissions.contains("*") || permissions.contains(code)
                || permissions.contains(code + "." + operation);
    }

    public boolean isOutput() {
        return allow("output");
    }

    public boolean isExecute() {
        return allow("execute");
    }

    public boolean isFinish() {
        return allow("finish");
    }

    public boolean isCancel() {
        return allow("cancel");
    }
}
