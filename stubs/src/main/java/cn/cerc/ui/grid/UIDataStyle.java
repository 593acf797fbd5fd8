package cn.cerc.ui.grid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.vcl.UIForm;
import jakarta.servlet.http.HttpServletRequest;

/**
 * Stand-in for the framework's UIDataStyle: the columns (FieldStyleDefine) of a data set shown by a
 * UIGridView; editable columns are written as one input per row named by the field code.
 */
public class UIDataStyle {
    public static final String IT = "_it_";
    private DataSet dataSet;
    private final Map<String, FieldStyleDefine> fields = new LinkedHashMap<>();

    /** Shows an enum field (stored as its ordinal) by the enum constant; edited with a select. */
    public static class EnumText implements FieldStyleDefine.OnGetText {
        private final Enum<?>[] values;

        public EnumText(Class<? extends Enum<?>> clazz) {
            this.values = clazz.getEnumConstants();
        }

        public Enum<?>[] values() {
            return values;
        }

        @Override
        public String getText(FieldStyleDefine.FieldData data) {
            String text = data.getString();
            try {
                int index = (int) Double.parseDouble(text);
                if (index >= 0 && index < values.length)
                    return HtmlWriter.escape(values[index].toString());
            } catch (NumberFormatException e) {
                // not an ordinal: shown as is
            }
            return HtmlWriter.escape(text);
        }
    }

    public DataSet dataSet() {
        return dataSet;
    }

    public UIDataStyle setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    public FieldStyleDefine addField(String code) {
        return fields.computeIfAbsent(code, FieldStyleDefine::new);
    }

    /** Adds the row number column. */
    public FieldStyleDefine addFieldIt() {
        return addField(IT).setName("序").setWidth(1);
    }

    public <E extends Enum<E>> FieldStyleDefine.OnGetText getEnum(Class<E> clazz) {
        return new EnumText(clazz);
    }

    public List<FieldStyleDefine> getFields() {
        return new ArrayList<>(fields.values());
    }

    /** Reads the posted inputs of the editable columns into the data set; returns the rows read. */
    public int gatherRequest(HttpServletRequest request) {
        if (dataSet == null)
            return 0;
        List<String> codes = new ArrayList<>();
        for (FieldStyleDefine item : fields.values()) {
            if (!item.isReadonly() && !IT.equals(item.getCode()))
                codes.add(item.getCode());
        }
        return UIForm.gatherRows(request, dataSet, codes);
    }

    /** Writes the cell of a column for a record; editable columns get an input named by the field. */
    public void outputCell(HtmlWriter html, FieldStyleDefine item, DataRow row, int recNo) {
        if (IT.equals(item.getCode())) {
            html.print(String.valueOf(recNo));
            return;
        }
        String name = HtmlWriter.escape(item.getCode());
        if (!item.isReadonly() && item.getOnGetText() instanceof EnumText enums) {
            String current = row.getString(item.getCode());
            html.print("<select name=\"%s\">", name);
            for (Enum<?> value : enums.values()) {
                String key = String.valueOf(value.ordinal());
                html.print("<option value=\"%s\"%s>%s</option>", key, key.equals(current) ? " selected=\"selected\"" : "",
                        HtmlWriter.escape(value.toString()));
            }
            html.print("</select>");
        } else if (item.getOnGetText() != null)
            html.print(item.getOnGetText().getText(new FieldStyleDefine.FieldData(row, item.getCode())));
        else if (!item.isReadonly())
            html.print("<input type=\"text\" name=\"%s\" value=\"%s\" size=\"%d\"/>", name,
                    HtmlWriter.escape(row.getString(item.getCode())), Math.max(4, item.getWidth() * 4));
        else
            html.print(HtmlWriter.escape(row.getString(item.getCode())));
    }
}
