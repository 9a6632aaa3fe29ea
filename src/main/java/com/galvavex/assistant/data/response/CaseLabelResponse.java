/*
 * Response holding a list of CaseLabel entries; the list is stored and returned as the same
 * reference and is null until set.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.CaseLabel;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class CaseLabelResponse extends BaseResponse {
    private List<CaseLabel> labelList;

    public List<CaseLabel> getLabelList() {
        return labelList;
    }

    public void setLabelList(List<CaseLabel> labelList) {
        this.labelList = labelList;
    }
}
