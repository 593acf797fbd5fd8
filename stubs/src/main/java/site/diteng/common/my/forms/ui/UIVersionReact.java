/**
 * Stand-in for the platform's React mount point. The React front end is not rebuilt: the page
 * shows each component's name and the links found in its props.
 */
package site.diteng.common.my.forms.ui;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UIVersionReact extends UIComponent {
    private final List<String> names = new ArrayList<>();
    private final List<DataRow> props = new ArrayList<>();

    public UIVersionReact(UIComponent owner, String id) {
        super(owner);
        setId(id);
    }

    public UIVersionReact addReact(String component, DataRow prop) {
        names.add(component);
        props.add(prop);
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<div class=\"react\" id=\"%s\">", HtmlWriter.escape(getId()));
        for (int i = 0; i < names.size(); i++) {
            html.println("<section class=\"reactComponent\"><h3>%s</h3>", HtmlWriter.escape(names.get(i)));
            DataRow prop = props.get(i);
            html.println("<ul>");
            if (prop != null) {
                for (String field : prop.fields().names()) {
                    String value = prop.getString(field);
                    if (field.toLowerCase().endsWith("url"))
                        html.println("<li><a href=\"%s\">%s</a></li>", HtmlWriter.escape(UICustomPage.href(value)),
                                HtmlWriter.escape(field));
                    else
                        html.println("<li>%s: %s</li>", HtmlWriter.escape(field), HtmlWriter.escape(value));
                }
            }
            html.println("</ul></section>");
        }
        html.println("</div>");
    }
}
