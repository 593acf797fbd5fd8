package site.diteng.fpl.api.common;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.core.DataQueryException;
import cn.cerc.mis.core.DataValidateException;
import site.diteng.common.admin.other.exception.UserNotFindException;
import site.diteng.common.admin.other.exception.WorkingException;

/** Stand-in for the platform's staff API, implemented by the project's SvrStaffMan. */
public interface ApiStaffMan {

    DataSet search(IHandle handle, DataRow headIn) throws UserNotFindException;

    DataSet searchProbation(IHandle handle, DataRow headIn) throws WorkingException, DataValidateException;

    DataSet searchContractExpiration(IHandle handle, DataRow headIn) throws WorkingException, DataValidateException;

    DataSet append(IHandle handle, DataRow headIn)
            throws DataValidateException, DataQueryException, ServiceExecuteException;

    DataSet modify(IHandle handle, DataRow headIn) throws DataValidateException, WorkingException;

    DataSet download(IHandle handle, DataSet dataIn);

    DataSet delete(IHandle handle, DataRow headIn) throws DataValidateException, WorkingException;

    DataSet updateStaffMan(IHandle handle, DataSet dataIn) throws DataValidateException, DataQueryException;
}
