package site.diteng.common.sign;

import cn.cerc.mis.client.ServiceSign;

/** Stand-in for the platform's sign class of the manufacturing services the HR module calls: one nested class per service, one ServiceSign per method. */
public class ManufactureServices {

    public static class TAppProcDepute {
        public static final ServiceSign Search_ProcDeputeBDetail = new ServiceSign("TAppProcDepute.Search_ProcDeputeBDetail");
    }
}
