/** Stand-in for the platform's extra grid styles: columns whose cell (HTML) a supplier builds for the current record. */
package site.diteng.common.admin.forms.ui;

import java.util.function.Supplier;

import cn.cerc.ui.ssr.core.SsrField;
import cn.cerc.ui.ssr.core.SsrField.Kind;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;

public class SsrGridStyleCommon {

    public SsrField getCustomString(String title, String field, Supplier<String> html, int width) {
        return new SsrChunkStyleCommon.CustomField(Kind.STRING, title, field, html).width(width);
    }
}
