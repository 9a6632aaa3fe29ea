/*
 * Selectable label record: an id, a display name and an in flag that reads false until set. It is
 * separate from the nested PatientInfo.PatientLabel.
 */
package com.galvavex.assistant.data;

public class PatientLabel {
    private String label_id;
    private String label_name;
    private boolean in;

    public String getLabel_id() {
        return label_id;
    }

    public void setLabel_id(String label_id) {
        this.label_id = label_id;
    }

    public String getLabel_name() {
        return label_name;
    }

    public void setLabel_name(String label_name) {
        this.label_name = label_name;
    }

    public boolean isIn() {
        return in;
    }

    public void setIn(boolean in) {
        this.in = in;
    }
}
