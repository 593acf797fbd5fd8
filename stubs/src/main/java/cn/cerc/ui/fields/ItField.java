package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the framework's ItField: the row number column of a grid. */
public class ItField extends AbstractField {

    public ItField(UIComponent owner) {
        super(owner, "序", "_it_", 2);
    }

    @Override
    protected String getText(DataRow row, int recNo) {
        return String.valueOf(recNo);
    }
}
