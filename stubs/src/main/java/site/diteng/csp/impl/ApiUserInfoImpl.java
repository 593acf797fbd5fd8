// Stand-in for the platform's user API service: resolves user codes to users from s_userinfo (the settings' user without a row too).
package site.diteng.csp.impl;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import site.diteng.common.admin.entity.UserInfoEntity;
import site.diteng.common.admin.services.cache.UserList;
import site.diteng.csp.api.ApiUserInfo;

@Component
public class ApiUserInfoImpl implements ApiUserInfo {

    @Autowired
    private UserList userList;

    /**
     * Every non-empty value of dataIn's head (whatever its field name), and the Code_ of its records,
     * is a user code; answers one record (Code_, Name_, Mobile_) per distinct code found.
     */
    @Override
    public DataSet searchUsers(IHandle handle, DataSet dataIn) {
        Set<String> codes = new LinkedHashSet<>();
        if (dataIn != null) {
            for (Object value : dataIn.head().items().values()) {
                if (value != null && !value.toString().isBlank())
                    codes.add(value.toString().trim());
            }
            for (DataRow row : dataIn) {
                if (row.hasValue("Code_"))
                    codes.add(row.getString("Code_").trim());
            }
        }
        DataSet dataOut = new DataSet();
        for (String code : codes) {
            Optional<UserInfoEntity> user = userList.get(code);
            if (user.isEmpty())
                continue;
            dataOut.append();
            dataOut.setValue("Code_", user.get().getCode_());
            dataOut.setValue("Name_", user.get().getName_());
            dataOut.setValue("Mobile_", user.get().getMobile_());
            dataOut.post();
        }
        return dataOut.setState(1);
    }
}
