package cn.cerc.ui.vcl;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UrlRecord;

/** Stand-in for the framework's UIUrl: a link built like a UrlRecord. */
public class UIUrl extends UrlRecord {

    /** The HTML of an anchor to url with the given text. */
    public static String html(String url, String text) {
        return String.format("<a href=\"%s\">%s</a>", HtmlWriter.escape(href(url)), HtmlWriter.escape(text));
    }
}
