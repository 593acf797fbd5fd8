package cn.cerc.db.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for the framework's DataSet: in-memory records with a head row, shared field definitions,
 * a cursor (recNo 1..size; 0 = before the first), a result state (1 = ok) with a message, and JSON.
 * Database-backed sets override the doPost/doDelete hooks.
 */
public class DataSet implements Iterable<DataRow> {
    private final FieldDefs fields = new FieldDefs();
    private final DataRow head = new DataRow();
    private final List<DataRow> records = new ArrayList<>();
    private int recNo = 0;
    private int fetchNo = -1;
    private int state = 0;
    private String message;
    private boolean readonly;
    private boolean storage = true;

    public DataSet() {
    }

    // ---- structure ----

    public DataRow head() {
        return head;
    }

    public FieldDefs fields() {
        return fields;
    }

    public List<DataRow> records() {
        return records;
    }

    public int size() {
        return records.size();
    }

    public boolean isEmpty() {
        return records.isEmpty();
    }

    @Override
    public Iterator<DataRow> iterator() {
        return records.iterator();
    }

    // ---- cursor ----

    public int recNo() {
        return recNo;
    }

    public DataSet setRecNo(int recNo) {
        if (recNo < 0 || recNo > records.size() + 1)
            throw new IndexOutOfBoundsException("recNo " + recNo + " of " + records.size());
        this.recNo = recNo;
        return this;
    }

    /** The record under the cursor, or null when there is none. */
    public DataRow current() {
        return recNo >= 1 && recNo <= records.size() ? records.get(recNo - 1) : null;
    }

    public boolean first() {
        recNo = records.isEmpty() ? 0 : 1;
        fetchNo = -1;
        return recNo > 0;
    }

    public boolean last() {
        recNo = records.size();
        return recNo > 0;
    }

    public boolean next() {
        if (recNo <= records.size())
            recNo++;
        return recNo <= records.size();
    }

    public boolean eof() {
        return records.isEmpty() || recNo > records.size();
    }

    /** Moves to the next record of a full pass (first call = record 1); false after the last, then restarts. */
    public boolean fetch() {
        if (fetchNo + 1 < records.size()) {
            fetchNo++;
            recNo = fetchNo + 1;
            return true;
        }
        fetchNo = -1;
        if (!records.isEmpty())
            recNo = records.size() + 1;
        return false;
    }

    /** Moves to the first record whose fields (separated by ';' or ',') equal the values. */
    public boolean locate(String fieldList, Object... values) {
        int i = find(fieldList, values);
        if (i < 0)
            return false;
        recNo = i + 1;
        return true;
    }

    /** The first record whose fields equal the values, without moving the cursor; null when none. */
    public DataRow lookup(String fieldList, Object... values) {
        int i = find(fieldList, values);
        return i < 0 ? null : records.get(i);
    }

