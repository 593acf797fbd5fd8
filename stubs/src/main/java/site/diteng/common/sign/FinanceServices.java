package site.diteng.common.sign;

import cn.cerc.mis.client.ServiceSign;

/** Stand-in for the platform's sign class of the finance services the HR module calls: one nested class per service, one ServiceSign per method. */
public class FinanceServices {

    public static class SvrAccountingObj {
        public static final ServiceSign append = new ServiceSign("SvrAccountingObj.append");
    }

    public static class SvrSalarySummary {
        public static final ServiceSign search = new ServiceSign("SvrSalarySummary.search");
        public static final ServiceSign wareToAccBook = new ServiceSign("SvrSalarySummary.wareToAccBook");
        public static final ServiceSign yearMonthTotal = new ServiceSign("SvrSalarySummary.yearMonthTotal");
    }
}
