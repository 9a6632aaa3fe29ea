/*
 * Wraps a list of PatientFormData entries in a BaseResponse. The list starts null, unlike
 * PatientGroupResponse, which starts with an empty list.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.PatientFormData;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class PatientFormDataResponse extends BaseResponse{
    private List<PatientFormData> formDataList;

    public List<PatientFormData> getFormDataList() {
        return formDataList;
    }

    public void setFormDataList(List<PatientFormData> formDataList) {
        this.formDataList = formDataList;
    }
}
