/** Stand-in for the platform's registry of React (front end) component names used by pages. */
package site.diteng.common.my.forms.ui.config;

import org.springframework.stereotype.Component;

@Component
public class AuiConfig {
    public String TFrmDeptInfo = "TFrmDeptInfo";
    public String FrmStaffAchievementsStt = "FrmStaffAchievementsStt";
}
