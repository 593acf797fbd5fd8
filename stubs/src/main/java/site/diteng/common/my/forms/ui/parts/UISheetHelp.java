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
        lines.add(text);
        return this;
    }

    public UISheetHelp addLine(String format, Object... args) {
        lines.add(String.format(format, args));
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
            html.println("<li>%s</li>", HtmlWriter.escape(line));
        html.println("</ul>");
        super.output(html);
        html.println("</section>");
    }
}
