package cn.cerc.ui.fields;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the framework's RadioField: a value chosen by index among texts. */
public class RadioField extends AbstractField {
    private final List<String> items = new ArrayList<>();

    public RadioField(UIComponent owner, String name, String field) {
        super(owner, name, field);
    }

    public RadioField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
    }

    public RadioField add(String... texts) {
        for (String text : texts)
            items.add(text);
        return this;
    }

    /** Options from enum constants, by ordinal. */
    public RadioField add(Enum<?>[] values) {
        for (Enum<?> value : values)
            items.add(value.toString());
        return this;
    }

    @Override
    protected void outputInput(HtmlWriter html) {
        String current = getInputValue();
        for (int i = 0; i < items.size(); i++)
            html.print("<label><input type=\"radio\" name=\"%s\" value=\"%d\"%s%s/>%s</label> ",
                    HtmlWriter.escape(getField()), i, String.valueOf(i).equals(current) ? " checked=\"checked\"" : "",
                    isReadonly() ? " disabled=\"disabled\"" : "", HtmlWriter.escape(items.get(i)));
    }

    @Override
    protected String getText(DataRow row, int recNo) {
        String key = super.getText(row, recNo);
        try {
            int index = (int) Double.parseDouble(key);
            if (index >= 0 && index < items.size())
                return items.get(index);
        } catch (NumberFormatException e) {
            // not an index: shown as is
        }
        return key;
    }
}
