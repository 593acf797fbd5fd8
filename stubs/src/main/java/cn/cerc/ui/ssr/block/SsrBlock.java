package cn.cerc.ui.ssr.block;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.ssr.core.SsrField;

/**
 * Helper of the phone block stand-ins: a block of a VuiChunk with a fixed number of slots, written
 * once per record as one line of its slots.
 */
public abstract class SsrBlock extends UIComponent {
    private final SsrField[] slots;

    protected SsrBlock(VuiChunk owner, int size) {
        super(owner);
        this.slots = new SsrField[size];
    }

    protected void setSlot(int index, SsrField field) {
        slots[index] = field;
    }

    /** Writes the block's slots for a record. */
    public void outputRecord(HtmlWriter html, DataRow row, int recNo) {
        html.print("<div class=\"block\">");
        boolean first = true;
        for (SsrField slot : slots) {
            if (slot == null)
                continue;
            if (!first)
                html.print(" &nbsp; ");
            slot.outputSlot(html, row, recNo);
            first = false;
        }
        html.println("</div>");
    }

    @Override
    public void output(HtmlWriter html) {
        // written by the chunk, record by record
    }
}
