/*
 * Carries a list of PatientEducation records along with the status fields inherited from
 * BaseResponse. The list is null until setPatientEducationList is called, and the getter returns
 * the stored reference without copying it.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.PatientEducation;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class PatientEducationResponse extends BaseResponse{
    private List<PatientEducation> patientEducationList;

    public List<PatientEducation> getPatientEducationList() {
        return patientEducationList;
    }

    public void setPatientEducationList(List<PatientEducation> patientEducationList) {
        this.patientEducationList = patientEducationList;
    }
}
