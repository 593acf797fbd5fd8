package cn.cerc.ui.ssr.block;

import cn.cerc.ui.ssr.core.SsrField;

/** Stand-in for the framework's phone block VuiBlock1101: one slot on a line. */
public class VuiBlock1101 extends SsrBlock {

    public VuiBlock1101(VuiChunk owner) {
        super(owner, 1);
    }

    public VuiBlock1101 slot0(SsrField field) {
        setSlot(0, field);
        return this;
    }

}
