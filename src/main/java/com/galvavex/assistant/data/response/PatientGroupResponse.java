/*
 * Holds a count, a patient number string and a list of PatientGroup entities, on top of the
 * BaseResponse status fields.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.entity.PatientGroup;

import java.util.ArrayList;
import java.util.List;

public class PatientGroupResponse extends BaseResponse {
    /**
     * Stored on its own and never derived from patientGroups.size(), so the two can disagree.
     */
    private int num;
    private String patientNumer;
    /**
     * Starts as an empty ArrayList, so a new response returns an empty list rather than null until
     * the setter replaces it.
     */
    private List<PatientGroup> patientGroups = new ArrayList<>();

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public List<PatientGroup> getPatientGroups() {
        return patientGroups;
    }

    public void setPatientGroups(List<PatientGroup> patientGroups) {
        this.patientGroups = patientGroups;
    }

    public String getPatientNumer() {
        return patientNumer;
    }

    public void setPatientNumer(String patientNumer) {
        this.patientNumer = patientNumer;
    }
}
