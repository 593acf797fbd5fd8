/** Stand-in for the platform's user column: holds a user code and shows the user's name (the code when no name). */
package site.diteng.common.my.forms.ui;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;

public class UserField extends AbstractField {
    private final String nameField;

    public UserField(UIComponent owner, String name, String codeField, String nameField) {
        super(owner, name, codeField);
        this.nameField = nameField;
    }

    public String getNameField() {
        return nameField;
    }

    @Override
    protected String getText(DataRow row, int recNo) {
        if (row == null)
            return "";
        String text = row.getString(nameField);
        return text == null || text.isEmpty() ? row.getString(getField()) : text;
    }
}