    private int find(String fieldList, Object... values) {
        String[] names = fieldList.split("[;,]");
        if (names.length != values.length)
            throw new IllegalArgumentException("locate: " + names.length + " fields, " + values.length + " values");
        for (int i = 0; i < records.size(); i++) {
            DataRow row = records.get(i);
            boolean ok = true;
            for (int j = 0; j < names.length && ok; j++)
                ok = same(row.getValue(names[j].trim()), values[j]);
            if (ok)
                return i;
        }
        return -1;
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null)
            return a == null && b == null;
        if (a instanceof Number x && b instanceof Number y)
            return x.doubleValue() == y.doubleValue();
        return DataRow.asString(DataRow.normalize(a)).equals(DataRow.asString(DataRow.normalize(b)));
    }

    // ---- editing ----

    /** Adds a record at the end and moves the cursor to it (a pending edit is posted first). */
    public DataSet append() {
        postPending();
        DataRow row = new DataRow(this);
        row.setState(DataRow.RowState.Insert);
        records.add(row);
        recNo = records.size();
        return this;
    }

    /** Adds the row's values as a new record (posted) and moves to it. */
    public DataSet append(DataRow source) {
        append();
        current().copyValues(source);
        post();
        return this;
    }

    /** Starts editing the current record (keeps its values for doPost as history). */
    public DataSet edit() {
        DataRow row = requireCurrent();
        if (row.state() == DataRow.RowState.None) {
            row.setHistory(new DataRow().copyValues(row));
            row.setState(DataRow.RowState.Update);
        }
        return this;
    }

    /** Ends the append/edit of the current record; database-backed sets write it in doPost. */
    public DataSet post() {
        DataRow row = current();
        if (row != null && row.state() != DataRow.RowState.None) {
            doPost(row);
            row.setState(DataRow.RowState.None);
            row.setHistory(null);
        }
        return this;
    }

    private void postPending() {
        DataRow row = current();
        if (row != null && row.state() != DataRow.RowState.None)
            post();
    }

    /** Hook: write an appended (state Insert) or edited (state Update, history() = old values) row. */
    protected void doPost(DataRow row) {
    }

    /** Removes the current record (database-backed sets delete it in doDelete). */
    public DataSet delete() {
        DataRow row = requireCurrent();
        if (row.state() != DataRow.RowState.Insert)
            doDelete(row);
        records.remove(recNo - 1);
        if (recNo > records.size())
            recNo = records.size();
        if (fetchNo >= 0)
            fetchNo--;
        return this;
    }

    /** Hook: delete a stored row. */
    protected void doDelete(DataRow row) {
    }

    private DataRow requireCurrent() {
        DataRow row = current();
        if (row == null)
            throw new IllegalStateException("DataSet has no current record");
        return row;
    }

    /** Sets a value of the current record (begins an edit when none is open). */
    public DataSet setValue(String field, Object value) {
        DataRow row = requireCurrent();
        if (row.state() == DataRow.RowState.None)
            edit();
        row.setValue(field, value);
        return this;
    }

    /** Copies the source's values into the current record. */
    public DataSet copyRecord(DataRow source) {
        DataRow row = requireCurrent();
        if (row.state() == DataRow.RowState.None)
            edit();
        row.copyValues(source);
        return this;
    }

    public DataSet clear() {
        records.clear();
        fields.clear();
        head.clear();
        recNo = 0;
        fetchNo = -1;
        return this;
    }

    /** Appends copies of the source's records. */
    public DataSet appendDataSet(DataSet source) {
        for (DataRow row : source.records()) {
            append();
            current().copyValues(row);
            post();
        }
        return this;
    }

    /** Sorts by fields, each optionally followed by " DESC"/" ASC"; the cursor goes to the first record. */
    public DataSet setSort(String... sortFields) {
        Comparator<DataRow> cmp = null;
        for (String item : sortFields) {
            for (String part : item.split(",")) {
                String[] words = part.trim().split("\\s+");
                if (words[0].isEmpty())
                    continue;
                String field = words[0];
                boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
                Comparator<DataRow> c = (a, b) -> compareValues(a.getValue(field), b.getValue(field));
                if (desc)
                    c = c.reversed();
                cmp = cmp == null ? c : cmp.thenComparing(c);
            }
        }
        if (cmp != null)
            records.sort(cmp);
        first();
        return this;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number x && b instanceof Number y)
            return Double.compare(x.doubleValue(), y.doubleValue());
        if (a instanceof Comparable ca && a.getClass().isInstance(b))
            return ca.compareTo(b);
        String sa = DataRow.asString(a), sb = DataRow.asString(b);
        try {
            return Double.compare(Double.parseDouble(sa), Double.parseDouble(sb));
        } catch (NumberFormatException e) {
            return sa.compareTo(sb);
        }
    }

    // ---- reading the current record ----

    private DataRow row() {
        DataRow row = current();
        return row != null ? row : new DataRow();
    }

    public Object getValue(String field) {
        return row().getValue(field);
    }

    public String getString(String field) {
        return row().getString(field);
    }

    public int getInt(String field) {
        return row().getInt(field);
    }

    public long getLong(String field) {
        return row().getLong(field);
    }

    public double getDouble(String field) {
        return row().getDouble(field);
    }

    public double getDouble(String field, int digits) {
        return row().getDouble(field, digits);
    }

    public boolean getBoolean(String field) {
        return row().getBoolean(field);
    }

    public Datetime getDatetime(String field) {
        return row().getDatetime(field);
    }

    public FastDate getFastDate(String field) {
        return row().getFastDate(field);
    }

    public <T extends Enum<T>> T getEnum(String field, Class<T> clazz) {
        return row().getEnum(field, clazz);
    }

    public boolean hasValue(String field) {
        return row().hasValue(field);
    }

    /** keyField value -> valueField value over all records. */
    public Map<String, String> toMap(String keyField, String valueField) {
        Map<String, String> map = new LinkedHashMap<>();
        for (DataRow row : records)
            map.put(row.getString(keyField), row.getString(valueField));
        return map;
    }

    // ---- result state ----

    public int state() {
        return state;
    }

    public DataSet setState(int state) {
        this.state = state;
        return this;
    }

    public DataSet setOk() {
        return setState(1);
    }

    public boolean isOk() {
        return state > 0;
    }

    public boolean isFail() {
        return state <= 0;
    }

    /** When failed, hands the message to the consumer; returns isFail(). */
    public boolean isFail(java.util.function.Consumer<String> onMessage) {
        if (isFail() && onMessage != null)
            onMessage.accept(message);
        return isFail();
    }

    /** Returns this set when ok; otherwise throws its message. */
    public DataSet elseThrow() throws cn.cerc.mis.client.ServiceExecuteException {
        if (isFail())
            throw new cn.cerc.mis.client.ServiceExecuteException(message == null ? "service failed" : message);
        return this;
    }

    public String message() {
        return message;
    }

    public DataSet setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean readonly() {
        return readonly;
    }

    public DataSet setReadonly(boolean readonly) {
        this.readonly = readonly;
        return this;
    }

    /** Detaches the set from its storage: later edits stay in memory. */
    public DataSet disableStorage() {
        this.storage = false;
        return this;
    }

    public boolean isStorage() {
        return storage;
    }

    // ---- JSON ----

    /** {"state":..,"message":..,"head":{..},"fields":[..],"body":[{..},..]} */
    public String json() {
        JsonObject obj = new JsonObject();
        obj.addProperty("state", state);
        if (message != null)
            obj.addProperty("message", message);
        if (!head.isEmpty())
            obj.add("head", head.toJsonObject());
        JsonArray names = new JsonArray();
        for (FieldMeta meta : fields)
            names.add(meta.code());
        obj.add("fields", names);
        JsonArray body = new JsonArray();
        for (DataRow row : records)
            body.add(row.toJsonObject());
        obj.add("body", body);
        return DataRow.GSON.toJson(obj);
    }

    /** Replaces the content with json() output; blank text clears the set. */
    public DataSet setJson(String json) {
        clear();
        state = 0;
        message = null;
        if (json == null || json.isBlank())
            return this;
        JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
        if (obj.has("state") && !obj.get("state").isJsonNull())
            state = obj.get("state").getAsInt();
        if (obj.has("message") && !obj.get("message").isJsonNull())
            message = obj.get("message").getAsString();
        if (obj.has("head") && obj.get("head").isJsonObject())
            head.loadJson(obj.getAsJsonObject("head"));
        if (obj.has("fields") && obj.get("fields").isJsonArray())
            for (JsonElement el : obj.getAsJsonArray("fields"))
                fields.add(el.getAsString());
        if (obj.has("body") && obj.get("body").isJsonArray()) {
            for (JsonElement el : obj.getAsJsonArray("body")) {
                DataRow row = new DataRow(this);
                row.loadJson(el.getAsJsonObject());
                records.add(row);
            }
        }
        first();
        return this;
    }

    @Override
    public String toString() {
        return json();
    }
}
