/*
 * Keeps employee attachment records in table p_hr_accessory through PAccessoryEntity. Search reads
 * the table for the caller's corp and left-joins p_hr to add the employee name. Append, modify,
 * delete and deleteImage change one record at a time, and the last three find it by UID_. Each
 * method returns a DataSet with state 1 and storage disabled, and append also returns the new UID_
 * in the head.
 */
package com.sytenix.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IService;

import com.sytenix.person.entity.PAccessoryEntity;

import java.text.ParseException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.crm.other.CusNotFindException;

/**
 * 员工附件维护
 */
@Component
@Scope("prototype")
@LastModified(name = "李强", date = "2024-04-08")
public class SvrAttachment implements IService {

    /**
     * The filters are optional: SearchText_ is matched against the file name, employee name and
     * employee code, and HCode_ and UID_ narrow the result to exact values; an empty headIn
     * returns every attachment of the corp.
     */
    public DataSet search(IHandle handle, DataRow headIn) throws CusNotFindException, ParseException {
        BuildQuery f = new BuildQuery(handle);
        f.byField("p.CorpNo_", handle.getCorpNo());
        if (headIn.hasValue("SearchText_")) {
            String[] fields = {"FileName_", "h.Name_", "h.Code_"};
            f.byLink(fields, headIn.getString("SearchText_"));
        }
        if (headIn.hasValue("HCode_")) {
            f.byField("p.HCode_", headIn.getString("HCode_"));
        }
        if (headIn.hasValue("UID_")) {
            f.byField("p.UID_", headIn.getInt("UID_"));
        }
        f.add("select p.*,h.Name_ from %s p", "p_hr_accessory");
        // This is a left join limited to the same corp, so an attachment whose HCode_ has no
        // matching employee is still returned, with no Name_.
        f.add("left join %s h on h.CorpNo_='%s' and p.HCode_=h.Code_",
                "p_hr", handle.getCorpNo());
        var query = f.openReadonly();
        return query.setState(1).disableStorage();
    }

    public DataSet append(IHandle handle, DataRow headIn) throws CusNotFindException, ParseException {
        String fileUrl = headIn.getString("FileUrl_");
        String fileName = headIn.getString("FileName_");
        String hCode = headIn.getString("HCode_");
        int fileType = headIn.getInt("FileType_");
        String describe = headIn.getString("Describe_");

        // A new row is inserted with the caller's corp number, and its UID_ is read back from the
        // entity that insert returns.
        PAccessoryEntity cdsTmp = EntityMany.open(handle, PAccessoryEntity.class, where -> where.eq("HCode_", hCode))
                .insert(item -> {
                    item.setCorpNo_(handle.getCorpNo());
                    item.setHCode_(hCode);
                    item.setFileName_(fileName);
                    item.setFileUrl_(fileUrl);
                    item.setFileType_(fileType);
                    item.setDescribe_(describe);
                });

        // 准备返回数据
        DataSet dataOut = new DataSet();
        dataOut.head().setValue("UID_", cdsTmp.getUID_());
        return dataOut.setState(1).disableStorage();
    }

    /**
     * FileName_ is overwritten only when it is not empty, but FileUrl_, FileType_ and Describe_
     * are always overwritten. For example, sending FileName_ "" with FileUrl_ "a.png" keeps the
     * old name and replaces the URL.
     */
    public DataSet modify(IHandle handle, DataRow headIn) throws CusNotFindException, ParseException {
        String fileUrl = headIn.getString("FileUrl_");
        String fileName = headIn.getString("FileName_");

        int fileType = headIn.getInt("FileType_");
        String describe = headIn.getString("Describe_");
        EntityOne.open(handle, PAccessoryEntity.class, headIn.getInt("UID_"))
                .update(item -> {
                    if (!"".equals(fileName)) {
                        item.setFileName_(fileName);
                    }
                    item.setFileUrl_(fileUrl);
                    item.setFileType_(fileType);
                    item.setDescribe_(describe);
                });
        return new DataSet().setState(1).disableStorage();
    }

    public DataSet delete(IHandle handle, DataRow headIn)
            throws DataValidateException, WorkingException {
        // If no record has this UID_, a WorkingException is thrown and nothing is deleted.
        EntityOne.open(handle, PAccessoryEntity.class, headIn.getString("UID_"))
                .isEmptyThrow(() -> new WorkingException(Lang.as("图片信息已不存在")))
                .delete();

        return new DataSet().setState(1).disableStorage();
    }

    /**
     * Unlike delete, this keeps the record and its type and description, and only blanks FileUrl_
     * and FileName_; a missing UID_ throws the same WorkingException.
     */
    public DataSet deleteImage(IHandle handle, DataRow headIn)
            throws DataValidateException, WorkingException {
        EntityOne.open(handle, PAccessoryEntity.class, headIn.getString("UID_"))
                .isEmptyThrow(() -> new WorkingException(Lang.as("图片信息已不存在")))
                .update(item -> {
                    item.setFileUrl_("");
                    item.setFileName_("");
                });
        return new DataSet().setState(1).disableStorage();
    }
}
