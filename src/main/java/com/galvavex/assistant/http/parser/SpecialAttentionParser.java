/*
 * Builds a SpecialAttentionResponse from a JSON reply by copying its code and message. Each object
 * in "data" becomes a SpecialAttention with its addtime, sex, disease, wx_img, wx_pid and
 * wx_username strings. parseJson delegates to parseResponse.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.SpecialAttention;
import com.galvavex.assistant.data.response.SpecialAttentionResponse;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SpecialAttentionParser extends BaseCallback<SpecialAttentionResponse>
{
    @Override
    public SpecialAttentionResponse parseJson(JSONObject response) throws Exception
    {
        return parseResponse(response);
    }


    public SpecialAttentionResponse parseResponse(JSONObject response) throws Exception
    {
        SpecialAttentionResponse resp = new SpecialAttentionResponse();
        resp.setCode(response.optInt("code"));
        resp.setMessage(response.optString("message"));

        JSONArray array = response.optJSONArray("data");
        // A missing or empty "data" array returns before setSpecialAttentionList, so the list is
        // left unset rather than empty.
        if (array == null || array.length() == 0)
        {
            return resp;
        }

        List<SpecialAttention> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
        {
            SpecialAttention attention = new SpecialAttention();
            // getJSONObject throws on a non-object element and fails the whole parse; absent keys
            // inside an object just become empty strings.
            JSONObject item = array.getJSONObject(i);
            attention.setAddtime(item.optString("addtime"));
            attention.setSex(item.optString("sex"));
            attention.setDisease(item.optString("disease"));
            attention.setWx_img(item.optString("wx_img"));
            attention.setWx_pid(item.optString("wx_pid"));
            attention.setWx_username(item.optString("wx_username"));
            list.add(attention);
        }
        resp.setSpecialAttentionList(list);
        return resp;
    }
}
