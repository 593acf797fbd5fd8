/*
 * Finds the company's staff whose birthday falls in a month-day window, for the requested work
 * status and optionally one department. It then replaces department and position codes with their
 * names. search builds one MySQL statement from headIn, opens it read-only and reworks each row in
 * place. sqlLiteral escapes each request value placed in the SQL.
 */
package com.sytenix.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;

import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.DeptEntity;
import site.diteng.common.person.entity.PhrPositionEntity;

/*
 * 员工生日提醒功能
 * 带有时间区间和岗位特征
 * */
@Component

public class SvrStaffBirthday implements IService {

	@DataValidates({@DataValidate(value = "BeginDate_", message = "生日起始时间不允许为空！"),
			@DataValidate(value = "EndDate_", message = "生日结束时间不允许为空！")})
	public DataSet search(IHandle handle, DataRow headIn) {

		MysqlQuery query = new MysqlQuery(handle);
		query.add("select Code_,Name_,Mobile_,DeptCode_,");
		query.add("Position_,WorkStatus_,BirthDate_,Remark_");
		query.add("from %s", "p_hr");
		query.add("where CorpNo_='%s'", handle.getCorpNo());
		// 只比较月-日，不区分年份
		query.add("and (date_format(BirthDate_, '%m-%d')");
		query.add("between date_format('%s', \"%%m-%%d\")", sqlLiteral(headIn.getString("BeginDate_")));
		query.add("and date_format('%s', \"%%m-%%d\")", sqlLiteral(headIn.getString("EndDate_")));
		// A window whose start is later than its end wraps over the year end. With start 12-20 and
		// end 01-10, the between test matches nothing, but 12-25 matches through the >= branch and
		// 01-05 through the <= branch.
		query.add("or (date_format('%s', \"%%m-%%d\") > date_format('%s', \"%%m-%%d\")",
				sqlLiteral(headIn.getString("BeginDate_")), sqlLiteral(headIn.getString("EndDate_")));
		query.add("and (date_format(BirthDate_, '%%m-%%d') >= date_format('%s', \"%%m-%%d\")",
				sqlLiteral(headIn.getString("BeginDate_")));
		query.add("or date_format(BirthDate_, '%%m-%%d') <= date_format('%s', \"%%m-%%d\"))))",
				sqlLiteral(headIn.getString("EndDate_")));
		if (headIn.hasValue("DeptCode_")) {
			query.add("and DeptCode_ ='%s'", sqlLiteral(headIn.getString("DeptCode_")));
		}
		//在职状态
		query.add("and WorkStatus_='%s'", sqlLiteral(headIn.getString("WorkStatus_")));

		query.openReadonly();
        var dept = EntityQuery.findBatch(handle, DeptEntity.class);
        var pp = EntityQuery.findBatch(handle, PhrPositionEntity.class);
		while (query.fetch()) {
			// Looks up the department and position by the row's codes and writes the results back
			// into the same columns, so callers read names there rather than codes.
			query.setValue("DeptCode_", dept.getOrDefault(DeptEntity::getName_, query.getString("DeptCode_")));
			query.setValue("Position_", pp.getOrDefault(PhrPositionEntity::getName_, query.getString("Position_")));
		}
		return query.setState(1);
	}

	/**
	 * Doubles backslashes and single quotes so the value stays inside its quoted literal, e.g.
	 * it's becomes it''s; null gives an empty string.
	 */
	private static String sqlLiteral(String value) {
		if (value == null)
			return "";
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	public static void main(String[] args) {
		ServiceSign.buildSourceCode(SvrStaffBirthday.class);
	}
}
