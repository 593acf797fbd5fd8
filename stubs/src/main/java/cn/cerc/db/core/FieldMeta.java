package cn.cerc.db.core;

/** Stand-in for the framework's FieldMeta: one field definition (code and display name) of a DataSet/DataRow. */
public class FieldMeta {
    private final String code;
    private String name;

    public FieldMeta(String code) {
        this.code = code;
    }

    public String code() {
        return code;
    }

    public String name() {
        return name == null ? code : name;
    }

    public FieldMeta setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public String toString() {
        return code;
    }
}
