/**
 * Stand-in for the platform's extra block styles of phone lists: slots whose content (HTML) a
 * supplier builds for the current record.
 */
package site.diteng.common.my.forms.ui.style;

import java.util.function.Supplier;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.ssr.core.SsrField;
import cn.cerc.ui.ssr.core.SsrField.Kind;

public class SsrChunkStyleCommon {

    /** A slot or column whose content is the HTML the supplier returns for the current record. */
    public static class CustomField extends SsrField {
        private final Supplier<String> html;
        private Supplier<String> url;

        public CustomField(Kind kind, String title, String field, Supplier<String> html) {
            super(kind, title, field);
            this.html = html;
        }

        @Override
        public SsrField url(Supplier<String> url) {
            this.url = url;
            return super.url(url);
        }

        @Override
        public String cellHtml(DataRow row, int recNo) {
            String content = html.get();
            if (content == null)
                content = "";
            if (url != null)
                content = String.format("<a href=\"%s\">%s</a>", HtmlWriter.escape(UrlRecord.href(url.get())), content);
            return content;
        }
    }

    public SsrField getCustomString(String title, String field, Supplier<String> html) {
        return new CustomField(Kind.STRING, title, field, html);
    }

    public SsrField getCustomRowString(String title, String field, Supplier<String> html) {
        return new CustomField(Kind.ROW_STRING, title, field, html);
    }

    /** As getCustomString, without the title in front of the content. */
    public SsrField getCustomHideTitle(String title, String field, Supplier<String> html) {
        return new CustomField(Kind.STRING, title, field, html).hideTitle(true);
    }
}
