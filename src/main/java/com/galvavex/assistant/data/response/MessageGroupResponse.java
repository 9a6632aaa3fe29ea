/*
 * Response combining a list of PatientGroup entries with an int num and a string patientNumer,
 * each set on its own.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.entity.PatientGroup;

import java.util.List;

public class MessageGroupResponse extends BaseResponse {
    private List<PatientGroup> patientGroups;
    /**
     * Primitive int, 0 until set; nothing here ties it to patientNumer or to the list size.
     */
    private int num;
    private String patientNumer;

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
