package cn.cerc.mis.core;

import cn.cerc.db.core.ISession;

/**
 * Stand-in for the framework's client info: which device sent the request. The host keeps the choice
 * (request parameter device=phone|pc) in the session.
 */
public class AppClient {
    private final ISession session;

    public AppClient(ISession session) {
        this.session = session;
    }

    public boolean isPhone() {
        return session != null && session.isPhone();
    }
}
