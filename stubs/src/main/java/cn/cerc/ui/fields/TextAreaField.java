package cn.cerc.ui.fields;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the framework's TextAreaField: a multi-line text field. */
public class TextAreaField extends AbstractField {
    private int rows = 3;
    private int cols;

    public TextAreaField(UIComponent owner, String name, String field) {
        super(owner, name, field);
    }

    public TextAreaField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
    }

    @Override
    public TextAreaField setPlaceholder(String placeholder) {
        super.setPlaceholder(placeholder);
        return this;
    }

    public TextAreaField setRows(int rows) {
        this.rows = rows;
        return this;
    }

    public TextAreaField setCols(int cols) {
        this.cols = cols;
        return this;
    }

    @Override
    protected void outputInput(HtmlWriter html) {
        html.print("<textarea id=\"%s\" name=\"%s\" rows=\"%d\"%s%s>%s</textarea>", HtmlWriter.escape(getField()),
                HtmlWriter.escape(getField()), rows, cols > 0 ? " cols=\"" + cols * 10 + "\"" : "", inputAttrs(),
                HtmlWriter.escape(getInputValue()));
    }
}
