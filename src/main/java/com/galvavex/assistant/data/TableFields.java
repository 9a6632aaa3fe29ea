/*
 * Pairs one TableFieldHead with the TableFieldItems listed under it.
 */
package com.galvavex.assistant.data;

import java.util.ArrayList;

public class TableFields {

    private TableFieldHead table;

    public TableFieldHead getTable() {
        return table;
    }

    public void setTable(TableFieldHead table) {
        this.table = table;
    }

    /**
     * Null until setFields is called; the getter returns the stored list itself.
     */
    private ArrayList<TableFieldItems> fields;

    public ArrayList<TableFieldItems> getFields() {
        return fields;
    }

    public void setFields(ArrayList<TableFieldItems> fields) {
        this.fields = fields;
    }
}
