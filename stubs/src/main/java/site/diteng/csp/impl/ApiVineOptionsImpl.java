// Stand-in for the platform's corp options service: one value per (CorpNo_, Code_) in table s_vine_options.
package site.diteng.csp.impl;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import site.diteng.csp.api.ApiVineOptions;

@Component
public class ApiVineOptionsImpl implements ApiVineOptions {
    public static final String Table = "s_vine_options";

    /** The option (CorpNo_, Code_, Name_, Value_) as one record; no record when it was never saved. */
    @Override
    public DataSet getOptionValue(IHandle handle, DataRow headIn) {
        String code = headIn.getString("Code_");
        if (code.isBlank())
            return new DataSet().setMessage("Code_ 不允许为空");
        MysqlQuery query = open(handle, corpNo(handle, headIn), code);
        query.openReadonly();
        DataSet dataOut = new DataSet();
        if (!query.eof()) {
            dataOut.append();
            dataOut.setValue("CorpNo_", query.getString("CorpNo_"));
            dataOut.setValue("Code_", query.getString("Code_"));
            dataOut.setValue("Name_", query.getString("Name_"));
            dataOut.setValue("Value_", query.getString("Value_"));
            dataOut.post();
        }
        return dataOut.setState(1);
    }

    /** Inserts or updates the option's Value_ (and Name_ when given); answers the saved option. */
    @Override
    public DataSet saveOption(IHandle handle, DataRow headIn) {
        String code = headIn.getString("Code_");
        if (code.isBlank())
            return new DataSet().setMessage("Code_ 不允许为空");
        String corpNo = corpNo(handle, headIn);
        MysqlQuery query = open(handle, corpNo, code);
        query.open();
        if (query.eof()) {
            query.append();
            query.setValue("CorpNo_", corpNo);
            query.setValue("Code_", code);
            query.setValue("Name_", headIn.getString("Name_"));
        } else {
            query.edit();
            if (headIn.hasValue("Name_"))
                query.setValue("Name_", headIn.getString("Name_"));
        }
        query.setValue("Value_", headIn.getString("Value_"));
        query.setValue("UpdateUser_", handle.getUserCode());
        query.setValue("UpdateDate_", new Datetime());
        query.post();
        return getOptionValue(handle, DataRow.of("CorpNo_", corpNo, "Code_", code));
    }

    private static String corpNo(IHandle handle, DataRow headIn) {
        return headIn.hasValue("CorpNo_") ? headIn.getString("CorpNo_") : handle.getCorpNo();
    }

    private static MysqlQuery open(IHandle handle, String corpNo, String code) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", Table);
        query.addWhere().eq("CorpNo_", corpNo).eq("Code_", code).build();
        return query;
    }
}
