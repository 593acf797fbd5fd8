/** Stand-in for the platform's page toolbar: a side panel holding sections (help lines, links, totals). */
package site.diteng.common.my.forms.ui.parts;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UIToolbar extends UIComponent {
    private UISheetHelp sheetHelp;

    public UIToolbar(UIComponent owner) {
        super(owner);
    }

    /** The toolbar's own help section, created on first use. */
    public UISheetHelp getSheetHelp() {
        if (sheetHelp == null)
            sheetHelp = new UISheetHelp(this);
        return sheetHelp;
    }

    @Override
    public void output(HtmlWriter html) {
        if (getComponents().isEmpty())
            return;
        html.println("<aside class=\"toolbar\">");
        super.output(html);
        html.println("</aside>");
    }
}
