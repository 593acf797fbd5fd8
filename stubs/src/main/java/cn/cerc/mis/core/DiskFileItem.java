package cn.cerc.mis.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import jakarta.servlet.http.Part;

/**
 * Stand-in for the framework's uploaded item: one part of a multipart request, either a form field
 * or a file. getString() decodes bytes as ISO-8859-1, as the callers expect (they re-decode UTF-8).
 */
public class DiskFileItem {
    private final Part part;

    public DiskFileItem(Part part) {
        this.part = part;
    }

    public String getFieldName() {
        return part.getName();
    }

    /** The file name the browser sent, or null for a form field. */
    public String getName() {
        return part.getSubmittedFileName();
    }

    public boolean isFormField() {
        return part.getSubmittedFileName() == null;
    }

    public long getSize() {
        return part.getSize();
    }

    public InputStream getInputStream() throws IOException {
        return part.getInputStream();
    }

    public String getString() {
        try (InputStream in = part.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getContentType() {
        return part.getContentType();
    }
}
