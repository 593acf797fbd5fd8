package com.sytenix.salary.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Operators;
import cn.cerc.mis.security.Permission;

import com.sytenix.salary.entity.SalaryLevelEntity;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.person.entity.PhrEntity;

@Component
@Description("设置员工薪资等级")
public class SvrSetSalaryLevel implements IService {

    /**
     * 批量设置员工的薪资等级
     *
     * @param dataIn 表头 SalaryLevel_ - 薪资等级代码 <br>
     *               每行 StaffCode_ - 员工代码
     */
    @Permission("hr.data.maintain")
    @Operators("update")
    public DataSet modifySalaryLevel(IHandle handle, DataSet dataIn) throws DataException {
        String level = dataIn.head().getString("SalaryLevel_");
        if (Utils.isEmpty(level))
            throw new WorkingException(Lang.as("薪资等级不允许为空！"));
        if (dataIn.size() == 0)
            throw new WorkingException(Lang.as("请选择要设置薪资等级的员工！"));
        SalaryLevelEntity levelEntity = EntityOne.open(handle, SalaryLevelEntity.class, level)
                .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("薪资等级 %s 不存在！"), level)))
                .get();
        if (levelEntity.getUsed_() != null && levelEntity.getUsed_() == 2)
            throw new WorkingException(String.format(Lang.as("薪资等级 %s 已停用！"), levelEntity.getName_()));

        // 所有员工在同一事务中更新，任何一位不符即全部不更新
        try (Transaction tx = new Transaction(handle)) {
            for (dataIn.first(); dataIn.fetch();) {
                String staffCode = dataIn.getString("StaffCode_");
                EntityOne<PhrEntity> staff = EntityOne.open(handle, PhrEntity.class, staffCode)
                        .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("员工 %s 不存在！"), staffCode)));
                String plan = staff.get().getCalculatePlan_();
                if (!Utils.isEmpty(levelEntity.getCalculatePlan_()) && !levelEntity.getCalculatePlan_().equals(plan))
                    throw new WorkingException(String.format(Lang.as("员工 %s 的薪资方案与薪资等级 %s 的薪资方案不一致！"),
                            staff.get().getName_(), levelEntity.getName_()));
                staff.update(item -> item.setSalaryLevel_(level));
            }
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrSetSalaryLevel.class);
    }
}
