package cn.cerc.ui.vcl;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the framework's UIInput: an <input> with name, value and type. */
public class UIInput extends UIComponent {
    private String name;
    private String value;
    private String type = "text";
    private String pattern;
    private String placeholder;
    private boolean hidden;

    public UIInput(UIComponent owner) {
        super(owner);
    }

    public UIInput setName(String name) {
        this.name = name;
        return this;
    }

    public UIInput setValue(String value) {
        this.value = value;
        return this;
    }

    public UIInput setType(String type) {
        this.type = type;
        return this;
    }

    public UIInput setPattern(String pattern) {
        this.pattern = pattern;
        return this;
    }

    public UIInput setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public UIInput setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    @Override
    public UIInput setId(String id) {
        super.setId(id);
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<input type=\"%s\"%s", hidden ? "hidden" : HtmlWriter.escape(type), VclUtils.attrs(this));
        if (name != null)
            html.print(" name=\"%s\"", HtmlWriter.escape(name));
        html.print(" value=\"%s\"", HtmlWriter.escape(value));
        if (pattern != null)
            html.print(" pattern=\"%s\"", HtmlWriter.escape(pattern));
        if (placeholder != null)
            html.print(" placeholder=\"%s\"", HtmlWriter.escape(placeholder));
        html.println("/>");
    }
}
