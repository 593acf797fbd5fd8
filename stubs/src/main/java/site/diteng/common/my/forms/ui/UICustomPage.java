/**
 * Stand-in for the platform's standard page: header (title), toolbar sections, the page message,
 * the content and the footer buttons, written as one plain HTML page to the form's response.
 */
package site.diteng.common.my.forms.ui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import cn.cerc.db.core.DataSet;
import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.grid.DataGrid;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormSearch;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UIToolbar;

public class UICustomPage extends UIComponent implements IPage {
    private final AbstractForm form;
    private UIHeader header;
    private UIToolbar toolBar;
    private final UIComponent content;
    private UIFooter footer;
    private String message;
    private String searchWaitingId;
    private final List<String> cssFiles = new ArrayList<>();
    private final List<String> scriptFiles = new ArrayList<>();
    private final List<Consumer<HtmlWriter>> scriptCodes = new ArrayList<>();
    private final List<Consumer<HtmlWriter>> scriptFunctions = new ArrayList<>();
    private final List<Consumer<HtmlWriter>> appendContents = new ArrayList<>();
    private final Map<String, Object> items = new LinkedHashMap<>();

    public UICustomPage(AbstractForm form) {
        super(null);
        this.form = form;
        this.content = new UIComponent(this) {
            @Override
            public void output(HtmlWriter html) {
                html.println("<main id=\"content\">");
                super.output(html);
                html.println("</main>");
            }
        };
    }

    /** The href of a link: form-relative sites ("FrmX.method?...") are served under /forms/. */
    public static String href(String url) {
        return UrlRecord.href(url);
    }

    @Override
    public AbstractForm getForm() {
        return form;
    }

    public HttpServletRequest getRequest() {
        return form.getRequest();
    }

    public UIHeader getHeader() {
        if (header == null)
            header = new UIHeader(this);
        return header;
    }

    public UIToolbar getToolBar() {
        if (toolBar == null)
            toolBar = new UIToolbar(this);
        return toolBar;
    }

    public UIToolbar getToolBar(AbstractForm form) {
        return getToolBar();
    }

    public UIComponent getContent() {
        return content;
    }

    public UIFooter getFooter() {
        if (footer == null)
            footer = new UIFooter(this);
        return footer;
    }

    public String getMessage() {
        return message;
    }

    public UICustomPage setMessage(String message) {
        this.message = message;
        return this;
    }

    /** A request parameter when present (then kept in the buffer), else the buffer's value. */
    public String getValue(MemoryBuffer buff, String key) {
        String value = getRequest() == null ? null : getRequest().getParameter(key);
        if (value != null) {
            buff.setValue(key, value);
            return value;
        }
        value = buff.getString(key);
        return value == null ? "" : value;
    }

    public UIFormVertical createForm() {
        return new UIFormVertical(content);
    }

    public UIFormSearch createSearch() {
        return new UIFormSearch(content);
    }

    /** A search form whose fields start from, and are kept in, the buffer. */
    public UIFormSearch createSearch(MemoryBuffer buff) {
        UIFormSearch search = new UIFormSearch(content);
        search.setBuffer(buff);
        return search;
    }

    public DataGrid createGrid(UIComponent owner, DataSet dataSet) {
        DataGrid grid = new DataGrid(owner);
        grid.setDataSet(dataSet);
        return grid;
    }

    public void addCssFile(String file) {
        cssFiles.add(file);
    }

    public void addScriptFile(String file) {
        scriptFiles.add(file);
    }

    public void addScriptCode(Consumer<HtmlWriter> code) {
        scriptCodes.add(code);
    }

    public void addScriptFunction(Consumer<HtmlWriter> code) {
        scriptFunctions.add(code);
    }

    /** Raw HTML written after the content. */
    public void appendContent(Consumer<HtmlWriter> body) {
        appendContents.add(body);
    }

    public UICustomPage put(String key, Object value) {
        items.put(key, value);
        return this;
    }

    public Object get(String key) {
        return items.get(key);
    }

    public void setSearchWaitingId(String searchWaitingId) {
        this.searchWaitingId = searchWaitingId;
    }

