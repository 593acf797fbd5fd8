/*
 * Uploads, replaces, lists and deletes staff attachment images through FrmAttachment, checking
 * p_hr_accessory with rowsOf and the stored file through its URL. setUp gives each test a corp
 * with staff F001, and corpNo is kept because file URLs sit under that corp's folder. The first
 * test follows one record from upload to delete; the second checks requests that must be refused
 * without writing a row.
 */
package com.sytenix.person;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sytenix.WebTest;

import cn.cerc.db.core.DataSet;

class FrmAttachmentTest extends WebTest {
    private String corpNo;

    @BeforeEach
    void setUp() throws Exception {
        // The staff name is what the list search uses later.
        corpNo = newCorp("F001", "张附件");
    }

    @Test
    void uploadShowChangeAndDeleteImages() throws Exception {
        // Known bytes let the download be compared with what was uploaded.
        byte[] first = "first-image".getBytes(StandardCharsets.UTF_8);
        String page = upload("/forms/FrmAttachment.uploadsImg?SupCode_=F001&FileType_=1&Describe_=id", "file1",
                "A.JPG", first);
        assertTrue(page.contains("附件新增成功"), page);
        DataSet rows = rowsOf("p_hr_accessory");
        assertEquals(1, rows.size());
        // The upload named A.JPG is stored in lower case.
        assertEquals("a.jpg", rows.getString("FileName_"));
        assertEquals(1, rows.getInt("FileType_"));
        String uid = rows.getString("UID_");
        String url = rows.getString("FileUrl_");
        // The URL holds the corp and staff code, and the page shows the image from that same URL.
        assertTrue(url.startsWith("/files/" + corpNo + "/hr/F001/") && page.contains("<img src=\"" + url + "\""), page);
        assertArrayEquals(first, download(url).body());

        // a new image replaces the stored one, whose file is removed
        byte[] second = "second-image".getBytes(StandardCharsets.UTF_8);
        // A new file and type 3 on the same UID_ replace the stored image.
        page = upload("/forms/FrmAttachment.modifyImg?UID_=" + uid + "&HCode_=F001&FileType_=3&Describe_=c", "file1",
                "b.jpg", second);
        assertTrue(page.contains("附件信息修改成功"), page);
        String url2 = rowsOf("p_hr_accessory").getString("FileUrl_");
        // The new URL differs, and the next asserts expect the old file to be gone.
        assertTrue(!url2.equals(url) && page.contains(url2));
        assertArrayEquals(second, download(url2).body());
        assertEquals(404, download(url).statusCode());
        assertEquals(3, rowsOf("p_hr_accessory").getInt("FileType_"));

        // the list shows the record with its type
        String list = post("/forms/FrmAttachment", "SearchText_", "张附件", "submit", "submit");
        // 合同 is the label the list is expected to show for type 3.
        assertTrue(list.contains("b.jpg") && list.contains("合同"), list);

        // delete the image only: the record stays without its file
        page = get("/forms/FrmAttachment.deleteImage?uid=" + uid);
        // Only the file goes: the page shows no image and FileUrl_ becomes empty.
        assertTrue(page.contains("文件刪除成功") && !page.contains("<img"), page);
        assertEquals("", rowsOf("p_hr_accessory").getString("FileUrl_"));
        assertEquals(404, download(url2).statusCode());

        // modify without a file keeps the record and changes its fields
        page = upload("/forms/FrmAttachment.modifyImg?UID_=" + uid + "&HCode_=F001&FileType_=2&Describe_=proof",
                "file1", "", new byte[0]);
        // An empty file name and no bytes still count as a change of the record's fields.
        assertTrue(page.contains("附件信息修改成功"), page);
        assertEquals("proof", rowsOf("p_hr_accessory").getString("Describe_"));
        assertEquals(2, rowsOf("p_hr_accessory").getInt("FileType_"));

        // delete the record
        assertTrue(get("/forms/FrmAttachment.delete?uid=" + uid).contains("附件信息删除成功"));
        // Deleting the record leaves no rows for the corp.
        assertEquals(0, rowsOf("p_hr_accessory").size());
    }

    @Test
    void uploadAndDeleteMistakes() throws Exception {
        // no file part at all, and a file without a staff code, go back to the add page
        assertTrue(post("/forms/FrmAttachment.uploadsImg", "SupCode_", "F001").contains("请选择需要上传的文件"));
        // A file with no SupCode_ is refused for the missing staff code.
        assertTrue(upload("/forms/FrmAttachment.uploadsImg?FileType_=1", "file1", "a.jpg", new byte[] { 1 })
                .contains("员工代码不能为空！"));
        // An empty file name is refused as a missing image address.
        assertTrue(upload("/forms/FrmAttachment.uploadsImg?SupCode_=F001", "file1", "", new byte[0]).contains("图片地址不能为空！"));
        // None of the refused uploads wrote a row.
        assertEquals(0, rowsOf("p_hr_accessory").size());
        // a record that is not there
        assertTrue(get("/forms/FrmAttachment.delete?uid=999999").contains("图片信息已不存在"));
    }
}
