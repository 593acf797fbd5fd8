package cn.cerc.ui.vcl.ext;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.VclUtils;

/** Stand-in for the framework's UIGroupBox: a div grouping its children. */
public class UIGroupBox extends UIComponent {

    public UIGroupBox(UIComponent owner) {
        super(owner);
    }

    @Override
    public UIGroupBox setId(String id) {
        super.setId(id);
        return this;
    }

    @Override
    public UIGroupBox setCssClass(String cssClass) {
        super.setCssClass(cssClass);
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<div%s>", VclUtils.attrs(this));
        super.output(html);
        html.println("</div>");
    }
}
