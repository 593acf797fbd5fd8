package cn.cerc.db.core;

/** Part of the IHandle stand-in: a handle that keeps the session it is given (the stand-ins' handles extend it). */
public class SessionHolder implements IHandle {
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
