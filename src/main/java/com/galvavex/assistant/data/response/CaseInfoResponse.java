/*
 * Response describing one case: a table of CaseOverViewItem rows, a MedicalRecord, a collected
 * flag and a list of CaseItem entries, each set on its own.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.CaseItem;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.entity.MedicalRecord;

import java.util.ArrayList;
import java.util.List;

public class CaseInfoResponse extends BaseResponse {
    private List<CaseOverViewItem> data_table;
    private MedicalRecord patient;
    /**
     * Primitive boolean, so it reads false until setCollected is called.
     */
    private boolean isCollected;
    /**
     * Declared as ArrayList, so a caller of the setter must pass that concrete type.
     */
    private ArrayList<CaseItem> caseItems;

    public List<CaseOverViewItem> getData_table() {
        return data_table;
    }

    public void setData_table(List<CaseOverViewItem> data_table) {
        this.data_table = data_table;
    }

    public MedicalRecord getPatient() {
        return patient;
    }

    public void setPatient(MedicalRecord patient) {
        this.patient = patient;
    }

    /**
     * The isCollected/setCollected pair names the bean property collected, not isCollected.
     */
    public boolean isCollected() {
        return isCollected;
    }

    public void setCollected(boolean collected) {
        isCollected = collected;
    }

    public ArrayList<CaseItem> getCaseItems() {
        return caseItems;
    }

    public void setCaseItems(ArrayList<CaseItem> caseItems) {
        this.caseItems = caseItems;
    }
}
