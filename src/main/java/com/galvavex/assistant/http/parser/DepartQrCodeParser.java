/*
 * Reads the guidance QR-code reply. Code and message are always set. A DepartQrCode with hospital,
 * picture, QR image source and sid is added only when "data" is an object.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.DepartQrCode;
import com.galvavex.assistant.data.response.DepartQrCodeResponse;
import com.galvavex.assistant.http.BaseCallback;

import org.json.JSONObject;

/**
 *	就医导引二维码信息的解析类
 */
public abstract class DepartQrCodeParser extends BaseCallback<DepartQrCodeResponse>{

    @Override
    public DepartQrCodeResponse parseJson(JSONObject result) throws Exception {
        return parseDepartQrCode(result);
    }
    public DepartQrCodeResponse parseDepartQrCode(JSONObject result) throws Exception {
        DepartQrCodeResponse mDepartInfoResponse=new DepartQrCodeResponse();
        mDepartInfoResponse.setCode(result.optInt("code"));
        mDepartInfoResponse.setMessage(result.optString("message"));
        JSONObject mJsonobject=result.optJSONObject("data");
        // Without "data" the response's DepartQrCode is never set, so callers must handle its
        // absence. Each field of a present object defaults to an empty string.
        if (mJsonobject!=null){
            DepartQrCode mDepartInfo=new DepartQrCode();
            mDepartInfo.setHospital(mJsonobject.optString("hospital"));
            mDepartInfo.setPic(mJsonobject.optString("pic"));
            mDepartInfo.setQrcode_src(mJsonobject.optString("qrcode_src"));
            mDepartInfo.setSid(mJsonobject.optString("sid"));
            mDepartInfoResponse.setDepartQrCode(mDepartInfo);
        }
        return mDepartInfoResponse;
    }
}
