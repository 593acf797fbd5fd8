package cn.cerc.mis.core;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;

/**
 * Stand-in for the framework's service base class: a service that is itself a handle (it gets the
 * caller's session before each call), so it can pass "this" to queries.
 */
public abstract class CustomService implements IService, IHandle {
    private ISession session;

    @Override
    public ISession getSession() {
        return session;
    }

    @Override
    public void setSession(ISession session) {
        this.session = session;
    }
}
