package cn.cerc.ui.phone;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the framework's phone block 602: a row of images. */
public class Block602 extends UIComponent {
    private final List<String> images = new ArrayList<>();

    public Block602(UIComponent owner) {
        super(owner);
    }

    public Block602 addImage(String url) {
        images.add(url);
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<div class=\"block602\">");
        for (String url : images) {
            if (url != null && !url.isEmpty())
                html.println("<img src=\"%s\" style=\"max-width:100%%\"/>", HtmlWriter.escape(url));
        }
        html.println("</div>");
    }
}
