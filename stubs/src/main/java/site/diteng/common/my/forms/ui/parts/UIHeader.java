/**
 * Stand-in for the platform's page header: the way back (left menu links) and the page title. It
 * is also a handle: it carries the session of the form whose page it sits on.
 */
package site.diteng.common.my.forms.ui.parts;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;
import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import site.diteng.common.my.forms.ui.UICustomPage;

public class UIHeader extends UIComponent implements IHandle {
    private String pageTitle;
    private final List<String[]> leftMenus = new ArrayList<>();

    public UIHeader(UIComponent owner) {
        super(owner);
    }

    private AbstractForm findForm() {
        UIComponent item = getOwner();
        while (item != null) {
            if (item instanceof IPage page && page.getForm() != null)
                return page.getForm();
            item = item.getOwner();
        }
        return null;
    }

    @Override
    public ISession getSession() {
        AbstractForm form = findForm();
        return form == null ? null : form.getSession();
    }

    @Override
    public void setSession(ISession session) {
        AbstractForm form = findForm();
        if (form != null)
            form.setSession(session);
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public UIHeader setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
        return this;
    }

    /** Adds a link in the header's path, after the home link. */
    public UIHeader addLeftMenu(String url, String name) {
        leftMenus.add(new String[] { url, name });
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<header>");
        html.print("<nav><a href=\"/\">首页</a>");
        for (String[] item : leftMenus)
            html.print(" &gt; <a href=\"%s\">%s</a>", HtmlWriter.escape(UICustomPage.href(item[0])),
                    HtmlWriter.escape(item[1]));
        html.println("</nav>");
        if (pageTitle != null)
            html.println("<h1>%s</h1>", HtmlWriter.escape(pageTitle));
        super.output(html);
        html.println("</header>");
    }
}
