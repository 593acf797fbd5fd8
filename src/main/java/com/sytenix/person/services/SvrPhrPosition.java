/*
 * Spring service for the caller's corp's job positions, each with a code, a unique name, a post
 * coefficient and an enabled flag. When no code is supplied, nextCode generates one in the P001
 * form; getCode returns the next one to a client. Writes check name and code uniqueness and a
 * non-negative coefficient, and modify refuses disabled positions. updateEnable switches the flag.
 * search and updateEnable both read Enable_ through isEnable, so they interpret it the same way.
 */
package com.sytenix.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.IService;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.person.entity.PhrPositionEntity;

@Description(value = "员工职位设置")
@Component
public class SvrPhrPosition implements IService {

    // 查询职位，Enable_ 为空时查询全部
    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", PhrPositionEntity.Table);
        SqlWhere where = query.addWhere();
        where.eq("CorpNo_", handle.getCorpNo());
        // An Enable_ that is present but is neither "1" nor "true" filters for disabled positions
        // (0).
        if (headIn.hasValue("Enable_"))
            where.eq("Enable_", isEnable(headIn) ? 1 : 0);
        if (headIn.hasValue("SearchText_")) {
            String searchText = headIn.getString("SearchText_").trim();
            where.AND().like("Code_", searchText, SqlWhere.LinkOptionEnum.All)
                    .or().like("Name_", searchText, SqlWhere.LinkOptionEnum.All)
                    .or().like("Remark_", searchText, SqlWhere.LinkOptionEnum.All);
        }
        where.build();
        query.add("order by Code_");
        query.openReadonly();
        return query.setState(1);
    }

    // 回显
    public DataSet download(IHandle handle, DataRow headIn) throws WorkingException {
        String code = headIn.getString("Code_");
        if (Utils.isEmpty(code))
            throw new WorkingException(Lang.as("职位代码不允许为空！"));
        EntityOne<PhrPositionEntity> entity = EntityOne.open(handle, PhrPositionEntity.class, code);
        entity.isEmptyThrow(() -> new WorkingException(String.format(Lang.as("职位代码 %s 不存在！"), code)));
        return entity.dataSet().setState(1);
    }

    // 取得新职位代码：P001、P002 ...
    public DataSet getCode(IHandle handle, DataRow headIn) {
        // The code is put both in the head and in one body row, so callers can read it from either
        // place. nextCode only reads, so repeated calls return the same code until a position is
        // inserted.
        DataSet dataOut = new DataSet();
        String code = nextCode(handle);
        dataOut.head().setValue("Code_", code);
        dataOut.append();
        dataOut.setValue("Code_", code);
        return dataOut.setState(1);
    }

    // 新增职位，默认启用
    public DataSet append(IHandle handle, DataRow headIn) throws WorkingException {
        String name = headIn.getString("Name_").trim();
        if (Utils.isEmpty(name))
            throw new WorkingException(Lang.as("职位名称不允许为空！"));
        // A supplied Code_ is used as given, trimmed; otherwise the next P code is generated.
        // PostCoefficient_ defaults to 1 and may be 0 but not negative.
        String code = headIn.hasValue("Code_") ? headIn.getString("Code_").trim() : nextCode(handle);
        double postCoefficient = headIn.hasValue("PostCoefficient_") ? headIn.getDouble("PostCoefficient_") : 1;
        if (postCoefficient < 0)
            throw new WorkingException(Lang.as("岗位系数不能小于0！"));

        // 员工资料按职位名称选择职位，所以名称不允许重复
        EntityMany.open(handle, PhrPositionEntity.class, where -> where.eq("Name_", name))
                .isPresentThrow(() -> new WorkingException(String.format(Lang.as("职位名称 %s 已存在！"), name)));
        // The name is checked before the code, so when both clash the name error is reported.
        // isPresentThrow leaves an empty entity for orElseInsert to fill; new positions start
        // enabled.
        EntityOne<PhrPositionEntity> entity = EntityOne.open(handle, PhrPositionEntity.class, code)
                .isPresentThrow(() -> new WorkingException(String.format(Lang.as("职位代码 %s 已存在！"), code)));
        entity.orElseInsert(item -> {
            item.setCode_(code);
            item.setName_(name);
            item.setPostCoefficient_(postCoefficient);
            item.setEnable_(true);
            item.setRemark_(headIn.getString("Remark_"));
        });
        return entity.dataSet().setState(1);
    }

    // 修改职位，已停用的职位不允许修改
    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException {
        String code = headIn.getString("Code_");
        String name = headIn.getString("Name_").trim();
        if (Utils.isEmpty(code))
            throw new WorkingException(Lang.as("职位代码不允许为空！"));
        if (Utils.isEmpty(name))
            throw new WorkingException(Lang.as("职位名称不允许为空！"));
        double postCoefficient = headIn.hasValue("PostCoefficient_") ? headIn.getDouble("PostCoefficient_") : 1;
        if (postCoefficient < 0)
            throw new WorkingException(Lang.as("岗位系数不能小于0！"));

        EntityOne<PhrPositionEntity> entity = EntityOne.open(handle, PhrPositionEntity.class, code)
                .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("职位代码 %s 不存在！"), code)));
        // A null Enable_ counts as disabled, since only Boolean.TRUE passes.
        if (!Boolean.TRUE.equals(entity.get().getEnable_()))
            throw new WorkingException(String.format(Lang.as("职位 %s 已停用，不允许修改！"), code));
        // The name check excludes this position's own code, so saving without renaming does not
        // clash with itself.
        EntityMany.open(handle, PhrPositionEntity.class, where -> where.eq("Name_", name).neq("Code_", code))
                .isPresentThrow(() -> new WorkingException(String.format(Lang.as("职位名称 %s 已存在！"), name)));
        // Code_ and Enable_ are not changed here; the flag is changed only through updateEnable.
        entity.update(item -> {
            item.setName_(name);
            item.setPostCoefficient_(postCoefficient);
            item.setRemark_(headIn.getString("Remark_"));
        });
        return entity.dataSet().setState(1);
    }

    // 启用或停用职位：Enable_ 为 1 启用，其它值停用
    public DataSet updateEnable(IHandle handle, DataRow headIn) throws WorkingException {
        String code = headIn.getString("Code_");
        if (Utils.isEmpty(code))
            throw new WorkingException(Lang.as("职位代码不允许为空！"));
        // updateEnable does not check the current flag, so it can re-enable a disabled position
        // that modify refuses to edit.
        boolean enable = isEnable(headIn);
        EntityOne<PhrPositionEntity> entity = EntityOne.open(handle, PhrPositionEntity.class, code)
                .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("职位代码 %s 不存在！"), code)));
        entity.update(item -> item.setEnable_(enable));
        return entity.dataSet().setState(1);
    }

    // Enable_ 为 1 或 true 表示启用
    private boolean isEnable(DataRow headIn) {
        String value = headIn.getString("Enable_").trim();
        // "1" must match exactly, while "true" matches ignoring case. "yes", "0" and blank all
        // mean disabled.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    // 取帐套内 P+数字 形式的最大职位代码加 1
    private String nextCode(IHandle handle) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select Code_ from %s", PhrPositionEntity.Table);
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).build();
        query.openReadonly();
        int lastNo = 0;
        // Scans every code in the corp, skipping any not in P+digits form. Example: P001, P012 and
        // ABC give lastNo 12 and the result P013. %03d only pads, so the code after P999 is P1000.
        while (query.fetch()) {
            String value = query.getString("Code_");
            if (value.matches("P\\d+"))
                lastNo = Math.max(lastNo, Utils.strToIntDef(value.substring(1), 0));
        }
        return "P" + String.format("%03d", lastNo + 1);
    }
}
