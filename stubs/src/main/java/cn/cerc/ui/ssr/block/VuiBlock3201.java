package cn.cerc.ui.ssr.block;

import cn.cerc.ui.ssr.core.SsrField;

/** Stand-in for the framework's phone block VuiBlock3201: three slots on a line. */
public class VuiBlock3201 extends SsrBlock {

    public VuiBlock3201(VuiChunk owner) {
        super(owner, 3);
    }

    public VuiBlock3201 slot0(SsrField field) {
        setSlot(0, field);
        return this;
    }

    public VuiBlock3201 slot1(SsrField field) {
        setSlot(1, field);
        return this;
    }

    public VuiBlock3201 slot2(SsrField field) {
        setSlot(2, field);
        return this;
    }

}
