package cn.cerc.ui.ssr.form;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.ssr.core.SsrField;
import cn.cerc.ui.vcl.VclUtils;
import jakarta.servlet.http.HttpServletRequest;
import redis.clients.jedis.Jedis;

/**
 * Stand-in for the framework's VuiForm: a search/edit form (method post, action /forms/&lt;action&gt;)
 * with an input per declared field, filled from its data row, and a submit button named "submit".
 * readAll copies the request values of the declared fields into the data row (keeping them in the
 * buffer) and falls back to the buffer's last values for fields the request does not carry.
 */
public class VuiForm extends UIComponent {
    private String action;
    private MemoryBuffer buffer;
    private DataRow dataRow = new DataRow();
    private boolean strict = true;
    private String templateId;
    private final List<SsrField> blocks = new ArrayList<>();

    public VuiForm(UIComponent owner) {
        super(owner);
    }

    public VuiForm action(String action) {
        this.action = action;
        return this;
    }

    public VuiForm buffer(MemoryBuffer buffer) {
        this.buffer = buffer;
        return this;
    }

    public DataRow dataRow() {
        return dataRow;
    }

    public VuiForm dataRow(DataRow dataRow) {
        this.dataRow = dataRow;
        return this;
    }

    /** When false, request values of fields not declared on the form are copied as well. */
    public VuiForm strict(boolean strict) {
        this.strict = strict;
        return this;
    }

    public VuiForm templateId(String templateId) {
        this.templateId = templateId;
        return this;
    }

    @Override
    public String getId() {
        return super.getId() != null ? super.getId() : templateId;
    }

    public SsrFormStyleDefault defaultStyle() {
        return new SsrFormStyleDefault();
    }

    public SsrField addBlock(SsrField block) {
        blocks.add(block);
        return block;
    }

    /** Applies the user's saved layout of the template; none is kept here, so all fields show. */
    public VuiForm loadConfig(IHandle handle) {
        return this;
    }

    /**
     * Reads the declared fields: a value in the request wins (and is kept in the buffer); otherwise
     * the buffer's last value is used. Returns whether one of the submit names was posted.
     */
    public boolean readAll(HttpServletRequest request, String... submitNames) {
        boolean posted = false;
        for (String name : submitNames) {
            if (request.getParameter(name) != null)
                posted = true;
        }
        List<String> codes = new ArrayList<>();
        for (SsrField block : blocks) {
            for (String code : block.fields()) {
                codes.add(code);
                String value = request.getParameter(code);
                if (value != null) {
                    dataRow.setValue(code, value);
                    if (buffer != null)
                        buffer.setValue(code, value);
                } else if (buffer != null) {
                    try (Jedis redis = JedisFactory.getJedis()) { // a saved empty value (e.g. "全部") counts
                        String last = redis.hget(buffer.getKey(), code);
                        if (last != null)
                            dataRow.setValue(code, last);
                    }
                }
            }
        }
        if (!strict) {
            Enumeration<String> names = request.getParameterNames();
            while (names.hasMoreElements()) {
                String name = names.nextElement();
                if (codes.contains(name) || List.of(submitNames).contains(name))
                    continue;
                dataRow.setValue(name, request.getParameter(name));
            }
        }
        return posted;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<form method=\"post\"");
        if (getId() != null)
            html.print(" id=\"%s\"", HtmlWriter.escape(getId()));
        if (action != null)
            html.print(" action=\"%s\"", HtmlWriter.escape(UrlRecord.href(action)));
        html.println(">");
        HttpServletRequest request = VclUtils.findRequest(this);
        // a form without an action posts to the page it is on; its dialogs return there
        String target = action != null || request == null ? action : request.getRequestURI();
        for (SsrField block : blocks)
            block.outputInput(html, dataRow, target);
        html.println("<button type=\"submit\" name=\"submit\" value=\"submit\">查询</button>");
        html.println("</form>");
    }
}
