package cn.cerc.ui.fields;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.grid.lines.AbstractGridLine;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIUrl;
import jakarta.servlet.http.HttpServletRequest;

/**
 * Stand-in for the framework's AbstractField: a field (title, record field code, width) placed in
 * a form or a grid. In a form it writes a label and an input named by its code, filled from the
 * form's record; in a grid it writes the cell text of the current row (or what createText writes),
 * wrapped in the link that createUrl builds.
 */
public abstract class AbstractField extends UIComponent {
    private String name;
    private String shortName;
    private String field;
    private int width;
    private String align;
    private boolean readonly;
    private boolean editable;
    private boolean required;
    private boolean hidden;
    private boolean showStar;
    private boolean autofocus;
    private String placeholder;
    private String pattern;
    private String dialog;
    private String value;
    private String onclick;
    private int colSpan = 1;
    private UIComponent mark;
    private StickyRow stickyRow;
    private Editor editor;
    private BiConsumer<DataRow, HtmlWriter> textBuilder;
    private UrlBuilder urlBuilder;

    public enum StickyRow {
        left, right;
    }

    /** Builds the cell link of a row. */
    public interface UrlBuilder {
        void build(DataRow record, UrlRecord url);
    }

    /** Builds the cell link of a row and returns a value (ignored). */
    public interface UrlFunction extends UrlBuilder {
        Object apply(DataRow record, UrlRecord url);

        @Override
        default void build(DataRow record, UrlRecord url) {
            apply(record, url);
        }
    }

    /** Builds the cell link of a row on a UIUrl. */
    public interface UIUrlBuilder extends UrlFunction {
        void buildUrl(DataRow record, UIUrl url);

        @Override
        default Object apply(DataRow record, UrlRecord url) {
            buildUrl(record, (UIUrl) url);
            return url;
        }
    }

    /** The in-grid editor settings of a field. */
    public static class Editor {
        private String onUpdate;

        public String getOnUpdate() {
            return onUpdate;
        }

        public Editor setOnUpdate(String onUpdate) {
            this.onUpdate = onUpdate;
            return this;
        }
    }

    public AbstractField(UIComponent owner, String name, String field, int width) {
        super(owner);
        this.name = name;
        this.field = field;
        this.width = width;
        if (owner instanceof DataGrid grid)
            grid.getMasterLine().addField(this);
        else if (owner instanceof AbstractGridLine line)
            line.addField(this);
    }

    public AbstractField(UIComponent owner, String name, String field) {
        this(owner, name, field, 0);
    }

    // ---- properties ----

    public String getName() {
        return name;
    }

    public AbstractField setName(String name) {
        this.name = name;
        return this;
    }

    public String getShortName() {
        return shortName != null ? shortName : name;
    }

    public AbstractField setShortName(String shortName) {
        this.shortName = shortName;
        return this;
    }

    public String getField() {
        return field;
    }

    public AbstractField setField(String field) {
        this.field = field;
        return this;
    }

    public AbstractField setWidth(int width) {
        this.width = width;
        return this;
    }

