/** Stand-in for the platform's upload page: a standard page whose content holds a multipart upload form. */
package site.diteng.common.my.forms.ui;

import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.other.MemoryBuffer;
import site.diteng.common.my.forms.ui.other.UploadView;

public class Vine012Upload extends UICustomPage {

    public Vine012Upload(AbstractForm form) {
        super(form);
    }

    /** An upload form in the content; its fields start from, and are kept in, the buffer. */
    public UploadView createUploadView(MemoryBuffer buff) {
        UploadView view = new UploadView(getContent());
        view.setBuffer(buff);
        return view;
    }
}
