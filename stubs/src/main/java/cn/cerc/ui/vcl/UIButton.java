package cn.cerc.ui.vcl;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;

/**
 * Stand-in for the framework's UIButton: a form button (name/value, type submit by default); a
 * button with a click url is written as a link to it. A button without a value submits its id
 * (or "submit").
 */
public class UIButton extends UIComponent {
    private static final java.util.regex.Pattern SUBMIT_FORM = java.util.regex.Pattern
            .compile("^(?:javascript:)?\\s*submitForm\\(\\s*'([^']*)'(?:\\s*,\\s*'([^']*)')?.*");
    private String text;
    private String name = "submit";
    private String value;
    private String type = "submit";
    private String onclick;
    private String clickUrl;

    public UIButton(UIComponent owner) {
        super(owner);
    }

    public UIButton setText(String text) {
        this.text = text;
        return this;
    }

    public UIButton setName(String name) {
        this.name = name;
        return this;
    }

    public UIButton setValue(String value) {
        this.value = value;
        return this;
    }

    /** The value the button posts: its value, else its id, else "submit". */
    public String getValue() {
        if (value != null)
            return value;
        return getId() != null ? getId() : "submit";
    }

    public UIButton setType(String type) {
        this.type = type;
        return this;
    }

    public UIButton setOnclick(String onclick) {
        this.onclick = onclick;
        return this;
    }

    public UIButton setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
        return this;
    }

    @Override
    public UIButton setId(String id) {
        super.setId(id);
        return this;
    }

    @Override
    public UIButton setCssClass(String cssClass) {
        super.setCssClass(cssClass);
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        if (clickUrl != null) {
            html.println("<a%s href=\"%s\">%s</a>", VclUtils.attrs(this), HtmlWriter.escape(UrlRecord.href(clickUrl)),
                    HtmlWriter.escape(text));
            return;
        }
        java.util.regex.Matcher m = onclick == null ? null : SUBMIT_FORM.matcher(onclick.trim());
        if (m != null && m.matches()) {
            // onclick submitForm('id', 'opera'): submits its form with opera=<2nd>, as the script does
            html.println("<button type=\"submit\"%s form=\"%s\" name=\"opera\" value=\"%s\">%s</button>",
                    VclUtils.attrs(this), HtmlWriter.escape(m.group(1)),
                    HtmlWriter.escape(m.group(2) == null ? "submit" : m.group(2)), HtmlWriter.escape(text));
            return;
        }
        html.print("<button type=\"%s\"%s name=\"%s\" value=\"%s\"", HtmlWriter.escape(type), VclUtils.attrs(this),
                HtmlWriter.escape(name), HtmlWriter.escape(getValue()));
        if (onclick != null)
            html.print(" onclick=\"%s\"", HtmlWriter.escape(onclick));
        html.println(">%s</button>", HtmlWriter.escape(text));
    }
}
