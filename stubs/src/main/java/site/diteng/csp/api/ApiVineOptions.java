package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/** Stand-in for the platform's corp options API: read and save one option (CorpNo_, Code_) value. */
public interface ApiVineOptions {

    DataSet getOptionValue(IHandle handle, DataRow headIn);

    DataSet saveOption(IHandle handle, DataRow headIn);
}
