package cn.cerc.ui.ssr.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.ssr.form.DatetimeKindEnum;

/**
 * Helper of the SSR stand-ins: one field of a VuiForm, one column of a VuiGrid or one slot of a
 * VuiBlock, as handed out by the style objects. Fluent setters describe it; the form, grid or
 * block writes it (an input per field code in a form, the current record's value in a grid or
 * block).
 */
public class SsrField {
    public enum Kind {
        STRING, ROW_STRING, NUMBER, BOOLEAN, DATE, DATETIME, DATE_RANGE, CODE_NAME, IT, OPERA, CHECKBOX_IT, SEARCH_TEXT
    }

    private final Kind kind;
    private String title;
    private String field;
    private String field2;
    private int width;
    private String placeholder;
    private String pattern;
    private String dialog;
    private boolean readonly;
    private boolean required;
    private boolean autofocus;
    private boolean hideTitle;
    private boolean addAll;
    private int display;
    private DatetimeKindEnum datetimeKind;
    private AlginEnum align;
    private final Map<String, String> items = new LinkedHashMap<>();
    private final Map<String, Supplier<String>> callbacks = new LinkedHashMap<>();
    private Supplier<String> text;
    private String caption;

    public SsrField(Kind kind, String title, String field) {
        this.kind = kind;
        this.title = title;
        this.field = field;
    }

    public String title() {
        return title;
    }

    /** The codes this field reads from a request: its field (and the range end or max-record field). */
    public List<String> fields() {
        List<String> list = new ArrayList<>();
        if (field != null && !field.isEmpty())
            list.add(field);
        if (field2 != null && !field2.isEmpty())
            list.add(field2);
        return list;
    }

    // ---- fluent setters ----

    public SsrField width(int width) {
        this.width = width;
        return this;
    }

    public SsrField field(String field) {
        this.field = field;
        return this;
    }

    /** The second code of a date range (its end). */
    public SsrField field2(String field2) {
        this.field2 = field2;
        return this;
    }

    public SsrField title(String title) {
        this.title = title;
        return this;
    }

    public SsrField placeholder(String placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public SsrField pattern(String pattern) {
        this.pattern = pattern;
        return this;
    }

    public SsrField readonly(boolean readonly) {
        this.readonly = readonly;
        return this;
    }

    public SsrField required(boolean required) {
        this.required = required;
        return this;
    }

    public SsrField autofocus(boolean autofocus) {
        this.autofocus = autofocus;
        return this;
    }

    public SsrField dialog(String dialog) {
        this.dialog = dialog;
        return this;
    }

    public SsrField display(int display) {
        this.display = display;
        return this;
    }

    public SsrField hideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
        return this;
    }

    public SsrField setKind(DatetimeKindEnum datetimeKind) {
        this.datetimeKind = datetimeKind;
        return this;
    }

    public SsrField align(AlginEnum align) {
        this.align = align;
        return this;
    }

    /** A field of the search box that holds the maximum number of records. */
    public SsrField maxRecord(String field) {
        this.field2 = field;
        return this;
    }

    /** An option of the field; "_addAll" = "true" adds an empty "all" choice. */
    public SsrField option(String key, String value) {
        if ("_addAll".equals(key))
            addAll = "true".equals(value);
        return this;
    }

    public SsrField toMap(String key, String value) {
        items.put(key, value);
        return this;
    }

    public SsrField toMap(Map<String, String> map) {
        items.putAll(map);
        return this;
    }

    /** Choices by index: 0 = the first text. */
    public SsrField toList(String... texts) {
        for (int i = 0; i < texts.length; i++)
            items.put(String.valueOf(i), texts[i]);
        return this;
    }

    public SsrField toList(List<String> texts) {
        return toList(texts.toArray(new String[0]));
    }

    public SsrField toList(Enum<?>[] values) {
        for (Enum<?> value : values)
            items.put(String.valueOf(value.ordinal()), value.toString());
        return this;
    }

    /** The link of the value, built for the current record. */
    public SsrField url(Supplier<String> url) {
        callbacks.put("url", url);
        return this;
    }

    /** A callback of the field ("url": the link of an operation or value), called per record. */
    public SsrField onCallback(String name, Supplier<String> callback) {
        callbacks.put(name, callback);
        return this;
    }

    /** The value of an editable (checkbox) column, computed per record. */
    public SsrField value(Supplier<String> value) {
        this.text = value;
        return this;
    }

    /** The shown text, computed per record (custom fields; the value of a checkbox). */
    public SsrField text(Supplier<String> text) {
        this.text = text;
        return this;
    }

    /** The caption of an operation link. */
    public SsrField text(String caption) {
        this.caption = caption;
        return this;
    }

    // ---- rendering ----

    private String valueOf(DataRow row, String code) {
        if (row == null || code == null)
            return "";
        String value = row.getString(code);
        return value == null ? "" : value;
    }

