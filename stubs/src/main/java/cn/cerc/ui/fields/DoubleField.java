package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the framework's DoubleField: a number field (shown without trailing zeros). */
public class DoubleField extends AbstractField {

    public DoubleField(UIComponent owner, String name, String field) {
        super(owner, name, field);
    }

    public DoubleField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
    }

    @Override
    protected String getText(DataRow row, int recNo) {
        if (row == null || !row.hasValue(getField()))
            return "";
        double value = row.getDouble(getField());
        if (value == Math.rint(value) && Math.abs(value) < 1e15)
            return String.valueOf((long) value);
        return String.valueOf(value);
    }
}
