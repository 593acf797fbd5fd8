/*
 * Manages exam paper headers: listing and reading them, creating them with a generated code,
 * editing and deleting them, and producing a QR code that links to the paper's display form. The
 * class is open to guests, while create, modify and delete require a logged-in user. Read calls
 * accept an optional corp_no_ that overrides the caller's corporation. New paper codes come from
 * buildCode, which increments the numeric tail of the corporation's highest existing code. The QR
 * code is created or reused through the remote ApiQRCode service, and its code is stored back on
 * the head as short_qrcode.
 */
package com.sytenix.exam.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Permission;
import cn.cerc.ui.core.UrlRecord;

import com.sytenix.exam.entity.ExamPaperBodyEntity;
import com.sytenix.exam.entity.ExamPaperHeadEntity;
import com.sytenix.exam.entity.ExamPaperUserEntity;
import com.sytenix.exam.forms.FrmPaperDecoder;
import com.sytenix.exam.forms.FrmPaperShow;

import java.util.function.Consumer;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.QRCodeEntity;
import site.diteng.csp.api.ApiQRCode;
import site.diteng.csp.api.CspServer;

@Component
@Permission("guest")
public class SvrExamPaperHead implements IService {

    @Description("根据条件查询问卷信息")
    public DataSet search(IHandle handle, DataRow headIn) {
        String corpNo;
        if (headIn.hasValue("corp_no_")) {
            corpNo = headIn.getString("corp_no_");
        } else {
            corpNo = handle.getCorpNo();
        }
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "t_exam_paper_head");
        SqlWhere where = query.addWhere();
        where.eq("corp_no_", corpNo);
        // Both optional filters use a like match with the All option; with neither filter, every
        // paper of the corporation is returned.
        if (headIn.hasValue("paper_code_")) {
            where.like("paper_code_", headIn.getString("paper_code_"), SqlWhere.LinkOptionEnum.All);
        }
        if (headIn.hasValue("SearchText_")) {
            where.like("name_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All);
        }
        where.build();
        query.add("order by paper_code_ desc");
        query.openReadonly();
        return query.setState(1);
    }

    @Permission(Permission.USERS)
    @Description("新增问卷")
    @DataValidates({@DataValidate(value = "name_", name = "问卷名称"),
                    @DataValidate(value = "limit_time_", name = "答题时限/分钟")})
    public DataSet append(IHandle handle, DataRow headIn) throws ServiceExecuteException, DataValidateException {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select max(paper_code_) as max_paper_code_ from %s", "t_exam_paper_head");
        SqlWhere where = query.addWhere();
        where.eq("corp_no_", handle.getCorpNo()).build();
        query.openReadonly();
        // With no existing paper the default parses to 0, so the first code ends in 001.
        String maxPaperCode = "000000000";
        if (!query.eof() && query.current().hasValue("max_paper_code_")) {
            maxPaperCode = query.getString("max_paper_code_");
        }

        // Everything after the first six characters of the current maximum code is parsed as the
        // last number; the new code is the current year-month followed by that number plus one, so
        // the count continues across months.
        String paperCode = buildCode(new Datetime().getYearMonth(), Integer.parseInt(maxPaperCode.substring(6)));
        EntityOne<ExamPaperHeadEntity> entityHead = EntityOne.open(handle, ExamPaperHeadEntity.class, paperCode)
                .isPresentThrow(() -> new DataValidateException(Lang.as("该试卷编码已经存在，不允许重复登记")));
        entityHead.orElseInsert(item -> {
            item.setPaper_code_(paperCode);
            item.setName_(headIn.getString("name_"));
            item.setDifficulty_degree_(headIn.getInt("difficulty_degree_"));
            item.setLimit_time_(headIn.getInt("limit_time_"));
            // The expiry is now plus expiration_time_ days; a missing value reads as 0, which
            // makes the paper expire at creation time.
            item.setExpiration_time_(new Datetime().inc(Datetime.DateType.Day, headIn.getInt("expiration_time_")));
        });
        return entityHead.dataSet().setState(1);
    }

    @Permission("guest")
    @Description("获取问卷信息")
    @DataValidate(value = "paper_code_", name = "试卷代码")
    public DataSet download(IHandle handle, DataRow headIn) throws DataValidateException {
        String corpNo;
        String paperCode;
        if (headIn.hasValue("corp_no_")) {
            corpNo = headIn.getString("corp_no_");
        } else {
            corpNo = handle.getCorpNo();
        }
        paperCode = headIn.getString("paper_code_");
        MysqlQuery queryhead = new MysqlQuery(handle);
        queryhead.add("select * from %s", "t_exam_paper_head");
        queryhead.addWhere().eq("corp_no_", corpNo).eq("paper_code_", paperCode).build();
        queryhead.openReadonly();

        if (queryhead.eof()) {
            throw new DataValidateException(String.format(Lang.as("%s 问卷代码不存在"), paperCode));
        }

        return queryhead.setState(1);
    }

