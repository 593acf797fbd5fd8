package cn.cerc.mis.security;

/** Stand-in for the framework's menu groups of a module page. */
public enum MenuGroupEnum {
    日常操作,
    基本设置,
    管理报表,
    选购菜单,
    管理模组;
}
