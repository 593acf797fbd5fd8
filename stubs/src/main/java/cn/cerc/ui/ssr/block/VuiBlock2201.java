package cn.cerc.ui.ssr.block;

import cn.cerc.ui.ssr.core.SsrField;

/** Stand-in for the framework's phone block VuiBlock2201: two slots on a line (ratio between them). */
public class VuiBlock2201 extends SsrBlock {

    public VuiBlock2201(VuiChunk owner) {
        super(owner, 2);
    }

    public VuiBlock2201 slot0(SsrField field) {
        setSlot(0, field);
        return this;
    }

    public VuiBlock2201 slot1(SsrField field) {
        setSlot(1, field);
        return this;
    }

    /** The widths of the two slots (kept for the layout; the plain page shows them in a line). */
    public VuiBlock2201 ratio(int first, int second) {
        return this;
    }
}
