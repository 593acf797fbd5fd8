package cn.cerc.ui.fields;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;

/** Stand-in for the framework's ButtonField: a submit button posting field=data. */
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

    /** updateResult('action', 'codes', 'type'): the script asks action for codes and type and shows the answer. */
    private static final Pattern UPDATE_RESULT = Pattern.compile(
            "^javascript:\\s*updateResult\\(\\s*'([^']*)'\\s*,\\s*'([^']*)'\\s*,\\s*'([^']*)'\\s*\\).*");

    @Override
    public void output(HtmlWriter html) {
        Matcher m = getOnclick() == null ? null : UPDATE_RESULT.matcher(getOnclick());
        if (m != null && m.matches()) {
            // without scripts the button is a link to the answer of the action
            String url = m.group(1) + "?codes=" + URLEncoder.encode(unescape(m.group(2)), StandardCharsets.UTF_8)
                    + "&type=" + URLEncoder.encode(m.group(3), StandardCharsets.UTF_8);
            html.println("<a class=\"button\" href=\"%s\">%s</a>", HtmlWriter.escape(UrlRecord.href(url)),
                    HtmlWriter.escape(getName()));
            return;
        }
        html.println("<button type=\"%s\" name=\"%s\" value=\"%s\">%s</button>", HtmlWriter.escape(type), HtmlWriter.escape(getField()),
                HtmlWriter.escape(data), HtmlWriter.escape(getName()));
    }

    /** Reads the \\uXXXX escapes of a script string. */
    private static String unescape(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u') {
                sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 5;
            } else
                sb.append(ch);
        }
        return sb.toString();
    }
}
