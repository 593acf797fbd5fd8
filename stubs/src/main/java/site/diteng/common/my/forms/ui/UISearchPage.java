/** Stand-in for the platform's search page: a standard page whose content is a search form and its results. */
package site.diteng.common.my.forms.ui;

import cn.cerc.mis.core.AbstractForm;

public class UISearchPage extends UICustomPage {

    public UISearchPage(AbstractForm form) {
        super(form);
    }
}
