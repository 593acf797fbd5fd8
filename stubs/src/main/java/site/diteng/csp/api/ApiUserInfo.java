package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Stand-in for the platform's user API. searchUsers takes a DataSet whose head names user codes
 * (any fields) and answers the users found, with Code_ and Name_.
 */
public interface ApiUserInfo {

    DataSet searchUsers(IHandle handle, DataSet dataIn);
}
