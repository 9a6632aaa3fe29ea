/*
 * Data holder for one label choice: a label name, an id, a num, a category, a selection flag and
 * the WxPatient entries under that label. The constructors fill only some fields and the setters
 * fill the rest, so which fields are null depends on how an instance was made.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.entity.WxPatient;

import java.util.List;

public class LabelChoose {
    private String label_name;
    private String labelId;
    private String num;
    private List<WxPatient> patientsList;
    /**
     * Boxed Boolean, so it is null until set; unboxing getIs_selected() into a boolean while it is
     * null throws NullPointerException.
     */
    private Boolean is_selected;
    private String category;

    public LabelChoose() {
    }

    /**
     * Leaves labelId, is_selected and category null.
     */
    public LabelChoose(String label_name, String num, List<WxPatient> patientsList) {
        this.label_name = label_name;
        this.num = num;
        this.patientsList = patientsList;
    }

    /**
     * Leaves labelId and is_selected null.
     */
    public LabelChoose(String label_name, String num, String category, List<WxPatient> patientsList) {
        this.label_name = label_name;
        this.num = num;
        this.category = category;
        this.patientsList = patientsList;
    }

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getLabel_name() {
        return label_name;
    }

    public void setLabel_name(String label_name) {
        this.label_name = label_name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public List<WxPatient> getPatientsList() {
        return patientsList;
    }

    public void setPatientsList(List<WxPatient> patientsList) {
        this.patientsList = patientsList;
    }

    public Boolean getIs_selected() {
        return is_selected;
    }

    public void setIs_selected(Boolean is_selected) {
        this.is_selected = is_selected;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
