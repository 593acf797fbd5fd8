package cn.cerc.ui.fields;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the framework's OptionField: a select of key/text options. */
public class OptionField extends AbstractField {
    private final Map<String, String> items = new LinkedHashMap<>();

    public OptionField(UIComponent owner, String name, String field) {
        super(owner, name, field);
    }

    public OptionField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
    }

    public OptionField put(String key, String text) {
        items.put(key, text);
        return this;
    }

    /** Options from enum constants: key = ordinal, text = constant. */
    public OptionField copyValues(Enum<?>[] values) {
        for (Enum<?> item : values)
            items.put(String.valueOf(item.ordinal()), item.toString());
        return this;
    }

    /** Options from a map of key to text. */
    public OptionField copyValues(Map<String, String> values) {
        items.putAll(values);
        return this;
    }

    @Override
    protected void outputInput(HtmlWriter html) {
        String current = getInputValue();
        html.print("<select id=\"%s\" name=\"%s\"%s>", HtmlWriter.escape(getField()),
                isReadonly() ? "" : HtmlWriter.escape(getField()), isReadonly() ? " disabled=\"disabled\"" : "");
        if (!items.containsKey(current))
            html.print("<option value=\"%s\" selected=\"selected\">%s</option>", HtmlWriter.escape(current),
                    HtmlWriter.escape(current));
        for (Map.Entry<String, String> e : items.entrySet())
            html.print("<option value=\"%s\"%s>%s</option>", HtmlWriter.escape(e.getKey()),
                    e.getKey().equals(current) ? " selected=\"selected\"" : "", HtmlWriter.escape(e.getValue()));
        html.print("</select>");
        if (isReadonly())
            html.print("<input type=\"hidden\" name=\"%s\" value=\"%s\"/>", HtmlWriter.escape(getField()),
                    HtmlWriter.escape(current));
    }

    @Override
    protected String getText(DataRow row, int recNo) {
        String key = super.getText(row, recNo);
        return items.getOrDefault(key, key);
    }
}
