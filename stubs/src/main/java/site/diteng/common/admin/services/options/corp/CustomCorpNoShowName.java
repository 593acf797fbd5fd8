/** Stand-in for the platform's corp option "name shown for the corp"; unset means the corp no itself. */
package site.diteng.common.admin.services.options.corp;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import site.diteng.csp.api.ApiVineOptions;
import site.diteng.csp.api.CspServer;

@Component
public class CustomCorpNoShowName {

    public String getValue(IHandle handle) {
        DataSet dataOut = CspServer.target(ApiVineOptions.class).getOptionValue(handle,
                DataRow.of("CorpNo_", handle.getCorpNo(), "Code_", CustomCorpNoShowName.class.getSimpleName()));
        if (dataOut.isOk() && !dataOut.eof() && !dataOut.getString("Value_").isBlank())
            return dataOut.getString("Value_");
        return handle.getCorpNo();
    }
}
