/*
 * Lists, adds, edits and deletes attachment records kept per employee, storing each uploaded file
 * in MongoOSS and its record through the HrServices.SvrAttachment services (search, append,
 * modify, deleteImage, delete). A typical path runs from the list in execute, to the append form,
 * to uploadsImg, which redirects to the modify form; that form posts to modifyImg or links to
 * deleteImage and delete. Status messages cross each redirect through MemoryBuffer entries keyed
 * by the user code and a page name. Each action writes "msg" into the buffer of the page it
 * redirects to, and that page shows the message once and then clears it. Storage keys have the
 * form corpNo/hr/employeeCode/guid.jpg, and the public URL saved on the record is the ditengOss
 * host followed by that key.
 */
package com.sytenix.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mongo.MongoOSS;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DiskFileItem;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.MultipartFiles;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.UploadField;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.grid.SsrGridStyleDefault;
import cn.cerc.ui.ssr.grid.VuiGrid;
import cn.cerc.ui.vcl.ext.UIGroupBox;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.forms.ui.SsrGridStyleCommon;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.Vine012Upload;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.other.UIImageList;
import site.diteng.common.my.forms.ui.other.UploadView;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.common.my.services.DitengOss;
import site.diteng.common.sign.HrServices;

/**
 * Prototype scope makes Spring build a fresh instance on each lookup, so request-bound state read
 * through this form is not shared between requests.
 */
