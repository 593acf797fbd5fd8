package site.diteng.common.admin.other;

/** Stand-in for the platform's document types; AC is the accounting voucher. */
public enum TBType {
    AC;
}
