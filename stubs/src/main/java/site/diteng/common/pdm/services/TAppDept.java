/** Stand-in for the platform's department service: departments and fleets in table dept (DeptEntity; top code "D"+7 digits, a child adds 4), their positions (Positions_, a comma list) and salary accounts (t_salary_dept_acc). */
package site.diteng.common.pdm.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.IService;
import site.diteng.common.accounting.entity.Acctype2Entity;
import site.diteng.common.admin.entity.DeptEntity;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.UserList;

@Component
public class TAppDept implements IService {
    private static final String ACC_TABLE = "t_salary_dept_acc";
    private static final String[] ACC_FIELDS = { "dr_acc_code_", "cr_pension_code_", "cr_unemployment_code_",
            "cr_medical_code_", "cr_birth_code_", "cr_injury_code_", "cr_housing_code_" };

    @Autowired
    private UserList userList;

    /** Adds a department (or a fleet when fleet_ is true) under PCode_ when given; the name must be new. */
    public DataSet Append(IHandle handle, DataRow headIn) throws WorkingException {
        String name = headIn.getString("Name_").trim();
        if (!searchName(handle, DataRow.of("Name_", name)).eof())
            throw new WorkingException(String.format("部门名称 %s 已存在", name));
        return baseAppend(handle, headIn);
    }

    /** Adds a department (or a fleet when fleet_ is true) under PCode_ when given. */
    public DataSet baseAppend(IHandle handle, DataRow headIn) throws WorkingException {
        String name = headIn.getString("Name_").trim();
        if (name.isEmpty())
            throw new WorkingException("部门名称不允许为空");
        String pCode = headIn.getString("PCode_");
        if (!Utils.isEmpty(pCode)) {
            EntityOne.open(handle, DeptEntity.class, pCode)
                    .isEmptyThrow(() -> new WorkingException(String.format("上级部门 %s 不存在", pCode)));
            if (pCode.length() >= 28)
                throw new WorkingException("部门最多六级");
        }
        String code = nextCode(handle, pCode);
        EntityOne.open(handle, DeptEntity.class, code).orElseInsert(item -> {
            item.setCode_(code);
            item.setPCode_(Utils.isEmpty(pCode) ? "" : pCode);
            item.setName_(name);
            item.setRemark_(headIn.getString("Remark_"));
            item.setDisable_(false);
            item.setDepute_(isTrue(headIn.getString("Depute_")));
            item.setMakeDept_(false);
            item.setFleet_(isTrue(headIn.getString("fleet_")));
            item.setEfficiencyCoefficient_(headIn.hasValue("EfficiencyCoefficient_")
                    ? headIn.getDouble("EfficiencyCoefficient_") : 1d);
            item.setAffiliated_type_(toEnum(headIn.getString("affiliated_type_"), DeptEntity.AffiliatedType.class));
            item.setAssignee_(headIn.getString("Assignee_"));
            item.setProcCode_(headIn.getString("ProcCode_"));
            item.setPositions_("");
        });
        DataSet dataOut = new DataSet();
        dataOut.head().setValue("Code_", code);
        dataOut.head().setValue("Name_", name);
        return dataOut.setState(1);
    }

    /** Departments (fleets included) filtered by Code_, Disable_, DeptLevel_, Depute_ and SearchText_. */
    public DataSet Download(IHandle handle, DataRow headIn) {
        return download(handle, headIn, false);
    }

    /** Fleets filtered like Download, plus affiliated_type_. */
    public DataSet downloadFleet(IHandle handle, DataRow headIn) {
        return download(handle, headIn, true);
    }

