/*
 * Response that can carry a list of PatientAffair entries and a single PatientAffair. The two are
 * independent fields, and a caller may set either or both.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.PatientAffair;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class PatientAffairResponse extends BaseResponse {
    private List<PatientAffair> patientAffairList;
    /**
     * Null unless setPatientAffair is called, even when the list is set.
     */
    private PatientAffair patientAffair;

    public PatientAffair getPatientAffair() {
        return patientAffair;
    }

    public void setPatientAffair(PatientAffair patientAffair) {
        this.patientAffair = patientAffair;
    }

    public List<PatientAffair> getPatientAffairList() {
        return patientAffairList;
    }

    public void setPatientAffairList(List<PatientAffair> patientAffairList) {
        this.patientAffairList = patientAffairList;
    }
}
