/** Stand-in for the platform's toolbar link section: a caption and a list of links. */
package site.diteng.common.my.forms.ui.parts;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;
import site.diteng.common.my.forms.ui.UICustomPage;

public class UISheetUrl extends UIComponent {
    private static final Pattern SUBMIT_FORM = Pattern.compile(
            "^javascript:\\s*submitForm\\(\\s*'([^']*)'\\s*,\\s*'([^']*)'\\s*,\\s*'([^']*)'\\s*\\).*");
    private String caption = "相关操作";
    private final List<UrlRecord> urls = new ArrayList<>();

    public UISheetUrl(UIComponent owner) {
        super(owner);
    }

    /** Adds an empty link; the caller fills its site, name and parameters. */
    public UrlRecord addUrl() {
        UrlRecord url = new UrlRecord();
        urls.add(url);
        return url;
    }

    public UrlRecord addUrl(UrlRecord url) {
        urls.add(url);
        return url;
    }

    public String getCaption() {
        return caption;
    }

    public UISheetUrl setCaption(String caption) {
        this.caption = caption;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<section class=\"%s\">", this instanceof UISheetExportUrl ? "sheetExportUrl" : "sheetUrl");
        html.println("<h3>%s</h3>", HtmlWriter.escape(caption));
        html.println("<ul>");
        for (UrlRecord url : urls) {
            Matcher submit = SUBMIT_FORM.matcher(url.getUrl());
            if (submit.matches()) {
                // submitForm('form', 'opera', 'action'): posts that form (e.g. its ticked rows) to the action
                html.println("<li><button type=\"submit\" form=\"%s\" name=\"opera\" value=\"%s\" formaction=\"%s\">%s</button></li>",
                        HtmlWriter.escape(submit.group(1)), HtmlWriter.escape(submit.group(2)),
                        HtmlWriter.escape(UICustomPage.href(submit.group(3))), HtmlWriter.escape(url.getName()));
                continue;
            }
            html.println("<li><a href=\"%s\">%s</a></li>", HtmlWriter.escape(UICustomPage.href(url.getUrl())),
                    HtmlWriter.escape(url.getName()));
        }
        html.println("</ul>");
        super.output(html);
        html.println("</section>");
    }
}
