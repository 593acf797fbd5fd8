/** Stand-in for the platform's voucher builder: collects debit/credit lines, checks balance and saves the voucher (tables ac_voucher_h, ac_voucher_b). */
package site.diteng.common.accounting.services;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.SessionHolder;
import cn.cerc.db.mysql.MysqlQuery;
import site.diteng.common.accounting.config.AccBaseImpl;
import site.diteng.common.accounting.config.TAccType;

@Component
@Scope("prototype")
public class FinancialDocument extends SessionHolder {
    private String subject = "";
    private String tb = "";
    private String tbNo = "";
    private Datetime tbDate = new Datetime();
    private final List<Line> lines = new ArrayList<>();

    private record Line(int drCr, String accCode, double amount, String desc) {
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTB(String tb) {
        this.tb = tb;
    }

    public void setTBNo(String tbNo) {
        this.tbNo = tbNo;
    }

    public void setTBDate(Datetime tbDate) {
        this.tbDate = tbDate;
    }

    /** Adds a line on side drCr (AccBaseImpl.accDr or accCr). */
    public void addRecordDesc(int drCr, String accCode, double amount, String desc) {
        lines.add(new Line(drCr, accCode == null ? "" : accCode, amount, desc));
    }

    /** True when the voucher can be saved; otherwise the reason is put in Result_ of data. */
    public boolean checkAcc(DataRow data) {
        String error = null;
        double dr = 0;
        double cr = 0;
        if (tbNo == null || tbNo.isEmpty())
            error = "凭证单号不允许为空";
        else if (lines.isEmpty())
            error = "凭证没有分录";
        for (Line line : lines) {
            if (error == null && line.accCode().isEmpty())
                error = String.format("分录 %s 的会计科目不允许为空", line.desc());
            if (line.drCr() == AccBaseImpl.accDr)
                dr += line.amount();
            else
                cr += line.amount();
        }
        if (error == null && Math.abs(dr - cr) > 0.0001)
            error = String.format("借贷不平衡：借方 %.2f，贷方 %.2f", dr, cr);
        data.setValue("Result_", error == null ? "" : error);
        return error == null;
    }

    /** Saves the head and the lines with the given status; false when there is nothing to save. */
    public boolean saveToBook(int status, TAccType accType) {
        if (lines.isEmpty())
            return false;
        MysqlQuery head = new MysqlQuery(this);
        head.add("select * from %s where 1=0", "ac_voucher_h");
        head.open();
        head.append();
        head.setValue("CorpNo_", getCorpNo());
        head.setValue("TBNo_", tbNo);
        head.setValue("TB_", tb);
        head.setValue("TBDate_", tbDate);
        head.setValue("Subject_", subject);
        head.setValue("AccType_", accType.ordinal());
        head.setValue("Status_", status);
        head.setValue("AppUser_", getUserCode());
        head.setValue("AppDate_", new Datetime());
        head.post();

        MysqlQuery body = new MysqlQuery(this);
        body.add("select * from %s where 1=0", "ac_voucher_b");
        body.open();
        int it = 0;
        for (Line line : lines) {
            body.append();
            body.setValue("CorpNo_", getCorpNo());
            body.setValue("TBNo_", tbNo);
            body.setValue("It_", ++it);
            body.setValue("DrCr_", line.drCr());
            body.setValue("AccCode_", line.accCode());
            body.setValue("Amount_", line.amount());
            body.setValue("Desc_", line.desc());
            body.post();
        }
        return true;
    }
}
