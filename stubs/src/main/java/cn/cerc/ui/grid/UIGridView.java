package cn.cerc.ui.grid;

import cn.cerc.db.core.DataSet;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.VclUtils;

/** Stand-in for the framework's UIGridView: a table drawn from a UIDataStyle (a row per record). */
public class UIGridView extends UIComponent {
    private UIDataStyle dataStyle;

    public UIGridView(UIComponent owner) {
        super(owner);
    }

    public UIDataStyle getDataStyle() {
        return dataStyle;
    }

    public UIGridView setDataStyle(UIDataStyle dataStyle) {
        this.dataStyle = dataStyle;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        if (dataStyle == null)
            return;
        html.println("<table border=\"1\" class=\"dbgrid\"%s>", VclUtils.attrs(this));
        html.print("<tr>");
        for (FieldStyleDefine item : dataStyle.getFields())
            html.print("<th>%s</th>", HtmlWriter.escape(item.getName()));
        html.println("</tr>");
        DataSet dataSet = dataStyle.dataSet();
        if (dataSet != null) {
            for (int i = 1; i <= dataSet.size(); i++) {
                html.print("<tr>");
                for (FieldStyleDefine item : dataStyle.getFields()) {
                    html.print("<td>");
                    dataStyle.outputCell(html, item, dataSet.records().get(i - 1), i);
                    html.print("</td>");
                }
                html.println("</tr>");
            }
        }
        html.println("</table>");
    }
}
