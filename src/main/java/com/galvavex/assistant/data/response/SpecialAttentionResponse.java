/*
 * Holds a list of SpecialAttention items in a BaseResponse. The field starts null, so callers must
 * check for null before iterating when nothing was set.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.SpecialAttention;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class SpecialAttentionResponse extends BaseResponse{
    private List<SpecialAttention> specialAttentionList;

    public List<SpecialAttention> getSpecialAttentionList() {
        return specialAttentionList;
    }

    public void setSpecialAttentionList(List<SpecialAttention> specialAttentionList) {
        this.specialAttentionList = specialAttentionList;
    }
}
