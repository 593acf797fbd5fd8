/**
 * Stand-in for the platform's page form (fields one under another): an HTML form whose fields
 * show current() and whose readAll() copies the posted values of the declared fields back. It
 * ends with the buttons the form's code added (getButtons()).
 * With a buffer, field values are kept between visits: posted values go into the buffer, with the
 * values the form started from (what the code set before readAll), and a field the request does
 * not carry starts from the buffer when the form starts from those same values again; so a search
 * page comes back with the last search, and a page seeded from another record shows that record.
 */
package site.diteng.common.my.forms.ui.parts;

import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.vcl.UIButton;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.VclUtils;
import jakarta.servlet.http.HttpServletRequest;
import redis.clients.jedis.Jedis;

public class UIFormVertical extends UIForm {
    private final UIComponent buttons;
    private MemoryBuffer buffer;
    private String submit;

    public UIFormVertical(UIComponent owner) {
        super(owner);
        buttons = new UIComponent(this) {
            @Override
            public void output(HtmlWriter html) {
                html.println("<div class=\"buttons\">");
                super.output(html);
                html.println("</div>");
            }
        };
    }

    @Override
    public UIFormVertical setAction(String action) {
        super.setAction(action);
        return this;
    }

    @Override
    public UIFormVertical setId(String id) {
        super.setId(id);
        return this;
    }

    @Override
    public UIFormVertical setCssClass(String cssClass) {
        super.setCssClass(cssClass);
        return this;
    }

    /** Where the form's buttons (ButtonField) go. */
    public UIComponent getButtons() {
        return buttons;
    }

    /** Adds a button (named name) to the form's buttons. */
    public UIButton getButton(String text, String name) {
        return new UIButton(buttons).setText(text).setName(name);
    }

    public UIFormVertical setBuffer(MemoryBuffer buffer) {
        this.buffer = buffer;
        return this;
    }

    /** A caption over the fields declared after it. */
    public UIComponent addGroup(String caption) {
        return new UIComponent(this) {
            @Override
            public void output(HtmlWriter html) {
                html.println("<h3 class=\"group\">%s</h3>", HtmlWriter.escape(caption));
            }
        };
    }

    @Override
    public String readAll() {
        String start = buffer == null ? null : startValues();
        submit = super.readAll();
        if (buffer != null) {
            HttpServletRequest request = getRequest();
            boolean sameStart = start.equals(buffer.getString("_start"));
            if (submit != null)
                buffer.setValue("_start", start);
            for (AbstractField field : getFields()) {
                String code = field.getField();
                if (code == null || code.isEmpty())
                    continue;
                String value = request == null ? null : request.getParameter(code);
                if (value != null)
                    buffer.setValue(code, value);
                else if (submit != null && current().has(code))
                    buffer.setValue(code, current().getString(code));
                else if (submit == null && sameStart) {
                    try (Jedis redis = JedisFactory.getJedis()) { // a saved empty value counts
                        String last = redis.hget(buffer.getKey(), code);
                        if (last != null)
                            current().setValue(code, last);
                    }
                }
            }
        }
        return submit;
    }

    /** The values of the declared fields that the record holds, as "code=value" lines. */
    private String startValues() {
        StringBuilder start = new StringBuilder();
        for (AbstractField field : getFields()) {
            if (field.getField() != null && current().has(field.getField()))
                start.append(field.getField()).append('=').append(current().getString(field.getField())).append('\n');
        }
        return start.toString();
    }

    /** The "submit" parameter read by the last readAll() (null when not posted). */
    public String getSubmit() {
        return submit;
    }

    protected String getEnctype() {
        return null;
    }

    protected void outputFields(HtmlWriter html) {
        for (UIComponent item : getComponents()) {
            if (item == getButtons())
                continue;
            html.println("<div class=\"formField\">");
            item.output(html);
            html.println("</div>");
        }
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<form method=\"post\"%s", VclUtils.attrs(this));
        if (getAction() != null)
            html.print(" action=\"%s\"", HtmlWriter.escape(UrlRecord.href(getAction())));
        if (getEnctype() != null)
            html.print(" enctype=\"%s\"", getEnctype());
        html.println(">");
        outputFields(html);
        if (!buttons.getComponents().isEmpty())
            buttons.output(html);
        html.println("</form>");
    }
}
