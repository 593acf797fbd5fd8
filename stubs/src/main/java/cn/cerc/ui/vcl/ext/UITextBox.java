package cn.cerc.ui.vcl.ext;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.VclUtils;

/** Stand-in for the framework's UITextBox: a text input (named by its id) with a value. */
public class UITextBox extends UIComponent {
    private String value;
    private String onclick;

    public UITextBox(UIComponent owner) {
        super(owner);
    }

    @Override
    public UITextBox setId(String id) {
        super.setId(id);
        return this;
    }

    public UITextBox setValue(String value) {
        this.value = value;
        return this;
    }

    public UITextBox setOnclick(String onclick) {
        this.onclick = onclick;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<input type=\"text\"%s", VclUtils.attrs(this));
        if (getId() != null)
            html.print(" name=\"%s\"", HtmlWriter.escape(getId()));
        html.print(" value=\"%s\"", HtmlWriter.escape(value));
        if (onclick != null)
            html.print(" onclick=\"%s\"", HtmlWriter.escape(onclick));
        html.println("/>");
    }
}
