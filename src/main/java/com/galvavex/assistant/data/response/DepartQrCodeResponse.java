/*
 * Response carrying one DepartQrCode object, stored and returned as the same reference and null
 * until setDepartQrCode runs.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.DepartQrCode;
import com.galvavex.assistant.http.BaseResponse;

public class DepartQrCodeResponse extends BaseResponse {
    private DepartQrCode departQrCode;

    public DepartQrCode getDepartQrCode() {
        return departQrCode;
    }

    public void setDepartQrCode(DepartQrCode departQrCode) {
        this.departQrCode = departQrCode;
    }
}
