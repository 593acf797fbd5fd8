package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/** Stand-in for the platform's short QR code API: create a code for a target, read it back by code_. */
public interface ApiQRCode {

    DataSet create(IHandle handle, DataRow headIn);

    DataSet download(IHandle handle, DataRow headIn);
}
