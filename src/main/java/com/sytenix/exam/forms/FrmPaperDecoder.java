/*
 * Turns a scanned questionnaire QR code into a redirect to FrmPaperShow. It reads the code request
 * parameter, fetches the registered record through the ApiQRCode service, and rejects codes that
 * are missing or expired. It then parses the JSON payload for the paper and corporation codes and
 * forwards both. Every failure returns the login page carrying a message instead of redirecting.
 */
package com.sytenix.exam.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.security.Permission;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.my.forms.ui.UILoginPage;
import site.diteng.csp.api.ApiQRCode;
import site.diteng.csp.api.CspServer;

/**
 * 问卷二维码解码：扫描问卷二维码后进入此页面，按二维码中登记的问卷代码与帐套打开答题页面
 */
@Description("问卷二维码解码")
@Permission("guest")
@Component
@Scope("prototype")
public class FrmPaperDecoder extends AbstractForm {

    @Override
    public IPage execute() throws Exception {
        UILoginPage jspPage = new UILoginPage(this);
        String code = getRequest().getParameter("code");
        if (Utils.isEmpty(code))
            return jspPage.setMessage("code" + Lang.as(" 不允许为空"));

        // 读取二维码登记的数据（由 SvrExamPaperHead.buildQrCode 写入：paper_code_、corp_no_、actual_url_）
        DataSet dataOut = CspServer.target(ApiQRCode.class).download(this, DataRow.of("code_", code)).elseThrow();
        if (dataOut.eof())
            return jspPage.setMessage(String.format(Lang.as("二维码 %s 不存在"), code));
        // The expiry check is optional: it only applies when expiration_time_ is filled, and the
        // code is refused only when the current time is later than it.
        if (dataOut.current().hasValue("expiration_time_")
                && new Datetime().compareTo(dataOut.getDatetime("expiration_time_")) > 0)
            return jspPage.setMessage(Lang.as("二维码已过期"));

        // data_ holds the payload as JSON text; a QR code registered for another purpose lacks
        // these keys and is rejected below.
        DataRow data = new DataRow().setJson(dataOut.getString("data_"));
        String paperCode = data.getString("paper_code_");
        String corpNo = data.getString("corp_no_");
        if (Utils.isEmpty(paperCode) || Utils.isEmpty(corpNo))
            return jspPage.setMessage(String.format(Lang.as("二维码 %s 不是问卷二维码"), code));

        return new RedirectPage(this, FrmPaperShow.class.getSimpleName()).put("paperCode", paperCode)
                .put("corpNo", corpNo);
    }

    /**
     * No extra functions are dispatched here; every call goes to the default handler.
     */
    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}
