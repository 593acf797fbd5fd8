// Stand-in for the platform's system custom field service: the system's column definitions of the salary and attendance tables.
package site.diteng.csp.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import site.diteng.common.admin.entity.CustomFieldEntity;
import site.diteng.csp.api.ApiSystemCustomField;

/**
 * The system definitions of a table are the t_custom_field rows of the system corp (SYSTEM_CORP); a table
 * with no such row has the default list: its key fields (Property_ 1), the numbered items (prefix + 01..n,
 * named "项目01"..., Property_ 2: the corp names them) and, for t_salary_calculate, PayableSalary_ and
 * ActualSalary_. Col_ is unique over all tables: table number * 100 + item number, and table number * 100
 * + 80 + k for the other fields.
 * search answers them filtered by the head's TCode_, Col_ and FCode_ (a corp's plan does not change them).
 */
@Component
public class ApiSystemCustomFieldImpl implements ApiSystemCustomField {
    public static final String SYSTEM_CORP = "000000";

    /** code, name, item prefix, item count, other fields as {FCode_, FName_, Property_}. */
    private record TableDef(String code, String name, String prefix, int count, String[][] others) {
    }

    private static final List<TableDef> TABLES = List.of(
            new TableDef("t_salary_level", "薪资等级表", "L", 20, new String[][] { { "Code_", "等级代码", "1" } }),
            new TableDef("t_salary_basis", "薪资基础档", "B", 30,
                    new String[][] { { "StaffCode_", "员工代码", "1" }, { "SalaryLevel_", "薪资等级", "1" } }),
            new TableDef("t_attendance_total", "考勤总表", "A", 50, new String[][] { { "HCode_", "员工代码", "1" } }),
            new TableDef("t_salary_calculate", "薪资结果表", "S", 50, new String[][] { { "HCode_", "员工代码", "1" },
                    { "PayableSalary_", "应发工资", "0" }, { "ActualSalary_", "实发工资", "0" } }));

    @Override
    public DataSet search(IHandle handle, DataRow headIn) {
        // system rows, by table
        Map<String, List<DataRow>> system = new LinkedHashMap<>();
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", CustomFieldEntity.Table);
        query.addWhere().eq("CorpNo_", SYSTEM_CORP).build();
        query.add("order by TCode_,It_");
        query.openReadonly();
        for (DataRow row : query)
            system.computeIfAbsent(row.getString("TCode_"), k -> new ArrayList<>()).add(row);

        List<DataRow> rows = new ArrayList<>();
        for (TableDef table : TABLES) {
            List<DataRow> items = system.remove(table.code());
            rows.addAll(items != null ? items : defaults(table));
        }
        system.values().forEach(rows::addAll);

        DataSet dataOut = new DataSet();
        for (DataRow row : rows) {
            if (headIn.hasValue("TCode_") && !headIn.getString("TCode_").equals(row.getString("TCode_")))
                continue;
            if (headIn.hasValue("Col_") && headIn.getInt("Col_") != row.getInt("Col_"))
                continue;
            if (headIn.hasValue("FCode_") && !headIn.getString("FCode_").equals(row.getString("FCode_")))
                continue;
            dataOut.append();
            for (String field : FIELDS)
                dataOut.setValue(field, row.getValue(field));
            dataOut.post();
        }
        return dataOut.setState(1);
    }

    private static final String[] FIELDS = { "TCode_", "TName_", "FCode_", "FName_", "Col_", "It_", "Property_",
            "Enable_", "Symbol_", "MaxValue_", "BindingDate_", "Formula_", "Remark_" };

    private static List<DataRow> defaults(TableDef table) {
        int base = (TABLES.indexOf(table) + 1) * 100;
        List<DataRow> rows = new ArrayList<>();
        String[][] others = table.others();
        // key fields first, then the items, then the result fields
        for (int k = 0; k < others.length; k++) {
            if ("1".equals(others[k][2]))
                rows.add(row(table, others[k][0], others[k][1], base + 81 + k, 1, 1));
        }
        for (int n = 1; n <= table.count(); n++) {
            String no = String.format("%02d", n);
            rows.add(row(table, table.prefix() + no, "项目" + no, base + n, 2, 0));
        }
        for (int k = 0; k < others.length; k++) {
            if (!"1".equals(others[k][2]))
                rows.add(row(table, others[k][0], others[k][1], base + 81 + k, 0, 1));
        }
        for (int i = 0; i < rows.size(); i++)
            rows.get(i).setValue("It_", i + 1);
        return rows;
    }

    private static DataRow row(TableDef table, String fCode, String fName, int col, int property, int enable) {
        return DataRow.of("TCode_", table.code(), "TName_", table.name(), "FCode_", fCode, "FName_", fName,
                "Col_", col, "Property_", property, "Enable_", enable, "Symbol_", 0, "MaxValue_", -1d,
                "BindingDate_", 0, "Formula_", "", "Remark_", "");
    }
}
