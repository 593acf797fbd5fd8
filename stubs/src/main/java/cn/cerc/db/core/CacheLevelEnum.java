package cn.cerc.db.core;

/** Stand-in for the framework's CacheLevelEnum: how an entity may be cached. */
public enum CacheLevelEnum {
    Disabled, Redis
}
