package cn.cerc.ui.ssr.form;

import cn.cerc.ui.ssr.core.SsrField;
import cn.cerc.ui.ssr.core.SsrField.Kind;

/** Stand-in for the framework's default form style: hands out the field descriptors of a VuiForm. */
public class SsrFormStyleDefault {

    public SsrField getString(String title, String field) {
        return new SsrField(Kind.STRING, title, field);
    }

    public SsrField getCodeName(String title, String field, String dialog) {
        return new SsrField(Kind.CODE_NAME, title, field).dialog(dialog);
    }

    public SsrField getCodeName(String title, String field, String[] dialog) {
        return new SsrField(Kind.CODE_NAME, title, field).dialog(dialog.length > 0 ? dialog[0] : null);
    }

    public SsrField getDate(String title, String field) {
        return new SsrField(Kind.DATE, title, field);
    }

    public SsrField getDatetime(String title, String field) {
        return new SsrField(Kind.DATETIME, title, field);
    }

    public SsrField getDateRange(String title, String field, String field2) {
        return new SsrField(Kind.DATE_RANGE, title, field).field2(field2);
    }

    public SsrField getNumber(String title, String field) {
        return new SsrField(Kind.NUMBER, title, field);
    }

    public SsrField getBoolean(String title, String field) {
        return new SsrField(Kind.BOOLEAN, title, field);
    }

    /** The search box: a text input (its field set with field(...)) sent by the form's submit. */
    public SsrField getSearchTextButton() {
        return new SsrField(Kind.SEARCH_TEXT, "查询", null);
    }
}
