package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the framework's DateField: a date field (yyyy-MM-dd text). */
public class DateField extends AbstractField {

    public DateField(UIComponent owner, String name, String field) {
        super(owner, name, field);
    }

    public DateField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
    }

    /** A date shows as yyyy-MM-dd even when the record holds a date with a time. */
    private static String dateOnly(String text) {
        if (text != null && text.length() > 10 && text.charAt(4) == '-' && text.charAt(10) == ' ')
            return text.substring(0, 10);
        return text;
    }

    @Override
    protected String getText(DataRow row, int recNo) {
        return dateOnly(super.getText(row, recNo));
    }

    @Override
    protected String getInputValue() {
        return dateOnly(super.getInputValue());
    }
}
