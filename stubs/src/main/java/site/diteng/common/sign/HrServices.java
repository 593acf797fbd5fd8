package site.diteng.common.sign;

import cn.cerc.mis.client.ServiceSign;

/** Stand-in for the platform's sign class of the HR services (staff, attendance, salary): one nested class per service, one ServiceSign per method. */
public class HrServices {

    public static class SvrAttachment {
        public static final ServiceSign append = new ServiceSign("SvrAttachment.append");
        public static final ServiceSign delete = new ServiceSign("SvrAttachment.delete");
        public static final ServiceSign deleteImage = new ServiceSign("SvrAttachment.deleteImage");
        public static final ServiceSign modify = new ServiceSign("SvrAttachment.modify");
        public static final ServiceSign search = new ServiceSign("SvrAttachment.search");
    }

    public static class SvrAttendance {
        public static final ServiceSign append = new ServiceSign("SvrAttendance.append");
        public static final ServiceSign appendAttendance = new ServiceSign("SvrAttendance.appendAttendance");
        public static final ServiceSign delete = new ServiceSign("SvrAttendance.delete");
        public static final ServiceSign download = new ServiceSign("SvrAttendance.download");
        public static final ServiceSign findByDate = new ServiceSign("SvrAttendance.findByDate");
        public static final ServiceSign search = new ServiceSign("SvrAttendance.search");
        public static final ServiceSign searchAttendance = new ServiceSign("SvrAttendance.searchAttendance");
        public static final ServiceSign searchAttendanceLocation = new ServiceSign("SvrAttendance.searchAttendanceLocation");
        public static final ServiceSign searchRecord = new ServiceSign("SvrAttendance.searchRecord");
        public static final ServiceSign updateRecord = new ServiceSign("SvrAttendance.updateRecord");
    }

    public static class SvrAttendanceTotal {
        public static final ServiceSign append = new ServiceSign("SvrAttendanceTotal.append");
        public static final ServiceSign computerAll = new ServiceSign("SvrAttendanceTotal.computerAll");
        public static final ServiceSign hrImport = new ServiceSign("SvrAttendanceTotal.hrImport");
        public static final ServiceSign save = new ServiceSign("SvrAttendanceTotal.save");
        public static final ServiceSign search = new ServiceSign("SvrAttendanceTotal.search");
    }

    public static class SvrFamilys {
        public static final ServiceSign append = new ServiceSign("SvrFamilys.append");
        public static final ServiceSign delete = new ServiceSign("SvrFamilys.delete");
        public static final ServiceSign modify = new ServiceSign("SvrFamilys.modify");
        public static final ServiceSign search = new ServiceSign("SvrFamilys.search");
    }

    public static class SvrHrEducation {
        public static final ServiceSign append = new ServiceSign("SvrHrEducation.append");
        public static final ServiceSign delete = new ServiceSign("SvrHrEducation.delete");
        public static final ServiceSign download = new ServiceSign("SvrHrEducation.download");
        public static final ServiceSign modify = new ServiceSign("SvrHrEducation.modify");
        public static final ServiceSign search = new ServiceSign("SvrHrEducation.search");
    }

    public static class SvrInsuranceDetail {
        public static final ServiceSign importAll = new ServiceSign("SvrInsuranceDetail.importAll");
        public static final ServiceSign importDetail = new ServiceSign("SvrInsuranceDetail.importDetail");
        public static final ServiceSign importLastMonth = new ServiceSign("SvrInsuranceDetail.importLastMonth");
        public static final ServiceSign save = new ServiceSign("SvrInsuranceDetail.save");
        public static final ServiceSign search = new ServiceSign("SvrInsuranceDetail.search");
        public static final ServiceSign searchAll = new ServiceSign("SvrInsuranceDetail.searchAll");
    }

    public static class SvrMemorandum {
        public static final ServiceSign append = new ServiceSign("SvrMemorandum.append");
        public static final ServiceSign delete = new ServiceSign("SvrMemorandum.delete");
        public static final ServiceSign modify = new ServiceSign("SvrMemorandum.modify");
        public static final ServiceSign search = new ServiceSign("SvrMemorandum.search");
    }

    public static class SvrPhrPosition {
        public static final ServiceSign append = new ServiceSign("SvrPhrPosition.append");
        public static final ServiceSign download = new ServiceSign("SvrPhrPosition.download");
        public static final ServiceSign getCode = new ServiceSign("SvrPhrPosition.getCode");
        public static final ServiceSign modify = new ServiceSign("SvrPhrPosition.modify");
        public static final ServiceSign search = new ServiceSign("SvrPhrPosition.search");
        public static final ServiceSign updateEnable = new ServiceSign("SvrPhrPosition.updateEnable");
    }

    public static class SvrSalary {
        public static final ServiceSign append = new ServiceSign("SvrSalary.append");
        public static final ServiceSign delete = new ServiceSign("SvrSalary.delete");
        public static final ServiceSign modify = new ServiceSign("SvrSalary.modify");
        public static final ServiceSign search = new ServiceSign("SvrSalary.search");
    }

    public static class SvrSalaryBasis {
        public static final ServiceSign download = new ServiceSign("SvrSalaryBasis.download");
        public static final ServiceSign importAll = new ServiceSign("SvrSalaryBasis.importAll");
        public static final ServiceSign modify = new ServiceSign("SvrSalaryBasis.modify");
        public static final ServiceSign save = new ServiceSign("SvrSalaryBasis.save");
        public static final ServiceSign search = new ServiceSign("SvrSalaryBasis.search");
        public static final ServiceSign updateFinal = new ServiceSign("SvrSalaryBasis.updateFinal");
    }

