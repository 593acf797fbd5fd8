/** Stand-in for the platform's map view: shows the position (longitude,latitude) as text, no map service is used. */
package site.diteng.common.my.forms.ui.amap;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import site.diteng.common.my.forms.ui.UICustomPage;

public class UIMap extends UIComponent {
    private String position = "";
    private int aMapHeight;

    public UIMap(UIComponent owner, UICustomPage page) {
        super(owner);
    }

    public UIMap(UICustomPage page) {
        super(page.getContent());
    }

    public UIMap setPosition(String position) {
        this.position = position;
        return this;
    }

    public UIMap setAMapHeight(int aMapHeight) {
        this.aMapHeight = aMapHeight;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<div class=\"map\"");
        if (aMapHeight > 0)
            html.print(" style=\"min-height:%drem\"", aMapHeight);
        html.println(">位置：%s</div>", HtmlWriter.escape(position));
    }
}
