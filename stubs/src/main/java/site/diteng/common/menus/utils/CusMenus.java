/** Stand-in for the platform's menu subscription check: a menu is ordered when its form is installed in this program. */
package site.diteng.common.menus.utils;

import cn.cerc.db.core.IHandle;
import cn.cerc.mis.core.Application;

public class CusMenus {

    public static boolean isOrderMenu(IHandle handle, String menuCode) {
        return Application.getBeanBySimpleName(menuCode) != null;
    }
}
