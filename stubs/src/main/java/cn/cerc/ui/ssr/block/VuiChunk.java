package cn.cerc.ui.ssr.block;

import cn.cerc.db.core.DataSet;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.VclUtils;
import site.diteng.common.my.forms.ui.ScrollMutiPage;

/**
 * Stand-in for the framework's VuiChunk: the phone list. For every record of the data set (the
 * cursor moved onto it, so slot callbacks reading the data set see that record) it writes its
 * blocks in order.
 */
public class VuiChunk extends UIComponent {
    private DataSet dataSet;
    private boolean strict = true;
    private ScrollMutiPage page;

    public VuiChunk(UIComponent owner) {
        super(owner);
    }

    public VuiChunk dataSet(DataSet dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    public SsrBlockStyleDefault defaultStyle() {
        return new SsrBlockStyleDefault();
    }

    public VuiChunk strict(boolean strict) {
        this.strict = strict;
        return this;
    }

    public VuiChunk setPage(ScrollMutiPage page) {
        this.page = page;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<div class=\"chunk\"%s>", VclUtils.attrs(this));
        if (dataSet != null) {
            int saved = dataSet.recNo();
            for (int i = 1; i <= dataSet.size(); i++) {
                dataSet.setRecNo(i);
                html.println("<div class=\"record\" style=\"border-bottom:1px solid #ccc\">");
                for (UIComponent item : getComponents()) {
                    if (item instanceof SsrBlock block)
                        block.outputRecord(html, dataSet.current(), i);
                }
                html.println("</div>");
            }
            dataSet.setRecNo(saved);
        }
        html.println("</div>");
    }
}
