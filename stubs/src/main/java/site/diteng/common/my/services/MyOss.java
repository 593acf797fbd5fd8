/**
 * Stand-in for the platform's per-corp file storage. Files are kept in the files.dir folder under
 * their key and served back at DitengOss.HOST + "/" + key; the image service records which
 * files belong to which record.
 */
package site.diteng.common.my.services;

import java.io.InputStream;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mongo.MongoOSS;
import cn.cerc.db.mysql.MysqlQuery;
import site.diteng.common.pdm.services.SvrImage;

public class MyOss {
    private final IHandle handle;

    public MyOss(IHandle handle) {
        this.handle = handle;
    }

    public static String url(String key) {
        return DitengOss.HOST + "/" + key;
    }

    /** Stores a file under the key; returns its URL. */
    public String upload(String key, InputStream input) {
        MongoOSS.upload(key, input, null);
        return url(key);
    }

    /**
     * The files recorded (by the image service, table pdm_image) for the folder
     * "&lt;SrcType_&gt;-&lt;Source_&gt;" of the corp: name_, key_ and url_ (the full URL, or the
     * key when fullUrl is false). The bucket and path arguments are not used by this stand-in.
     */
    public DataSet getFileLinkList(String bucket, String corpNo, String path, String folder, boolean fullUrl) {
        DataSet dataSet = new DataSet();
        int dash = folder == null ? -1 : folder.indexOf('-');
        if (dash < 0)
            return dataSet.setOk();
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select FileId_ from %s", SvrImage.Table);
        query.addWhere().eq("CorpNo_", corpNo == null ? handle.getCorpNo() : corpNo)
                .eq("SrcType_", folder.substring(0, dash)).eq("Source_", folder.substring(dash + 1)).build();
        query.openReadonly();
        for (DataRow row : query.records()) {
            String key = row.getString("FileId_");
            dataSet.append();
            dataSet.setValue("name_", key.substring(key.lastIndexOf('/') + 1));
            dataSet.setValue("key_", key);
            dataSet.setValue("url_", fullUrl ? url(key) : key);
        }
        dataSet.first();
        return dataSet.setOk();
    }
}
