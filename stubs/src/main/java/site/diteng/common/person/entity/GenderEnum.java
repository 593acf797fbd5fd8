/** Stand-in for the platform's staff gender enum, stored by ordinal: 0 unknown, 1 male, 2 female. */
package site.diteng.common.person.entity;

public enum GenderEnum {
    未知, 男, 女;
}
