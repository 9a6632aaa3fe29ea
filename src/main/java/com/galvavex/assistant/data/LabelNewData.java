/*
 * Plain holder for two strings, label_type and label_desc, each with a direct getter and setter
 * and both null until set.
 */
package com.galvavex.assistant.data;

public class LabelNewData {

    private String label_type;
    private String label_desc;

    public String getLabel_type() {
        return label_type;
    }

    public void setLabel_type(String label_type) {
        this.label_type = label_type;
    }

    public String getLabel_desc() {
        return label_desc;
    }

    public void setLabel_desc(String label_desc) {
        this.label_desc = label_desc;
    }
}
