package cn.cerc.ui.vcl;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the framework's UIP: a <p> holding a text. */
public class UIP extends UIComponent {
    private String text;

    public UIP(UIComponent owner) {
        super(owner);
    }

    public UIP setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<p%s>%s", VclUtils.attrs(this), HtmlWriter.escape(text));
        super.output(html);
        html.println("</p>");
    }
}
