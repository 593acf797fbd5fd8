package cn.cerc.ui.ssr.block;

import cn.cerc.ui.ssr.core.SsrField;

/** Stand-in for the framework's phone block VuiBlock1201: two slots on a line. */
public class VuiBlock1201 extends SsrBlock {

    public VuiBlock1201(VuiChunk owner) {
        super(owner, 2);
    }

    public VuiBlock1201 slot0(SsrField field) {
        setSlot(0, field);
        return this;
    }

    public VuiBlock1201 slot1(SsrField field) {
        setSlot(1, field);
        return this;
    }

}
