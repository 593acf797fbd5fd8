/**
 * Stand-in for the framework's BuildQuery: collects conditions (byField, byLink, byBetween, byParam),
 * the select text (add) and an order text, then opens a MysqlQuery with "where ..." built from the
 * conditions; the values of byField/byLink/byBetween are bound as parameters.
 */
package cn.cerc.db.mysql;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.IHandle;

public class BuildQuery {
    private final MysqlQuery dataSet;
    private final StringBuilder select = new StringBuilder();
    private final List<String> conditions = new ArrayList<>();
    private final List<Object> params = new ArrayList<>();
    private String orderText;

    public BuildQuery(IHandle handle) {
        this.dataSet = new MysqlQuery(handle);
    }

    /** field = value (bound as a parameter). */
    public BuildQuery byField(String field, Object value) {
        conditions.add(field + "=?");
        params.add(value);
        return this;
    }

    /** Every word of the text must appear (like %word%) in one of the fields. */
    public BuildQuery byLink(String[] fields, String text) {
        if (text == null || text.isBlank() || fields == null || fields.length == 0)
            return this;
        for (String word : text.trim().split("\\s+")) {
            StringBuilder sb = new StringBuilder("(");
            for (int i = 0; i < fields.length; i++) {
                if (i > 0)
                    sb.append(" or ");
                sb.append(fields[i]).append(" like ?");
                params.add("%" + word + "%");
            }
            conditions.add(sb.append(")").toString());
        }
        return this;
    }

    /** field between from and to (both bound as parameters). */
    public BuildQuery byBetween(String field, Object from, Object to) {
        conditions.add(field + " between ? and ?");
        params.add(from);
        params.add(to);
        return this;
    }

    /** A condition written by the caller, used as given. */
    public BuildQuery byParam(String condition) {
        if (condition != null && !condition.isBlank())
            conditions.add("(" + condition + ")");
        return this;
    }

    /** Appends select text as given. */
    public BuildQuery add(String text) {
        select.append(text).append(" ");
        return this;
    }

    /** Appends String.format(format, args) as given. */
    public BuildQuery add(String format, Object... args) {
        return add(String.format(format, args));
    }

    public BuildQuery setOrderText(String orderText) {
        this.orderText = orderText;
        return this;
    }

    /** The query (loaded after open()/openReadonly()). */
    public MysqlQuery dataSet() {
        return dataSet;
    }

    public MysqlQuery open() {
        prepare();
        return dataSet.open();
    }

    public MysqlQuery openReadonly() {
        prepare();
        return dataSet.openReadonly();
    }

    private void prepare() {
        dataSet.clear();
        dataSet.add(select.toString().trim());
        if (!conditions.isEmpty()) {
            dataSet.add("where " + String.join(" and ", conditions));
            dataSet.sqlText().params().addAll(params);
        }
        if (orderText != null && !orderText.isBlank())
            dataSet.add(orderText);
    }
}
