/** Stand-in for the platform's corp option "salary work year-month" (yyyyMM); unset means the previous month. */
package site.diteng.common.admin.services.options.corp;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import site.diteng.csp.api.ApiVineOptions;
import site.diteng.csp.api.CspServer;

@Component
public class SalaryWorkYM {

    public String getKey() {
        return SalaryWorkYM.class.getSimpleName();
    }

    public String getTitle() {
        return "薪资计算工作年月";
    }

    /** The corp's work month, e.g. "202404"; the month before the current one when not set. */
    public static String value(IHandle handle) {
        DataSet dataOut = CspServer.target(ApiVineOptions.class).getOptionValue(handle,
                DataRow.of("CorpNo_", handle.getCorpNo(), "Code_", SalaryWorkYM.class.getSimpleName()));
        if (dataOut.isOk() && !dataOut.eof()) {
            String value = dataOut.getString("Value_").trim();
            if (value.matches("\\d{6}"))
                return value;
        }
        return YearMonth.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyyMM"));
    }
}
