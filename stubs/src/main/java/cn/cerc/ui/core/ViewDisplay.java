package cn.cerc.ui.core;

/** Stand-in for the framework's ViewDisplay: how a configurable field is shown (by ordinal). */
public enum ViewDisplay {
    强制显示, 选择显示, 默认隐藏;
}
