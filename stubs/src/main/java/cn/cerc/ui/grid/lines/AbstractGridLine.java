package cn.cerc.ui.grid.lines;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.DataSet;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.grid.DataGrid;

/**
 * Stand-in for the framework's grid line: one table row per record holding some of the grid's
 * fields (cells). Extra lines can be hidden per record by the grid's beforeOutput callback.
 */
public abstract class AbstractGridLine extends UIComponent {
    private final DataGrid grid;
    private final List<AbstractField> fields = new ArrayList<>();
    private boolean visible = true;
    private boolean table;

    public AbstractGridLine(DataGrid grid) {
        super(grid);
        this.grid = grid;
    }

    /** The grid's data set; its cursor is on the record being written. */
    public DataSet dataSet() {
        return grid.getDataSet();
    }

    public List<AbstractField> getFields() {
        return fields;
    }

    public void addField(AbstractField field) {
        if (!fields.contains(field))
            fields.add(field);
    }

    public AbstractGridLine addItem(AbstractField... items) {
        for (AbstractField item : items)
            addField(item);
        return this;
    }

    /** The cell (field) at an index of the line. */
    public AbstractField getCell(int index) {
        return fields.get(index);
    }

    public boolean isVisible() {
        return visible;
    }

    public AbstractGridLine setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public AbstractGridLine setTable(boolean table) {
        this.table = table;
        return this;
    }

    /** Writes the line's cells for the current record as one table row. */
    public void outputRow(HtmlWriter html, int recNo, boolean withTitles) {
        // a row with editable cells carries its record, which the page's updateData posts back
        if (dataSet() != null && dataSet().current() != null && fields.stream().anyMatch(AbstractField::isEditable))
            html.print("<tr data-row=\"%s\">", HtmlWriter.escape(dataSet().current().json()));
        else
            html.print("<tr>");
        for (AbstractField field : fields) {
            if (field.isHidden())
                continue;
            html.print("<td%s%s>", field.getColSpan() > 1 ? " colspan=\"" + field.getColSpan() + "\"" : "",
                    field.getAlign() != null ? " align=\"" + HtmlWriter.escape(field.getAlign()) + "\"" : "");
            if (withTitles && field.getShortName() != null && !field.getShortName().isEmpty())
                html.print("%s：", HtmlWriter.escape(field.getShortName()));
            field.outputCell(html, dataSet() == null ? null : dataSet().current(), recNo);
            html.print("</td>");
        }
        html.println("</tr>");
    }

    @Override
    public void output(HtmlWriter html) {
        // written by the grid, record by record
    }
}
