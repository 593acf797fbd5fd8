package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import jakarta.servlet.http.HttpServletRequest;

/**
 * Stand-in for the framework's CodeNameField: a code input (named by the field) with its name shown
 * beside it (the name field, default field + "_name") and a link to the selection dialog.
 */
public class CodeNameField extends AbstractField {
    private String nameField;

    public CodeNameField(UIComponent owner, String name, String field) {
        super(owner, name, field);
    }

    public CodeNameField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
    }

    public String getNameField() {
        return nameField != null ? nameField : getField() + "_name";
    }

    public CodeNameField setNameField(String nameField) {
        this.nameField = nameField;
        return this;
    }

    @Override
    protected void outputInput(HtmlWriter html) {
        // the code stays editable when a dialog is the only other way to fill it
        html.print("<input type=\"text\" id=\"%s\" name=\"%s\" value=\"%s\"%s/>", HtmlWriter.escape(getField()),
                HtmlWriter.escape(getField()), HtmlWriter.escape(getInputValue()), inputAttrs());
        DataRow row = current();
        String text = row == null ? "" : row.getString(getNameField());
        html.print(" <input type=\"text\" name=\"%s\" value=\"%s\" readonly=\"readonly\"/>",
                HtmlWriter.escape(getNameField()), HtmlWriter.escape(text));
    }

    @Override
    public void readRequest(HttpServletRequest request, DataRow record, boolean posted) {
        super.readRequest(request, record, posted);
        String text = request.getParameter(getNameField());
        if (text != null)
            record.setValue(getNameField(), text);
    }
}
