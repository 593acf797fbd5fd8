/**
 * Stand-in for the platform's dialog registry. Each showXxxDialog() returns the id of the form
 * that makes the selection; a field with a dialog links to /forms/&lt;that id&gt;.
 */
package site.diteng.common.my.forms.ui.config;

public class DialogConfig {

    public static String showstaffSupDialog() {
        return "SelectStaff";
    }

    public static String showUserDialog() {
        return "SelectUser";
    }

    public static String showDepartmentDialog() {
        return "SelectDepartment";
    }

    public static String showCusDialog() {
        return "SelectCus";
    }

    public static String showDateDialog() {
        return "SelectDate";
    }

    public static String showYMDialog() {
        return "SelectYM";
    }

    public static String showBOMProcessDialogDialog() {
        return "SelectBOMProcess";
    }

    /** The script call that opens a dialog for the given input ids. */
    public static String getDialog(String dialog, String inputIds) {
        return String.format("%s('%s')", dialog, inputIds);
    }
}
