package cn.cerc.ui.ssr.block;

import java.util.function.Supplier;

import cn.cerc.ui.ssr.core.SsrField;
import cn.cerc.ui.ssr.core.SsrField.Kind;

/** Stand-in for the framework's default block style: hands out the slot descriptors of phone blocks. */
public class SsrBlockStyleDefault {

    public SsrField getIt() {
        return new SsrField(Kind.IT, "序", null);
    }

    /** A checkbox named name whose value the supplier gives for the current record. */
    public SsrField getCheckboxIt(String name, Supplier<String> value) {
        return new SsrField(Kind.CHECKBOX_IT, null, name).text(value);
    }

    public SsrField getString(String title, String field) {
        return new SsrField(Kind.STRING, title, field);
    }

    public SsrField getRowString(String title, String field) {
        return new SsrField(Kind.ROW_STRING, title, field);
    }

    public SsrField getNumber(String title, String field) {
        return new SsrField(Kind.NUMBER, title, field);
    }

    public SsrField getRowNumber(String title, String field) {
        return new SsrField(Kind.NUMBER, title, field);
    }

    public SsrField getBoolean(String title, String field) {
        return new SsrField(Kind.BOOLEAN, title, field);
    }

    public SsrField getRowBoolean(String title, String field) {
        return new SsrField(Kind.BOOLEAN, title, field);
    }

    /** The operation link of the current record, built by the supplier. */
    public SsrField getOpera(Supplier<String> url) {
        return new SsrField(Kind.OPERA, null, null).url(url);
    }
}
