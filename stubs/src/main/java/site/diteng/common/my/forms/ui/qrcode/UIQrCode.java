/** Stand-in for the platform's QR code image: shows the encoded text as a link (no image is drawn). */
package site.diteng.common.my.forms.ui.qrcode;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UIQrCode extends UIComponent {
    private String code = "";

    public UIQrCode(UIComponent owner) {
        super(owner);
    }

    public String getCode() {
        return code;
    }

    public UIQrCode setCode(String code) {
        this.code = code;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<div class=\"qrcode\"><a href=\"%s\">%s</a></div>", HtmlWriter.escape(code), HtmlWriter.escape(code));
    }
}