    /** Writes the label and input(s) of the field in a form. */
    public void outputInput(HtmlWriter html, DataRow row, String action) {
        html.print("<div class=\"field\"><label for=\"%s\">%s%s</label> ", HtmlWriter.escape(field),
                required ? "<span style=\"color:red\">*</span>" : "", HtmlWriter.escape(title == null ? "" : title));
        String value = valueOf(row, field);
        if (!items.isEmpty() || kind == Kind.BOOLEAN) {
            Map<String, String> choices = new LinkedHashMap<>();
            if (addAll)
                choices.put("", "全部");
            if (kind == Kind.BOOLEAN && items.isEmpty()) {
                choices.put("", "");
                choices.put("true", "是");
                choices.put("false", "否");
            }
            choices.putAll(items);
            if (!choices.containsKey(value))
                value = normalize(value, choices);
            html.print("<select id=\"%s\" name=\"%s\"%s>", HtmlWriter.escape(field), HtmlWriter.escape(field),
                    readonly ? " disabled=\"disabled\"" : "");
            if (!choices.containsKey(value))
                html.print("<option value=\"%s\" selected=\"selected\">%s</option>", HtmlWriter.escape(value),
                        HtmlWriter.escape(value));
            for (Map.Entry<String, String> e : choices.entrySet())
                html.print("<option value=\"%s\"%s>%s</option>", HtmlWriter.escape(e.getKey()),
                        e.getKey().equals(value) ? " selected=\"selected\"" : "", HtmlWriter.escape(e.getValue()));
            html.print("</select>");
            if (readonly)
                html.print("<input type=\"hidden\" name=\"%s\" value=\"%s\"/>", HtmlWriter.escape(field),
                        HtmlWriter.escape(value));
        } else {
            writeText(html, field, value);
            if (field2 != null) {
                html.print(kind == Kind.DATE_RANGE ? " ~ " : " ");
                writeText(html, field2, valueOf(row, field2));
            }
        }
        if (dialog != null && !dialog.isEmpty() && !AbstractField.typedDialog(dialog))
            html.print(" <a href=\"%s\" onclick=\"return openDialog(this)\">选择</a>", HtmlWriter.escape(AbstractField.dialogUrl(action, dialog, field)));
        html.println("</div>");
    }

    /** A boolean held as 1/0 shows as true/false. */
    private static String normalize(String value, Map<String, String> choices) {
        if ("1".equals(value) && choices.containsKey("true"))
            return "true";
        if ("0".equals(value) && choices.containsKey("false"))
            return "false";
        return value;
    }

    private void writeText(HtmlWriter html, String code, String value) {
        if (datetimeKind == DatetimeKindEnum.YearMonth && value.length() > 6 && value.matches("\\d{4}-\\d{2}.*"))
            value = value.substring(0, 4) + value.substring(5, 7);
        html.print("<input type=\"text\" id=\"%s\" name=\"%s\" value=\"%s\"", HtmlWriter.escape(code),
                HtmlWriter.escape(code), HtmlWriter.escape(value));
        if (readonly && !AbstractField.typedDialog(dialog))
            html.print(" readonly=\"readonly\"");
        if (autofocus)
            html.print(" autofocus=\"autofocus\"");
        if (placeholder != null)
            html.print(" placeholder=\"%s\"", HtmlWriter.escape(placeholder));
        if (pattern != null)
            html.print(" data-pattern=\"%s\"", HtmlWriter.escape(pattern));
        html.print("/>");
    }

    /** The (escaped) content of the field for the current record of a grid or block. */
    public String cellHtml(DataRow row, int recNo) {
        String content;
        switch (kind) {
        case IT:
            return String.valueOf(recNo);
        case CHECKBOX_IT:
            return String.format("<input type=\"checkbox\" name=\"%s\" value=\"%s\"/> %d", HtmlWriter.escape(field),
                    HtmlWriter.escape(text == null ? "" : text.get()), recNo);
        case OPERA:
            content = caption != null ? caption : "内容";
            break;
        case BOOLEAN:
            if (text != null && !readonly)
                return String.format("<input type=\"checkbox\" name=\"%s\" value=\"%s\"/>", HtmlWriter.escape(field),
                        HtmlWriter.escape(text.get()));
            content = row != null && row.getBoolean(field) ? "是" : "否";
            break;
        default:
            if (text != null)
                content = text.get();
            else {
                content = valueOf(row, field);
                if (items.containsKey(content))
                    content = items.get(content);
                else if (!items.isEmpty() && content.matches("-?\\d+\\.0+"))
                    content = items.getOrDefault(content.substring(0, content.indexOf('.')), content);
            }
        }
        String result = HtmlWriter.escape(content);
        Supplier<String> url = callbacks.get("url");
        if (url != null)
            result = String.format("<a href=\"%s\">%s</a>", HtmlWriter.escape(UrlRecord.href(url.get())), result);
        return result;
    }

    /** Writes the field in a block: "title: value" (value only when the title is hidden). */
    public void outputSlot(HtmlWriter html, DataRow row, int recNo) {
        html.print("<span class=\"slot\">");
        boolean showTitle = !hideTitle && title != null && !title.isEmpty() && kind != Kind.IT
                && kind != Kind.OPERA && kind != Kind.CHECKBOX_IT;
        if (showTitle)
            html.print("%s：", HtmlWriter.escape(title));
        html.print(cellHtml(row, recNo));
        html.print("</span>");
    }

    public AlginEnum align() {
        return align;
    }
}
