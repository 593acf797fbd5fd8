/** Stand-in for the platform's document number builder: type + yyMM + a 4-digit serial per corp, type and month (table s_tbno). */
package site.diteng.common.admin.utils;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import site.diteng.common.admin.other.TBType;

public class BuildTBNo {

    /** The next number, e.g. "AC24050001"; the counter row is locked while it is read and raised. */
    public static synchronized String CreateOfTB(IHandle handle, TBType tbType) {
        String ym = YearMonth.now().format(DateTimeFormatter.ofPattern("yyMM"));
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "s_tbno");
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("TB_", tbType.name()).eq("YM_", ym).build();
        query.add("for update");
        query.open();
        int serial;
        if (query.eof()) {
            serial = 1;
            query.append();
            query.setValue("CorpNo_", handle.getCorpNo());
            query.setValue("TB_", tbType.name());
            query.setValue("YM_", ym);
        } else {
            serial = query.getInt("MaxNo_") + 1;
            query.edit();
        }
        query.setValue("MaxNo_", serial);
        query.post();
        return String.format("%s%s%04d", tbType.name(), ym, serial);
    }
}
