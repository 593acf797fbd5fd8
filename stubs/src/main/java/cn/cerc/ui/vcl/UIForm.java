package cn.cerc.ui.vcl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.grid.UIGridView;
import jakarta.servlet.http.HttpServletRequest;

/**
 * Stand-in for the framework's UIForm: an HTML form (method post, action /forms/&lt;action&gt;) holding a
 * record; the fields inside it show the record's values and readAll() copies the posted values back.
 * Page forms (vertical, horizontal, search, upload) build on it.
 */
public class UIForm extends UIComponent {
    private String action;
    private DataRow record = new DataRow();
    private final Map<String, String> hiddens = new LinkedHashMap<>();
    private static final java.util.concurrent.atomic.AtomicInteger NEXT_ID = new java.util.concurrent.atomic.AtomicInteger();

    public UIForm(UIComponent owner) {
        super(owner);
    }

    public String getAction() {
        return action;
    }

    public UIForm setAction(String action) {
        this.action = action;
        return this;
    }

    /** Where a dialog field's selection returns to: the form's action (forms that post elsewhere override). */
    public String getDialogTarget() {
        return getAction();
    }

    /** The form's id; a form given none gets "uiform<n>", so buttons outside it can name it. */
    @Override
    public String getId() {
        if (super.getId() == null)
            super.setId("uiform" + NEXT_ID.incrementAndGet());
        return super.getId();
    }

    @Override
    public UIForm setId(String id) {
        super.setId(id);
        return this;
    }

    @Override
    public UIForm setCssClass(String cssClass) {
        super.setCssClass(cssClass);
        return this;
    }

    public UIForm addHidden(String name, String value) {
        hiddens.put(name, value);
        return this;
    }

    /** A submit button posting submit=&lt;its id&gt; (or "submit" when it has none). */
    public UIButton addSubmit(String text) {
        return new UIButton(this).setText(text);
    }

    /** The record the fields show and readAll() fills. */
    public DataRow current() {
        return record;
    }

    public UIForm setRecord(DataRow record) {
        this.record = record;
        return this;
    }

    /** The request of the form whose page holds this form. */
    public HttpServletRequest getRequest() {
        return VclUtils.findRequest(this);
    }

    /** The fields declared inside this form (at any depth, buttons and grid columns excluded). */
    public List<AbstractField> getFields() {
        List<AbstractField> list = new ArrayList<>();
        collectFields(this, list);
        return list;
    }

    private static void collectFields(UIComponent owner, List<AbstractField> list) {
        for (UIComponent item : owner.getComponents()) {
            if (item instanceof AbstractField field) {
                if (!(field instanceof ButtonField))
                    list.add(field);
            } else if (!(item instanceof DataGrid))
                collectFields(item, list);
        }
    }

    /**
     * Copies the request parameters of the declared fields into the record and returns the
     * "submit" parameter (null when the form was not posted).
     */
    public String readAll() {
        HttpServletRequest request = getRequest();
        if (request == null)
            return null;
        String submit = request.getParameter("submit");
        if (submit == null) // a footer button of submitForm('id', 'opera') posts opera instead
            submit = request.getParameter("opera");
        for (AbstractField field : getFields())
            field.readRequest(request, record, submit != null);
        return submit;
    }

    /**
     * Reads the edited grid cells (one input per row under the field code) into the grids' data
     * sets when the request was posted with submit = submitId; returns the number of rows read.
     */
    public int gatherRequest(String submitId) {
        HttpServletRequest request = getRequest();
        if (request == null)
            return 0;
        if (!submitId.equals(request.getParameter("submit")) && request.getParameter(submitId) == null)
            return 0;
        int total = 0;
        for (UIComponent item : getComponents()) {
            if (item instanceof UIGridView view && view.getDataStyle() != null)
                total += view.getDataStyle().gatherRequest(request);
        }
        return total;
    }

    /**
     * Reads the edited cells into the records of the data set: each editable column posts one input
     * per row under its field code, so the n-th value belongs to the n-th record.
     */
    public static int gatherRows(HttpServletRequest request, DataSet dataSet, List<String> fields) {
        int total = 0;
        for (int i = 1; i <= dataSet.size(); i++) {
            DataRow row = dataSet.records().get(i - 1);
            boolean found = false;
            for (String field : fields) {
                String[] values = request.getParameterValues(field);
                if (values != null && values.length >= i) {
                    row.setValue(field, values[i - 1]);
                    found = true;
                }
            }
            if (found)
                total++;
        }
        return total;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<form method=\"post\"%s", VclUtils.attrs(this));
        if (action != null)
            html.print(" action=\"%s\"", HtmlWriter.escape(UrlRecord.href(action)));
        html.println(">");
        for (Map.Entry<String, String> e : hiddens.entrySet())
            html.println("<input type=\"hidden\" name=\"%s\" value=\"%s\"/>", HtmlWriter.escape(e.getKey()),
                    HtmlWriter.escape(e.getValue()));
        super.output(html);
        html.println("</form>");
    }
}
