package cn.cerc.ui.ssr.grid;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.ssr.core.AlginEnum;
import cn.cerc.ui.ssr.core.SsrField;
import site.diteng.common.my.forms.ui.FlipMutiPage;

/**
 * Stand-in for the framework's VuiGrid: a table with a header of the declared column titles and a
 * row per record of the data set. The cursor is moved onto each record while its row is written,
 * so the columns' callbacks (links built from dataOut.getString(...)) see that record.
 */
public class VuiGrid extends UIComponent {
    private DataSet dataSet;
    private String templateId;
    private FlipMutiPage page;
    private final List<SsrField> blocks = new ArrayList<>();

    public VuiGrid(UIComponent owner) {
        super(owner);
    }

    public VuiGrid dataSet(DataSet dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    public VuiGrid templateId(String templateId) {
        this.templateId = templateId;
        return this;
    }

    public SsrGridStyleDefault defaultStyle() {
        return new SsrGridStyleDefault();
    }

    public SsrField addBlock(SsrField block) {
        blocks.add(block);
        return block;
    }

    /** The columns of the grid's template. */
    public List<SsrField> template() {
        return blocks;
    }

    /** Applies the user's saved layout of the template; none is kept here, so all columns show. */
    public VuiGrid loadConfig(IHandle handle) {
        return this;
    }

    public VuiGrid setPage(FlipMutiPage page) {
        this.page = page;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<table border=\"1\" class=\"dbgrid\"");
        if (templateId != null)
            html.print(" id=\"%s\"", HtmlWriter.escape(templateId));
        html.println(">");
        html.print("<tr>");
        for (SsrField block : blocks)
            html.print("<th>%s</th>", HtmlWriter.escape(block.title()));
        html.println("</tr>");
        if (dataSet != null) {
            int saved = dataSet.recNo();
            for (int i = 1; i <= dataSet.size(); i++) {
                dataSet.setRecNo(i);
                html.print("<tr>");
                for (SsrField block : blocks)
                    html.print("<td%s>%s</td>", block.align() == AlginEnum.center ? " align=\"center\"" : "",
                            block.cellHtml(dataSet.current(), i));
                html.println("</tr>");
            }
            dataSet.setRecNo(saved);
        }
        html.println("</table>");
    }
}
