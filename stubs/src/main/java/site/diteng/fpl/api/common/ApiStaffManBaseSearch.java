package site.diteng.fpl.api.common;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Stand-in for the platform's staff base-search API (find staff by Name_ / Mobile_ in the head),
 * implemented by the project's SvrStaffManBaseSearch.
 */
public interface ApiStaffManBaseSearch {

    DataSet execute(IHandle handle, DataSet dataIn) throws Exception;
}
