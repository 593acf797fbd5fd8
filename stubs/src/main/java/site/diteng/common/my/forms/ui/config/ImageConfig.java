/** Stand-in for the platform's image registry: paths of the icons pages show. */
package site.diteng.common.my.forms.ui.config;

import org.springframework.stereotype.Component;

@Component
public class ImageConfig {

    public String Icon_TemplateConfig() {
        return "/images/icon/templateConfig.png";
    }

    public String SEARCH_ICON() {
        return "/images/icon/search.png";
    }
}
