/*
 * Response holding a list of MonthWxPatient entries; the setter stores the caller's list and the
 * getter returns it, so both share one object.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.MonthWxPatient;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class MonthWxPatientResponse extends BaseResponse {
    private List<MonthWxPatient> monthWxPatients;

    public List<MonthWxPatient> getMonthWxPatients() {
        return monthWxPatients;
    }

    public void setMonthWxPatients(List<MonthWxPatient> monthWxPatients) {
        this.monthWxPatients = monthWxPatients;
    }
}
