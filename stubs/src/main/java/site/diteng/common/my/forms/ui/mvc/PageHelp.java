/** Stand-in for the platform's per-form help: adds a help section naming the form to a toolbar. */
package site.diteng.common.my.forms.ui.mvc;

import site.diteng.common.my.forms.ui.parts.UIToolbar;

public class PageHelp {

    public static void get(UIToolbar toolbar, String formId) {
        toolbar.getSheetHelp().addLine("帮助：%s", formId);
    }
}
