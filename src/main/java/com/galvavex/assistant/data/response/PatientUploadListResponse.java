/*
 * Returns uploads either as a list or as one PatientUpload, in separate fields on top of
 * BaseResponse. This class fills in neither field.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.PatientUpload;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class PatientUploadListResponse extends BaseResponse{
    private List<PatientUpload> patientUploadList;

    public List<PatientUpload> getPatientUploadList() {
        return patientUploadList;
    }

    public void setPatientUploadList(List<PatientUpload> patientUploadList) {
        this.patientUploadList = patientUploadList;
    }

    /**
     * Independent of patientUploadList, so setting one leaves the other unchanged.
     */
    private PatientUpload patientUpload;

    public PatientUpload getPatientUpload() {
        return patientUpload;
    }

    public void setPatientUpload(PatientUpload patientUpload) {
        this.patientUpload = patientUpload;
    }
}
