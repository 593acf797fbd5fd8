package cn.cerc.ui.vcl;

import cn.cerc.ui.core.UIComponent;

/** Stand-in for the framework's UIText: a piece of text (in a span, as UISpan writes it). */
public class UIText extends UISpan {

    public UIText() {
        super(null);
    }

    public UIText(UIComponent owner) {
        super(owner);
    }
}
