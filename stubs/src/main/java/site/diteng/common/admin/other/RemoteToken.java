package site.diteng.common.admin.other;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;
import cn.cerc.db.core.SessionHolder;

/**
 * Stand-in for the platform's token of a call made for another corp: a handle whose session is the
 * caller's (same user, device and permissions) with the corp no replaced.
 */
public class RemoteToken extends SessionHolder {

    public RemoteToken(IHandle handle, String corpNo) {
        ISession source = handle.getSession();
        ISession copy = new ISession(corpNo == null || corpNo.isEmpty() ? source.getCorpNo() : corpNo,
                source.getUserCode(), source.getUserName());
        copy.setPhone(source.isPhone());
        copy.getPermissions().addAll(source.getPermissions());
        setSession(copy);
    }
}
