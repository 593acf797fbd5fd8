/**
 * Stand-in for the platform's upload helper of a form: reads a multipart post (text fields and
 * files), stores the files of the allowed types in the file storage (MyOss) and lists them per
 * file input.
 */
package site.diteng.common.my.services;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.core.DiskFileItem;
import cn.cerc.mis.core.MultipartFiles;
import cn.cerc.mis.core.MultipartFiles.MultipartFileEnum;

public class FileUpload {
    private final AbstractForm form;
    private boolean useMyOss = true;
    private String[] fieldNames = new String[0];
    private String[] fileTypes;
    private List<DiskFileItem> items;
    private final List<FileInfo> files = new ArrayList<>();

    /** A stored file: the input it came in, its original name, its key (file id), URL and size. */
    public static class FileInfo {
        private final String fieldName;
        private final String name;
        private final String fileId;
        private final String url;
        private final long size;

        public FileInfo(String fieldName, String name, String fileId, String url, long size) {
            this.fieldName = fieldName;
            this.name = name;
            this.fileId = fileId;
            this.url = url;
            this.size = size;
        }

        public String getFieldName() {
            return fieldName;
        }

        public String getName() {
            return name;
        }

        public String getFileId() {
            return fileId;
        }

        public String getUrl() {
            return url;
        }

        public long getSize() {
            return size;
        }
    }

    public FileUpload(AbstractForm form) {
        this.form = form;
    }

    public FileUpload setUseMyOss(boolean useMyOss) {
        this.useMyOss = useMyOss;
        return this;
    }

    /** The text fields the post carries. */
    public FileUpload setFieldName(String[] fieldNames) {
        this.fieldNames = fieldNames;
        return this;
    }

    /** The allowed file extensions (".jpg", ...); all when not set. */
    public FileUpload setFileType(String[] fileTypes) {
        this.fileTypes = fileTypes;
        return this;
    }

    private List<DiskFileItem> items() throws IOException {
        if (items == null) {
            try {
                items = MultipartFiles.get(form);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e.getMessage(), e);
            }
        }
        return items;
    }

    /** A text field of the post ("" when absent). */
    public String getValue(String field) throws IOException {
        for (DiskFileItem item : items()) {
            if (item.isFormField() && field.equals(item.getFieldName()))
                return new String(item.getString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
        String value = form.getRequest().getParameter(field);
        return value == null ? "" : value;
    }

    public String[] getFieldName() {
        return fieldNames;
    }

    private boolean allowed(String fileName) {
        if (fileTypes == null || fileTypes.length == 0)
            return true;
        String lower = fileName.toLowerCase();
        for (String type : fileTypes) {
            if (lower.endsWith(type.toLowerCase()))
                return true;
        }
        return false;
    }

    /** Stores every non-empty file of an allowed type; returns how many were stored. */
    public int upload() throws IOException {
        MyOss oss = new MyOss(form);
        int total = 0;
        for (DiskFileItem item : items()) {
            if (item.isFormField() || item.getSize() == 0 || item.getName() == null || !allowed(item.getName()))
                continue;
            String name = item.getName();
            int dot = name.lastIndexOf('.');
            String ext = dot < 0 ? "" : name.substring(dot).toLowerCase();
            String key = String.format("%s/upload/%s%s", form.getCorpNo(), Utils.newGuid(), ext);
            String url;
            try (InputStream input = item.getInputStream()) {
                url = oss.upload(key, input);
            }
            files.add(new FileInfo(item.getFieldName(), name, key, url, item.getSize()));
            total++;
        }
        return total;
    }

    /** The files stored by upload() that came in the given file input. */
    public List<FileInfo> getFileList(MultipartFileEnum field) {
        List<FileInfo> result = new ArrayList<>();
        for (FileInfo info : files) {
            if (field.name().equals(info.getFieldName()))
                result.add(info);
        }
        return result;
    }
}
