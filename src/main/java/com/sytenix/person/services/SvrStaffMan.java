/*
 * Serves employee records stored as PhrEntity rows: filtered listing, probation and
 * contract-expiry lookups, single-record download, create, edit, delete, and batch change of
 * department or position. The search methods query the table and then walk the result, replacing
 * codes with department, salary-level and position names from BatchCache lookups. append and
 * modify check each required field and resolve the position to its code. modify also writes
 * memorandum entries through HrServices.SvrMemorandum when the work status or salary plan changes.
 * append registers the new employee as an accounting object, and modify renames that object when
 * the record carries ObjCode_.
 */
package com.sytenix.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlText;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataQueryException;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IService;

import com.sytenix.salary.entity.SalaryLevelEntity;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import site.diteng.common.accounting.entity.AccountingObjEntity;
import site.diteng.common.admin.entity.DeptEntity;
import site.diteng.common.admin.entity.HistoryLevel;
import site.diteng.common.admin.entity.UserInfoEntity;
import site.diteng.common.admin.other.exception.UserNotFindException;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.UserList;
import site.diteng.common.person.entity.GenderEnum;
import site.diteng.common.person.entity.PhrEntity;
import site.diteng.common.person.entity.PhrPositionEntity;
import site.diteng.common.sign.FinanceServices;
import site.diteng.common.sign.HrServices;
import site.diteng.csp.api.ApiUserInfo;
import site.diteng.csp.api.CspServer;
import site.diteng.fpl.api.common.ApiStaffMan;

/**
 * Spring component implementing the ApiStaffMan operations; every method takes the caller's
 * IHandle, which supplies the corp number, user code and session used by its queries and service
 * calls.
 */
@Component
public class SvrStaffMan implements IService, ApiStaffMan {
    /**
     * Source of the caller's user record, which search uses to find out whether the caller is a
     * super user.
     */
    @Autowired
    private UserList userList;

    /**
     * Maps WorkStatus_ values 0 to 3 to localized labels for not yet joined, employed, left and
     * probation. The map is built anew on each call, and any other status maps to null, which
     * String.format renders as the text null.
     */
    private Map<Integer, String> works() {
        Map<Integer, String> works = new HashMap<>();
        works.put(0, Lang.as("未入职"));
        works.put(1, Lang.as("在职中"));
        works.put(2, Lang.as("已离职"));
        works.put(3, Lang.as("试用期"));
        return works;
    }

    /**
     * Lists employees matching the optional filters in headIn, then replaces codes with display
     * names. Throws UserNotFindException when the caller's user code is not in userList, and
     * non-super users never see rows with SeniorManage_ set.
     */
    @Override
    public DataSet search(IHandle handle, DataRow headIn) throws UserNotFindException {
        UserInfoEntity user = userList.get(handle.getUserCode())
                .orElseThrow(() -> new UserNotFindException(handle.getUserCode()));
        // Read once before the query so the filter lambda can add the SeniorManage_ restriction.
        boolean isSupUser = user.getSuperUser_();

        //查询主表
        DataSet cdsTmp = EntityMany.open(handle, PhrEntity.class, where -> {
            SqlWhere and = where.AND();

            // The text is trimmed and matched anywhere in Name_, Remark_ or Code_. The three LIKE
            // terms are joined with OR inside the group from where.AND(), so together they narrow
            // the other filters as one unit.
            if (headIn.hasValue("SearchText_")) {
                String searchText = headIn.getString("SearchText_").trim();
                and.like("Name_", searchText, SqlWhere.LinkOptionEnum.All).or()
                        .like("Remark_", searchText, SqlWhere.LinkOptionEnum.All).or()
                        .like("Code_", searchText, SqlWhere.LinkOptionEnum.All);
            }
            if (headIn.hasValue("DeptCode_")) {
                where.eq("DeptCode_", headIn.getString("DeptCode_"));
            }
            if (headIn.hasValue("Position_")) {
                where.eq("Position_", headIn.getString("Position_"));
            }
            // Change_ equal to TRUE keeps employees whose ChangeDate_ is at or before now; any
            // other non-empty value keeps those whose ChangeDate_ is still in the future.
            if (headIn.hasValue("Change_")) {
                if ("TRUE".equals(headIn.getString("Change_"))) {
                    where.lte("ChangeDate_", new Datetime());
                } else {
                    where.gt("ChangeDate_", new Datetime());
                }
            }

            if (headIn.hasValue("Mobile_")) {
                where.eq("Mobile_", headIn.getString("Mobile_"));
            }

            // DateRangeType names the column to filter and is used only when isPhrField finds a
            // field of exactly that name on PhrEntity or a superclass; otherwise the date range is
            // ignored. With both bounds the filter is a BETWEEN, with one bound it is an
            // open-ended comparison, and with neither there is no filter.
            if (headIn.hasValue("DateRangeType") && isPhrField(headIn.getString("DateRangeType"))) {
                String dateRangeType = headIn.getString("DateRangeType");
                Datetime dateFrom = headIn.getFastDate("DateFrom_");
                Datetime dateTo = headIn.getFastDate("DateTo_");
                if (headIn.hasValue("DateFrom_")) {
                    if (headIn.hasValue("DateTo_")) {
                        where.between(dateRangeType, dateFrom, dateTo);
                    } else {
                        where.gte(dateRangeType, dateFrom);
                    }
                } else {
                    if (headIn.hasValue("DateTo_")) {
                        where.lte(dateRangeType, dateTo);
                    }
                }
            }

            if (headIn.hasValue("ContractType_")) {
                // The value 01 selects contract types 0 and 1 together as an OR group; any other
                // value is matched exactly.
                if ("01".equals(headIn.getString("ContractType_"))) {
                    and.AND().eq("ContractType_", 0)
                            .or().eq("ContractType_", 1);
                } else {
                    where.eq("ContractType_", headIn.getString("ContractType_"));
                }
            }
            // A negative WorkStatus_ means no status filter, so -1 returns every status.
            if (headIn.hasValue("WorkStatus_") && headIn.getInt("WorkStatus_") >= 0) {
                where.eq("WorkStatus_", headIn.getInt("WorkStatus_"));
            }
            if (headIn.hasValue("Gender_")) {
                where.eq("Gender_", headIn.getString("Gender_"));
            }
            if (headIn.hasValue("CalculatePlan_")) {
                where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
            }
            if (!isSupUser) {
                where.eq("SeniorManage_", false);
            }

        }).dataSet().disableStorage();

        //获取DeptName_
        BatchCache<DeptEntity> findBatch = EntityQuery.findBatch(handle, DeptEntity.class);
        // 获取SalaryName_
        BatchCache<SalaryLevelEntity> findBatch2 = EntityQuery.findBatch(handle, SalaryLevelEntity.class);
        // 获取职位名称
        BatchCache<PhrPositionEntity> pp = EntityQuery.findBatch(handle, PhrPositionEntity.class);
        //处理结果集数据
        cdsTmp.first();
        // The result is walked from the first row after disableStorage(). DeptName_ is added,
        // while SalaryLevel_ and Position_ are overwritten in place, so callers receive names in
        // those columns rather than codes.
        while (cdsTmp.fetch()) {
            String deptName = findBatch.getOrDefault(DeptEntity::getName_, cdsTmp.getString("DeptCode_"));
            cdsTmp.setValue("DeptName_", deptName);
            String salaryName = findBatch2.getOrDefault(SalaryLevelEntity::getName_, cdsTmp.getString("SalaryLevel_"));
            cdsTmp.setValue("SalaryLevel_", salaryName);
            cdsTmp.setValue("Position_", pp.getOrDefault(PhrPositionEntity::getName_, cdsTmp.getString("Position_")));
        }
        // State 1 marks the result as successful.
        return cdsTmp.setState(1);
    }

