/** Stand-in for the platform's toolbar help section: a caption and lines of explanation. */
package site.diteng.common.my.forms.ui.parts;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UISheetHelp extends UIComponent {
    private String caption = "操作提示";
    private final List<String> lines = new ArrayList<>();

    public UISheetHelp(UIComponent owner) {
        super(owner);
    }

    public UISheetHelp addLine(String text) {
        lines.add(HtmlWriter.escape(text));
        return this;
    }

    /** The format is the caller's HTML (e.g. a link); the values are escaped. */
    public UISheetHelp addLine(String format, Object... args) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++)
            values[i] = HtmlWriter.escape(args[i]);
        lines.add(String.format(format, values));
        return this;
    }

    public String getCaption() {
        return caption;
    }

    public UISheetHelp setCaption(String caption) {
        this.caption = caption;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<section class=\"sheetHelp\">");
        html.println("<h3>%s</h3>", HtmlWriter.escape(caption));
        html.println("<ul>");
        for (String line : lines)
            html.println("<li>%s</li>", line);
        html.println("</ul>");
        super.output(html);
        html.println("</section>");
    }
}
