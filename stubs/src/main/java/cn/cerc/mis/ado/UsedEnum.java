/** Stand-in for the framework's UsedEnum: the use state stored as its ordinal (0 not used, 1 in use, 2 stopped). */
package cn.cerc.mis.ado;

public enum UsedEnum {
    未使用, 使用中, 已停用;
}
