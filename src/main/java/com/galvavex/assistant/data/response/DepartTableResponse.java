/*
 * Response holding a list of DepartTable entries; the setter keeps the caller's list and the
 * getter returns it, null when never set.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.DepartTable;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class DepartTableResponse extends BaseResponse {
    private List<DepartTable> departTableList;

    public List<DepartTable> getDepartTableList() {
        return departTableList;
    }

    public void setDepartTableList(List<DepartTable> departTableList) {
        this.departTableList = departTableList;
    }
}
