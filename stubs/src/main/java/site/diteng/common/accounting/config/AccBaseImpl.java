/** Stand-in for the platform's accounting base: the debit/credit side codes of a voucher line. */
package site.diteng.common.accounting.config;

public class AccBaseImpl {
    /** Debit side. */
    public static final int accDr = 1;
    /** Credit side. */
    public static final int accCr = 2;
}
