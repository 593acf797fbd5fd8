package cn.cerc.ui.grid;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import cn.cerc.db.core.DataSet;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.grid.lines.AbstractGridLine;
import cn.cerc.ui.vcl.VclUtils;
import site.diteng.common.my.forms.ui.FlipMutiPage;

/**
 * Stand-in for the framework's DataGrid: a table with a header of the column titles and a row per
 * record of the data set (the cursor is moved to each record while its row is written, so
 * callbacks reading the data set see that row). Lines got with getLine(n) add rows under each
 * record; lines made with addLine() (phone layout) replace the master row.
 */
public class DataGrid extends UIComponent {
    private DataSet dataSet;
    private final List<AbstractGridLine> lines = new ArrayList<>();
    private boolean custom;
    private Consumer<AbstractGridLine> beforeOutput;
    private FlipMutiPage page;

    public DataGrid(UIComponent owner) {
        super(owner);
        lines.add(newLine());
    }

    private AbstractGridLine newLine() {
        return new AbstractGridLine(this) {
        };
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    public DataGrid setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    public AbstractGridLine getMasterLine() {
        return lines.get(0);
    }

    /** The line at an index (0 = master), created when missing. */
    public AbstractGridLine getLine(int index) {
        while (lines.size() <= index)
            lines.add(newLine());
        return lines.get(index);
    }

    /** Adds a line of a custom (phone) layout: the added lines replace the master row. */
    public AbstractGridLine addLine() {
        custom = true;
        AbstractGridLine line = newLine();
        lines.add(line);
        return line;
    }

    /** Called for every extra line of every record before it is written. */
    public DataGrid setBeforeOutput(Consumer<AbstractGridLine> beforeOutput) {
        this.beforeOutput = beforeOutput;
        return this;
    }

    public DataGrid setPage(FlipMutiPage page) {
        this.page = page;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<table border=\"1\" class=\"dbgrid\"%s>", VclUtils.attrs(this));
        AbstractGridLine master = getMasterLine();
        if (!custom) {
            // the columns name their fields, so the pages' scripts can tell which cell is which
            html.print("<colgroup>");
            for (AbstractField field : master.getFields()) {
                if (!field.isHidden())
                    html.print(field.getField() == null ? "<col>" : "<col data-field=\"%s\">", HtmlWriter.escape(field.getField()));
            }
            html.println("</colgroup>");
            html.print("<tr>");
            for (AbstractField field : master.getFields()) {
                // an empty short name hides the title on phone lines; the PC header keeps the name
                if (!field.isHidden())
                    html.print("<th>%s</th>", HtmlWriter.escape(field.getShortName() == null || field.getShortName().isEmpty()
                            ? field.getName() : field.getShortName()));
            }
            html.println("</tr>");
        }
        if (dataSet != null) {
            int saved = dataSet.recNo();
            for (int i = 1; i <= dataSet.size(); i++) {
                dataSet.setRecNo(i);
                if (!custom)
                    master.outputRow(html, i, false);
                for (int j = 1; j < lines.size(); j++) {
                    AbstractGridLine line = lines.get(j);
                    line.setVisible(true);
                    if (beforeOutput != null)
                        beforeOutput.accept(line);
                    if (line.isVisible())
                        line.outputRow(html, i, custom);
                }
            }
            dataSet.setRecNo(saved);
        }
        html.println("</table>");
    }
}
