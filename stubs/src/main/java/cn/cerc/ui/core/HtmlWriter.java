package cn.cerc.ui.core;

/** Stand-in: collects the HTML that the UI components write. */
public class HtmlWriter {
    private final StringBuilder builder = new StringBuilder();

    public HtmlWriter print(String text) {
        builder.append(text);
        return this;
    }

    public HtmlWriter print(String format, Object... args) {
        builder.append(String.format(format, args));
        return this;
    }

    public HtmlWriter println(String text) {
        builder.append(text).append('\n');
        return this;
    }

    public HtmlWriter println(String format, Object... args) {
        builder.append(String.format(format, args)).append('\n');
        return this;
    }

    /** Escapes a text for HTML content and attribute values. */
    public static String escape(Object value) {
        if (value == null)
            return "";
        return value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
