package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.mis.core.MultipartFiles;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import jakarta.servlet.http.HttpServletRequest;

/** Stand-in for the framework's UploadField: a file input named by its upload slot (file1...). */
public class UploadField extends AbstractField {

    public UploadField(UIComponent owner, String name, MultipartFiles.MultipartFileEnum slot) {
        super(owner, name, slot.name());
    }

    @Override
    protected void outputInput(HtmlWriter html) {
        html.print("<input type=\"file\" id=\"%s\" name=\"%s\"/>", HtmlWriter.escape(getField()),
                HtmlWriter.escape(getField()));
    }

    @Override
    public void readRequest(HttpServletRequest request, DataRow record, boolean posted) {
        // the file itself is taken by the upload handler, not copied into the record
    }
}
