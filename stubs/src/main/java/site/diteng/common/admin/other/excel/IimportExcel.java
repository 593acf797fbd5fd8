/**
 * Stand-in for the platform's Excel import callbacks of a form: called once before the rows,
 * once per row, and once after with the per-row results.
 */
package site.diteng.common.admin.other.excel;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.core.IPage;
import cn.cerc.ui.page.ResultMessage;
import site.diteng.common.admin.entity.ImportFileEntity;

public interface IimportExcel {

    /** The form's import page (an ImportExcelPage with its columns). */
    IPage importExcel() throws Exception;

    void importBefore(IHandle handle) throws Exception;

    ImportResult importExecute(IHandle handle, DataRow current);

    void importAfter(IHandle handle, DataSet dataSet, ImportFileEntity importFileEntity, ResultMessage resultMessage)
            throws Exception;
}
