/*
 * Response holding a list of PatientDbData entries; the setter keeps the given list reference and
 * the getter returns it, null when never set.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.PatientDbData;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class PatientDbListResponse extends BaseResponse {
    private List<PatientDbData> patientDbDataList;

    public List<PatientDbData> getPatientDbDataList() {
        return patientDbDataList;
    }

    public void setPatientDbDataList(List<PatientDbData> patientDbDataList) {
        this.patientDbDataList = patientDbDataList;
    }
}
