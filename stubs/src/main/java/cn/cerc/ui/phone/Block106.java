package cn.cerc.ui.phone;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UISpan;

/** Stand-in for the framework's phone block 106: one line of text. */
public class Block106 extends UIComponent {
    private final UISpan content;

    public Block106(UIComponent owner) {
        super(owner);
        content = new UISpan(this);
    }

    public UISpan getContent() {
        return content;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<div class=\"block106\">");
        super.output(html);
        html.println("</div>");
    }
}
