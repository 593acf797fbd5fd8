package cn.cerc.ui.ssr.grid;

import cn.cerc.ui.ssr.core.SsrField;
import cn.cerc.ui.ssr.core.SsrField.Kind;

/** Stand-in for the framework's default grid style: hands out the column descriptors of a VuiGrid. */
public class SsrGridStyleDefault {

    public SsrField getIt() {
        return new SsrField(Kind.IT, "序", null).width(2);
    }

    public SsrField getString(String title, String field, int width) {
        return new SsrField(Kind.STRING, title, field).width(width);
    }

    public SsrField getNumber(String title, String field, int width) {
        return new SsrField(Kind.NUMBER, title, field).width(width);
    }

    public SsrField getDouble(String title, String field, int width) {
        return new SsrField(Kind.NUMBER, title, field).width(width);
    }

    public SsrField getDouble(String title, String field) {
        return new SsrField(Kind.NUMBER, title, field);
    }

    public SsrField getBoolean(String title, String field, int width) {
        return new SsrField(Kind.BOOLEAN, title, field).width(width);
    }

    /** The operation column; its link comes from onCallback("url", ...). */
    public SsrField getOpera(int width) {
        return new SsrField(Kind.OPERA, "操作", null).width(width);
    }
}
