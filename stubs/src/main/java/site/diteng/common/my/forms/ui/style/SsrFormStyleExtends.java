/** Stand-in for the platform's extra search-form styles of VuiForm. */
package site.diteng.common.my.forms.ui.style;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.ssr.core.SsrField;
import cn.cerc.ui.ssr.core.SsrField.Kind;
import cn.cerc.ui.ssr.form.DatetimeKindEnum;

public class SsrFormStyleExtends {

    /** Tabs (a choice of field, filled with toMap) followed by the search text input of field2. */
    public static class SearchTabs extends SsrField {
        private final String textField;

        public SearchTabs(String field, String textField) {
            super(Kind.STRING, "分类", field);
            this.textField = textField;
            field2(textField);
        }

        @Override
        public void outputInput(HtmlWriter html, DataRow row, String action) {
            HtmlWriter inner = new HtmlWriter();
            super.outputInput(inner, row, action);
            String text = inner.toString().stripTrailing();
            if (text.endsWith("</div>"))
                text = text.substring(0, text.length() - "</div>".length());
            html.print(text);
            if (text.contains("<select")) {
                String value = row == null ? "" : row.getString(textField);
                html.print(" <input type=\"text\" id=\"%s\" name=\"%s\" value=\"%s\" placeholder=\"查询条件\"/>",
                        HtmlWriter.escape(textField), HtmlWriter.escape(textField), HtmlWriter.escape(value));
            }
            html.println("</div>");
        }
    }

    /** The search block with the form's search button next to it (the form's submit). */
    public SsrField getCustomSearchButton(SsrField block) {
        return block;
    }

    /** As getCustomSearchButton, with an input of the maximum number of records (maxRecordField). */
    public SsrField getCustomSearchButton(SsrField block, String maxRecordField) {
        return block.maxRecord(maxRecordField);
    }

    public SsrField getSearchTabs(String field, String textField) {
        return new SearchTabs(field, textField);
    }

    /** A year-month (yyyyMM) input. */
    public SsrField getYearMonth(String title, String field) {
        return new SsrField(Kind.DATETIME, title, field).setKind(DatetimeKindEnum.YearMonth);
    }
}