    /**
     * Lists probation employees (WorkStatus_ 3) whose ChangeDate_ falls between today and
     * ChangeDateTo_, optionally within one department. ChangeDateTo_ is required and may not be
     * before today: a date three days ahead gives a day difference of 3 and passes, while
     * yesterday gives -1 and is rejected.
     */
    @Override
    public DataSet searchProbation(IHandle handle, DataRow headIn) throws WorkingException, DataValidateException {
        DataValidateException.stopRun(Lang.as("转正截止日期不允许为空！"), !headIn.hasValue("ChangeDateTo_"));
        FastDate dateTo = headIn.getFastDate("ChangeDateTo_");
        DataValidateException.stopRun(Lang.as("截止日期不能在当天之前！"), dateTo.subtract(Datetime.DateType.Day, new FastDate()) < 0);
        //查询主表
        DataSet dataOut = EntityMany.open(handle, PhrEntity.class, where -> {
                    where.eq("WorkStatus_", 3);
                    if (headIn.hasValue("DeptCode_")) {
                        where.eq("DeptCode_", headIn.getString("DeptCode_"));
                    }
                    where.between("ChangeDate_", new FastDate(), dateTo);
                }
        ).dataSet().disableStorage();
        BatchCache<DeptEntity> findBatch = EntityQuery.findBatch(handle, DeptEntity.class);
        //处理结果集数据
        dataOut.first();
        // Adds each row's department name from the cached DeptEntity lookup.
        while (dataOut.fetch()) {
            String deptName = findBatch.getOrDefault(DeptEntity::getName_, dataOut.getString("DeptCode_"));
            dataOut.setValue("DeptName_", deptName);
        }
        return dataOut.setOk();
    }