    public AbstractField setAlign(String align) {
        this.align = align;
        return this;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public AbstractField setReadonly(boolean readonly) {
        this.readonly = readonly;
        this.editable = !readonly;
        return this;
    }

    /** A grid column made editable with setReadonly(false): its cells are inputs. */
    public boolean isEditable() {
        return editable;
    }

    public AbstractField setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public boolean isHidden() {
        return hidden;
    }

    public AbstractField setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public AbstractField setShowStar(boolean showStar) {
        this.showStar = showStar;
        return this;
    }

    public AbstractField setAutofocus(boolean autofocus) {
        this.autofocus = autofocus;
        return this;
    }

    public AbstractField setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public AbstractField setPattern(String pattern) {
        this.pattern = pattern;
        return this;
    }

    public AbstractField setDialog(String dialog) {
        this.dialog = dialog;
        return this;
    }

    public AbstractField setDialog(String dialog, String[] params) {
        this.dialog = dialog;
        return this;
    }

    /** The value shown when the record has none for this field. */
    public AbstractField setValue(String value) {
        this.value = value;
        return this;
    }

    public String getOnclick() {
        return onclick;
    }

    public AbstractField setOnclick(String onclick) {
        this.onclick = onclick;
        return this;
    }

    public int getColSpan() {
        return colSpan;
    }

    public AbstractField setColSpan(int colSpan) {
        this.colSpan = colSpan;
        return this;
    }

    public AbstractField setMark(UIComponent mark) {
        this.mark = mark;
        return this;
    }

    public AbstractField setStickyRow(StickyRow stickyRow) {
        this.stickyRow = stickyRow;
        return this;
    }

    public Editor getEditor() {
        if (editor == null)
            editor = new Editor();
        return editor;
    }

    public AbstractField createText(BiConsumer<DataRow, HtmlWriter> textBuilder) {
        this.textBuilder = textBuilder;
        return this;
    }

    public AbstractField createUrl(UrlBuilder urlBuilder) {
        this.urlBuilder = urlBuilder;
        return this;
    }

    public AbstractField createUrl(UrlFunction urlBuilder) {
        this.urlBuilder = urlBuilder;
        return this;
    }

    public AbstractField createUrl(UIUrlBuilder urlBuilder) {
        this.urlBuilder = urlBuilder;
        return this;
    }

    // ---- record ----

    /** The record the field works on: the form's record, or the grid's current row. */
    public DataRow current() {
        UIComponent item = getOwner();
        while (item != null) {
            if (item instanceof DataGrid grid)
                return grid.getDataSet() == null ? null : grid.getDataSet().current();
            if (item instanceof AbstractGridLine line)
                return line.dataSet() == null ? null : line.dataSet().current();
            if (item instanceof UIForm form)
                return form.current();
            DataRow row = invokeCurrent(item);
            if (row != null)
                return row;
            item = item.getOwner();
        }
        return null;
    }

    private static DataRow invokeCurrent(UIComponent item) {
        try {
            Method method = item.getClass().getMethod("current");
            if (DataRow.class.isAssignableFrom(method.getReturnType()))
                return (DataRow) method.invoke(item);
        } catch (ReflectiveOperationException e) {
            // not a record holder
        }
        return null;
    }

    public String getString() {
        DataRow row = current();
        return row == null || field == null ? "" : row.getString(field);
    }

    /** The value an input shows: the record's value, else the default value. */
    protected String getInputValue() {
        String text = getString();
        if ((text == null || text.isEmpty()) && value != null)
            return value;
        return text == null ? "" : text;
    }

    /** Copies the posted value of this field into the record. */
    public void readRequest(HttpServletRequest request, DataRow record, boolean posted) {
        if (field == null || field.isEmpty())
            return;
        String text = request.getParameter(field);
        if (text != null)
            record.setValue(field, text);
    }

    // ---- rendering in a form ----

    @Override
    public void output(HtmlWriter html) {
        if (hidden) {
            html.println("<input type=\"hidden\" name=\"%s\" value=\"%s\"/>", HtmlWriter.escape(field),
                    HtmlWriter.escape(getInputValue()));
            return;
        }
        html.print("<div class=\"field\"><label for=\"%s\">%s%s</label> ", HtmlWriter.escape(field),
                showStar || required ? "<span style=\"color:red\">*</span>" : "", HtmlWriter.escape(name));
        outputInput(html);
        outputDialog(html);
        if (mark != null)
            mark.output(html);
        html.println("</div>");
    }

    /** Writes the input of the field (a text input by default). */
    protected void outputInput(HtmlWriter html) {
        html.print("<input type=\"text\" id=\"%s\" name=\"%s\" value=\"%s\"%s/>", HtmlWriter.escape(field),
                HtmlWriter.escape(field), HtmlWriter.escape(getInputValue()), inputAttrs());
    }

    /** The common input attributes: readonly, required, autofocus, placeholder, pattern, onclick. */
    protected String inputAttrs() {
        StringBuilder sb = new StringBuilder();
        if (readonly && !typedDialog(dialog))
            sb.append(" readonly=\"readonly\"");
        if (required)
            sb.append(" required=\"required\"");
        if (autofocus)
            sb.append(" autofocus=\"autofocus\"");
        if (placeholder != null)
            sb.append(" placeholder=\"").append(HtmlWriter.escape(placeholder)).append('"');
        if (pattern != null)
            sb.append(" data-pattern=\"").append(HtmlWriter.escape(pattern)).append('"');
        if (onclick != null)
            sb.append(" onclick=\"").append(HtmlWriter.escape(onclick)).append('"');
        return sb.toString();
    }

    /** Writes the link to the selection form of the field's dialog. */
    protected void outputDialog(HtmlWriter html) {
        if (dialog == null || dialog.isEmpty() || typedDialog(dialog))
            return;
        html.print(" <a href=\"%s\" onclick=\"return openDialog(this)\">%s</a>", HtmlWriter.escape(dialogUrl(findAction(), dialog, field)), "选择");
    }

    /**
     * The link to a selection form: /forms/&lt;dialog&gt;?selectTarget=&lt;action?dialogField=field&gt;. A
     * script dialog name "showXxxDialog" stands for the selection form "SelectXxx".
     */
    public static String dialogUrl(String action, String dialog, String field) {
        dialog = selectForm(dialog);
        String target = (action == null ? "" : action) + (action != null && action.contains("?") ? "&" : "?")
                + "dialogField=" + field;
        return UrlRecord.href(dialog) + (dialog.contains("?") ? "&" : "?") + "selectTarget="
                + URLEncoder.encode(target, StandardCharsets.UTF_8);
    }

    private static String selectForm(String dialog) {
        java.util.regex.Matcher script = java.util.regex.Pattern.compile("^show(\\w+)Dialog$").matcher(dialog);
        return script.matches() ? "Select" + script.group(1) : dialog;
    }

    /**
     * A dialog of the platform's scripts that has no selection form here: its value is typed into the
     * field instead, so the field is not read-only and shows no link.
     */
    public static boolean typedDialog(String dialog) {
        if (dialog == null || dialog.isEmpty())
            return false;
        String form = selectForm(dialog);
        if (form.contains("?"))
            form = form.substring(0, form.indexOf('?'));
        return cn.cerc.mis.core.Application.getBeanBySimpleName(form) == null;
    }

    private String findAction() {
        UIComponent item = getOwner();
        while (item != null) {
            if (item instanceof UIForm form && form.getDialogTarget() != null)
                return form.getDialogTarget();
            // a form without an action posts back to the page's own address
            if (item instanceof cn.cerc.mis.core.IPage page && page.getForm() != null
                    && page.getForm().getRequest() != null)
                return page.getForm().getRequest().getRequestURI();
            try {
                Method method = item.getClass().getMethod("getAction");
                Object result = method.invoke(item);
                if (result instanceof String text)
                    return text;
            } catch (ReflectiveOperationException e) {
                // no action here
            }
            item = item.getOwner();
        }
        return null;
    }

    // ---- rendering in a grid ----

    /** The plain text of the field for a row (escaped by the caller). */
    protected String getText(DataRow row, int recNo) {
        return row == null || field == null ? "" : row.getString(field);
    }

    /** Writes the cell content for a row: createText's output, else the text, in createUrl's link. */
    public void outputCell(HtmlWriter html, DataRow row, int recNo) {
        // the url is built first: a callback may set the field's value for this row
        UIUrl url = null;
        if (urlBuilder != null) {
            url = new UIUrl();
            urlBuilder.build(row, url);
        }
        String content;
        if (editable && row != null && url == null && textBuilder == null) {
            String value = HtmlWriter.escape(getText(row, recNo));
            // the editor's update hook (setOnUpdate) runs when the value is changed
            html.print("<input type=\"text\" name=\"%s\" value=\"%s\" data-old=\"%s\"%s/>", HtmlWriter.escape(field), value,
                    value, editor == null || editor.getOnUpdate() == null ? ""
                            : " onchange=\"" + HtmlWriter.escape(editor.getOnUpdate()) + "\"");
            return;
        }
        if (textBuilder != null) {
            HtmlWriter inner = new HtmlWriter();
            textBuilder.accept(row, inner);
            content = inner.toString();
        } else
            content = HtmlWriter.escape(getText(row, recNo));
        if (url != null && !url.getUrl().isEmpty()) {
            html.print("<a href=\"%s\"", HtmlWriter.escape(UrlRecord.href(url.getUrl())));
            if (url.getTarget() != null)
                html.print(" target=\"%s\"", HtmlWriter.escape(url.getTarget()));
            html.print(">%s</a>", content.isEmpty() && url.getName() != null ? HtmlWriter.escape(url.getName()) : content);
        } else
            html.print(content);
    }

    public String getAlign() {
        return align;
    }
}
