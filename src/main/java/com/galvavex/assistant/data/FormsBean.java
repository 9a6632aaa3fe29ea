/*
 * Holds one form description entirely as strings: forms and front_name, fields and fieldname, type
 * and types, values and desc. A TableFieldItems item sits alongside them. Singular and plural
 * pairs are separate fields, each set on its own.
 */
package com.galvavex.assistant.data;

public class FormsBean {
    private String forms;
    private String front_name;
    private String fields;
    private String fieldname;
    private String type;
    private String types;
    private String values;
    private String desc;
    /**
     * Stored by reference and null until set, so it must be checked before reading its fields.
     */
    private TableFieldItems item;

    public String getForms() {
        return forms;
    }

    public void setForms(String forms) {
        this.forms = forms;
    }

    public String getFront_name() {
        return front_name;
    }

    public void setFront_name(String front_name) {
        this.front_name = front_name;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public String getFieldname() {
        return fieldname;
    }

    public void setFieldname(String fieldname) {
        this.fieldname = fieldname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public TableFieldItems getItem() {
        return item;
    }

    public void setItem(TableFieldItems item) {
        this.item = item;
    }
}
