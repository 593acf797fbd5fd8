/** Stand-in for the platform's toolbar line section: a caption over the items added to it (totals etc.). */
package site.diteng.common.my.forms.ui.parts;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UISheetLine extends UIComponent {
    private String caption = "";

    public UISheetLine(UIComponent owner) {
        super(owner);
    }

    public String getCaption() {
        return caption;
    }

    public UISheetLine setCaption(String caption) {
        this.caption = caption;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<section class=\"sheetLine\">");
        html.println("<h3>%s</h3>", HtmlWriter.escape(caption));
        html.println("<ul>");
        for (UIComponent item : getComponents()) {
            html.print("<li>");
            item.output(html);
            html.println("</li>");
        }
        html.println("</ul>");
        html.println("</section>");
    }
}
