/** Stand-in for the platform's upload form: a page form posted as multipart/form-data (file inputs). */
package site.diteng.common.my.forms.ui.other;

import cn.cerc.ui.core.UIComponent;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;

public class UploadView extends UIFormVertical {

    public UploadView(UIComponent owner) {
        super(owner);
    }

    @Override
    protected String getEnctype() {
        return "multipart/form-data";
    }
}
