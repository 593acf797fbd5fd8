package cn.cerc.ui.ssr.block;

import cn.cerc.ui.ssr.core.SsrField;

/** Stand-in for the framework's phone block VuiBlock310101: three slots on a line (number, title, operation). */
public class VuiBlock310101 extends SsrBlock {

    public VuiBlock310101(VuiChunk owner) {
        super(owner, 3);
    }

    public VuiBlock310101 slot0(SsrField field) {
        setSlot(0, field);
        return this;
    }

    public VuiBlock310101 slot1(SsrField field) {
        setSlot(1, field);
        return this;
    }

    public VuiBlock310101 slot2(SsrField field) {
        setSlot(2, field);
        return this;
    }

}