    protected String getTitle() {
        if (header != null && header.getPageTitle() != null)
            return header.getPageTitle();
        return form.getName();
    }

    /** Writes what sits between the toolbar and the footer. */
    protected void outputBody(HtmlWriter html) {
        if (message != null && !message.isEmpty())
            html.println("<div class=\"message\" role=\"alert\">%s</div>", HtmlWriter.escape(message));
        content.output(html);
        for (UIComponent item : new ArrayList<>(getComponents())) {
            if (item != header && item != toolBar && item != content && item != footer)
                item.output(html);
        }
        for (Consumer<HtmlWriter> body : appendContents)
            body.accept(html);
    }

    @Override
    public void output(HtmlWriter html) {
        String title = getTitle();
        html.println("<!DOCTYPE html>");
        html.println("<html>");
        html.println("<head>");
        html.println("<meta charset=\"UTF-8\">");
        html.println("<title>%s</title>", HtmlWriter.escape(title));
        for (String file : cssFiles)
            html.println("<link rel=\"stylesheet\" href=\"/%s\">", HtmlWriter.escape(file));
        // before the pages' own scripts, so a page script may define a helper of its own
        html.println("<script>");
        // the platform's page helpers the forms' scripts call: submitForm posts the form with
        // opera=<opera>; updateData posts the changed rows of the editable grid as a DataSet in
        // "data" and shows the answer; $(selector) reads and sets inputs' values and attributes
        html.println("function submitForm(id, opera) { var f = document.getElementById(id);"
                + " var i = document.createElement('input'); i.type = 'hidden'; i.name = 'opera';"
                + " i.value = opera; f.appendChild(i); f.submit(); }");
        html.println("function updateData(url) { var rows = [];"
                + " document.querySelectorAll('tr[data-row]').forEach(function (tr) {"
                + " var row = JSON.parse(tr.getAttribute('data-row')), changed = false;"
                + " tr.querySelectorAll('input[data-old]').forEach(function (i) {"
                + " if (i.value != i.getAttribute('data-old')) changed = true; row[i.name] = i.value; });"
                + " if (changed) rows.push(row); });"
                + " var body = new URLSearchParams(); body.append('data', JSON.stringify({ body: rows }));"
                + " fetch('/forms/' + url, { method: 'POST', body: body }).then(function (r) { return r.json(); })"
                + ".then(function (d) { if (d.message) alert(d.message);"
                + " if (d.url) location.href = '/forms/' + d.url; else location.reload(); }); }");
        html.println("function $(selector) { var els = typeof selector === 'string'"
                + " ? Array.from(document.querySelectorAll(selector)) : [selector];"
                + " els.val = function (v) { if (v === undefined) return els[0] ? els[0].value : '';"
                + " els.forEach(function (e) { e.value = v; }); return els; };"
                + " els.attr = function (name) { return els[0] ? els[0].getAttribute(name) : undefined; };"
                + " els.css = function () { return els; };"
                + " return els; }");
        // openDialog: a field's selection link posts the other values of its form along (dialogForm), and the
        // selection form's choice comes back with them
        html.println("function openDialog(a) { var f = a.closest('form'); if (!f) return true;"
                + " var data = new FormData(f), values = new URLSearchParams();"
                + " a.parentNode.querySelectorAll('[name]').forEach(function (i) { data.delete(i.name); });"
                + " data.forEach(function (v, k) { if (typeof v === 'string') values.append(k, v); });"
                + " var p = document.createElement('form'), i = document.createElement('input'); p.method = 'post';"
                + " p.action = a.href; i.type = 'hidden'; i.name = 'dialogForm'; i.value = values.toString();"
                + " p.appendChild(i); document.body.appendChild(p); p.submit(); return false; }");
        html.println("function clearNearHidden() {}");
        html.println("function setFocusSelect(id) {}");
        // trCheck: a box in the first heading of each grid with checkboxes ticks all its rows'
        // enabled boxes; initSheetClamp (and $(...).css above) only change the look: nothing here
        html.println("function trCheck() { document.querySelectorAll('table').forEach(function (t) {"
                + " var boxes = t.querySelectorAll('td input[type=checkbox]:not(:disabled)'), th = t.querySelector('th');"
                + " if (!boxes.length || !th) return; var all = document.createElement('input'); all.type = 'checkbox';"
                + " all.onclick = function () { boxes.forEach(function (b) { b.checked = all.checked; }); };"
                + " th.prepend(all); }); }");
        html.println("function initSheetClamp() {}");
        // copyText copies with clipboard.js (js/clipboard.min.js); the formula generators of the result-field
        // page (FrmSalaryField.modify) let the user pick a field (as SvrSalaryFuncColDefine answers them) or an
        // insurance type, and put the function text into the formula (Formula_) at the cursor
        html.println("function copyText(text) { ClipboardJS.copy(text); }");
        html.println("function pickFormula(options, build) { var box = document.createElement('div'),"
                + " select = document.createElement('select'), ok = document.createElement('button');"
                + " options.forEach(function (o) { select.add(new Option(o[1], o[0])); }); ok.type = 'button'; ok.textContent = '确定';"
                + " ok.onclick = function () { var f = document.getElementById('Formula_');"
                + " f.setRangeText(build(select.value), f.selectionStart, f.selectionEnd, 'end'); box.remove(); f.focus(); };"
                + " box.append(select, ok); document.getElementById('Formula_').before(box); }");
        html.println("function formulaFields(plan, filter, build) {"
                + " fetch('/services/SvrSalaryFuncColDefine.search?CalculatePlan_=' + encodeURIComponent(plan))"
                + ".then(function (r) { return r.json(); }).then(function (d) { var rows = d.body || [];"
                + " pickFormula(rows.filter(filter).map(function (row) { return [rows.indexOf(row), row.TName_ + ' ' + row.FName_"
                + " + ' #' + row.Col_]; }), function (i) { return build(rows[i], rows); }); }); }");
        html.println("function showLocateDialog(plan) { formulaFields(plan, function (row) { return row.Property_ != 1; },"
                + " function (row, rows) { var key = rows.find(function (k) { return k.TCode_ == row.TCode_ && k.Property_ == 1; });"
                + " return 'locate(#' + key.Col_ + ', ' + (row.TCode_ == 't_salary_level' ? 'me(SalaryLevel_)' : 'me()')"
                + " + ', #' + row.Col_ + ', 0)'; }); }");
        html.println("function showMeDialog(plan) { formulaFields(plan, function (row) { return row.TCode_ == 't_salary_calculate'; },"
                + " function (row) { return 'me(#' + row.Col_ + ')'; }); }");
        html.println("function showTaxDialog(plan) { formulaFields(plan, function (row) {"
                + " return row.TCode_ == 't_salary_calculate' && row.Property_ != 1; }, function (row) { return 'tax(#' + row.Col_ + ')'; }); }");
        html.println("function showInsuranceDialog(plan) { pickFormula([[0, '养老保险'], [1, '失业保险'], [2, '城市职工医疗保险'],"
                + " [3, '生育保险'], [4, '工伤保险'], [5, '住房公积金']], function (type) { return 'insurance(me(), ' + type + ')'; }); }");
        html.println("</script>");
        for (String file : scriptFiles)
            html.println("<script src=\"/%s\"></script>", HtmlWriter.escape(file));
        html.println("</head>");
        html.println("<body>");
        if (header == null) {
            // every page shows its title and the way home
            getHeader();
        }
        if (header.getPageTitle() == null)
            header.setPageTitle(title);
        header.output(html);
        if (toolBar != null)
            toolBar.output(html);
        outputBody(html);
        if (footer != null)
            footer.output(html);
        html.println("<script>");
        for (Consumer<HtmlWriter> code : scriptFunctions)
            code.accept(html);
        for (Consumer<HtmlWriter> code : scriptCodes)
            code.accept(html);
        html.println("</script>");
        html.println("</body>");
        html.println("</html>");
    }

    @Override
    public String execute() throws IOException {
        HttpServletResponse response = form.getResponse();
        response.setContentType("text/html;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().print(this.toString());
        return null;
    }
}
