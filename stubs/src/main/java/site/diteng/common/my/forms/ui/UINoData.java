/** Stand-in for the platform's "no data" notice shown in place of an empty list. */
package site.diteng.common.my.forms.ui;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UINoData extends UIComponent {

    public UINoData(UIComponent owner) {
        super(owner);
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<div class=\"noData\">暂无数据</div>");
    }
}
