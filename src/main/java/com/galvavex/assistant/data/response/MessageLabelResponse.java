/*
 * Response whose patientGroups field holds LabelChoose entries, not PatientGroup ones as in
 * MessageGroupResponse; the list is null until set.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class MessageLabelResponse extends BaseResponse {
    private List<LabelChoose> patientGroups;

    public List<LabelChoose> getPatientGroups() {
        return patientGroups;
    }

    public void setPatientGroups(List<LabelChoose> patientGroups) {
        this.patientGroups = patientGroups;
    }

}
