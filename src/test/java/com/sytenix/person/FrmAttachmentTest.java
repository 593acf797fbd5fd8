package com.sytenix.person;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

import cn.cerc.db.core.DataSet;

class FrmAttachmentTest extends WebTest {
    private String corpNo;

    @BeforeEach
    void setUp() throws Exception {
        corpNo = newCorp();
        addStaff("F001", "张附件");
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(m.find(), regex);
        return m.group(1).replace("&amp;", "&");
    }

    /**
     * Posts one file as the upload form does and follows its redirect with a plain GET, as a
     * browser does (the shared client would repeat the multipart content type on the redirect).
     */
    private static String send(String path, String fileName, byte[] content) throws Exception {
        String boundary = "----h12" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"" + fileName
                + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(content);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpResponse<String> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url(path)))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        assertEquals(302, answer.statusCode(), answer.body());
        return get(answer.headers().firstValue("Location").orElseThrow());
    }

    private DataSet rows() {
        DataSet rows = query("select * from p_hr_accessory where CorpNo_=? order by UID_", corpNo);
        rows.first();
        return rows;
    }

    @Test
    void uploadShowChangeAndDeleteImages() throws Exception {
        // the staff is chosen in the selection form, which returns to the add page
        String dialog = find(get("/forms/FrmAttachment.append"), "href=\"(/forms/SelectStaff\\?[^\"]+)\"");
        String pick = find(get(dialog), "href=\"([^\"]*workerCode=F001)\"");
        assertTrue(get(pick).contains("name=\"SupCode_\" value=\"F001\""));

        byte[] first = "first-image".getBytes(StandardCharsets.UTF_8);
        String page = send("/forms/FrmAttachment.uploadsImg?SupCode_=F001&FileType_=1&Describe_=id", "A.JPG", first);
        assertTrue(page.contains("附件新增成功"), page);
        DataSet rows = rows();
        assertEquals(1, rows.size());
        assertEquals("a.jpg", rows.getString("FileName_"));
        assertEquals(1, rows.getInt("FileType_"));
        String uid = rows.getString("UID_");
        String url = rows.getString("FileUrl_");
        assertTrue(url.startsWith("/files/" + corpNo + "/hr/F001/") && page.contains("<img src=\"" + url + "\""), page);
        assertArrayEquals(first, download(url).body());

        // a new image replaces the stored one, whose file is removed
        byte[] second = "second-image".getBytes(StandardCharsets.UTF_8);
        page = send("/forms/FrmAttachment.modifyImg?UID_=" + uid + "&HCode_=F001&FileType_=3&Describe_=c",
                "b.jpg", second);
        assertTrue(page.contains("附件信息修改成功"), page);
        String url2 = rows().getString("FileUrl_");
        assertTrue(!url2.equals(url) && page.contains(url2));
        assertArrayEquals(second, download(url2).body());
        assertEquals(404, download(url).statusCode());
        assertEquals(3, rows().getInt("FileType_"));

        // the list shows the record with its type
        String list = post("/forms/FrmAttachment", "SearchText_", "张附件", "submit", "submit");
        assertTrue(list.contains("b.jpg") && list.contains("合同"), list);

        // delete the image only: the record stays without its file
        page = get("/forms/FrmAttachment.deleteImage?uid=" + uid);
        assertTrue(page.contains("文件刪除成功") && !page.contains("<img"), page);
        assertEquals("", rows().getString("FileUrl_"));
        assertEquals(404, download(url2).statusCode());

        // modify without a file keeps the record and changes its fields
        page = send("/forms/FrmAttachment.modifyImg?UID_=" + uid + "&HCode_=F001&FileType_=2&Describe_=proof",
                "", new byte[0]);
        assertTrue(page.contains("附件信息修改成功"), page);
        assertEquals("proof", rows().getString("Describe_"));
        assertEquals(2, rows().getInt("FileType_"));

        // delete the record
        assertTrue(get("/forms/FrmAttachment.delete?uid=" + uid).contains("附件信息删除成功"));
        assertEquals(0, rows().size());
    }

    @Test
    void uploadAndDeleteMistakes() throws Exception {
        // no file part at all, and a file without a staff code, go back to the add page
        assertTrue(post("/forms/FrmAttachment.uploadsImg", "SupCode_", "F001").contains("请选择需要上传的文件"));
        assertTrue(send("/forms/FrmAttachment.uploadsImg?FileType_=1", "a.jpg", new byte[] { 1 })
                .contains("员工代码不能为空！"));
        assertTrue(send("/forms/FrmAttachment.uploadsImg?SupCode_=F001", "", new byte[0]).contains("图片地址不能为空！"));
        assertEquals(0, rows().size());
        // a record that is not there
        assertTrue(get("/forms/FrmAttachment.delete?uid=999999").contains("图片信息已不存在"));
    }
}
