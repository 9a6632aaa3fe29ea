/*
 * Pairs a stored value with its meaning. SinglePickerWindow shows only the meaning and reports
 * positions into the list.
 */
package com.galvavex.assistant.data;

public class FieldItem {
    private String value;
    private String mean;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMean() {
        return mean;
    }

    public void setMean(String mean) {
        this.mean = mean;
    }
}
