/** Stand-in for the platform's image list: a caption and images, each with a delete link. */
package site.diteng.common.my.forms.ui.other;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;

public class UIImageList extends UIComponent {
    private final String caption;
    private final List<String[]> images = new ArrayList<>();

    public UIImageList(UIComponent owner, String caption) {
        super(owner);
        this.caption = caption;
    }

    public UIImageList add(String imageUrl, String deleteUrl) {
        images.add(new String[] { imageUrl, deleteUrl });
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<div class=\"imageList\"><h3>%s</h3>", HtmlWriter.escape(caption));
        for (String[] item : images) {
            html.print("<div class=\"image\"><a href=\"%s\"><img src=\"%s\" style=\"max-width:12rem\"></a>",
                    HtmlWriter.escape(item[0]), HtmlWriter.escape(item[0]));
            if (item[1] != null)
                html.print(" <a href=\"%s\">删除</a>", HtmlWriter.escape(UrlRecord.href(item[1])));
            html.println("</div>");
        }
        html.println("</div>");
    }
}