    private DataSet download(IHandle handle, DataRow headIn, boolean fleetOnly) {
        List<DeptEntity> all = new ArrayList<>(EntityQuery.findMany(handle, DeptEntity.class));
        all.sort((a, b) -> a.getCode_().compareTo(b.getCode_()));
        Map<String, String> names = new LinkedHashMap<>();
        all.forEach(item -> names.put(item.getCode_(), item.getName_()));

        String code = headIn.getString("Code_");
        String disable = headIn.getString("Disable_");
        String level = headIn.getString("DeptLevel_");
        String searchText = headIn.getString("SearchText_").trim();
        String affiliated = headIn.getString("affiliated_type_");
        DataSet dataOut = new DataSet();
        for (DeptEntity item : all) {
            if (!Utils.isEmpty(code) && !code.equals(item.getCode_()))
                continue;
            if (fleetOnly && !Boolean.TRUE.equals(item.getFleet_()))
                continue;
            if (!Utils.isEmpty(disable) && isTrue(disable) != Boolean.TRUE.equals(item.getDisable_()))
                continue;
            if (!Utils.isEmpty(level) && !level.equals(String.valueOf(item.getCode_().length())))
                continue;
            if (isTrue(headIn.getString("Depute_")) && !Boolean.TRUE.equals(item.getDepute_()))
                continue;
            if (!Utils.isEmpty(affiliated) && (item.getAffiliated_type_() == null
                    || !affiliated.equals(String.valueOf(item.getAffiliated_type_().ordinal()))))
                continue;
            if (!searchText.isEmpty() && !(item.getCode_().contains(searchText) || item.getName_().contains(searchText)
                    || (item.getRemark_() != null && item.getRemark_().contains(searchText))))
                continue;
            dataOut.append();
            DataRow row = dataOut.current();
            row.loadFromEntity(item);
            row.setValue("affiliated_type_", item.getAffiliated_type_() == null ? "" : item.getAffiliated_type_().ordinal());
            row.setValue("CalType_", item.getCalType_() == null ? "" : item.getCalType_().ordinal());
            row.setValue("Positions_", item.getPositions_() == null ? "" : item.getPositions_());
            String pCode = item.getPCode_() == null ? "" : item.getPCode_();
            row.setValue("UpName", names.getOrDefault(pCode, ""));
            String topCode = item.getCode_().length() > 8 ? item.getCode_().substring(0, 8) : item.getCode_();
            row.setValue("ParentName", names.getOrDefault(topCode, ""));
            row.setValue("ProcName_", item.getProcCode_() == null ? "" : item.getProcCode_());
            row.setValue("Assignee_name", userList.getName(item.getAssignee_()));
            row.setValue("UpdateName", userList.getName(item.getUpdateUser_()));
            row.setValue("AppName", userList.getName(item.getAppUser_()));
        }
        return dataOut.setState(1);
    }

    /** The departments named exactly Name_. */
    public DataSet searchName(IHandle handle, DataRow headIn) {
        String name = headIn.getString("Name_").trim();
        DataSet dataOut = new DataSet();
        for (DeptEntity item : EntityQuery.findMany(handle, DeptEntity.class)) {
            if (name.equals(item.getName_())) {
                dataOut.append();
                dataOut.setValue("Code_", item.getCode_());
                dataOut.setValue("Name_", item.getName_());
            }
        }
        return dataOut.setState(1);
    }

    /** Changes a department. */
    public DataSet Modify(IHandle handle, DataRow headIn) throws WorkingException {
        return modify(handle, headIn, false);
    }

    /** Changes a fleet. */
    public DataSet modifyFleet(IHandle handle, DataRow headIn) throws WorkingException {
        return modify(handle, headIn, true);
    }

    private DataSet modify(IHandle handle, DataRow headIn, boolean fleet) throws WorkingException {
        String code = headIn.getString("Code_");
        if (Utils.isEmpty(code))
            throw new WorkingException("部门代码不允许为空");
        String name = headIn.getString("Name_").trim();
        if (name.isEmpty())
            throw new WorkingException("部门名称不允许为空");
        EntityOne<DeptEntity> entity = EntityOne.open(handle, DeptEntity.class, code)
                .isEmptyThrow(() -> new WorkingException(String.format("部门 %s 不存在", code)));
        if (fleet && !Boolean.TRUE.equals(entity.get().getFleet_()))
            throw new WorkingException(String.format("%s 不是车队", code));
        entity.update(item -> {
            item.setName_(name);
            item.setRemark_(headIn.getString("Remark_"));
            item.setDisable_(isTrue(headIn.getString("Disable_")));
            item.setMakeDept_(isTrue(headIn.getString("MakeDept_")));
            item.setDepute_(isTrue(headIn.getString("Depute_")));
            item.setFleet_(fleet || isTrue(headIn.getString("fleet_")));
            if (headIn.hasValue("EfficiencyCoefficient_"))
                item.setEfficiencyCoefficient_(headIn.getDouble("EfficiencyCoefficient_"));
            item.setContacts_(headIn.getString("contacts_"));
            item.setPhone_num_(headIn.getString("phone_num_"));
            item.setAffiliated_type_(toEnum(headIn.getString("affiliated_type_"), DeptEntity.AffiliatedType.class));
            item.setAssignee_(headIn.getString("Assignee_"));
            item.setCalType_(toEnum(headIn.getString("CalType_"), DeptEntity.CalTypeEnum.class));
            item.setProcCode_(headIn.getString("ProcCode_"));
            if (headIn.hasValue("PersonMachineryNum_"))
                item.setPersonMachineryNum_(headIn.getDouble("PersonMachineryNum_"));
        });
        return new DataSet().setState(1);
    }

    /** Adds Position_ to the positions of department Code_. */
    public DataSet appendPosition(IHandle handle, DataRow headIn) throws WorkingException {
        String code = headIn.getString("Code_");
        String position = headIn.getString("Position_").trim();
        if (position.isEmpty())
            throw new WorkingException("部门职位不允许为空");
        if (position.contains(","))
            throw new WorkingException("部门职位不允许包含逗号");
        EntityOne<DeptEntity> entity = EntityOne.open(handle, DeptEntity.class, code)
                .isEmptyThrow(() -> new WorkingException(String.format("部门 %s 不存在", code)));
        List<String> positions = positions(entity.get());
        if (positions.contains(position))
            throw new WorkingException(String.format("部门职位 %s 已存在", position));
        positions.add(position);
        entity.update(item -> item.setPositions_(String.join(",", positions)));
        return new DataSet().setState(1);
    }

