/*
 * Wraps a single PatientInfo object with the status fields of BaseResponse. The field stays null
 * until setPatientInfo is called.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.PatientInfo;
import com.galvavex.assistant.http.BaseResponse;

public class PatientInfoResponse extends BaseResponse{
    private PatientInfo patientInfo;

    public PatientInfo getPatientInfo() {
        return patientInfo;
    }

    public void setPatientInfo(PatientInfo patientInfo) {
        this.patientInfo = patientInfo;
    }
}
