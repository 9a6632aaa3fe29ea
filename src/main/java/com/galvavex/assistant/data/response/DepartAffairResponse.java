/*
 * Response that can carry a list of DepartAffair entries and, separately, a single DepartAffair.
 * Neither field depends on the other, and both start null.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.DepartAffair;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class DepartAffairResponse extends BaseResponse {
    private List<DepartAffair> departAffairList;
    /**
     * Not tied to any element of departAffairList.
     */
    private DepartAffair departAffair;

    public DepartAffair getDepartAffair() {
        return departAffair;
    }

    public void setDepartAffair(DepartAffair departAffair) {
        this.departAffair = departAffair;
    }

    public List<DepartAffair> getDepartAffairList() {
        return departAffairList;
    }

    public void setDepartAffairList(List<DepartAffair> departAffairList) {
        this.departAffairList = departAffairList;
    }
}
