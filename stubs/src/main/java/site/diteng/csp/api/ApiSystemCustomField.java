package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/** Stand-in for the platform's custom field API: the custom fields of a table (TCode_) or column (Col_). */
public interface ApiSystemCustomField {

    DataSet search(IHandle handle, DataRow headIn);
}
