package com.sytenix.salary.services.func;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;

import site.diteng.common.admin.other.func.FunctionArg;
import site.diteng.common.admin.other.func.FunctionException;
import site.diteng.common.admin.other.func.FunctionManage;
import site.diteng.common.admin.other.func.IFunction;

/**
 * 公式函数 days：月份的天数。
 * <p>
 * days() - 当前资料（YM_）所在月的日历天数，没有 YM_ 时取本月 <br>
 * days(ym) - 指定年月（yyyyMM）的日历天数 <br>
 * days(ym, 1) - 该月的工作日天数（周一至周五） <br>
 * days(ym, 2) - 该月的休息日天数（周六、周日）
 */
public class Function_Days implements IFunction {
    /** 月份天数不需要读取资料，handle 仅为与其它函数一致的调用参数 */
    public Function_Days(IHandle handle) {
    }

    @Override
    public String name() {
        return "days";
    }

    @Override
    public Object call(FunctionManage manage, List<FunctionArg> args) throws FunctionException {
        if (args.size() > 2)
            throw new FunctionException(Lang.as("days 函数最多 2 个参数：days(年月, 类别)"));
        String ym;
        if (args.size() > 0 && !args.get(0).text().isBlank()) {
            ym = args.get(0).text();
        } else {
            DataRow current = manage.current();
            ym = current != null && current.hasValue("YM_") ? current.getString("YM_")
                    : String.format("%1$tY%1$tm", LocalDate.now());
        }
        if (!ym.matches("\\d{6}"))
            throw new FunctionException(String.format(Lang.as("days 函数的年月 %s 不正确，应为 yyyyMM"), ym));
        YearMonth month = YearMonth.of(Integer.parseInt(ym.substring(0, 4)), Integer.parseInt(ym.substring(4)));
        int kind = args.size() > 1 ? (int) args.get(1).number() : 0;
        if (kind == 0)
            return (double) month.lengthOfMonth();
        if (kind != 1 && kind != 2)
            throw new FunctionException(Lang.as("days 函数的类别只能是 0（日历天数）、1（工作日）、2（休息日）"));
        int work = 0;
        for (int day = 1; day <= month.lengthOfMonth(); day++) {
            DayOfWeek week = month.atDay(day).getDayOfWeek();
            if (week != DayOfWeek.SATURDAY && week != DayOfWeek.SUNDAY)
                work++;
        }
        return (double) (kind == 1 ? work : month.lengthOfMonth() - work);
    }
}
