/**
 * Stand-in for the platform's calendar block (phone): a start date, dated lines in between (each
 * with an optional "see" link) and an end date.
 */
package site.diteng.common.my.forms.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class BlockKalendar extends UIComponent {
    private static final Pattern CALL_FORM = Pattern.compile("callForm\\(\\s*[\"']([^\"']*)[\"']\\s*\\)");
    private String startDate = "";
    private String startText = "";
    private String endDate;
    private String endText = "";
    private final List<Line> lines = new ArrayList<>();

    /** One dated line of the calendar block. */
    public static class Line {
        private final String left;
        private final String right;
        private String seeClick;

        public Line(String left, String right) {
            this.left = left;
            this.right = right;
        }

        public String getLeft() {
            return left;
        }

        public String getRight() {
            return right;
        }

        public String getSeeClick() {
            return seeClick;
        }

        /** A script call; a callForm("FrmX.method?...") call is shown as a link to that form. */
        public Line setSeeClick(String seeClick) {
            this.seeClick = seeClick;
            return this;
        }
    }

    public BlockKalendar(UIComponent owner) {
        super(owner);
    }

    public BlockKalendar setStartDate(String date, String text) {
        this.startDate = date;
        this.startText = text;
        return this;
    }

    public BlockKalendar setEndDate(String date, String text) {
        this.endDate = date;
        this.endText = text;
        return this;
    }

    public Line addLine(String left, String right) {
        Line line = new Line(left, right);
        lines.add(line);
        return line;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<div class=\"blockKalendar\">");
        html.println("<div class=\"start\">%s %s</div>", HtmlWriter.escape(startDate), HtmlWriter.escape(startText));
        html.println("<ul>");
        for (Line line : lines) {
            html.print("<li><span>%s</span> <span>%s</span>", HtmlWriter.escape(line.left), HtmlWriter.escape(line.right));
            if (line.seeClick != null) {
                Matcher m = CALL_FORM.matcher(line.seeClick);
                String href = m.find() ? UICustomPage.href(m.group(1)) : "javascript:" + line.seeClick;
                html.print(" <a href=\"%s\">查看</a>", HtmlWriter.escape(href));
            }
            html.println("</li>");
        }
        html.println("</ul>");
        if (endDate != null)
            html.println("<div class=\"end\">%s %s</div>", HtmlWriter.escape(endDate), HtmlWriter.escape(endText));
        html.println("</div>");
    }
}
