/** Stand-in for the platform's voucher kinds. */
package site.diteng.common.accounting.config;

public enum TAccType {
    记账凭证;
}
