/**
 * Stand-in for the platform's image gathering page: the images of one record (request parameter
 * "code"), recorded by the image service under folders[type] and the code, and a form to upload
 * more (multipart, file input "file1").
 */
package site.diteng.common.pdm.forms;

import java.util.List;
import java.util.Map;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.MultipartFiles.MultipartFileEnum;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.services.FileUpload;
import site.diteng.common.my.services.MyOss;
import site.diteng.common.sign.PdmServices;

public class ImageGather {
    /** The kinds of records images are gathered for; the index is the type given to the constructor. */
    public static final List<String> folders = List.of("product", "customer", "attendance", "vendor", "device",
            "car", "order", "document", "staff");

    private final AbstractForm form;
    private final int type;
    private final Map<String, String> menuPath;
    private final String ownerPage;
    private final String formId;

    public ImageGather(AbstractForm form, int type, Map<String, String> menuPath, String ownerPage, String formId) {
        this.form = form;
        this.type = type;
        this.menuPath = menuPath;
        this.ownerPage = ownerPage;
        this.formId = formId;
    }

    public IPage exec() throws java.io.IOException {
        UICustomPage page = new UICustomPage(form);
        UIHeader header = page.getHeader();
        for (Map.Entry<String, String> item : menuPath.entrySet())
            header.addLeftMenu(item.getKey(), item.getValue());
        header.setPageTitle("图片采集");

        String code = form.getRequest().getParameter("code");
        if (Utils.isEmpty(code))
            return page.setMessage("缺少参数 code");
        String folder = folders.get(type) + "-" + code;
        MyOss oss = new MyOss(form);

        FileUpload upload = new FileUpload(form);
        upload.setFileType(new String[] { ".jpg", ".jpeg", ".png", ".gif" });
        if (upload.upload() > 0) {
            DataSet dataIn = new DataSet();
            dataIn.head().setValue("Source_", code).setValue("SrcType_", folders.get(type)).setValue("OwnerPage_", formId);
            for (FileUpload.FileInfo info : upload.getFileList(MultipartFileEnum.file1)) {
                dataIn.append();
                dataIn.setValue("FileId_", info.getFileId());
            }
            ServiceSign svr = PdmServices.SvrImage.append.callLocal(form, dataIn);
            page.setMessage(svr.isFail() ? svr.dataOut().message() : "图片上传成功");
        }

        DataSet images = oss.getFileLinkList(null, form.getCorpNo(), null, folder, true);
        String action = "/forms/" + ownerPage + "?code=" + java.net.URLEncoder.encode(code, java.nio.charset.StandardCharsets.UTF_8);
        new UIComponent(page.getContent()) {
            @Override
            public void output(HtmlWriter html) {
                html.println("<p>%s：%s</p>", HtmlWriter.escape(formId), HtmlWriter.escape(code));
                html.println("<div class=\"images\">");
                for (DataRow row : images.records())
                    html.println("<a href=\"%s\"><img src=\"%s\" alt=\"%s\" style=\"max-width:12rem\"></a>",
                            HtmlWriter.escape(row.getString("url_")), HtmlWriter.escape(row.getString("url_")),
                            HtmlWriter.escape(row.getString("name_")));
                html.println("</div>");
                html.println("<form method=\"post\" enctype=\"multipart/form-data\" action=\"%s\">", HtmlWriter.escape(action));
                html.println("<input type=\"file\" name=\"file1\" accept=\"image/*\" multiple>");
                html.println("<button type=\"submit\" name=\"submit\" value=\"submit\">上传</button>");
                html.println("</form>");
            }
        };
        return page;
    }
}