@Component
@Scope("prototype")
@Webform(module = "hr", name = "员工档案附件管理", group = MenuGroupEnum.日常操作)
@Description("管理员工档案附件资料，可进行查询、新增、修改、删除操作")
@Permission("hr.other.manage")
@LastModified(name = "李明", date = "2024-04-08")
public class FrmAttachment extends CustomForm {
    /**
     * The multipart slot shared by the upload fields on both the append and modify forms; both
     * upload handlers take the file from MultipartFiles.get.
     */
    private static final MultipartFiles.MultipartFileEnum OtherFile = MultipartFiles.MultipartFileEnum.file1;
    /**
     * Used only for host(), which becomes the prefix of every saved FileUrl_.
     */
    @Autowired
    private DitengOss ditengOss;

    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);

        // The buffer key "FrmAttachment" is the same one delete() writes its result message into,
        // so that message surfaces here after the redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttachment")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.action(this.getClass().getSimpleName());
            var searchCurrent = new DataRow();
            search.dataRow(searchCurrent);
            search.strict(false);
            var searchStyle = search.defaultStyle();
            search.addBlock(searchStyle.getSearchTextButton().field("SearchText_").autofocus(true));
            // Phones start with the employee-code filter at the hidden-by-default setting and use
            // one template id; other clients get the selectable setting and a "_pc" template id,
            // so saved search layouts are kept apart per device type.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!this.isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            search.addBlock(searchStyle.getCodeName(Lang.as("员工代码"), "SupCode_", DialogConfig.showstaffSupDialog())
                    .placeholder(Lang.as("请点击获取员工代码")))
                    .display(display);
            search.loadConfig(this);
            // Fills search.dataRow() from the request, so the values read just below are the ones
            // the user submitted or restored from the buffer.
            search.readAll(this.getRequest(), "submit", "search");
            var footer = jspPage.getFooter();
            footer.addButton(Lang.as("附件新增"), "FrmAttachment.append");

            // The service expects the employee code under HCode_, so the form's SupCode_ value is
            // renamed here.
            var headIn = new DataRow();
            headIn.setValue("SearchText_", search.dataRow().getString("SearchText_"));
            headIn.setValue("HCode_", search.dataRow().getString("SupCode_"));
            var svr = HrServices.SvrAttachment.search.callLocal(this, headIn);
            // A failed search returns before the toolbar and the buffered message are added, so a
            // pending "msg" stays in the buffer until a later successful visit.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            var dataOut = svr.dataOut();
            // With rows, phones get a card layout and other clients a grid. With no rows, the
            // empty-result message appears only when the request carries a submit parameter, so a
            // first visit shows an empty page without a warning.
            if (!dataOut.eof()) {
                if (this.getClient().isPhone()) {
                    VuiChunk chunk = new VuiChunk(jspPage.getContent());
                    chunk.dataSet(dataOut);
                    var chunkStyle = chunk.defaultStyle();
                    SsrChunkStyleCommon chunkStyleCommon = new SsrChunkStyleCommon();
                    VuiBlock310101 block1 = new VuiBlock310101(chunk);
                    block1.slot0(chunkStyle.getIt());
                    block1.slot1(chunkStyle.getRowString(Lang.as("员工姓名"), "Name_"));
                    // The lambda reads dataOut's current record when the card is drawn, so each
                    // card links to FrmAttachment.modify with its own UID_ as uid.
                    block1.slot2(chunkStyle.getOpera(() -> {
                        UrlRecord url = new UrlRecord();
                        url.setSite("FrmAttachment.modify");
                        url.putParam("uid", dataOut.getString("UID_"));
                        return url.getUrl();
                    }));
                    VuiBlock2101 block2 = new VuiBlock2101(chunk);
                    block2.slot0(chunkStyle.getRowString(Lang.as("员工代码"), "HCode_"));
                    // The column is bound to WorkStatus_, but the lambda ignores that field and
                    // labels the FileType_ code instead. Codes 1, 2 and 3 get their own labels,
                    // and any other code, including 4 from the option lists below, gets the
                    // fallback label.
                    block2.slot1(chunkStyleCommon.getCustomRowString(Lang.as("证件类型"), "WorkStatus_", () -> {
                        //1证件,2证明,3合同
                        if (dataOut.getInt("FileType_") == 1) {
                            return Lang.as("证件");
                        } else if (dataOut.getInt("FileType_") == 2) {
                            return Lang.as("证明");
                        } else if (dataOut.getInt("FileType_") == 3) {
                            return Lang.as("合同");
                        } else
                            return Lang.as("其他");
                    }));
                    VuiBlock1101 block3 = new VuiBlock1101(chunk);
                    block3.slot0(chunkStyle.getRowString(Lang.as("建档日期"), "AppDate_"));
                } else {
                    // The PC grid shows the same data as the phone cards, plus FileName_ and its
                    // own template id.
                    var grid = new VuiGrid(jspPage.getContent());
                    grid.dataSet(dataOut);
                    grid.templateId(this.getClass().getSimpleName() + "_execute_grid");
                    var style = grid.defaultStyle();
                    SsrGridStyleCommon gridStyleCommon = new SsrGridStyleCommon();
                    grid.addBlock(style.getIt());
                    grid.addBlock(style.getString(Lang.as("员工代码"), "HCode_", 4));
                    grid.addBlock(style.getString(Lang.as("员工姓名"), "Name_", 4));
                    grid.addBlock(style.getString(Lang.as("文件名称"), "FileName_", 8));
                    grid.addBlock(style.getString(Lang.as("建档日期"), "AppDate_", 8));
                    // Uses the same code-to-label mapping as the phone card. If a new file type is
                    // added, both lambdas and both option lists must change together.
                    grid.addBlock(gridStyleCommon.getCustomString(Lang.as("证件类型"), "WorkStatus_",
                            () -> {
                                if (dataOut.getInt("FileType_") == 1) {
                                    return Lang.as("证件");
                                } else if (dataOut.getInt("FileType_") == 2) {
                                    return Lang.as("证明");
                                } else if (dataOut.getInt("FileType_") == 3) {
                                    return Lang.as("合同");
                                } else
                                    return Lang.as("其他");
                            }, 4));
                    // Like the phone card, the callback reads the current row's UID_ when each row
                    // is rendered.
                    grid.addBlock(style.getOpera(2)).onCallback("url", () -> {
                        UrlRecord url = new UrlRecord();
                        url.setSite("FrmAttachment.modify");
                        url.putParam("uid", dataOut.getString("UID_"));
                        return url.getUrl();
                    }).display(0);
                    // Runs after every block has been added, so saved column settings apply to the
                    // full set.
                    grid.loadConfig(this);
                }
            } else if (this.getRequest().getParameter("submit") != null) {
                jspPage.setMessage(Lang.as("没有找到符合条件的数据，请重新查询！"));
            }

            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section = new UISheetHelp(toolbar);
            section.addLine(Lang.as("附件管理"));

            // Shows the message left by a redirecting action, such as delete(), and then blanks it
            // so a page refresh does not show it again.
            var msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Builds the new-attachment form that posts to uploadsImg. The optional code and name request
     * parameters preset the employee only when both are non-empty.
     */
    public IPage append() throws Exception {
        Vine012Upload jspPage = new Vine012Upload(this);
        UIHeader header = jspPage.getHeader();
        UIToolbar toolbar = jspPage.getToolBar(this);
        header.setPageTitle(Lang.as("增加附件"));
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("温馨提示：图片大小建议在500K左右！"));
        String code = this.getRequest().getParameter("code");
        String name = this.getRequest().getParameter("name");
        // This buffer key is the one uploadsImg writes its validation and service errors into
        // before redirecting back here.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), "FrmAttachment.append")) {
            UploadView upload = jspPage.createUploadView(buff);
            upload.setAction("FrmAttachment.uploadsImg");
            CodeNameField fdCode = new CodeNameField(upload, Lang.as("员工代码"), "SupCode_");
            // Read-only makes the staff dialog the only way to fill the employee code.
            fdCode.setDialog(DialogConfig.showstaffSupDialog()).setPlaceholder(Lang.as("请点击获取员工代码")).setReadonly(true);
            if (!Utils.isEmpty(code) && !Utils.isEmpty(name)) {
                upload.current().setValue(fdCode.getField(), code);
                upload.current().setValue(fdCode.getNameField(), name);
            }
            new UploadField(upload, Lang.as("选择文件"), OtherFile);
            // The option keys 1 to 4 are sent as FileType_ and passed unchanged to the append
            // service.
            OptionField fdFileType = new OptionField(upload, Lang.as("文件类型"), "FileType_");
            fdFileType.put("1", Lang.as("证件"));
            fdFileType.put("2", Lang.as("证明"));
            fdFileType.put("3", Lang.as("合同"));
            fdFileType.put("4", Lang.as("其他"));
            new StringField(upload, Lang.as("描述信息"), "Describe_");
            new ButtonField(upload.getButtons(), Lang.as("确认上传"), "submit", "upload");
            // Shows and clears any error that uploadsImg left before redirecting here.
            var msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Handles the append form post. It opens both the append and modify buffers because a failure
     * goes back to the append page while success goes to the modify page.
     */
    public IPage uploadsImg() throws Exception {
        try (MemoryBuffer appendBuff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), "FrmAttachment.append");
             MemoryBuffer modifyBuff = new MemoryBuffer(BufferType.getUserForm,
                     getUserCode(), "FrmAttachment.modify")) {
            String fileName = "";
            String url = "";
            // Plain request parameters are only starting values; multipart form fields of the same
            // name in the loop below replace them.
            String hCode = this.getRequest().getParameter("SupCode_");
            String fileType = this.getRequest().getParameter("FileType_");
            String describe = this.getRequest().getParameter("Describe_");
            List<DiskFileItem> uploadFiles = MultipartFiles.get(this);
            String uploadPath = getRequest().getServletContext().getRealPath("uploads");
            String filePath = uploadPath + "\\";
            if (!new File(filePath).isDirectory())
                new File(filePath).mkdirs();
            // The first pass counts file parts without checking their size. With none, it
            // redirects back with a prompt before anything is uploaded.
            int total = 0;
            for (DiskFileItem fileItem : uploadFiles) {
                if (!fileItem.isFormField()) {
                    fileName = fileItem.getName();
                    total++;
                }
            }
            if (total == 0) {
                appendBuff.setValue("msg", Lang.as("请选择需要上传的文件"));
                return new RedirectPage(this, "FrmAttachment.append");
            }
            // The second pass uploads every non-empty file part and picks up the text fields. The
            // storage key uses hCode as it stands when the file part is reached.
            for (int i = 0; i < uploadFiles.size(); i++) {
                DiskFileItem fileItem = uploadFiles.get(i);
                if (!fileItem.isFormField()) {
                    if (fileItem.getSize() > 0) {
                        // The lower-cased client file name is saved as FileName_, while the
                        // storage key always ends in a new GUID plus ".jpg", whatever the file's
                        // own extension.
                        fileName = fileItem.getName().toLowerCase();
                        // For example, corp 100001 and employee E01 give
                        // "100001/hr/E01/<guid>.jpg". The GUID keeps repeat uploads for one
                        // employee from overwriting each other.
                        var fileKey = String.format("%s/hr/%s/%s", getCorpNo(), hCode, Utils.getGuid() + ".jpg");
                        MongoOSS.upload(fileKey, fileItem.getInputStream(), null);
                        // If several non-empty files are posted, each is uploaded, but only the
                        // last one's URL and name stay in url and fileName for the record.
                        url = String.format("%s/%s", ditengOss.host(), fileKey);
                    }
                } else {
                    // Multipart text arrives decoded as ISO-8859-1. Re-encoding it to those bytes
                    // and decoding them as UTF-8 restores non-Latin input such as Chinese names.
                    if ("SupCode_".equals(fileItem.getFieldName()))
                        hCode = new String(fileItem.getString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    if ("FileType_".equals(fileItem.getFieldName()))
                        fileType = new String(fileItem.getString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    if ("Describe_".equals(fileItem.getFieldName()))
                        describe = new String(fileItem.getString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                }
            }
            // These checks run after the loop so that values from multipart fields count. A null
            // or empty code sends the user back to the append form.
            if (hCode == null || "".equals(hCode)) {
                appendBuff.setValue("msg", String.format(Lang.as("员工代码不能为空！")));
                return new RedirectPage(this, "FrmAttachment.append");
            }
            // url stays empty when every file part had zero bytes, even though the earlier count
            // treated them as present.
            if ("".equals(url)) {
                appendBuff.setValue("msg", String.format(Lang.as("图片地址不能为空！")));
                return new RedirectPage(this, "FrmAttachment.append");
            }

            DataRow headIn = new DataRow();
            headIn.setValue("FileUrl_", url);
            headIn.setValue("FileName_", fileName);
            headIn.setValue("HCode_", hCode);
            headIn.setValue("FileType_", fileType);
            headIn.setValue("Describe_", describe);
            // On success the service's head row carries the new UID_, which opens the new record
            // in the modify form together with a success message.
            ServiceSign svr = HrServices.SvrAttachment.append.callLocal(this, headIn);
            if (svr.isFail()) {
                appendBuff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, "FrmAttachment.append");
            }

            modifyBuff.setValue("msg", Lang.as("附件新增成功"));
            return new RedirectPage(this, "FrmAttachment.modify?uid=" + svr.dataOut().head().getString("UID_"));
        }
    }

    /**
     * Handles the modify form post the same way uploadsImg handles the append post, also reading
     * the hidden UID_ and FileUrl_ fields that modify() puts on the form.
     */
    public IPage modifyImg() throws Exception {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), "FrmAttachment.modify")) {
            String fileName = "";
            String url = "";
            String hCode = this.getRequest().getParameter("HCode_");
            String fileType = this.getRequest().getParameter("FileType_");
            String describe = this.getRequest().getParameter("Describe_");
            String uid = this.getRequest().getParameter("UID_");
            String fileUrl = this.getRequest().getParameter("FileUrl_");
            List<DiskFileItem> uploadFiles = MultipartFiles.get(this);
            String uploadPath = this.getRequest().getServletContext().getRealPath("uploads");
            String filePath = uploadPath + "\\";
            if (!new File(filePath).isDirectory())
                new File(filePath).mkdirs();
            for (int i = 0; i < uploadFiles.size(); i++) {
                DiskFileItem fileItem = uploadFiles.get(i);
                if (!fileItem.isFormField()) {
                    if (fileItem.getSize() > 0) {
                        fileName = fileItem.getName().toLowerCase();
                        var fileKey = String.format("%s/hr/%s/%s", this.getCorpNo(), hCode, Utils.getGuid() + ".jpg");
                        MongoOSS.upload(fileKey, fileItem.getInputStream(), null);
                        url = String.format("%s/%s", ditengOss.host(), fileKey);
                    }
                } else {
                    if ("HCode_".equals(fileItem.getFieldName()))
                        hCode = new String(fileItem.getString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    if ("FileType_".equals(fileItem.getFieldName()))
                        fileType = new String(fileItem.getString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    if ("Describe_".equals(fileItem.getFieldName()))
                        describe = new String(fileItem.getString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    if ("UID_".equals(fileItem.getFieldName()))
                        uid = new String(fileItem.getString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    if ("FileUrl_".equals(fileItem.getFieldName()))
                        fileUrl = new String(fileItem.getString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                }
            }

            // Whatever FileUrl_ the form posted, the stored URL for uid replaces it. An empty uid
            // or a failed or empty lookup yields "".
            fileUrl = storedFileUrl(uid);

            DataRow headIn = new DataRow();

            // When this request uploaded a new file, the old stored file is removed from storage
            // and the record's image is cleared through deleteImage before the new URL and name
            // are sent. Otherwise the stored URL is sent back unchanged and FileName_ is left out.
            if (url != "") {
                if (fileUrl != null && !"".equals(fileUrl)) {
                    MongoOSS.delete(fileUrl);
                    DataRow deleteHeadIn = new DataRow();
                    deleteHeadIn.setValue("UID_", uid);
                    ServiceSign deleteSvr = HrServices.SvrAttachment.deleteImage.callLocal(this, deleteHeadIn);
                    // The modify call still runs after this failure, and its own result message
                    // replaces this one in the buffer.
                    if (deleteSvr.isFail()) {
                        buff.setValue("msg", deleteSvr.dataOut().message());
                    }
                }
                headIn.setValue("FileUrl_", url);
                headIn.setValue("FileName_", fileName);
            } else
                headIn.setValue("FileUrl_", fileUrl);

            headIn.setValue("FileType_", fileType);
            headIn.setValue("Describe_", describe);
            headIn.setValue("UID_", uid);
            // Success or failure, the user returns to the modify form for the same uid, with the
            // outcome in the modify buffer.
            ServiceSign svr = HrServices.SvrAttachment.modify.callLocal(this, headIn);
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, "FrmAttachment.modify?uid=" + uid);
            }

            buff.setValue("msg", Lang.as("附件信息修改成功"));
            return new RedirectPage(this, "FrmAttachment.modify?uid=" + uid);
        }
    }

    /**
     * Shows the edit form for the record whose uid is read through the modify buffer, so redirects
     * that append "?uid=" land on the right record.
     */
    public IPage modify() {
        Vine012Upload jspPage = new Vine012Upload(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("修改附件"));
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("温馨提示：图片大小建议在500K左右！"));
        UISheetUrl section2 = new UISheetUrl(toolbar);
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttachment.modify")) {
            String uid = jspPage.getValue(buff, "uid");
            var svr = HrServices.SvrAttachment.search.callLocal(this, DataRow.of("UID_", uid));
            // A failed lookup only sets the message; the form is still built, reading from
            // whatever dataOut holds.
            if (svr.isFail())
                jspPage.setMessage(svr.dataOut().message());
            var ds = svr.dataOut();
            UploadView upload = jspPage.createUploadView(buff);
            upload.setAction("FrmAttachment.modifyImg");
            upload.setId("modifyImg");
            // Shows the employee's Name_ read-only; the editable fields are file, type and
            // description.
            StringField fdName = new StringField(upload, Lang.as("员工代码"), "Name_");
            upload.current().setValue(fdName.getField(), ds.getString("Name_"));
            fdName.setReadonly(true);
            new UploadField(upload, Lang.as("选择文件"), OtherFile);
            OptionField fdFileType = new OptionField(upload, Lang.as("文件类型"), "FileType_");
            fdFileType.put("1", Lang.as("证件"));
            fdFileType.put("2", Lang.as("证明"));
            fdFileType.put("3", Lang.as("合同"));
            fdFileType.put("4", Lang.as("其他"));
            upload.current().setValue(fdFileType.getField(), ds.getInt("FileType_"));
            StringField fdDescribe = new StringField(upload, Lang.as("描述信息"), "Describe_");
            upload.current().setValue(fdDescribe.getField(), ds.getString("Describe_"));
            // These hidden fields carry UID_, HCode_ and FileUrl_ back to modifyImg, which needs
            // UID_ to target the record and HCode_ for the storage key.
            StringField fdHidUID = new StringField(upload, "", "UID_");
            upload.current().setValue(fdHidUID.getField(), ds.getString("UID_"));
            fdHidUID.setHidden(true);
            StringField fdHidHCode = new StringField(upload, "", "HCode_");
            upload.current().setValue(fdHidHCode.getField(), ds.getString("HCode_"));
            fdHidHCode.setHidden(true);
            StringField fdFileUrl = new StringField(upload, "", "FileUrl_");
            upload.current().setValue(fdFileUrl.getField(), ds.getString("FileUrl_"));
            fdFileUrl.setHidden(true);
            upload.readAll();
            new ButtonField(upload.getButtons(), Lang.as("确认修改"), "submit", "upload");

            // delete() reads only uid from this link and looks up the stored URL itself, so the
            // fileUrl parameter only appears in the link when a URL exists.
            UrlRecord url = section2.addUrl();
            url.setName(Lang.as("删除该信息"));
            if (!"".equals(ds.getString("FileUrl_"))) {
                url.setSite(String.format("FrmAttachment.delete?uid=%s&fileUrl=%s",
                        ds.getString("UID_"),
                        ds.getString("FileUrl_")));
            } else
                url.setSite(String.format("FrmAttachment.delete?uid=%s",
                        ds.getString("UID_")));

            // The image preview appears only when the record has a URL. Its delete action goes to
            // deleteImage, which keeps the record and clears only the file.
            if (!"".equals(ds.getString("FileUrl_"))) {
                UIGroupBox group = new UIGroupBox(jspPage.getContent());
                group.setCssClass("scrollArea");
                UIImageList iconFiles = new UIImageList(group, Lang.as("文件"));
                UrlRecord deleteUrl = new UrlRecord();
                deleteUrl.setSite("FrmAttachment.deleteImage");
                deleteUrl.putParam("uid", ds.getString("UID_"));
                deleteUrl.putParam("fileUrl", ds.getString("FileUrl_"));
                iconFiles.add(ds.getString("FileUrl_"), deleteUrl.getUrl());
            }

            // Shows and clears messages left by uploadsImg, modifyImg or deleteImage.
            var msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Removes the stored file for uid from MongoOSS when the record has a URL, then clears it on
     * the record through the service, returning to the same modify form either way.
     */
    public IPage deleteImage() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), "FrmAttachment.modify")) {
            String uid = this.getRequest().getParameter("uid");
            // The URL comes from the service rather than the request's fileUrl parameter, so only
            // the file stored on that record can be removed.
            String fileUrl = storedFileUrl(uid);
            if (!Utils.isEmpty(fileUrl))
                MongoOSS.delete(fileUrl);
            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);
            ServiceSign svr = HrServices.SvrAttachment.deleteImage.callLocal(this, headIn);
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, "FrmAttachment.modify?uid=" + uid);
            }
            buff.setValue("msg", Lang.as("文件刪除成功"));

            return new RedirectPage(this, "FrmAttachment.modify?uid=" + uid);
        }

    }

    /**
     * Removes the whole attachment record and its stored file, then returns to the list, whose
     * buffer key "FrmAttachment" receives the outcome message.
     */
    public IPage delete() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttachment")) {
            String uid = this.getRequest().getParameter("uid");
            String fileUrl = storedFileUrl(uid);
            if (!Utils.isEmpty(fileUrl))
                MongoOSS.delete(fileUrl);
            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);
            ServiceSign svr = HrServices.SvrAttachment.delete.callLocal(this, headIn);
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, "FrmAttachment");
            }

            buff.setValue("msg", Lang.as("附件信息删除成功"));
            return new RedirectPage(this, "FrmAttachment");
        }

    }

    /**
     * Looks up one record by UID_ through the search service and returns its FileUrl_. It returns
     * "" for an empty uid, a failed call or no match, and callers test for that before deleting
     * storage.
     */
    private String storedFileUrl(String uid) {
        if (Utils.isEmpty(uid))
            return "";
        var svr = HrServices.SvrAttachment.search.callLocal(this, DataRow.of("UID_", uid));
        if (svr.isFail() || svr.dataOut().eof())
            return "";
        return svr.dataOut().getString("FileUrl_");
    }

    /**
     * Hands every funcId to the base class's callDefault.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
