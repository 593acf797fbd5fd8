package cn.cerc.ui.core;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the framework's UrlRecord: a link (site, caption, query parameters, target). getUrl()
 * returns the site plus the query; when rendered it writes an anchor, and form-relative sites
 * ("FrmX.method") are served under /forms/.
 */
public class UrlRecord extends UIComponent {
    private String site;
    private String name;
    private String target;
    private final Map<String, String> params = new LinkedHashMap<>();

    public UrlRecord() {
        super(null);
    }

    public UrlRecord(String site, String name) {
        super(null);
        this.site = site;
        this.name = name;
    }

    public static Builder builder(String site) {
        return new Builder(site);
    }

    public UrlRecord setSite(String site) {
        this.site = site;
        return this;
    }

    /** The site given as a format and its arguments. */
    public UrlRecord setSite(String format, Object... args) {
        this.site = String.format(format, args);
        return this;
    }

    public String getName() {
        return name;
    }

    public UrlRecord setName(String name) {
        this.name = name;
        return this;
    }

    public String getTarget() {
        return target;
    }

    public UrlRecord setTarget(String target) {
        this.target = target;
        return this;
    }

    public UrlRecord putParam(String key, Object value) {
        params.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    /** The site followed by the url-encoded query parameters. */
    public String getUrl() {
        StringBuilder sb = new StringBuilder(site == null ? "" : site);
        String sep = sb.indexOf("?") >= 0 ? "&" : "?";
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sep).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            sep = "&";
        }
        return sb.toString();
    }

    /** The href for a url: form-relative sites get the /forms/ prefix. */
    public static String href(String url) {
        if (url == null || url.isEmpty())
            return "#";
        int query = url.indexOf('?');
        if ((query < 0 ? url : url.substring(0, query)).contains("/") || url.startsWith("javascript:") || url.startsWith("http") || url.startsWith("#"))
            return url;
        return "/forms/" + url;
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<a href=\"%s\"", HtmlWriter.escape(href(getUrl())));
        if (target != null && !target.isEmpty())
            html.print(" target=\"%s\"", HtmlWriter.escape(target));
        html.print(">%s</a>", HtmlWriter.escape(name == null ? getUrl() : name));
    }

    /** Fluent builder: UrlRecord.builder(site).put(k, v).build(). */
    public static class Builder {
        private final UrlRecord url;

        private Builder(String site) {
            url = new UrlRecord().setSite(site);
        }

        public Builder put(String key, Object value) {
            url.putParam(key, value);
            return this;
        }

        public UrlRecord build() {
            return url;
        }
    }
}
