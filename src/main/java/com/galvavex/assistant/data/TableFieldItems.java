/*
 * Describes one field of a form: the field's and the form's ids, a key, a name, a value type
 * string, a list of FieldItem entries and a type string. Every member is a plain accessor pair,
 * and nothing checks that the values agree with each other.
 */
package com.galvavex.assistant.data;

import java.util.List;

public class TableFieldItems {

    private String field_id;

    private String form_id;

    private String field_key;

    private String field_name;

    /**
     * A free string; nothing here checks which value types are allowed or ties this value to the
     * type field.
     */
    private String field_value_type;

    /**
     * Null until set. The getter returns the stored list itself, so callers adding to it change
     * this object.
     */
    private List<FieldItem> field_value_mean;

    /**
     * Stored independently of field_value_type; setting one leaves the other unchanged.
     */
    private String type;

    public String getField_id() {
        return field_id;
    }

    public void setField_id(String field_id) {
        this.field_id = field_id;
    }

    public String getForm_id() {
        return form_id;
    }

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    public String getField_key() {
        return field_key;
    }

    public void setField_key(String field_key) {
        this.field_key = field_key;
    }

    public String getField_name() {
        return field_name;
    }

    public void setField_name(String field_name) {
        this.field_name = field_name;
    }

    public String getField_value_type() {
        return field_value_type;
    }

    public void setField_value_type(String field_value_type) {
        this.field_value_type = field_value_type;
    }

    public List<FieldItem> getField_value_mean() {
        return field_value_mean;
    }

    public void setField_value_mean(List<FieldItem> field_value_mean) {
        this.field_value_mean = field_value_mean;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
