package cn.cerc.ui.vcl;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the framework's UIText: a piece of text (in a span). */
public class UIText extends UIComponent {
    private String text;

    public UIText() {
        super(null);
    }

    public UIText(UIComponent owner) {
        super(owner);
    }

    public UIText setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<span%s>%s", VclUtils.attrs(this), HtmlWriter.escape(text));
        super.output(html);
        html.println("</span>");
    }
}
