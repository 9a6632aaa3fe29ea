/*
 * Response for a list of cases: the MedicalRecord entries, a PatientBookInfo, a total count and a
 * LabelNewData object, each stored and read separately.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.LabelNewData;
import com.galvavex.assistant.data.PatientBookInfo;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.entity.MedicalRecord;

import java.util.List;

public class CaseListResponse extends BaseResponse {
    private List<MedicalRecord> mPatientList;
    private PatientBookInfo bookInfo;
    /**
     * Primitive int, so it reads 0 until setTotal runs; it is set apart from the list, so it need
     * not equal the size of mPatientList.
     */
    private int total;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<MedicalRecord> getmPatientList() {
        return mPatientList;
    }

    public void setmPatientList(List<MedicalRecord> mPatientList) {
        this.mPatientList = mPatientList;
    }


    public PatientBookInfo getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(PatientBookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    /**
     * Declared below the other accessors; field order has no effect on behaviour.
     */
    private LabelNewData labelNewData;

    public LabelNewData getLabelNewData() {
        return labelNewData;
    }

    public void setLabelNewData(LabelNewData labelNewData) {
        this.labelNewData = labelNewData;
    }
}
