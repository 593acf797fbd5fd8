package cn.cerc.mis.core;

import cn.cerc.db.core.SessionHolder;

/**
 * Stand-in for the framework's service base class: a service that is itself a handle (it gets the
 * caller's session before each call), so it can pass "this" to queries.
 */
public abstract class CustomService extends SessionHolder implements IService {
}
