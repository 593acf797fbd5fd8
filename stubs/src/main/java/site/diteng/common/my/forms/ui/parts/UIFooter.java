/**
 * Stand-in for the platform's page footer: the page's buttons, rendered as links. A button whose
 * url is "javascript:submitForm('id'[, 'opera'[, 'action']])" is rendered as a submit button of that
 * form (posting opera=&lt;opera&gt;, to the action when given), so it works without scripts.
 */
package site.diteng.common.my.forms.ui.parts;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import site.diteng.common.my.forms.ui.UICustomPage;

public class UIFooter extends UIComponent {
    private static final Pattern SUBMIT_FORM = Pattern.compile(
            "^javascript:\\s*submitForm\\(\\s*'([^']*)'(?:\\s*,\\s*'([^']*)')?(?:\\s*,\\s*'([^']*)')?.*");
    private final List<String[]> buttons = new ArrayList<>();
    private final UIComponent operation;
    private String checkAllTargetId;

    public UIFooter(UIComponent owner) {
        super(owner);
        operation = new UIComponent(this);
    }

    public UIFooter addButton(String caption, String url) {
        buttons.add(new String[] { caption, url });
        return this;
    }

    /** A place for extra inputs shown in the footer (before the buttons). */
    public UIComponent getOperation() {
        return operation;
    }

    public String getCheckAllTargetId() {
        return checkAllTargetId;
    }

    /** Names the checkboxes that a "select all" in the footer would tick (shown as a hint only). */
    public UIFooter setCheckAllTargetId(String checkAllTargetId) {
        this.checkAllTargetId = checkAllTargetId;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        if (buttons.isEmpty() && operation.getComponents().isEmpty())
            return;
        html.println("<footer>");
        operation.output(html);
        for (String[] item : buttons) {
            String url = item[1] == null ? "" : item[1];
            Matcher m = SUBMIT_FORM.matcher(url);
            if (m.matches())
                // submitForm('id', 'opera', 'action'): posts the form with opera=<2nd> ("submit" when
                // absent, as the forms that call submitForm('id') test opera) to <3rd> when given
                html.println("<button type=\"submit\" form=\"%s\" name=\"%s\" value=\"%s\"%s>%s</button>",
                        HtmlWriter.escape(m.group(1)), "opera",
                        HtmlWriter.escape(m.group(2) == null ? "submit" : m.group(2)),
                        m.group(3) == null ? "" : " formaction=\"" + HtmlWriter.escape(UICustomPage.href(m.group(3))) + "\"",
                        HtmlWriter.escape(item[0]));
            else
                html.println("<a class=\"button\" href=\"%s\">%s</a>", HtmlWriter.escape(UICustomPage.href(url)),
                        HtmlWriter.escape(item[0]));
        }
        html.println("</footer>");
    }
}
