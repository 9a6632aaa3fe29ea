/*
 * Carries the PatientLabel items of a BaseResponse. The getter hands back the stored list itself,
 * so edits to it change this response.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.PatientLabel;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class PatientLabelListResponse extends BaseResponse{
    private List<PatientLabel> patientLabels;

    public List<PatientLabel> getPatientLabels() {
        return patientLabels;
    }

    public void setPatientLabels(List<PatientLabel> patientLabels) {
        this.patientLabels = patientLabels;
    }
}
