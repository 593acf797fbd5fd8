// Stand-in for the platform's short QR code service: registers codes in s_qrcode and reads them back by code.
package site.diteng.csp.impl;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import site.diteng.common.admin.entity.QRCodeEntity;
import site.diteng.csp.api.ApiQRCode;

@Component
public class ApiQRCodeImpl implements ApiQRCode {

    /**
     * headIn holds the entity's fields (Code_, Name_, Data_, Class_, ExpirationTime_, CorpNo_). The given
     * Code_ is kept when free, otherwise a new one is drawn. Answers the stored code as one record.
     */
    @Override
    public DataSet create(IHandle handle, DataRow headIn) {
        String corpNo = headIn.hasValue("CorpNo_") ? headIn.getString("CorpNo_") : handle.getCorpNo();
        String code = headIn.getString("Code_").trim();
        if (code.isEmpty() || code.length() > 20 || exists(handle, code)) {
            do {
                code = Utils.getStrRandom(9);
            } while (exists(handle, code));
        }
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", QRCodeEntity.Table);
        query.addWhere().eq("Code_", code).build();
        query.open();
        query.append();
        query.setValue("CorpNo_", corpNo);
        query.setValue("Code_", code);
        query.setValue("Name_", headIn.getString("Name_"));
        query.setValue("Data_", headIn.getString("Data_"));
        query.setValue("Class_", headIn.getString("Class_"));
        Datetime expiration = headIn.getDatetime("ExpirationTime_");
        query.setValue("ExpirationTime_", expiration.isEmpty() ? null : expiration);
        query.post();
        return download(handle, DataRow.of("code_", code));
    }

    /** The code named by code_ (Code_ accepted too): one record, none when unknown. */
    @Override
    public DataSet download(IHandle handle, DataRow headIn) {
        String code = headIn.hasValue("code_") ? headIn.getString("code_") : headIn.getString("Code_");
        DataSet dataOut = new DataSet();
        if (code.isBlank())
            return dataOut.setMessage("code_ 不允许为空");
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", QRCodeEntity.Table);
        query.addWhere().eq("Code_", code.trim()).build();
        query.openReadonly();
        if (!query.eof()) {
            dataOut.append();
            dataOut.setValue("corp_no_", query.getString("CorpNo_"));
            dataOut.setValue("code_", query.getString("Code_"));
            dataOut.setValue("name_", query.getString("Name_"));
            dataOut.setValue("data_", query.getString("Data_"));
            dataOut.setValue("class_", query.getString("Class_"));
            Datetime expiration = query.getDatetime("ExpirationTime_");
            dataOut.setValue("expiration_time_", expiration.isEmpty() ? null : expiration);
            dataOut.post();
        }
        return dataOut.setState(1);
    }

    private boolean exists(IHandle handle, String code) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select Code_ from %s", QRCodeEntity.Table);
        query.addWhere().eq("Code_", code).build();
        query.openReadonly();
        return !query.eof();
    }
}
