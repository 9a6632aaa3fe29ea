/*
 * Response holding a list of strings, null until set; the getter returns the stored list itself,
 * not a copy.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class AffairRemindNameResponse extends BaseResponse {
    private List<String> affairNameList;

    public List<String> getAffairNameList() {
        return affairNameList;
    }

    public void setAffairNameList(List<String> affairNameList) {
        this.affairNameList = affairNameList;
    }
}
