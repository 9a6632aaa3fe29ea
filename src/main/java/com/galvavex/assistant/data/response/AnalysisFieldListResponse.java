/*
 * Response combining a list of AnalysisField entries with two string values, show_sysmessage and
 * redPot. The three fields are set and read separately and start null.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.AnalysisField;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class AnalysisFieldListResponse extends BaseResponse {

    private List<AnalysisField> fieldList;
    /**
     * Both string fields are held as text and are not interpreted by this class.
     */
    private String show_sysmessage;
    private String redPot;

    public List<AnalysisField> getFieldList() {
        return fieldList;
    }

    public void setFieldList(List<AnalysisField> fieldList) {
        this.fieldList = fieldList;
    }

    public String getShow_sysmessage() {
        return show_sysmessage;
    }

    public void setShow_sysmessage(String show_sysmessage) {
        this.show_sysmessage = show_sysmessage;
    }

    public String getRedPot() {
        return redPot;
    }

    public void setRedPot(String redPot) {
        this.redPot = redPot;
    }
}