    /**
     * Lists employed staff (WorkStatus_ 1) whose ContractEndDate_ falls within the requested
     * window, optionally narrowed by employee code and department. The query is built as SQL on
     * p_hr through BuildQuery.
     */
    @Override
    public DataSet searchContractExpiration(IHandle handle, DataRow headIn) throws WorkingException, DataValidateException {
        DataValidateException.stopRun(Lang.as("合同起始日期不允许为空！"), !headIn.hasValue("ContractEndDateFrom_"));
        DataValidateException.stopRun(Lang.as("合同截止日期不允许为空！"), !headIn.hasValue("ContractEndDateTo_"));
        FastDate dateFrom = headIn.getFastDate("ContractEndDateFrom_");
        FastDate dateTo = headIn.getFastDate("ContractEndDateTo_");
        // Both bounds are required. The start may not be before today and the end may not be
        // before the start, so a window whose two dates are equal is allowed (difference 0).
        DataValidateException.stopRun(Lang.as("合同起始日期请在当前日期之后"), new FastDate().subtract(Datetime.DateType.Day, dateFrom) > 0);
        DataValidateException.stopRun(Lang.as("截止日期不能在起始日期之前"), dateTo.subtract(Datetime.DateType.Day, dateFrom) < 0);
        //查询主表
        BuildQuery f = new BuildQuery(handle);
        // Restricts rows to the caller's corp and to status 1 before the optional filters are
        // added.
        f.byField("CorpNo_", handle.getCorpNo());
        f.byField("WorkStatus_", "1");
        if (headIn.hasValue("Code_")) {
            f.byField("Code_", headIn.getString("Code_"));
        }
        if (headIn.hasValue("DeptCode_")) {
            f.byField("DeptCode_", headIn.getString("DeptCode_"));
        }
        // When both dates are present the contract end window is inclusive at both ends through
        // byBetween.
        if (headIn.hasValue("ContractEndDateFrom_")) {
            if (headIn.hasValue("ContractEndDateTo_")) {
                f.byBetween("ContractEndDate_", headIn.getFastDate("ContractEndDateFrom_"),
                        headIn.getFastDate("ContractEndDateTo_"));
            } else {
                f.byParam(String.format("ContractEndDate_ >= '%s'", headIn.getFastDate("ContractEndDateFrom_")));
            }
        } else {
            if (headIn.hasValue("ContractEndDateTo_")) {
                f.byParam(String.format("ContractEndDate_ <= '%s'", headIn.getFastDate("ContractEndDateTo_")));
            }
        }
        f.add("select * from %s", "p_hr");
        MysqlQuery cdsTmp = f.openReadonly();
        //获取DeptName_
        BatchCache<DeptEntity> findBatch = EntityQuery.findBatch(handle, DeptEntity.class);
        //处理结果集数据
        cdsTmp.first();
        while (cdsTmp.fetch()) {
            String deptName = findBatch.getOrDefault(DeptEntity::getName_, cdsTmp.getString("DeptCode_"));
            cdsTmp.setValue("DeptName_", deptName);
        }
        return cdsTmp.setState(1);
    }

