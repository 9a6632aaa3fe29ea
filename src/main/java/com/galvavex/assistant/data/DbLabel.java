/*
 * Pairs a DbName with a list of DbLabelProperty entries; the no-arg constructor leaves both null.
 * The list is stored and returned as the same reference, so edits made through the getter change
 * this object.
 */
package com.galvavex.assistant.data;

import java.util.ArrayList;

public class DbLabel {

    private DbName dbName;

    private ArrayList<DbLabelProperty> dbLabelProperties;

    public DbLabel(DbName dbName, ArrayList<DbLabelProperty> dbLabelProperties) {
        this.dbName = dbName;
        this.dbLabelProperties = dbLabelProperties;
    }

    public DbLabel() {

    }

    public DbName getDbName() {
        return dbName;
    }

    public void setDbName(DbName dbName) {
        this.dbName = dbName;
    }

    public ArrayList<DbLabelProperty> getDbLabelProperties() {
        return dbLabelProperties;
    }

    public void setDbLabelProperties(ArrayList<DbLabelProperty> dbLabelProperties) {
        this.dbLabelProperties = dbLabelProperties;
    }
}
