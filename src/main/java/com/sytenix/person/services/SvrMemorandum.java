/*
 * Spring service for dated behaviour notes (memos) about employees of the caller's corp. search
 * joins each memo to the employee table for the name and filters by id, employee, title, type and
 * date range. append, modify and delete each change a single memo, with modify and delete finding
 * it by UID_. Memo type is an integer from 0 to MAX_TYPE and is range-checked on every append and
 * modify.
 */
package com.sytenix.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.IService;

import com.sytenix.person.entity.PmemorandumEntity;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.person.entity.PhrEntity;

@Description(value = "员工行为记录（备忘录）")
@Component
public class SvrMemorandum implements IService {
    // 备忘类型：0备注,1档案变更,2考评,3调薪,4考勤,5调职,6其它
    private static final int MAX_TYPE = 6;

    public DataSet search(IHandle handle, DataRow headIn) throws WorkingException {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select m.*,p.Name_ from %s m", "p_memorandum");
        // The left join keeps memos whose employee code has no employee row. For those, Name_ is
        // null, so SearchText can match only the title.
        query.add("left join %s p on p.CorpNo_=m.CorpNo_ and p.Code_=m.HCode_", "p_hr");
        SqlWhere where = query.addWhere();
        where.eq("m.CorpNo_", handle.getCorpNo());
        if (headIn.hasValue("UID_"))
            where.eq("m.UID_", headIn.getInt("UID_"));
        if (headIn.hasValue("HCode_"))
            where.eq("m.HCode_", headIn.getString("HCode_"));
        if (headIn.hasValue("Title_"))
            where.eq("m.Title_", headIn.getString("Title_"));
        // Type_ 为 -1 时表示全部类型
        if (headIn.hasValue("Type_") && headIn.getInt("Type_") != -1)
            where.eq("m.Type_", headIn.getInt("Type_"));
        // DateFrom is widened to the start of its day and DateTo to the end of its day, so both
        // days are included. Setting both to the same date returns that whole day.
        if (headIn.hasValue("DateFrom"))
            where.gte("m.Date_", headIn.getDatetime("DateFrom").toDayStart());
        if (headIn.hasValue("DateTo"))
            where.lte("m.Date_", headIn.getDatetime("DateTo").toDayEnd());
        if (headIn.hasValue("SearchText")) {
            String searchText = headIn.getString("SearchText").trim();
            where.AND().like("p.Name_", searchText, SqlWhere.LinkOptionEnum.All)
                    .or().like("m.Title_", searchText, SqlWhere.LinkOptionEnum.All);
        }
        where.build();
        // Newest memos come first; UID_ breaks ties between memos with the same Date_.
        query.add("order by m.Date_ desc,m.UID_ desc");
        query.openReadonly();
        // 按 UID_ 查询单笔记录时，记录必须存在
        if (headIn.hasValue("UID_") && query.eof())
            throw new WorkingException(Lang.as("该条记录不存在"));
        return query.setState(1);
    }

    // 新增备忘，返回新记录的 UID_
    public DataSet append(IHandle handle, DataRow headIn) throws WorkingException {
        String hcode = headIn.getString("HCode_");
        if (Utils.isEmpty(hcode))
            throw new WorkingException(Lang.as("员工代码不能为空"));
        EntityOne.open(handle, PhrEntity.class, hcode)
                .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("员工编号%s不存在，无法添加"), hcode)));
        // Type_ defaults to 0 when omitted; values such as 7 or -1 are rejected.
        int type = headIn.hasValue("Type_") ? headIn.getInt("Type_") : 0;
        if (type < 0 || type > MAX_TYPE)
            throw new WorkingException(Lang.as("备忘类型不正确"));

        // CorpNo_ is set explicitly on insert. The returned entity carries the new UID_, which is
        // sent back in the head.
        PmemorandumEntity entity = EntityMany.open(handle, PmemorandumEntity.class).insert(item -> {
            item.setCorpNo_(handle.getCorpNo());
            item.setHCode_(hcode);
            item.setTitle_(headIn.getString("Title_"));
            // A missing Date_ stores the current time.
            item.setDate_(headIn.hasValue("Date_") ? headIn.getDatetime("Date_") : new Datetime());
            item.setType_(type);
            item.setContent_(headIn.getString("Content_"));
        });

        DataSet dataOut = new DataSet();
        dataOut.head().setValue("UID_", entity.getUID_());
        return dataOut.setState(1);
    }

    // 修改备忘，员工代码不允许修改
    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException {
        // All inputs are checked before the record is read: UID_, a non-blank title, Date_, and a
        // type from 0 to MAX_TYPE.
        if (!headIn.hasValue("UID_"))
            throw new WorkingException(Lang.as("UID_ 不允许为空"));
        String title = headIn.getString("Title_").trim();
        if (Utils.isEmpty(title))
            throw new WorkingException(Lang.as("标题不允许为空"));
        if (!headIn.hasValue("Date_"))
            throw new WorkingException(Lang.as("日期不允许为空"));
        int type = headIn.getInt("Type_");
        if (type < 0 || type > MAX_TYPE)
            throw new WorkingException(Lang.as("备忘类型不正确"));

        EntityOne<PmemorandumEntity> entity = EntityOne.open(handle, PmemorandumEntity.class,
                where -> where.eq("UID_", headIn.getInt("UID_")));
        entity.isEmptyThrow(() -> new WorkingException(Lang.as("该条记录不存在")));
        // HCode_ is not touched, so the memo stays with its employee.
        entity.update(item -> {
            item.setTitle_(title);
            item.setDate_(headIn.getDatetime("Date_"));
            item.setType_(type);
            item.setContent_(headIn.getString("Content_"));
        });
        return entity.dataSet().setState(1);
    }

    public boolean delete(IHandle handle, DataRow headIn) throws WorkingException {
        if (!headIn.hasValue("UID_"))
            throw new WorkingException(Lang.as("UID_ 不允许为空"));
        EntityOne<PmemorandumEntity> entity = EntityOne.open(handle, PmemorandumEntity.class,
                where -> where.eq("UID_", headIn.getInt("UID_")));
        entity.isEmptyThrow(() -> new WorkingException(Lang.as("该条记录不存在")));
        entity.delete();
        return true;
    }
}
