/*
 * Plugs extra items into the department-info page when the server is not an FPL original setup. On
 * the toolbar it always adds a link to TFrmTranBA, and on a desktop it also adds a script link
 * that calls appendAll. The modify view gets two links that carry the department code, one to
 * exportProcUP and one to deptAcc. The append form gets three extra fields: an outsourcing choice,
 * an efficiency coefficient that defaults to 1, and an assignee picked through the user dialog. On
 * a phone the plugin adds one menu entry.
 */
package com.sytenix.person.forms;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.ServerConfig;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.OptionField;

import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;

@LastModified(name = "张伟", date = "2024-01-25")
@Component
public class TFrmDeptInfo_Not_FPL implements TFrmDeptInfo.Plugin_TFrmDeptInfo_execute {
    @Autowired
    private ServerConfig serverConfig;

    /**
     * The form argument is ignored; the plugin applies only when serverConfig reports that this is
     * not an FPL original environment.
     */
    public boolean setOwner(Object form) {
        // 仅非FPL原厂环境使用
        return !serverConfig.isFplOriginal();
    }

    public List<String> getSupportCorpList() {
        return null;
    }

    @Override
    public void execute_add_section(IHandle handle, UIToolbar section, boolean isPhone) {
        UISheetUrl urlBar = new UISheetUrl(section);
        UrlRecord urlRecord = urlBar.addUrl();
        urlRecord.setSite("TFrmTranBA").setName(Lang.as("生产领料单"));
        // 添加全部对象编号
        if (!isPhone) {
            urlRecord = urlBar.addUrl();
            urlRecord.setName(Lang.as("生成对象代码"))
                    .setSite("javascript:appendAll('FrmAccountingObj.appendAll', '4')");
        }
    }

    @Override
    public void modify_add_section(UISheetUrl urlSheet, String deptCode) {
        UrlRecord urlRecord;
        urlRecord = urlSheet.addUrl();
        urlRecord.setName(Lang.as("导出本部门报价"));
        // Both links pass the department being edited as deptCode, so the target pages work on
        // that single department.
        urlRecord.setSite("TFrmDeptInfo.exportProcUP");
        urlRecord.putParam("deptCode", deptCode);

        urlRecord = urlSheet.addUrl();
        urlRecord.setName(Lang.as("部门科目维护"));
        urlRecord.setSite("TFrmDeptInfo.deptAcc");
        urlRecord.putParam("deptCode", deptCode);
    }

    @Override
    public void append_add_fields(UIFormVertical form) {
        // The stored values are the strings "false" and "true", not booleans.
        OptionField fdDepute = new OptionField(form, Lang.as("外发否"), "Depute_");
        fdDepute.put("false", Lang.as("否"));
        fdDepute.put("true", Lang.as("是"));

        new DoubleField(form, Lang.as("效率系数"), "EfficiencyCoefficient_");
        // The value is filled only when the row has none, so a new department starts at 1 and a
        // saved coefficient is kept.
        if (!form.current().hasValue("EfficiencyCoefficient_"))
            form.current().setValue("EfficiencyCoefficient_", 1);

        // The field is read-only, so the assignee can only be set through the user dialog, and the
        // name shown next to it comes from Assignee_name.
        var col1 = new CodeNameField(form, Lang.as("负责人"), "Assignee_");
        col1.setNameField("Assignee_name");
        col1.setDialog(DialogConfig.showUserDialog());
        col1.setReadonly(true);
    }

    @Override
    public void execute_phone_init_map(LinkedHashMap<String, String> map) {
        // The entry is added under key "0".
        map.put("0", Lang.as("部门资料维护"));
    }

}
