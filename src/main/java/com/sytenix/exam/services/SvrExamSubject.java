/*
 * Maintains questionnaire subjects for the handle's corporation. search filters by code, type and
 * name text. append numbers new subjects from the current highest code. modify changes only name
 * and remark. delete refuses subjects that still own topics. Each lookup by code throws a
 * DataValidateException when the subject is absent.
 */
package com.sytenix.exam.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IService;

import com.sytenix.exam.entity.ExamSubjectEntity;
import com.sytenix.exam.entity.ExamTopicEntity;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

@Component
public class SvrExamSubject implements IService {

    /**
     * Every filter is optional except the corporation; with no filters all of the corporation's
     * subjects are returned, ordered by code.
     */
    @Description("根据条件查询问卷主题")
    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", ExamSubjectEntity.TABLE);
        SqlWhere where = query.addWhere();
        where.eq("corp_no_", handle.getCorpNo());
        if (headIn.hasValue("code_"))
            where.eq("code_", headIn.getString("code_"));
        // 主题类型以序号保存，空值表示全部
        if (headIn.hasValue("type_"))
            where.eq("type_", headIn.getInt("type_"));
        // The trimmed search text is matched against name_ with the All link option.
        if (headIn.hasValue("SearchText_"))
            where.like("name_", headIn.getString("SearchText_").trim(), SqlWhere.LinkOptionEnum.All);
        where.build();
        query.add("order by code_ asc");
        query.openReadonly();
        return query.setState(1);
    }

    @Description("获取问卷主题")
    @DataValidate(value = "code_", name = "主题代码")
    public DataSet download(IHandle handle, DataRow headIn) throws DataValidateException {
        // Returns the single subject row; the DataValidate annotation names code_ as a required
        // field.
        String code = headIn.getString("code_");
        EntityOne<ExamSubjectEntity> entity = EntityOne.open(handle, ExamSubjectEntity.class, code)
                .isEmptyThrow(() -> new DataValidateException(String.format(Lang.as("%s 主题代码不存在"), code)));
        return entity.dataSet().setState(1);
    }

    @Description("新增问卷主题")
    @DataValidate(value = "name_", name = "主题名称")
    public DataSet append(IHandle handle, DataRow headIn) throws DataValidateException {
        // The name is trimmed first, so a name of only spaces is rejected as empty.
        String name = headIn.getString("name_").trim();
        DataValidateException.stopRun(Lang.as("主题名称不允许为空"), Utils.isEmpty(name));
        // type_ must be a valid ordinal of SubjectTypeEnums; it is stored as that enum constant.
        int type = headIn.getInt("type_");
        DataValidateException.stopRun(Lang.as("主题类型不正确"),
                type < 0 || type >= ExamSubjectEntity.SubjectTypeEnums.values().length);

        // 主题代码自动编号：S0001、S0002 ...
        MysqlQuery query = new MysqlQuery(handle);
        // The next code comes from the highest existing code: the first character is dropped and
        // the rest parsed, so S0007 gives 7 and the new code is S0008. With no rows, or a tail
        // that is not a number, the new code is S0001.
        query.add("select max(code_) as max_code_ from %s", ExamSubjectEntity.TABLE);
        query.addWhere().eq("corp_no_", handle.getCorpNo()).build();
        query.openReadonly();
        int lastNo = 0;
        if (!query.eof() && query.current().hasValue("max_code_"))
            lastNo = Utils.strToIntDef(query.getString("max_code_").substring(1), 0);
        String code = "S" + String.format("%04d", lastNo + 1);

        // Guards against the generated code already being taken, in which case the insert is
        // refused instead of overwriting.
        EntityOne<ExamSubjectEntity> entity = EntityOne.open(handle, ExamSubjectEntity.class, code)
                .isPresentThrow(() -> new DataValidateException(Lang.as("该主题代码已经存在，不允许重复登记")));
        entity.orElseInsert(item -> {
            item.setCode_(code);
            item.setName_(name);
            item.setType_(ExamSubjectEntity.SubjectTypeEnums.values()[type]);
            item.setRemark_(headIn.getString("remark_"));
            // A new subject starts with a total of zero.
            item.setTotal_(0);
        });
        return entity.dataSet().setState(1);
    }

    @Description("修改问卷主题，仅允许修改名称和备注")
    @DataValidate(value = "code_", name = "主题代码")
    public DataSet modify(IHandle handle, DataRow headIn) throws DataValidateException {
        String code = headIn.getString("code_");
        String name = headIn.getString("name_").trim();
        DataValidateException.stopRun(Lang.as("主题名称不允许为空"), Utils.isEmpty(name));
        EntityOne<ExamSubjectEntity> entity = EntityOne.open(handle, ExamSubjectEntity.class, code)
                .isEmptyThrow(() -> new DataValidateException(String.format(Lang.as("%s 主题代码不存在"), code)));
        entity.update(item -> {
            item.setName_(name);
            item.setRemark_(headIn.getString("remark_"));
        });
        return entity.dataSet().setState(1);
    }

    @Description("删除问卷主题")
    @DataValidate(value = "code_", name = "主题代码")
    public boolean delete(IHandle handle, DataRow headIn) throws DataValidateException {
        String code = headIn.getString("code_");
        EntityOne<ExamSubjectEntity> entity = EntityOne.open(handle, ExamSubjectEntity.class, code)
                .isEmptyThrow(() -> new DataValidateException(String.format(Lang.as("%s 主题代码不存在"), code)));
        // 主题下还有题目时不允许删除
        EntityMany.open(handle, ExamTopicEntity.class, code)
                .isPresentThrow(() -> new DataValidateException(
                        String.format(Lang.as("%s 主题下还有题目，请先删除题目"), code)));
        entity.delete();
        return true;
    }

    /**
     * Hands this class to ServiceSign.buildSourceCode; none of the service methods call it.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrExamSubject.class);
    }
}
