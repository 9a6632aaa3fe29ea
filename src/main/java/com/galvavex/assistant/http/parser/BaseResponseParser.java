/*
 * Maps a JSON reply to a plain BaseResponse holding only its code and message, for replies with no
 * other data; parseJson delegates to parseResponse.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.BaseCallback;

import org.json.JSONObject;

public abstract class BaseResponseParser extends BaseCallback<BaseResponse>
{
    @Override
    public BaseResponse parseJson(JSONObject response) throws Exception
    {
        return parseResponse(response);
    }

    public BaseResponse parseResponse(JSONObject jsonMap) throws Exception {
        BaseResponse resp = new BaseResponse();
        resp.setCode(jsonMap.optInt("code"));
        resp.setMessage(jsonMap.optString("message"));
        return resp;
    }
}
