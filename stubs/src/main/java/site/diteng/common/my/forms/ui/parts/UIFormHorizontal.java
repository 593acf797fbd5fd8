/** Stand-in for the platform's horizontal page form (fields side by side, as in search bars). */
package site.diteng.common.my.forms.ui.parts;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UIFormHorizontal extends UIFormVertical {

    public UIFormHorizontal(UIComponent owner) {
        super(owner);
    }

    @Override
    protected void outputFields(HtmlWriter html) {
        html.println("<div class=\"formFields horizontal\">");
        for (UIComponent item : getComponents()) {
            if (item == getButtons())
                continue;
            html.print("<span class=\"formField\">");
            item.output(html);
            html.println("</span>");
        }
        html.println("</div>");
    }
}
