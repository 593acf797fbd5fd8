package cn.cerc.ui.ssr.core;

/** Stand-in for the framework's AlginEnum: the alignment of a cell. */
public enum AlginEnum {
    center;
}
