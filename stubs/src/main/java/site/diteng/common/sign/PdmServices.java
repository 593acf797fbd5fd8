package site.diteng.common.sign;

import cn.cerc.mis.client.ServiceSign;

/** Stand-in for the platform's sign class of the product-data services (departments, images) the HR module calls: one nested class per service, one ServiceSign per method. */
public class PdmServices {

    public static class SvrImage {
        public static final ServiceSign append = new ServiceSign("SvrImage.append");
    }

    public static class TAppDept {
        public static final ServiceSign Append = new ServiceSign("TAppDept.Append");
        public static final ServiceSign Download = new ServiceSign("TAppDept.Download");
        public static final ServiceSign Modify = new ServiceSign("TAppDept.Modify");
        public static final ServiceSign appendPosition = new ServiceSign("TAppDept.appendPosition");
        public static final ServiceSign baseAppend = new ServiceSign("TAppDept.baseAppend");
        public static final ServiceSign deletePosition = new ServiceSign("TAppDept.deletePosition");
        public static final ServiceSign deptAccDownload = new ServiceSign("TAppDept.deptAccDownload");
        public static final ServiceSign deptAccModify = new ServiceSign("TAppDept.deptAccModify");
        public static final ServiceSign downloadFleet = new ServiceSign("TAppDept.downloadFleet");
        public static final ServiceSign modifyFleet = new ServiceSign("TAppDept.modifyFleet");
        public static final ServiceSign searchName = new ServiceSign("TAppDept.searchName");
    }
}
