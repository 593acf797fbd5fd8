package cn.cerc.ui.grid;

import cn.cerc.db.core.DataRow;

/**
 * Stand-in for the framework's FieldStyleDefine: how a UIDataStyle column shows a field (title,
 * width, editable or not, a text callback).
 */
public class FieldStyleDefine {
    private final String code;
    private String name;
    private int width;
    private boolean readonly = true;
    private OnGetText onGetText;

    /** Gives the (HTML) text of a cell. */
    public interface OnGetText {
        String getText(FieldData data);
    }

    /** The value of the field in a record, handed to onGetText. */
    public static class FieldData {
        private final DataRow source;
        private final String field;

        public FieldData(DataRow source, String field) {
            this.source = source;
            this.field = field;
        }

        public DataRow source() {
            return source;
        }

        public String getString() {
            return source.getString(field);
        }

        public int getInt() {
            return source.getInt(field);
        }
    }

    public FieldStyleDefine(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public FieldStyleDefine setName(String name) {
        this.name = name;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public FieldStyleDefine setWidth(int width) {
        this.width = width;
        return this;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public FieldStyleDefine setReadonly(boolean readonly) {
        this.readonly = readonly;
        return this;
    }

    public OnGetText getOnGetText() {
        return onGetText;
    }

    public FieldStyleDefine onGetText(OnGetText onGetText) {
        this.onGetText = onGetText;
        return this;
    }
}
