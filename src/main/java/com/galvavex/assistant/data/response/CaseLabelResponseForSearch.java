/*
 * Response with the same shape as CaseLabelResponse but holding CaseLabelForSearch entries in
 * labelList; the list is null until setLabelList stores it.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.CaseLabelForSearch;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class CaseLabelResponseForSearch extends BaseResponse {
    private List<CaseLabelForSearch> labelList;

    public List<CaseLabelForSearch> getLabelList() {
        return labelList;
    }

    public void setLabelList(List<CaseLabelForSearch> labelList) {
        this.labelList = labelList;
    }
}
