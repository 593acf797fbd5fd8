/** Stand-in for the platform's list of customer-specific plugin markers; a marker is enabled when a plugin bean implements it. */
package site.diteng.common.admin.config;

import cn.cerc.mis.plugins.Plugin;

public class CustomerList {

    /** Customer "JiangShan": staff codes are entered by hand. */
    public interface Customer_JiangShan extends Plugin {
    }

    /** OEM customer 214021: staff codes are entered by hand. */
    public interface OEM_214021 extends Plugin {
    }
}
