/** Stand-in for the platform's operation log levels; append writes a log row (table s_history) kept for the level's time. */
package site.diteng.common.admin.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

public enum HistoryLevel {
    Month3;

    public void append(IHandle handle, String content) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s where 1=0", "s_history");
        query.open();
        query.append();
        query.setValue("CorpNo_", handle.getCorpNo());
        query.setValue("UserCode_", handle.getUserCode());
        query.setValue("Level_", this.ordinal());
        query.setValue("Log_", content);
        query.setValue("AppDate_", new Datetime());
        query.post();
    }
}
