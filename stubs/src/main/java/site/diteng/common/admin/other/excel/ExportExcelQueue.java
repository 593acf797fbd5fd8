/**
 * Stand-in for the platform's Excel export. export() runs again the service call remembered under
 * the request's "service"/"exportKey" parameters (see ServiceSign.getExportKey); exportDirect()
 * runs the given sign with getDataIn(). Either way the rows of the answer are sent back as an
 * .xlsx download (a page with the message when the call fails).
 */
package site.diteng.common.admin.other.excel;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.FieldMeta;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.core.IPage;
import jakarta.servlet.http.HttpServletResponse;
import site.diteng.common.my.forms.ui.UICustomPage;

public class ExportExcelQueue {
    private final AbstractForm form;
    private final ServiceSign sign;
    private final DataSet dataIn = new DataSet();

    public ExportExcelQueue(AbstractForm form) {
        this(form, null);
    }

    public ExportExcelQueue(AbstractForm form, ServiceSign sign) {
        this.form = form;
        this.sign = sign;
    }

    /** What exportDirect passes to the sign. */
    public DataSet getDataIn() {
        return dataIn;
    }

    public IPage export(String fileName, String funcCode) {
        String service = form.getRequest().getParameter("service");
        String exportKey = form.getRequest().getParameter("exportKey");
        if (service == null || exportKey == null)
            return new UICustomPage(form).setMessage("导出参数不完整：缺少 service 或 exportKey");
        ServiceSign result = ServiceSign.callExport(form, service, exportKey);
        return toPage(result, fileName);
    }

    public IPage exportDirect(String fileName, String funcCode) {
        if (sign == null)
            return new UICustomPage(form).setMessage("没有指定导出的服务");
        ServiceSign result = sign.callLocal(form, dataIn);
        return toPage(result, fileName);
    }

    private IPage toPage(ServiceSign result, String fileName) {
        if (result.isFail())
            return new UICustomPage(form).setMessage(result.dataOut().message());
        DataSet dataOut = result.dataOut();
        return new IPage() {
            @Override
            public AbstractForm getForm() {
                return form;
            }

            @Override
            public String execute() throws Exception {
                write(form.getResponse(), dataOut, fileName);
                return null;
            }
        };
    }

    private static void write(HttpServletResponse response, DataSet dataSet, String fileName) throws Exception {
        try (Workbook book = new XSSFWorkbook()) {
            Sheet sheet = book.createSheet("data");
            Row title = sheet.createRow(0);
            int col = 0;
            for (FieldMeta meta : dataSet.fields()) {
                String name = meta.name();
                title.createCell(col++).setCellValue(name == null || name.isEmpty() ? meta.code() : name);
            }
            int r = 1;
            for (DataRow record : dataSet.records()) {
                Row row = sheet.createRow(r++);
                col = 0;
                for (FieldMeta meta : dataSet.fields()) {
                    Cell cell = row.createCell(col++);
                    Object value = record.getValue(meta.code());
                    if (value == null)
                        cell.setBlank();
                    else if (value instanceof Number number)
                        cell.setCellValue(number.doubleValue());
                    else if (value instanceof Boolean flag)
                        cell.setCellValue(flag);
                    else
                        cell.setCellValue(record.getString(meta.code()));
                }
            }
            String name = URLEncoder.encode(fileName + ".xlsx", StandardCharsets.UTF_8).replace("+", "%20");
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + name);
            book.write(response.getOutputStream());
        }
    }
}
