package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the framework's OperaField: the operation column of a grid (a link, "内容" by default). */
public class OperaField extends AbstractField {
    private String text = "内容";

    public OperaField(UIComponent owner) {
        super(owner, "操作", "_opera_", 2);
    }

    public OperaField(UIComponent owner, String name, int width) {
        super(owner, name, "_opera_", width);
    }

    @Override
    public OperaField setValue(String value) {
        this.text = value;
        return this;
    }

    @Override
    protected String getText(DataRow row, int recNo) {
        return text;
    }
}