    /**
     * Creates one employee from headIn and returns the dataset that holds it. Validation stops at
     * the first failing field with a DataValidateException, or with a DataQueryException when the
     * position is unknown or disabled.
     */
    @Override
    public DataSet append(IHandle handle, DataRow headIn) throws DataValidateException, DataQueryException, ServiceExecuteException {
        // Name, ID number, ID address and mobile are trimmed before the emptiness checks, so input
        // made only of whitespace is rejected.
        String name = headIn.getString("Name_").trim();
        DataValidateException.stopRun(Lang.as("姓名不允许为空"), "".equals(name));

        String position = headIn.getString("Position_");
        DataValidateException.stopRun(Lang.as("职位不允许为空"), "".equals(position));
        // Position_ is given here as a position name. Only an enabled position with that name is
        // accepted, and its code is what gets stored.
        PhrPositionEntity phrPositionEntity = EntityOne.open(handle, PhrPositionEntity.class, where -> {
                    where.eq("Name_", position);
                    where.eq("Enable_", 1);
                }).isEmptyThrow(() -> new DataQueryException(String.format(Lang.as("职位%s 不存在或未启用！"), position)))
                .get();
        String positionCode = phrPositionEntity.getCode_();

        String idNumber = headIn.getString("IDNumber_").trim();
        DataValidateException.stopRun(Lang.as("身份证号不允许为空"), "".equals(idNumber));
        // Only an upper bound of 18 characters is enforced. Shorter values pass, but age is
        // derived only from IDs of exactly 18 characters.
        if (idNumber.length() > 18) {
            throw new DataValidateException(Lang.as("身份证号不合法！"));
        }

        String idAddress = headIn.getString("IDAddress_").trim();
        DataValidateException.stopRun(Lang.as("身份证地址不允许为空"), "".equals(idAddress));

        String mobile = headIn.getString("Mobile_").trim();
        DataValidateException.stopRun(Lang.as("手机号码不允许为空"), "".equals(mobile));

        String deptCode = headIn.getString("DeptCode_");
        DataValidateException.stopRun(Lang.as("部门代码不允许为空"), "".equals(deptCode));

        String entryDate = headIn.getString("EntryDate_");
        DataValidateException.stopRun(Lang.as("入职日期不允许为空"), "".equals(entryDate));

        String changeDate = headIn.getString("ChangeDate_");
        DataValidateException.stopRun(Lang.as("转正日期不允许为空"), "".equals(changeDate));

        String contractEndDate = headIn.getString("ContractEndDate_");
        DataValidateException.stopRun(Lang.as("合同结束日期不允许为空"), "".equals(contractEndDate));

        // 薪资方案
        String calculatePlan = headIn.getString("CalculatePlan_");
        // A plan code that does not start with P, or no code at all, is replaced by the default
        // plan from SvrSalaryCalculatePlan.searchDefault. If that returns no row, the append is
        // refused.
        if (Utils.isEmpty(calculatePlan) || !calculatePlan.startsWith("P")) {
            DataSet dataOut = HrServices.SvrSalaryCalculatePlan.searchDefault.callLocal(handle).dataOut();
            if (dataOut.eof()) {
                throw new DataValidateException("薪资方案不允许为空！或先请超级用户 <a href='FrmSalaryCalculatePlan'>维护默认薪资方案</a>");
            }
            calculatePlan = dataOut.getString("Code_");
        }

        // 员工号编码规则
        String workCode = "";
        // An explicit Code_ is used after trimming; otherwise getWorkerCode generates the next
        // code for the current year.
        if (headIn.hasValue("Code_")) {
            workCode = headIn.getString("Code_").trim();
        } else {
            workCode = getWorkerCode(handle);
        }
        // Effectively final copy of workCode so that the duplicate-check lambda can use it.
        String workCode1 = workCode;
        //增加主表
        EntityMany<PhrEntity> loadMany = EntityMany.open(handle, PhrEntity.class);
        // Looks through the PhrEntity rows returned by EntityMany.open and rejects the new record
        // if its ID number, mobile or employee code already appears, checked in that order.
        if (loadMany.stream().anyMatch(item1 -> idNumber.equals(item1.getIDNumber_()))) {
            throw new DataValidateException(Lang.as("身份证号不允许重复!"));
        }
        if (loadMany.stream().anyMatch(item1 -> mobile.equals(item1.getMobile_()))) {
            throw new DataValidateException(Lang.as("手机号码不允许重复!"));
        }
        if (loadMany.stream().anyMatch(item1 -> workCode1.equals(item1.getCode_()))) {
            throw new DataValidateException(Lang.as("员工代码不允许重复!"));
        }
        PhrEntity item = loadMany.newEntity();
        item.setCode_(workCode);
        item.setCorpNo_(handle.getCorpNo());
        item.setName_(name);
        item.setPosition_(positionCode);
        item.setDeptCode_(deptCode);
        item.setMobile_(mobile);
        item.setEntryDate_(headIn.getDatetime("EntryDate_"));
        item.setChangeDate_(headIn.getDatetime("ChangeDate_"));
        // WorkStatus_, SeniorManage_, the dates and the payment bases are copied as given, without
        // further checks.
        item.setWorkStatus_(headIn.getInt("WorkStatus_"));
        item.setSeniorManage_(headIn.getBoolean("SeniorManage_"));
        item.setContractEndDate_(headIn.getDatetime("ContractEndDate_"));
        item.setIDNumber_(idNumber);
        item.setIDAddress_(idAddress);
        item.setAddress_(headIn.getString("Address_").trim());
        item.setNation_(headIn.getString("Nation_"));
        item.setEducation_(headIn.getString("Education_"));
        item.setIsMarry_(headIn.getInt("IsMarry_"));
        item.setContact_(headIn.getString("Contact_").trim());
        item.setContactNumber_(headIn.getString("ContactNumber_").trim());
        item.setRemark_(headIn.getString("Remark_").trim());
        item.setGender_(headIn.getEnum("Gender_", GenderEnum.class));
        item.setBirthDate_(headIn.getDatetime("BirthDate_"));
        item.setWorkAge_(headIn.getDouble("WorkAge_"));
        item.setProbationDudect_(headIn.getDouble("ProbationDudect_"));
        item.setPaymentBase_(headIn.getDouble("PaymentBase_"));
        item.setUnEmployPaymentBase_(headIn.getDouble("UnEmployPaymentBase_"));
        item.setMedicalPaymentBase_(headIn.getDouble("MedicalPaymentBase_"));
        item.setBirthPaymentBase_(headIn.getDouble("BirthPaymentBase_"));
        item.setJobInjuryPaymentBase_(headIn.getDouble("JobInjuryPaymentBase_"));
        item.setAccumulationPaymentBase_(headIn.getDouble("AccumulationPaymentBase_"));
        item.setCalculatePlan_(calculatePlan);
        // Without an explicit Age_, age comes from an 18-character ID number. Characters 6 to 13
        // must parse as a date, and age is then the current year minus the four-digit year at
        // characters 6 to 9, so month and day play no part. A shorter ID or a date that does not
        // parse leaves the age unset.
        if (!headIn.hasValue("Age_")) {
            //身份证号中获取年龄
            if (idNumber.length() == 18) {
                Datetime date = new Datetime(idNumber.substring(6, 14));
                if (!date.isEmpty()) { // 说明身份证号填写正确
                    int startDate = Integer.valueOf(idNumber.substring(6, 10));
                    int curDate = Integer.valueOf(new Datetime().getYear());
                    int age = curDate - startDate;
                    item.setAge_(age);
                }
            }
        } else {
            item.setAge_(headIn.getInt("Age_"));
        }
        item.setInsuranceStatus_(headIn.getString("InsuranceStatus_").trim());
        item.setBankName_(headIn.getString("BankName_").trim());
        item.setAccountBank_(headIn.getString("AccountBank_").trim());
        item.setAccountNo_(headIn.getString("AccountNo_").trim());
        PhrEntity.ContractTypeEnum enum1 =
                headIn.getEnum("ContractType_", PhrEntity.ContractTypeEnum.class);
        item.setContractType_(enum1);
        // Coefficient_ is set only when supplied; otherwise the entity keeps its default.
        if (headIn.hasValue("Coefficient_")) {
            item.setCoefficient_(headIn.getDouble("Coefficient_"));
        }
        // Saves the new record, then registers the employee code and name as an employee-type
        // accounting object through SvrAccountingObj.append.
        loadMany.post(item);
        //追加对象代码
        FinanceServices.SvrAccountingObj.append.callLocal(
                handle,
                DataRow.of("code_", workCode, "name_", name, "obj_type_", AccountingObjEntity.ObjTypeEnum.员工));
        // The returned dataset is the one behind loadMany, so it holds the rows loaded for the
        // duplicate checks as well as the new one.
        return loadMany.dataSet().setState(1);
    }