    /** Removes Position_ from the positions of department Code_. */
    public DataSet deletePosition(IHandle handle, DataRow headIn) throws WorkingException {
        String code = headIn.getString("Code_");
        String position = headIn.getString("Position_");
        EntityOne<DeptEntity> entity = EntityOne.open(handle, DeptEntity.class, code)
                .isEmptyThrow(() -> new WorkingException(String.format("部门 %s 不存在", code)));
        List<String> positions = positions(entity.get());
        if (!positions.remove(position))
            throw new WorkingException(String.format("部门职位 %s 不存在", position));
        entity.update(item -> item.setPositions_(String.join(",", positions)));
        return new DataSet().setState(1);
    }

    /** One row: code_, name_ and each account code of the department with its name (_name_). */
    public DataSet deptAccDownload(IHandle handle, DataRow headIn) throws WorkingException {
        String code = headIn.getString("code_");
        DeptEntity dept = EntityOne.open(handle, DeptEntity.class, code)
                .isEmptyThrow(() -> new WorkingException(String.format("部门 %s 不存在", code))).get();
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", ACC_TABLE);
        query.addWhere().eq("corp_no_", handle.getCorpNo()).eq("dept_code_", code).build();
        query.openReadonly();
        BatchCache<Acctype2Entity> accounts = EntityQuery.findBatch(handle, Acctype2Entity.class);
        DataSet dataOut = new DataSet();
        dataOut.append();
        dataOut.setValue("code_", code);
        dataOut.setValue("name_", dept.getName_());
        for (String field : ACC_FIELDS) {
            String accCode = query.eof() ? "" : query.getString(field);
            dataOut.setValue(field, accCode);
            dataOut.setValue(field.replace("_code_", "_name_"),
                    Utils.isEmpty(accCode) ? "" : accounts.getOrDefault(Acctype2Entity::getName_, accCode));
        }
        return dataOut.setState(1);
    }

    /** Saves the account codes of department code_ (every field given, empty clears it). */
    public DataSet deptAccModify(IHandle handle, DataRow headIn) throws WorkingException {
        String code = headIn.getString("code_");
        EntityOne.open(handle, DeptEntity.class, code)
                .isEmptyThrow(() -> new WorkingException(String.format("部门 %s 不存在", code)));
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", ACC_TABLE);
        query.addWhere().eq("corp_no_", handle.getCorpNo()).eq("dept_code_", code).build();
        query.open();
        if (query.eof()) {
            query.append();
            query.setValue("corp_no_", handle.getCorpNo());
            query.setValue("dept_code_", code);
        } else {
            query.edit();
        }
        for (String field : ACC_FIELDS)
            query.setValue(field, headIn.getString(field));
        query.post();
        return new DataSet().setState(1);
    }

    private String nextCode(IHandle handle, String pCode) {
        String prefix = Utils.isEmpty(pCode) ? "D" : pCode;
        int length = Utils.isEmpty(pCode) ? 8 : pCode.length() + 4;
        int max = 0;
        for (DeptEntity item : EntityQuery.findMany(handle, DeptEntity.class)) {
            String code = item.getCode_();
            if (code.length() == length && code.startsWith(prefix)) {
                try {
                    max = Math.max(max, Integer.parseInt(code.substring(prefix.length())));
                } catch (NumberFormatException e) {
                    // a hand-made code does not take part in the serial
                }
            }
        }
        String serial = String.valueOf(max + 1);
        int width = length - prefix.length();
        return prefix + "0".repeat(Math.max(0, width - serial.length())) + serial;
    }

    private static List<String> positions(DeptEntity dept) {
        List<String> result = new ArrayList<>();
        String text = dept.getPositions_();
        if (text != null) {
            for (String item : text.split(","))
                if (!item.isBlank())
                    result.add(item);
        }
        return result;
    }

    private static boolean isTrue(String value) {
        return "true".equalsIgnoreCase(value) || "1".equals(value) || "on".equalsIgnoreCase(value);
    }

    /** The enum constant named by ordinal or name; null for an empty or unknown value. */
    private static <T extends Enum<T>> T toEnum(String value, Class<T> clazz) {
        if (value == null || value.isBlank())
            return null;
        T[] items = clazz.getEnumConstants();
        try {
            int index = Integer.parseInt(value.trim());
            return index >= 0 && index < items.length ? items[index] : null;
        } catch (NumberFormatException e) {
            for (T item : items)
                if (item.name().equals(value.trim()))
                    return item;
            return null;
        }
    }
}
