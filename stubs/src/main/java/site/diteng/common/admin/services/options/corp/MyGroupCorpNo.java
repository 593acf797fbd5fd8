/** Stand-in for the platform's corp option "my group (parent) corp no"; empty when the corp is in no group. */
package site.diteng.common.admin.services.options.corp;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import site.diteng.csp.api.ApiVineOptions;
import site.diteng.csp.api.CspServer;

@Component
public class MyGroupCorpNo {

    public String getValue(IHandle handle) {
        DataSet dataOut = CspServer.target(ApiVineOptions.class).getOptionValue(handle,
                DataRow.of("CorpNo_", handle.getCorpNo(), "Code_", MyGroupCorpNo.class.getSimpleName()));
        if (dataOut.isOk() && !dataOut.eof())
            return dataOut.getString("Value_").trim();
        return "";
    }
}
