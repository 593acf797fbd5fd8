/**
 * Stand-in for the platform's Excel import page. GET shows an upload form listing the declared
 * columns (with "?template=1" a blank .xlsx with those titles). A POST of an .xlsx (part "file")
 * reads the rows by column title, passes each row to the form's importExecute and shows the
 * per-row results. With "?clearFileId=..." the clear sign undoes an earlier import.
 */
package site.diteng.common.admin.other.excel;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.page.ResultMessage;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.Part;
import site.diteng.common.admin.entity.ImportFileEntity;
import site.diteng.common.my.forms.ui.UICustomPage;

public class ImportExcelPage implements IPage {
    private final AbstractForm form;
    private String menuCode;
    private String funcCode = "importExcel";
    private ServiceSign clearImportDataSign;
    private final Map<String, String> columns = new LinkedHashMap<>();

    public ImportExcelPage(AbstractForm form) {
        this.form = form;
        this.menuCode = form.getId();
    }

    @Override
    public AbstractForm getForm() {
        return form;
    }

    public ImportExcelPage setMenuCode(String menuCode) {
        this.menuCode = menuCode;
        return this;
    }

    public ImportExcelPage setFuncCode(String funcCode) {
        this.funcCode = funcCode;
        return this;
    }

    /** A spreadsheet column: the field code it goes to and the title in the first row. */
    public ImportExcelPage addColumn(String code, String title) {
        columns.put(code, title);
        return this;
    }

    /** The sign that removes what an import created (called with fileId and menuCode). */
    public ImportExcelPage setClearImportDataSign(ServiceSign clearImportDataSign) {
        this.clearImportDataSign = clearImportDataSign;
        return this;
    }

    public IPage show() {
        return this;
    }

    private String action() {
        return "/forms/" + form.getId() + "." + funcCode;
    }

    @Override
    public String execute() throws Exception {
        HttpServletRequest request = form.getRequest();
        String contentType = request.getContentType();
        if ("POST".equalsIgnoreCase(request.getMethod()) && contentType != null
                && contentType.toLowerCase().startsWith("multipart/"))
            return importFile(request.getPart("file"));
        if ("1".equals(request.getParameter("template")))
            return downloadTemplate(form.getResponse());
        UICustomPage page = new UICustomPage(form);
        page.getHeader().setPageTitle(form.getName() + " - 从Excel导入");
        String clearFileId = request.getParameter("clearFileId");
        if (!Utils.isEmpty(clearFileId) && clearImportDataSign != null) {
            ServiceSign svr = clearImportDataSign.callLocal(form, DataRow.of("fileId", clearFileId, "menuCode", menuCode));
            page.setMessage(svr.isFail() ? svr.dataOut().message() : "已清除该次导入的数据");
        }
        new UIComponent(page.getContent()) {
            @Override
            public void output(HtmlWriter html) {
                html.println("<p>请上传 .xlsx 文件，第一行为栏位标题，栏位如下：</p>");
                html.println("<table border=\"1\"><tr><th>标题</th><th>栏位</th></tr>");
                for (Map.Entry<String, String> item : columns.entrySet())
                    html.println("<tr><td>%s</td><td>%s</td></tr>", HtmlWriter.escape(item.getValue()),
                            HtmlWriter.escape(item.getKey()));
                html.println("</table>");
                html.println("<p><a href=\"%s?template=1\">下载Excel模板</a></p>", HtmlWriter.escape(action()));
                html.println("<form method=\"post\" enctype=\"multipart/form-data\" action=\"%s\">",
                        HtmlWriter.escape(action()));
                html.println("<input type=\"file\" name=\"file\" accept=\".xlsx\">");
                html.println("<button type=\"submit\" name=\"submit\" value=\"submit\">导入</button>");
                html.println("</form>");
            }
        };
        return page.execute();
    }

    private String downloadTemplate(HttpServletResponse response) throws Exception {
        try (Workbook book = new XSSFWorkbook()) {
            Row row = book.createSheet(menuCode).createRow(0);
            int i = 0;
            for (String title : columns.values())
                row.createCell(i++).setCellValue(title);
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            response.setHeader("Content-Disposition", "attachment; filename=\"" + menuCode + ".xlsx\"");
            book.write(response.getOutputStream());
        }
        return null;
    }

