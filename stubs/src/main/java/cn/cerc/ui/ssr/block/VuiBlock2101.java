package cn.cerc.ui.ssr.block;

import cn.cerc.ui.ssr.core.SsrField;

/** Stand-in for the framework's phone block VuiBlock2101: two slots on a line. */
public class VuiBlock2101 extends SsrBlock {

    public VuiBlock2101(VuiChunk owner) {
        super(owner, 2);
    }

    public VuiBlock2101 slot0(SsrField field) {
        setSlot(0, field);
        return this;
    }

    public VuiBlock2101 slot1(SsrField field) {
        setSlot(1, field);
        return this;
    }

}