    /**
     * Updates an existing employee inside one transaction and returns an empty successful dataset.
     * Unlike append, Position_ must be a position code, values are not trimmed, the salary plan is
     * required rather than defaulted, and a leaving status (2) requires QuitDate_. Any exception
     * thrown before tx.commit() skips the commit.
     */
    @Override
    public DataSet modify(IHandle handle, DataRow headIn) throws DataValidateException, WorkingException {
        try (Transaction tx = new Transaction(handle)) {
            String code = headIn.getString("Code_");
            DataValidateException.stopRun(Lang.as("员工号码不允许为空"), "".equals(code));

            String name = headIn.getString("Name_");
            DataValidateException.stopRun(Lang.as("名称不允许为空"), "".equals(name));

            String position = headIn.getString("Position_");
            DataValidateException.stopRun(Lang.as("职位不允许为空"), "".equals(position));
            PhrPositionEntity phrPositionEntity = EntityOne.open(handle, PhrPositionEntity.class, where -> {
                        where.eq("Code_", position);
                    }).isEmptyThrow(() -> new WorkingException(String.format(Lang.as("职位%s 不存在"), position)))
                    .get();
            String positionCode = phrPositionEntity.getCode_();

            String idNumber = headIn.getString("IDNumber_");
            DataValidateException.stopRun(Lang.as("身份证号不允许为空"), "".equals(idNumber));
            // Here an ID number that is too long raises WorkingException rather than
            // DataValidateException.
            if (idNumber.length() > 18) {
                throw new WorkingException(Lang.as("身份证号不合法！"));
            }

            String idAddress = headIn.getString("IDAddress_");
            DataValidateException.stopRun(Lang.as("身份证地址不允许为空"), "".equals(idAddress));

            String mobile = headIn.getString("Mobile_");
            DataValidateException.stopRun(Lang.as("手机号码不允许为空"), "".equals(mobile));

            String deptCode = headIn.getString("DeptCode_");
            DataValidateException.stopRun(Lang.as("部门代码不允许为空"), "".equals(deptCode));

            String entryDate = headIn.getString("EntryDate_");
            DataValidateException.stopRun(Lang.as("入职日期不允许为空"), "".equals(entryDate));

            String changeDate = headIn.getString("ChangeDate_");
            DataValidateException.stopRun(Lang.as("转正日期不允许为空"), "".equals(changeDate));

            String contractEndDate = headIn.getString("ContractEndDate_");
            DataValidateException.stopRun(Lang.as("合同结束日期不允许为空"), "".equals(contractEndDate));

            // 薪资方案
            String calculatePlan = headIn.getString("CalculatePlan_");
            DataValidateException.stopRun(Lang.as("薪资方案不允许为空"), Utils.isEmpty(calculatePlan));

            if (headIn.getInt("WorkStatus_") == 2) {
                String quitDate = headIn.getString("QuitDate_");
                DataValidateException.stopRun(Lang.as("离职需填写离职日期！"), Utils.isEmpty(quitDate));
            }

            //查主表
            EntityMany.open(handle, PhrEntity.class, where ->
                                    where.eq("IDNumber_", idNumber).neq("Code_", code))
                    .isPresentThrow(() -> new WorkingException(Lang.as("身份证号不允许重复!")));

            // The duplicate-ID check above excludes this employee's own code, so resubmitting an
            // unchanged ID passes. The record itself must exist, or WorkingException is thrown.
            EntityOne<PhrEntity> cdsTmp = EntityOne.open(handle, PhrEntity.class, code)
                    .isEmptyThrow(() -> new WorkingException(Lang.as("员工资料不存在!")));

            // 若修改了在职状态则写入备忘录
            PhrEntity entity = cdsTmp.get();
            // The stored status is read before the update so that the memo can show the old and
            // new values; for example, 3 to 1 records the probation label changing to the employed
            // label.
            int oldStatus = entity.getWorkStatus_();
            int newStatus = headIn.getInt("WorkStatus_");
            // A change of work status is logged in the memo, using the status labels from works().
            if (oldStatus != newStatus) {
                // 写入备忘录
                DataRow record = new DataRow();
                record.setValue("HCode_", code);
                record.setValue("Title_", Lang.as("职位变更"));
                // Type 5 memo, tied to the employee through HCode_.
                record.setValue("Type_", 5);

                Map<Integer, String> works = works();
                String content = String.format(Lang.as("职位由 %s 变更为 %s "), works.get(oldStatus), works.get(newStatus));
                record.setValue("Content_", content);
                HrServices.SvrMemorandum.append.callLocal(handle, record);
            }

            // 若修改了薪资方案则自动写入备忘录
            String oldCalculatePlan = entity.getCalculatePlan_();
            // The plan may change once per calendar month. A search for Type_ 1 memos from the
            // start to the end of the current month that finds any row rejects the change.
            // Otherwise the same record, still carrying DateFrom and DateTo and with Content_
            // added, is appended as the new memo. A stored plan of null also counts as a change.
            if (!calculatePlan.equals(oldCalculatePlan)) {
                //判断月度是否修改过一次薪资方案！
                Datetime now = new Datetime();
                DataRow record = new DataRow();
                record.setValue("HCode_", code)
                        .setValue("Title_", Lang.as("薪资方案变更"))
                        .setValue("Type_", 1)
                        .setValue("DateFrom", now.toMonthBof())
                        .setValue("DateTo", now.toMonthEof());
                DataSet dataOut = HrServices.SvrMemorandum.search.callLocal(handle, record).dataOut();
                if (!dataOut.eof())
                    throw new WorkingException(Lang.as("每月只能修改一次薪资方案，本月已修改，不可再修改！"));

                record.setValue("Content_", String.format(Lang.as("薪资方案由 %s 变更为 %s"), oldCalculatePlan,
                        calculatePlan));
                //写入备忘录
                HrServices.SvrMemorandum.append.callLocal(handle, record);
            }

            //修改主表
            cdsTmp.update(item -> {
                // Overwrites every editable field from headIn; Code_ and CorpNo_ are left as
                // stored.
                item.setName_(name);
                item.setPosition_(positionCode);
                item.setDeptCode_(deptCode);
                item.setMobile_(mobile);
                item.setEntryDate_(headIn.getDatetime("EntryDate_"));
                item.setChangeDate_(headIn.getDatetime("ChangeDate_"));
                item.setContractEndDate_(headIn.getDatetime("ContractEndDate_"));
                item.setQuitDate_(headIn.getDatetime("QuitDate_"));
                item.setWorkStatus_(headIn.getInt("WorkStatus_"));
                item.setSeniorManage_(headIn.getBoolean("SeniorManage_"));
                item.setIDNumber_(idNumber);
                item.setIDAddress_(idAddress);
                item.setAddress_(headIn.getString("Address_"));
                item.setNation_(headIn.getString("Nation_"));
                item.setEducation_(headIn.getString("Education_"));
                item.setIsMarry_(headIn.getInt("IsMarry_"));
                item.setContact_(headIn.getString("Contact_"));
                item.setContactNumber_(headIn.getString("ContactNumber_"));
                item.setBankName_(headIn.getString("BankName_"));
                item.setAccountBank_(headIn.getString("AccountBank_"));
                item.setAccountNo_(headIn.getString("AccountNo_"));
                item.setRemark_(headIn.getString("Remark_"));
                item.setGender_(headIn.getEnum("Gender_", GenderEnum.class));
                item.setBirthDate_(headIn.getDatetime("BirthDate_"));
                item.setWorkAge_(headIn.getDouble("WorkAge_"));
                item.setProbationDudect_(headIn.getDouble("ProbationDudect_"));
                item.setPaymentBase_(headIn.getDouble("PaymentBase_"));
                item.setUnEmployPaymentBase_(headIn.getDouble("UnEmployPaymentBase_"));
                item.setMedicalPaymentBase_(headIn.getDouble("MedicalPaymentBase_"));
                item.setBirthPaymentBase_(headIn.getDouble("BirthPaymentBase_"));
                item.setJobInjuryPaymentBase_(headIn.getDouble("JobInjuryPaymentBase_"));
                item.setAccumulationPaymentBase_(headIn.getDouble("AccumulationPaymentBase_"));
                item.setCalculatePlan_(calculatePlan);
                // Age follows the same rule as in append: an explicit Age_ wins; otherwise it is
                // the year difference taken from an 18-character ID.
                if (!headIn.hasValue("Age_")) {
                    //身份证号中获取年龄
                    if (idNumber.length() == 18) {
                        Datetime date = new Datetime(idNumber.substring(6, 14));
                        if (!date.isEmpty()) { // 说明身份证号填写正确
                            int startDate = Integer.valueOf(idNumber.substring(6, 10));
                            int curDate = Integer.valueOf(new Datetime().getYear());
                            int age = curDate - startDate;
                            item.setAge_(age);
                        }
                    }
                } else {
                    item.setAge_(headIn.getInt("Age_"));
                }
                item.setInsuranceStatus_(headIn.getString("InsuranceStatus_"));
                PhrEntity.ContractTypeEnum enum1 =
                        headIn.getEnum("ContractType_", PhrEntity.ContractTypeEnum.class);
                item.setContractType_(enum1);
                if (headIn.hasValue("Coefficient_")) {
                    item.setCoefficient_(headIn.getDouble("Coefficient_"));
                }
            });
            // 当员工对象存在时则同步更新核算对象名称
            if (!Utils.isEmpty(entity.getObjCode_())) {
                EntityOne<AccountingObjEntity> accObj = EntityOne.open(handle, AccountingObjEntity.class, entity.getObjCode_());
                if (!accObj.isEmpty()) {
                    accObj.update(Item -> Item.setName_(headIn.getString("Name_")));
                }
            }
            tx.commit();
            // Returns an empty dataset, so callers get no updated record back.
            return new DataSet().setState(1);
        }
    }

