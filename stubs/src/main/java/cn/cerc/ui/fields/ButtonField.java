package cn.cerc.ui.fields;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the framework's ButtonField: a submit button posting field=data, with its onclick as written. */
public class ButtonField extends AbstractField {
    private String data;
    private String type = "submit";

    public ButtonField(UIComponent owner, String name, String field, String data) {
        super(owner, name, field);
        this.data = data;
    }

    public ButtonField(UIComponent owner, String name, String field) {
        this(owner, name, field, field);
    }

    public ButtonField setType(String type) {
        this.type = type;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<button type=\"%s\" name=\"%s\" value=\"%s\"%s>%s</button>", HtmlWriter.escape(type), HtmlWriter.escape(getField()),
                HtmlWriter.escape(data), getOnclick() == null ? "" : " onclick=\"" + HtmlWriter.escape(getOnclick()) + "\"",
                HtmlWriter.escape(getName()));
    }
}
