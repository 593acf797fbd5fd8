/** Stand-in for the platform's outsourced-process service: Search_ProcDeputeBDetail lists a department's process quote lines (table t_proc_depute_b) over a date range. */
package site.diteng.common.manufacture.services;

import java.util.HashSet;
import java.util.Set;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.IService;
import site.diteng.common.admin.other.exception.WorkingException;

@Component
public class TAppProcDepute implements IService {
    public static final String Table = "t_proc_depute_b";

    /**
     * DeptCode_ (required), TBDate_From, TBDate_To (yyyy-MM-dd, inclusive), deleteRepeatData: keep
     * only the newest line of each part and process.
     */
    public DataSet Search_ProcDeputeBDetail(IHandle handle, DataRow headIn) throws WorkingException {
        String deptCode = headIn.getString("DeptCode_");
        if (Utils.isEmpty(deptCode))
            throw new WorkingException("部门代码不允许为空");
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", Table);
        SqlWhere where = query.addWhere();
        where.eq("CorpNo_", handle.getCorpNo());
        where.eq("DeptCode_", deptCode);
        if (headIn.hasValue("TBDate_From"))
            where.gte("date(TBDate_)", headIn.getString("TBDate_From"));
        if (headIn.hasValue("TBDate_To"))
            where.lte("date(TBDate_)", headIn.getString("TBDate_To"));
        where.build();
        query.add("order by TBDate_ desc, TBNo_ desc, It_");
        query.openReadonly();

        boolean deleteRepeat = "true".equalsIgnoreCase(headIn.getString("deleteRepeatData"))
                || "1".equals(headIn.getString("deleteRepeatData")) || "on".equals(headIn.getString("deleteRepeatData"));
        Set<String> seen = new HashSet<>();
        DataSet dataOut = new DataSet();
        query.first();
        while (query.fetch()) {
            String key = query.getString("PartCode_") + "\u0001" + query.getString("ProcCode_");
            if (deleteRepeat && !seen.add(key))
                continue;
            dataOut.append();
            dataOut.current().copyValues(query.current());
        }
        return dataOut.setState(1);
    }
}
