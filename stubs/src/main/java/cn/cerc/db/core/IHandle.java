package cn.cerc.db.core;

/**
 * Stand-in for the framework's handle: anything that carries the signed-in session (forms,
 * services' callers, the host). The session gives the corp no, user code and user name.
 */
public interface IHandle {

    ISession getSession();

    void setSession(ISession session);

    default String getCorpNo() {
        return getSession().getCorpNo();
    }

    default String getUserCode() {
        return getSession().getUserCode();
    }

    default String getUserName() {
        return getSession().getUserName();
    }
}