    /**
     * Returns one employee as the head of a new dataset, with display names added. A missing code
     * or an unknown employee yields a dataset that carries only a message, not an exception.
     */
    @Override
    public DataSet download(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        String code = headIn.getString("Code_");
        if (Utils.isEmpty(code)) {
            return new DataSet().setMessage(Lang.as("员工号码不允许为空"));
        }
        EntityOne<PhrEntity> cdsTmp = EntityOne.open(handle, PhrEntity.class, code);
        if (cdsTmp.isEmpty()) {
            return new DataSet().setMessage(String.format(Lang.as("员工资料不存在！"), code));
        }

        // 将记录中的部门名称进行获取
        DataRow record = cdsTmp.dataSet().current();
        BatchCache<DeptEntity> findBatch = EntityQuery.findBatch(handle, DeptEntity.class);
        DataSet dataset = new DataSet();
        DataRow headOut = dataset.head();
        // All stored fields are copied into the output head before the names are added alongside
        // their codes.
        headOut.copyValues(record);
        String deptName = findBatch.getOrDefault(DeptEntity::getName_, record.getString("DeptCode_"));
        // 将记录中的薪资等级代码转成名称
        String levelCode = headOut.getString("SalaryLevel_");
        String levelName = "";
        // SalaryName_ is set only when the salary level exists; otherwise the field is not added.
        if (!Utils.isEmpty(levelCode)) {
            EntityOne<SalaryLevelEntity> level = EntityOne.open(handle, SalaryLevelEntity.class, levelCode);
            if (level.isPresent()) {
                levelName = level.get().getName_();
                headOut.setValue("SalaryName_", levelName);
            }
        }
        headOut.setValue("DeptName_", deptName);
        // Looks up the creator and the last updater in one searchUsers call and maps user code to
        // name; a code that is not found gives null for AppName or UpdateName.
        Map<String, String> map = CspServer.target(ApiUserInfo.class).searchUsers(handle, DataRow.of(
                "create_code_", record.getString("AppUser_"),
                "update_code_", record.getString("UpdateUser_")
        ).toDataSet()).toMap("Code_", "Name_");
        headOut.setValue("UpdateName", map.get(record.getString("UpdateUser_"))); //更新人名
        headOut.setValue("AppName", map.get(record.getString("AppUser_")));  //新增人名
        // 将薪资方案代码转成名称
        String planCode = record.getString("CalculatePlan_");
        String calculatePlanName = "";
        // The plan name falls back to the plan code when the SvrSalaryCalculatePlan.download call
        // fails, and stays empty when the employee has no plan.
        if (!Utils.isEmpty(planCode)) {
            ServiceSign svr = HrServices.SvrSalaryCalculatePlan.download.callLocal(handle, DataRow.of("Code_", planCode));
            calculatePlanName = svr.isFail() ? planCode : svr.dataOut().getString("Name_");
        }
        headOut.setValue("CalculatePlanName_", calculatePlanName);
        return dataset.setState(1);
    }

