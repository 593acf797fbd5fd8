/** Stand-in for the platform's registry of third-party script addresses. */
package site.diteng.common.my.forms.ui.config;

public class VenderJSConfig {

    public static String getEchartsOnline() {
        return "js/vender/echarts.min.js";
    }
}
