package cn.cerc.ui.vcl;

import cn.cerc.mis.core.IPage;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import jakarta.servlet.http.HttpServletRequest;

/** Helper of the UI stand-ins: common attributes and the request of the page a component sits on. */
public final class VclUtils {

    private VclUtils() {
    }

    /** The id and class attributes of a component (empty when unset). */
    public static String attrs(UIComponent component) {
        StringBuilder sb = new StringBuilder();
        if (component.getId() != null)
            sb.append(" id=\"").append(HtmlWriter.escape(component.getId())).append('"');
        if (component.getCssClass() != null)
            sb.append(" class=\"").append(HtmlWriter.escape(component.getCssClass())).append('"');
        return sb.toString();
    }

    /** The request of the form whose page (an IPage up the owner chain) holds the component, or null. */
    public static HttpServletRequest findRequest(UIComponent component) {
        UIComponent item = component;
        while (item != null) {
            if (item instanceof IPage page && page.getForm() != null)
                return page.getForm().getRequest();
            item = item.getOwner();
        }
        return null;
    }
}
