package cn.cerc.ui.ssr.form;

/** Stand-in for the framework's DatetimeKindEnum: what a date-time form field edits. */
public enum DatetimeKindEnum {
    YearMonth;
}
