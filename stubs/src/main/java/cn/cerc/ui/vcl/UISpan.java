package cn.cerc.ui.vcl;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the framework's UISpan: a <span> holding a text. */
public class UISpan extends UIComponent {
    private String text;

    public UISpan(UIComponent owner) {
        super(owner);
    }

    public UISpan setText(String text) {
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
