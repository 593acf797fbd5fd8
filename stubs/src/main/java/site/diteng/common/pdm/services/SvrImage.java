/** Stand-in for the platform's image service: append records uploaded files (FileId_ under files.dir) in table pdm_image under the owner SrcType_ + "-" + Source_. */
package site.diteng.common.pdm.services;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.IService;
import site.diteng.common.admin.other.exception.WorkingException;

@Component
public class SvrImage implements IService {
    public static final String Table = "pdm_image";

    /** Head: Source_, SrcType_, OwnerPage_; body: FileId_ (path of the file under files.dir). */
    public DataSet append(IHandle handle, DataSet dataIn) throws WorkingException {
        DataRow head = dataIn.head();
        String source = head.getString("Source_");
        String srcType = head.getString("SrcType_");
        if (Utils.isEmpty(source) || Utils.isEmpty(srcType))
            throw new WorkingException("图片所属的来源不允许为空");
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s where 1=0", Table);
        query.open();
        int total = 0;
        dataIn.first();
        while (dataIn.fetch()) {
            String fileId = dataIn.getString("FileId_");
            if (Utils.isEmpty(fileId))
                continue;
            query.append();
            query.setValue("CorpNo_", handle.getCorpNo());
            query.setValue("SrcType_", srcType);
            query.setValue("Source_", source);
            query.setValue("OwnerPage_", head.getString("OwnerPage_"));
            query.setValue("FileId_", fileId);
            query.setValue("AppUser_", handle.getUserCode());
            query.setValue("AppDate_", new Datetime());
            query.post();
            total++;
        }
        DataSet dataOut = new DataSet();
        dataOut.head().setValue("Total_", total);
        return dataOut.setState(1);
    }
}
