/*
 * Response holding the list of DepDoctor entries; the getter and setter pass the same list
 * reference through, and it starts null.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.DepDoctor;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class DepDoctorResponse extends BaseResponse {
    private List<DepDoctor> mDoctorList;

    public List<DepDoctor> getmDoctorList() {
        return mDoctorList;
    }

    public void setmDoctorList(List<DepDoctor> mDoctorList) {
        this.mDoctorList = mDoctorList;
    }
}
