/**
 * Stand-in for the platform's module page: the module's readme and the module's forms, first in
 * loadMenuOrder order, then the other forms whose @Webform names this module; each is shown by
 * its @Webform name and linked to /forms/&lt;FormId&gt;.
 */
package site.diteng.common.my.forms.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.util.ClassUtils;

import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public abstract class ModuleForm extends CustomForm {

    /** The text shown on top of the module page. */
    public String getModuleReadme() {
        return "";
    }

    /** Adds the ids of the module's forms, in menu order. */
    public void loadMenuOrder(List<String> menus) {
    }

    @Override
    public IPage execute() throws Exception {
        UICustomPage page = new UICustomPage(this);
        page.getHeader().setPageTitle(getName());

        // every form bean with a @Webform, by class simple name
        Map<String, Class<?>> forms = new LinkedHashMap<>();
        ApplicationContext context = Application.getContext();
        if (context != null) {
            for (String beanName : context.getBeanDefinitionNames()) {
                Class<?> type = context.getType(beanName);
                if (type == null)
                    continue;
                type = ClassUtils.getUserClass(type);
                if (type.getAnnotation(Webform.class) != null)
                    forms.put(type.getSimpleName(), type);
            }
        }

        List<String> menus = new ArrayList<>();
        loadMenuOrder(menus);
        String module = moduleOf(ClassUtils.getUserClass(getClass()));
        for (Class<?> type : forms.values()) {
            if (ModuleForm.class.isAssignableFrom(type) || type.getSimpleName().equals(getId()))
                continue;
            if (module != null && module.equals(moduleOf(type)) && !menus.contains(type.getSimpleName()))
                menus.add(type.getSimpleName());
        }

        List<String[]> items = new ArrayList<>();
        for (String formId : menus) {
            if (items.stream().anyMatch(item -> item[0].equals(formId)))
                continue;
            Class<?> type = forms.get(formId);
            String name = formId;
            if (type != null && !type.getAnnotation(Webform.class).name().isEmpty())
                name = type.getAnnotation(Webform.class).name();
            items.add(new String[] { formId, name });
        }

        String readme = getModuleReadme();
        new UIComponent(page.getContent()) {
            @Override
            public void output(HtmlWriter html) {
                if (readme != null && !readme.isEmpty())
                    html.println("<p class=\"readme\">%s</p>", HtmlWriter.escape(readme));
                html.println("<ul class=\"menus\">");
                for (String[] item : items)
                    html.println("<li><a href=\"/forms/%s\">%s</a></li>", HtmlWriter.escape(item[0]),
                            HtmlWriter.escape(item[1]));
                html.println("</ul>");
            }
        };
        return page;
    }

    private static String moduleOf(Class<?> type) {
        Webform webform = type.getAnnotation(Webform.class);
        return webform == null ? null : webform.module();
    }
}