    private String importFile(Part part) throws Exception {
        UICustomPage page = new UICustomPage(form);
        page.getHeader().setPageTitle(form.getName() + " - 导入结果");
        if (part == null || part.getSize() == 0) {
            page.setMessage("请选择需要导入的Excel文件");
            return page.execute();
        }
        if (!(form instanceof IimportExcel)) {
            page.setMessage("此页面不支持Excel导入");
            return page.execute();
        }
        IimportExcel target = (IimportExcel) form;

        List<DataRow> rows = new ArrayList<>();
        try (InputStream input = part.getInputStream(); Workbook book = new XSSFWorkbook(input)) {
            rows = readRows(book.getSheetAt(0));
        } catch (Exception e) {
            page.setMessage("无法读取Excel文件：" + e.getMessage());
            return page.execute();
        }

        String fileId = Utils.newGuid();
        DataSet results = new DataSet();
        results.head().setValue("FileId_", fileId).setValue("MenuCode_", menuCode)
                .setValue("FileName_", part.getSubmittedFileName());
        List<Integer> uids = new ArrayList<>();
        int okCount = 0;
        target.importBefore(form);
        for (int i = 0; i < rows.size(); i++) {
            DataRow row = rows.get(i);
            ImportResult result;
            try {
                result = target.importExecute(form, row);
            } catch (Exception e) {
                result = new ImportResult(false, 0, e.getMessage());
            }
            results.append();
            results.setValue("Row_", i + 2);
            results.setValue("Result_", result.isResult());
            results.setValue("UID_", result.getUid());
            results.setValue("Message_", result.getMessage());
            if (result.isResult()) {
                okCount++;
                if (result.getUid() > 0)
                    uids.add(result.getUid());
            }
        }
        SvrImportFile.saveAssociateDataUidList(form, fileId, menuCode, uids);
        ResultMessage resultMessage = new ResultMessage();
        resultMessage.setResult(okCount == rows.size());
        resultMessage.setMessage(String.format("共 %d 行，成功 %d 行，失败 %d 行", rows.size(), okCount, rows.size() - okCount));
        target.importAfter(form, results, new ImportFileEntity(), resultMessage);
        page.setMessage(resultMessage.getMessage());

        final boolean canClear = clearImportDataSign != null && !uids.isEmpty();
        new UIComponent(page.getContent()) {
            @Override
            public void output(HtmlWriter html) {
                html.println("<table border=\"1\" class=\"importResult\">");
                html.println("<tr><th>行号</th><th>结果</th><th>UID</th><th>信息</th></tr>");
                results.first();
                while (results.fetch())
                    html.println("<tr><td>%d</td><td>%s</td><td>%d</td><td>%s</td></tr>", results.getInt("Row_"),
                            results.getBoolean("Result_") ? "成功" : "失败", results.getInt("UID_"),
                            HtmlWriter.escape(results.getString("Message_")));
                html.println("</table>");
                html.println("<p><a href=\"%s\">继续导入</a> <a href=\"/forms/%s\">返回</a></p>",
                        HtmlWriter.escape(action()), HtmlWriter.escape(form.getId()));
                if (canClear)
                    html.println("<p><a href=\"%s?clearFileId=%s\">清除本次导入的数据</a></p>",
                            HtmlWriter.escape(action()), HtmlWriter.escape(fileId));
            }
        };
        return page.execute();
    }

    /** Rows after the title row, each as field code -> cell text; columns are found by title (or code). */
    private List<DataRow> readRows(Sheet sheet) {
        List<DataRow> rows = new ArrayList<>();
        Row titles = sheet.getRow(sheet.getFirstRowNum());
        if (titles == null)
            return rows;
        Map<Integer, String> fieldOf = new HashMap<>();
        for (Cell cell : titles) {
            String title = cellText(cell).trim();
            for (Map.Entry<String, String> item : columns.entrySet()) {
                if (title.equals(item.getValue()) || title.equals(item.getKey()))
                    fieldOf.put(cell.getColumnIndex(), item.getKey());
            }
        }
        for (int r = titles.getRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
            Row line = sheet.getRow(r);
            if (line == null)
                continue;
            DataRow row = new DataRow();
            boolean empty = true;
            for (Map.Entry<Integer, String> item : fieldOf.entrySet()) {
                String text = cellText(line.getCell(item.getKey())).trim();
                if (!text.isEmpty())
                    empty = false;
                row.setValue(item.getValue(), text);
            }
            if (!empty)
                rows.add(row);
        }
        return rows;
    }

    private static String cellText(Cell cell) {
        if (cell == null)
            return "";
        CellType type = cell.getCellType();
        if (type == CellType.FORMULA)
            type = cell.getCachedFormulaResultType();
        switch (type) {
        case STRING:
            return cell.getStringCellValue();
        case BOOLEAN:
            return String.valueOf(cell.getBooleanCellValue());
        case NUMERIC:
            if (DateUtil.isCellDateFormatted(cell))
                return new SimpleDateFormat("yyyy-MM-dd").format(cell.getDateCellValue());
            double value = cell.getNumericCellValue();
            if (value == Math.rint(value) && Math.abs(value) < 1e15)
                return String.valueOf((long) value);
            return String.valueOf(value);
        default:
            return "";
        }
    }
}
