/*
 * Holds a label name and a pid; getName and getLabelName return the same field, and pid has only a
 * setter.
 */
package com.galvavex.entity;

public class PatientLabel2 {
    private String pid;
    private String labelName;

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getName() {
        return labelName;
    }
}