    public static class SvrSalaryCalculate {
        public static final ServiceSign computerAll = new ServiceSign("SvrSalaryCalculate.computerAll");
        public static final ServiceSign getEnableField = new ServiceSign("SvrSalaryCalculate.getEnableField");
        public static final ServiceSign importAll = new ServiceSign("SvrSalaryCalculate.importAll");
        public static final ServiceSign search = new ServiceSign("SvrSalaryCalculate.search");
    }

    public static class SvrSalaryCalculatePlan {
        public static final ServiceSign append = new ServiceSign("SvrSalaryCalculatePlan.append");
        public static final ServiceSign download = new ServiceSign("SvrSalaryCalculatePlan.download");
        public static final ServiceSign downloadPermission = new ServiceSign("SvrSalaryCalculatePlan.downloadPermission");
        public static final ServiceSign modify = new ServiceSign("SvrSalaryCalculatePlan.modify");
        public static final ServiceSign savePermission = new ServiceSign("SvrSalaryCalculatePlan.savePermission");
        public static final ServiceSign search = new ServiceSign("SvrSalaryCalculatePlan.search");
        public static final ServiceSign searchDefault = new ServiceSign("SvrSalaryCalculatePlan.searchDefault");
    }

    public static class SvrSalaryCompare {
        public static final ServiceSign search = new ServiceSign("SvrSalaryCompare.search");
    }

    public static class SvrSalaryDeduct {
        public static final ServiceSign append = new ServiceSign("SvrSalaryDeduct.append");
        public static final ServiceSign download = new ServiceSign("SvrSalaryDeduct.download");
        public static final ServiceSign modify = new ServiceSign("SvrSalaryDeduct.modify");
        public static final ServiceSign search = new ServiceSign("SvrSalaryDeduct.search");
    }

    public static class SvrSalaryField {
        public static final ServiceSign download = new ServiceSign("SvrSalaryField.download");
        public static final ServiceSign getFunction = new ServiceSign("SvrSalaryField.getFunction");
        public static final ServiceSign importExcel = new ServiceSign("SvrSalaryField.importExcel");
        public static final ServiceSign modify = new ServiceSign("SvrSalaryField.modify");
        public static final ServiceSign search = new ServiceSign("SvrSalaryField.search");
    }

    public static class SvrSalaryGrant {
        public static final ServiceSign getDeptByCount = new ServiceSign("SvrSalaryGrant.getDeptByCount");
        public static final ServiceSign search = new ServiceSign("SvrSalaryGrant.search");
        public static final ServiceSign updatePayoff = new ServiceSign("SvrSalaryGrant.updatePayoff");
    }

    public static class SvrSalaryLevel {
        public static final ServiceSign append = new ServiceSign("SvrSalaryLevel.append");
        public static final ServiceSign download = new ServiceSign("SvrSalaryLevel.download");
        public static final ServiceSign getEnableFields = new ServiceSign("SvrSalaryLevel.getEnableFields");
        public static final ServiceSign modify = new ServiceSign("SvrSalaryLevel.modify");
        public static final ServiceSign search = new ServiceSign("SvrSalaryLevel.search");
    }

    public static class SvrSalaryMonthDeduct {
        public static final ServiceSign append = new ServiceSign("SvrSalaryMonthDeduct.append");
        public static final ServiceSign clearImportData = new ServiceSign("SvrSalaryMonthDeduct.clearImportData");
        public static final ServiceSign download = new ServiceSign("SvrSalaryMonthDeduct.download");
        public static final ServiceSign modify = new ServiceSign("SvrSalaryMonthDeduct.modify");
        public static final ServiceSign search = new ServiceSign("SvrSalaryMonthDeduct.search");
        public static final ServiceSign updateFinal = new ServiceSign("SvrSalaryMonthDeduct.updateFinal");
    }

    public static class SvrSalaryTaxRate {
        public static final ServiceSign append = new ServiceSign("SvrSalaryTaxRate.append");
        public static final ServiceSign download = new ServiceSign("SvrSalaryTaxRate.download");
        public static final ServiceSign getAppendLevel = new ServiceSign("SvrSalaryTaxRate.getAppendLevel");
        public static final ServiceSign modify = new ServiceSign("SvrSalaryTaxRate.modify");
        public static final ServiceSign search = new ServiceSign("SvrSalaryTaxRate.search");
    }

    public static class SvrSetSalaryLevel {
        public static final ServiceSign modifySalaryLevel = new ServiceSign("SvrSetSalaryLevel.modifySalaryLevel");
    }

    public static class SvrStaffBirthday {
        public static final ServiceSign search = new ServiceSign("SvrStaffBirthday.search");
    }

    public static class SvrStaffMan {
        public static final ServiceSign append = new ServiceSign("SvrStaffMan.append");
        public static final ServiceSign delete = new ServiceSign("SvrStaffMan.delete");
        public static final ServiceSign download = new ServiceSign("SvrStaffMan.download");
        public static final ServiceSign modify = new ServiceSign("SvrStaffMan.modify");
        public static final ServiceSign search = new ServiceSign("SvrStaffMan.search");
        public static final ServiceSign searchContractExpiration = new ServiceSign("SvrStaffMan.searchContractExpiration");
        public static final ServiceSign searchProbation = new ServiceSign("SvrStaffMan.searchProbation");
        public static final ServiceSign updateStaffMan = new ServiceSign("SvrStaffMan.updateStaffMan");
    }

    public static class SvrWorkRecord {
        public static final ServiceSign append = new ServiceSign("SvrWorkRecord.append");
        public static final ServiceSign delete = new ServiceSign("SvrWorkRecord.delete");
        public static final ServiceSign modify = new ServiceSign("SvrWorkRecord.modify");
        public static final ServiceSign search = new ServiceSign("SvrWorkRecord.search");
    }
}
