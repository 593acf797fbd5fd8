/** Stand-in for the platform's search form of list pages: a horizontal form, usually kept in a buffer. */
package site.diteng.common.my.forms.ui.parts;

import cn.cerc.ui.core.UIComponent;

public class UIFormSearch extends UIFormHorizontal {

    public UIFormSearch(UIComponent owner) {
        super(owner);
    }
}
