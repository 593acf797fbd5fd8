package site.diteng.common.admin.other;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;

/**
 * Stand-in for the platform's token of a call made for another corp: a handle whose session is the
 * caller's (same user, device and permissions) with the corp no replaced.
 */
public class RemoteToken implements IHandle {
    private ISession session;

    public RemoteToken(IHandle handle, String corpNo) {
        ISession source = handle.getSession();
        ISession copy = new ISession(corpNo == null || corpNo.isEmpty() ? source.getCorpNo() : corpNo,
                source.getUserCode(), source.getUserName());
        copy.setPhone(source.isPhone());
        copy.getPermissions().addAll(source.getPermissions());
        this.session = copy;
    }

    @Override
    public ISession getSession() {
        return session;
    }

    @Override
    public void setSession(ISession session) {
        this.session = session;
    }
}
