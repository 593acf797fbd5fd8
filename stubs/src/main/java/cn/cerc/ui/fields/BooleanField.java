package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import jakarta.servlet.http.HttpServletRequest;

/** Stand-in for the framework's BooleanField: a checkbox in forms, 是/否 in grids. */
public class BooleanField extends AbstractField {

    public BooleanField(UIComponent owner, String name, String field) {
        super(owner, name, field);
    }

    public BooleanField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
    }

    public boolean getBoolean() {
        DataRow row = current();
        return row != null && row.getBoolean(getField());
    }

    @Override
    protected void outputInput(HtmlWriter html) {
        html.print("<input type=\"checkbox\" id=\"%s\" name=\"%s\" value=\"true\"%s%s/>", HtmlWriter.escape(getField()),
                HtmlWriter.escape(getField()), getBoolean() ? " checked=\"checked\"" : "",
                isReadonly() ? " disabled=\"disabled\"" : "");
        if (isReadonly() && getBoolean())
            html.print("<input type=\"hidden\" name=\"%s\" value=\"true\"/>", HtmlWriter.escape(getField()));
    }

    /** A posted form without the checkbox means false. */
    @Override
    public void readRequest(HttpServletRequest request, DataRow record, boolean posted) {
        String text = request.getParameter(getField());
        if (text != null)
            record.setValue(getField(), "true".equals(text) || "on".equals(text) || "1".equals(text));
        else if (posted)
            record.setValue(getField(), false);
    }

    @Override
    protected String getText(DataRow row, int recNo) {
        return row == null ? "" : row.getBoolean(getField()) ? "是" : "否";
    }
}
