/** Stand-in for the platform's upload form: a page form posted as multipart/form-data (file inputs). */
package site.diteng.common.my.forms.ui.other;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import jakarta.servlet.http.HttpServletRequest;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;

public class UploadView extends UIFormVertical {

    public UploadView(UIComponent owner) {
        super(owner);
    }

    @Override
    protected String getEnctype() {
        return "multipart/form-data";
    }

    /** A selection returns to the page showing this form (its action takes the upload, not a selection). */
    @Override
    public String getDialogTarget() {
        HttpServletRequest request = getRequest();
        Object page = request == null ? null : request.getAttribute("actionForm");
        return page instanceof String site && !site.isEmpty() ? site : getAction();
    }

    /** A value chosen in a selection form fills its field, as the dialog does in a browser. */
    @Override
    public void output(HtmlWriter html) {
        HttpServletRequest request = getRequest();
        String field = request == null ? null : request.getParameter("dialogField");
        if (field != null && !field.isEmpty() && request.getParameter(field) != null)
            current().setValue(field, request.getParameter(field));
        super.output(html);
    }
}
