package cn.cerc.mis.core;

import java.util.ArrayList;
import java.util.List;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.Part;

/**
 * Stand-in for the framework's multipart reader: the parts of the form's request (files and fields,
 * in the order the browser sent them); empty when the request is not multipart.
 */
public class MultipartFiles {

    /** Names of the file inputs of upload forms. */
    public enum MultipartFileEnum {
        file1,
        file2,
        file3,
        file4,
        file5;
    }

    public static List<DiskFileItem> get(AbstractForm form) throws Exception {
        List<DiskFileItem> items = new ArrayList<>();
        HttpServletRequest request = form.getRequest();
        String contentType = request.getContentType();
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
            return items;
        }
        for (Part part : request.getParts()) {
            items.add(new DiskFileItem(part));
        }
        return items;
    }
}
