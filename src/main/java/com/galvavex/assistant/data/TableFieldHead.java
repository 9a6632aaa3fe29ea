/*
 * Describes one table heading: a form id, the table name and the front name. form_id is
 * write-only; the two names have getters and setters.
 */
package com.galvavex.assistant.data;

public class TableFieldHead {
    private String form_id;
    private String table_name;
    private String front_name;

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    public String getTable_name() {
        return table_name;
    }

    public void setTable_name(String table_name) {
        this.table_name = table_name;
    }

    public String getFront_name() {
        return front_name;
    }

    public void setFront_name(String front_name) {
        this.front_name = front_name;
    }
}