    /**
     * Deletes an employee only when no attachment, memorandum, salary, piece-work or piece-work
     * document row for the caller's corp refers to its code. Each check reads at most one row and
     * stops with a DataValidateException at the first hit. The deletion is logged to
     * HistoryLevel.Month3 before the record is removed.
     */
    @Override
    public DataSet delete(IHandle handle, DataRow headIn) throws DataValidateException, WorkingException {
        String code = headIn.getString("Code_");
        //查员工资料
        EntityOne<PhrEntity> cdsHR =
                EntityOne.open(handle, PhrEntity.class, code).isEmptyThrow(() -> new WorkingException(String.format(Lang.as("员工资料不存在！"), code)));
        // 转义后用于拼接SQL
        String safeCode = code == null ? null : code.replace("\\", "\\\\").replace("'", "''");

        //判断是否附件信息不为NULL
        MysqlQuery cdsAcc = new MysqlQuery(handle);
        // The code was escaped above by doubling backslashes and single quotes before being placed
        // in quoted SQL; for example A'B becomes A''B.
        cdsAcc.setMaximum(1);
        cdsAcc.add("select * from %s where CorpNo_='%s'and HCode_='%s'", "p_hr_accessory", handle.getCorpNo(),
                safeCode);
        cdsAcc.open();
        DataValidateException.stopRun(Lang.as("附件信息不为空删除失败"), !cdsAcc.eof());
        //查备忘录信息
        MysqlQuery cdsMem = new MysqlQuery(handle);
        cdsMem.setMaximum(1);
        cdsMem.add("select * from %s where CorpNo_='%s' and HCode_='%s'", "p_memorandum", handle.getCorpNo(),
                safeCode);
        cdsMem.open();
        DataValidateException.stopRun(Lang.as("备忘录信息不为空删除失败"), !cdsMem.eof());

        //查薪资信息
        MysqlQuery cdsSalary = new MysqlQuery(handle);
        cdsSalary.setMaximum(1);
        cdsSalary.add("select * from %s where CorpNo_='%s' and HCode_='%s'", "p_salary", handle.getCorpNo(),
                safeCode);
        cdsSalary.open();
        DataValidateException.stopRun(Lang.as("薪资信息不为空删除失败"), !cdsSalary.eof());
        //查计件信息
        MysqlQuery cdsPiece = new MysqlQuery(handle);
        cdsPiece.setMaximum(1);
        cdsPiece.add("select * from %s where CorpNo_='%s' and HCode_='%s'", "WorkPiece",
                handle.getCorpNo(), safeCode);
        cdsPiece.open();
        DataValidateException.stopRun(Lang.as("计件信息不为空删除失败"), !cdsPiece.eof());
        //查计件单证信息
        cdsPiece.clear();
        cdsPiece.setMaximum(1);
        cdsPiece.add("select * from %s where CorpNo_='%s' and HCode_='%s'", "workpiecehr",
                handle.getCorpNo(), safeCode);
        cdsPiece.open();
        DataValidateException.stopRun(Lang.as("计件信息不为空删除失败"), !cdsPiece.eof());

        // The log line names the acting session user, the employee name and the employee code.
        PhrEntity entity = cdsHR.get();
        String content = String.format(Lang.as("%s 删除了员工 %s(%s)"), handle.getSession().getUserName(),
                entity.getName_(), code);
        HistoryLevel.Month3.append(handle, content);
        cdsHR.delete();
        return new DataSet().setState(1);
    }

