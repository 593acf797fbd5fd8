/** Stand-in for the platform's "save as picture" button, which captures the element matched by a selector (a script job). */
package site.diteng.common.my.forms.ui.qrcode;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UISavePicture extends UIComponent {
    private String selector = "";
    private String pictureName = "";

    public UISavePicture(UIComponent owner) {
        super(owner);
    }

    public UISavePicture setSelector(String selector) {
        this.selector = selector;
        return this;
    }

    public UISavePicture setPictureName(String pictureName) {
        this.pictureName = pictureName;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<button type=\"button\" class=\"savePicture\" data-selector=\"%s\" data-name=\"%s\">保存图片</button>",
                HtmlWriter.escape(selector), HtmlWriter.escape(pictureName));
    }
}
