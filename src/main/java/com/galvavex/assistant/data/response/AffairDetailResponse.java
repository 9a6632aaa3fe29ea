/*
 * Response carrying one AffairDetail object next to what BaseResponse holds; the field stays null
 * until setAffairDetail stores a reference.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.AffairDetail;
import com.galvavex.assistant.http.BaseResponse;

public class AffairDetailResponse extends BaseResponse {
    private AffairDetail affairDetail;

    public AffairDetail getAffairDetail() {
        return affairDetail;
    }

    /**
     * Accepts null and keeps the given reference as is.
     */
    public void setAffairDetail(AffairDetail affairDetail) {
        this.affairDetail = affairDetail;
    }
}
