/** Stand-in for the platform's page for visitors who are not signed in (public links): a standard page. */
package site.diteng.common.my.forms.ui;

import cn.cerc.mis.core.AbstractForm;

public class UILoginPage extends UICustomPage {

    public UILoginPage(AbstractForm form) {
        super(form);
    }
}