    @Permission(Permission.USERS)
    @Description("修改问卷信息")
    @DataValidates({@DataValidate(value = "paper_code_", name = "试卷代码"),
    @DataValidate(value = "name_", name = "问卷名称")})
    public DataSet modify(IHandle handle, DataRow headIn) throws DataValidateException {
        String paperCode = headIn.getString("paper_code_");
        return EntityOne.open(handle, ExamPaperHeadEntity.class, paperCode)
                .isEmptyThrow(() -> new DataValidateException(String.format(Lang.as("%s 问卷编号不存在"), paperCode)))
                .update(item -> {
                    item.setName_(headIn.getString("name_"));
                    item.setLimit_time_(headIn.getInt("limit_time_"));
                    item.setDifficulty_degree_(headIn.getInt("difficulty_degree_"));
                }).dataSet().setState(1);
    }

    @Permission(Permission.USERS)
    @Description("删除问卷信息")
    @DataValidate(value = "paper_code_", name = "试卷代码")
    public boolean delete(IHandle handle, DataRow headIn) throws DataValidateException {
        String paperCode = headIn.getString("paper_code_");
        // A paper that already has user answer records cannot be deleted.
        EntityMany.open(handle, ExamPaperUserEntity.class,paperCode)
                .isPresentThrow(() -> new DataValidateException(String.format(Lang.as("%s 问卷存在答卷,不可删除"), paperCode)));
        // The head is deleted before its body rows, and each call commits on its own, since no
        // transaction wraps them.
        EntityOne.open(handle, ExamPaperHeadEntity.class, (Consumer<SqlWhere>) where -> where.eq("paper_code_", paperCode))
                .isEmptyThrow(() -> new DataValidateException(String.format(Lang.as("%s 问卷编号不存在"), paperCode)))
                .delete();
        EntityMany.open(handle, ExamPaperBodyEntity.class, where -> where.eq("paper_code_", paperCode))
                .deleteAll();
        return true;
    }

    @Description("获取二维码连接")
    @DataValidate(value = "paper_code_", name = "试卷代码")
    public DataSet buildQrCode(IHandle handle, DataRow headIn) throws ServiceExecuteException, DataValidateException {
        String paperCode = headIn.getString("paper_code_");
        EntityOne<ExamPaperHeadEntity> entityOne = EntityOne.open(handle, ExamPaperHeadEntity.class, paperCode)
                .isEmptyThrow(() -> new DataValidateException(String.format(Lang.as("%s 问卷编号不存在"), paperCode)));
        ExamPaperHeadEntity paperHead = entityOne.get();
        // Expired papers cannot get a QR code, whether new or reused.
        DataValidateException.stopRun(Lang.as("该试卷已过期"), new Datetime().after(paperHead.getExpiration_time_()));
        // An existing short code is reused while it has not expired; an expired one raises an
        // error. When the lookup is not OK or returns no row, a new code is created below.
        if (Utils.isNotEmpty(paperHead.getShort_qrcode())) {
            DataSet dataOut = CspServer.target(ApiQRCode.class).download(handle, DataRow.of("code_", paperHead.getShort_qrcode())).elseThrow();
            if (dataOut.isOk() && !dataOut.eof()) {
                if (new Datetime().compareTo(dataOut.getDatetime("expiration_time_")) < 0) {
                    return dataOut.setState(1);
                } else {
                    throw new DataValidateException(Lang.as("二维码已过期"));
                }
            }
        }
        // The QR payload records the paper display form's URL, the paper code and the corporation,
        // and FrmPaperDecoder's class name is stored as the handler class.
        String actualUrl = UrlRecord.builder(FrmPaperShow.class.getSimpleName())
                .put("paperCode", paperCode)
                .put("corpNo", handle.getCorpNo())
                .build().getUrl();
        DataRow data = DataRow.of("actual_url_", actualUrl,"paper_code_",paperCode,"corp_no_",handle.getCorpNo());
        QRCodeEntity qrEntity = new QRCodeEntity();
        qrEntity.setCorpNo_(handle.getCorpNo());
        // A random 9-character code is used and the QR expiry matches the paper's expiry.
        qrEntity.setCode_(Utils.getStrRandom(9));
        qrEntity.setData_(data.json());
        qrEntity.setName_(paperHead.getName_());
        qrEntity.setExpirationTime_(paperHead.getExpiration_time_());
        qrEntity.setClass_(FrmPaperDecoder.class.getSimpleName());

        DataRow qrHeadIn = new DataRow();
        qrHeadIn.loadFromEntity(qrEntity);
        DataSet dataSet = CspServer.target(ApiQRCode.class).create(handle, qrHeadIn).elseThrow();
        // The code returned by the QR service is saved on the paper head so later calls reuse it.
        entityOne.update(item -> item.setShort_qrcode(dataSet.getString("code_")));
        return dataSet.setState(1);
    }

    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrExamPaperHead.class);
    }

    /**
     * Pads the incremented number to at least three digits: lastNo 7 gives "008" and lastNo 41
     * gives "042". From 999 upward the number has four or more digits and is appended unpadded as
     * "1000".
     */
    public static String buildCode(String yearMonth, int lastNo) {
        String value = Utils.intToStr(lastNo + 1);
        if (value.length() == 1) {
            value = "00" + value;
        } else if (value.length() == 2) {
            value = "0" + value;
        }
        return String.join("", yearMonth, value);
    }
}
