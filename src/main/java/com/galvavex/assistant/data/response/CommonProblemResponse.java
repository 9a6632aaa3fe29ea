/*
 * Extends BaseResponse with a list of CommonProblem entries. The list stays null until its setter
 * runs, and the getter returns the stored reference.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.CommonProblem;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class CommonProblemResponse extends BaseResponse {
    private List<CommonProblem> commonProblemList;

    public List<CommonProblem> getCommonProblemList() {
        return commonProblemList;
    }

    public void setCommonProblemList(List<CommonProblem> commonProblemList) {
        this.commonProblemList = commonProblemList;
    }
}
