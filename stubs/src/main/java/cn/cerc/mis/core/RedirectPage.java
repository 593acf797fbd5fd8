package cn.cerc.mis.core;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the framework's redirect answer: sends the browser to another form
 * ("FrmX.method?..." becomes "/forms/FrmX.method?..."), with the parameters added by put.
 */
public class RedirectPage implements IPage {
    private final AbstractForm form;
    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public RedirectPage(AbstractForm form) {
        this.form = form;
    }

    public RedirectPage(AbstractForm form, String url) {
        this.form = form;
        this.url = url;
    }

    @Override
    public AbstractForm getForm() {
        return form;
    }

    public String getUrl() {
        return url;
    }

    public RedirectPage setUrl(String url) {
        this.url = url;
        return this;
    }

    public RedirectPage put(String key, Object value) {
        params.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    /** The target with the parameters, made absolute under /forms/ when it names a form. */
    public String getTarget() {
        String target = url == null ? "" : url;
        if (!target.startsWith("/") && !target.startsWith("http") && !target.startsWith("javascript:")) {
            target = "/forms/" + target;
        }
        StringBuilder sb = new StringBuilder(target);
        char sep = target.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(sep).append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
            sep = '&';
        }
        return sb.toString();
    }

    @Override
    public String execute() throws Exception {
        form.getResponse().sendRedirect(getTarget());
        return null;
    }
}
