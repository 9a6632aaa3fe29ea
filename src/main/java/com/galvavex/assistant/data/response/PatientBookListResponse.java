/*
 * Response holding a list of PatientBook entries; the list reference passes through the accessors
 * unchanged and is null before setPatientBooks runs.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.PatientBook;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class PatientBookListResponse extends BaseResponse {
    private List<PatientBook> patientBooks;

    public List<PatientBook> getPatientBooks() {
        return patientBooks;
    }

    public void setPatientBooks(List<PatientBook> patientBooks) {
        this.patientBooks = patientBooks;
    }
}
