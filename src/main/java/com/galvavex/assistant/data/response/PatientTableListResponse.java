/*
 * Pairs a list of PatientTable rows with the BaseResponse status fields. Both accessors pass the
 * list reference straight through, and the field defaults to null.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.PatientTable;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class PatientTableListResponse extends BaseResponse{
    private List<PatientTable> patientTableList;

    public List<PatientTable> getPatientTableList() {
        return patientTableList;
    }

    public void setPatientTableList(List<PatientTable> patientTableList) {
        this.patientTableList = patientTableList;
    }
}