    /**
     * Reports whether PhrEntity or any superclass declares a field with exactly this name, walking
     * up until getSuperclass returns null. search uses it to decide whether DateRangeType may be
     * used as a column name.
     */
    private static boolean isPhrField(String name) {
        for (Class<?> clazz = PhrEntity.class; clazz != null; clazz = clazz.getSuperclass()) {
            try {
                clazz.getDeclaredField(name);
                return true;
            } catch (NoSuchFieldException e) {
                // 继续查找父类
            }
        }
        return false;
    }

    /**
     * Generates the next employee code: P, then the last two digits of the current year, then a
     * four-digit sequence, seven characters in all. It finds the highest existing seven-character
     * code with that prefix and adds one, starting at 1 when none exists, and refuses to go past
     * 9999.
     */
    private String getWorkerCode(IHandle handle) throws DataValidateException {
        // Utils.copy counts positions from 1, so copying 2 characters from position 3 of the
        // four-digit year keeps its last two digits.
        String flag = Utils.copy(new FastDate().format("yyyy"), 3, 2);

        SqlText sql = SqlWhere.create(handle, PhrEntity.class).build();
        sql.add("and len(Code_)=7", handle.getCorpNo());
        sql.add("and Code_ like 'P%s%%'", flag);
        // Descending order with a one-row limit yields the highest matching code.
        sql.add("order by Code_ desc");
        sql.setMaximum(1);
        EntityOne<PhrEntity> cdsTmp = EntityOne.open(handle, PhrEntity.class, sql);
        int i = 1;
        if (cdsTmp.isPresent()) {
            PhrEntity entity = cdsTmp.get();
            String workerCode = entity.getCode_();
            // Example with year digits 31: the top code P310042 loses its P to become 310042, and
            // positions 3 to 6 give 0042, so i becomes 43. A sequence that does not parse counts
            // as 0, giving 1.
            workerCode = workerCode.substring("P".length());
            String s = Utils.copy(workerCode, 3, 4);
            // str转int
            i = Utils.strToIntDef(s, 0) + 1;
        }
        DataValidateException.stopRun(Lang.as("编码总数大于9999"), (i > 9999));
        // Pads with zeros and keeps the last four characters: 43 gives 000043, the four characters
        // from position 3 are 0043, so the result is P310043; 9999 gives 00009999 and keeps 9999.
        String str = "0000" + Utils.intToStr(i);
        return "P" + flag + Utils.copy(str, str.length() - 3, 4);
    }

    /**
     * 批量修改员工的部门或职位
     *
     * @param handle
     * @param dataIn Code_ // 员工代码
     *               DeptCode_ // 修改后的部门代码
     *               Position_ // 修改后的职位
     */
    @Override
    public DataSet updateStaffMan(IHandle handle, DataSet dataIn) throws DataValidateException, DataQueryException {
        // The head supplies the new department and position shared by all rows, and at least one
        // of them must be present.
        DataRow headIn = dataIn.head();
        DataValidateException.stopRun(Lang.as("部门和职位不能都为空！"),
                !headIn.hasValue("DeptCode_") && !headIn.hasValue("Position_"));

        String deptCode = headIn.getString("DeptCode_");
        String position = headIn.getString("Position_");
        try (Transaction tx = new Transaction(handle)) {
            // Each row's Code_ must match an existing employee, and a missing code throws before
            // tx.commit(), so the commit is not reached. An empty head value leaves that field
            // unchanged, and Position_ is stored as given without a lookup in PhrPositionEntity.
            while (dataIn.fetch()) {
                String code = dataIn.getString("Code_");
                EntityOne<PhrEntity> entity = EntityOne.open(handle, PhrEntity.class, code)
                        .isEmptyThrow(() -> new DataQueryException(String.format(Lang.as("员工代码 %s 对应的员工不存在！"), code)));
                entity.update(item -> {
                    if (!Utils.isEmpty(deptCode)) {
                        item.setDeptCode_(deptCode);
                    }
                    if (!Utils.isEmpty(position)) {
                        item.setPosition_(position);
                    }
                });
            }
            tx.commit();
        }
        return new DataSet().setOk();
    }

}
