/** Stand-in for the platform's user cache: looks users up in s_userinfo; the configured session user is known even without a row. */
package site.diteng.common.admin.services.cache;

import java.util.Optional;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.ISession;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ServerConfig;
import cn.cerc.db.mysql.MysqlQuery;
import site.diteng.common.admin.entity.UserInfoEntity;

@Component
public class UserList implements IHandle {
    private ISession session;

    @Override
    public ISession getSession() {
        if (session == null) {
            session = new ISession(ServerConfig.getProperty("session.corpNo", "100001"),
                    ServerConfig.getProperty("session.userCode", "admin"), ServerConfig.getProperty("session.userName", "admin"));
        }
        return session;
    }

    @Override
    public void setSession(ISession session) {
        this.session = session;
    }

    public Optional<UserInfoEntity> get(String userCode) {
        if (userCode == null || userCode.isEmpty())
            return Optional.empty();
        MysqlQuery query = new MysqlQuery(this);
        query.add("select * from %s", UserInfoEntity.Table);
        query.addWhere().eq("Code_", userCode).build();
        query.openReadonly();
        if (!query.eof()) {
            UserInfoEntity item = new UserInfoEntity();
            item.setUID_(query.getInt("UID_"));
            item.setCorpNo_(query.getString("CorpNo_"));
            item.setCode_(query.getString("Code_"));
            item.setName_(query.getString("Name_"));
            item.setMobile_(query.getString("Mobile_"));
            item.setSuperUser_(query.getBoolean("SuperUser_"));
            return Optional.of(item);
        }
        // Sign-in is not rebuilt: the user of the settings exists without a row.
        if (userCode.equals(ServerConfig.getProperty("session.userCode", "admin"))) {
            UserInfoEntity item = new UserInfoEntity();
            item.setCorpNo_(ServerConfig.getProperty("session.corpNo", "100001"));
            item.setCode_(userCode);
            item.setName_(ServerConfig.getProperty("session.userName", userCode));
            item.setMobile_("");
            String permissions = ServerConfig.getProperty("session.permissions", "*");
            item.setSuperUser_(java.util.Arrays.stream(permissions.split(",")).anyMatch(s -> "*".equals(s.trim())));
            return Optional.of(item);
        }
        return Optional.empty();
    }

    /** The user's name; the code itself when the user is unknown, "" for an empty code. */
    public String getName(String userCode) {
        if (userCode == null || userCode.isEmpty())
            return "";
        return get(userCode).map(UserInfoEntity::getName_).orElse(userCode);
    }
}
