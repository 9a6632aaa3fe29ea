/*
 * Response holding the list of DbLabel entries under dbLabels; the reference passes through
 * unchanged and is null until set.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.DbLabel;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class GetAllDbLabelResponse extends BaseResponse {
    private List<DbLabel> dbLabels;

    public List<DbLabel> getDbLabels() {
        return dbLabels;
    }

    public void setDbLabels(List<DbLabel> dbLabels) {
        this.dbLabels = dbLabels;
    }
}
