package cn.cerc.ui.vcl;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the framework's UIDiv: a div with optional text and children. */
public class UIDiv extends UIComponent {
    private String text;

    public UIDiv(UIComponent owner) {
        super(owner);
    }

    public UIDiv setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public UIDiv setCssClass(String cssClass) {
        super.setCssClass(cssClass);
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<div%s>", VclUtils.attrs(this));
        if (text != null)
            html.print(HtmlWriter.escape(text));
        super.output(html);
        html.println("</div>");
    }
}
