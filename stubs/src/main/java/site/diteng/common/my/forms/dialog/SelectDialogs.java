/** Stand-in helper of the selection dialogs: a grid of Code_/Name_ rows, each linked back to the caller. */
package site.diteng.common.my.forms.dialog;

import cn.cerc.db.core.DataSet;
import cn.cerc.mis.core.AbstractForm;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import site.diteng.common.my.forms.ui.UICustomPage;

class SelectDialogs {

    static UICustomPage page(AbstractForm form, String title, String selectTarget, DataSet dataSet, String nameTitle) {
        UICustomPage page = new UICustomPage(form);
        page.getHeader().setPageTitle(title);
        if (selectTarget == null || selectTarget.isEmpty())
            return page.setMessage("缺少参数 selectTarget");
        DataGrid grid = page.createGrid(page.getContent(), dataSet);
        new ItField(grid);
        new StringField(grid, "代码", "Code_", 4);
        new StringField(grid, nameTitle, "Name_", 8);
        OperaField opera = new OperaField(grid);
        opera.setValue("选择");
        opera.createUrl((row, url) -> {
            url.setSite(selectTarget);
            url.putParam("workerCode", row.getString("Code_"));
        });
        return page;
    }
}
