/*
 * Builds an AnalysisFieldListResponse from a JSON reply by copying its code, message and
 * show_sysmessage text. Each object in "data" becomes an AnalysisField with its title, method,
 * form, field, url, info and red_dot strings. parseJson overrides the base class method and
 * delegates to parseResponse.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.AnalysisField;
import com.galvavex.assistant.data.response.AnalysisFieldListResponse;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AnalysisFieldParser extends BaseCallback<AnalysisFieldListResponse>
{
    @Override
    public AnalysisFieldListResponse parseJson(JSONObject response) throws Exception
    {
        return parseResponse(response);
    }


    public AnalysisFieldListResponse parseResponse(JSONObject response) throws Exception
    {
        AnalysisFieldListResponse resp = new AnalysisFieldListResponse();
        resp.setCode(response.optInt("code"));
        resp.setMessage(response.optString("message"));
        resp.setShow_sysmessage(response.optString("show_sysmessage"));
        JSONArray array = response.optJSONArray("data");
        // A missing or empty "data" returns early, so setFieldList is never called and the field
        // list is left unset rather than empty.
        if (array == null || array.length() == 0)
        {
            return resp;
        }
        List<AnalysisField> fieldList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
        {
            JSONObject fieldObj = array.optJSONObject(i);
            AnalysisField analysisField = new AnalysisField();
            // optString returns an empty string for any absent key, so a sparse entry still yields
            // an AnalysisField with blank values rather than nulls.
            analysisField.setTitle(fieldObj.optString("title"));
            analysisField.setMethod(fieldObj.optString("method"));
            analysisField.setForm(fieldObj.optString("form"));
            analysisField.setField(fieldObj.optString("field"));
            analysisField.setUrl(fieldObj.optString("url"));
            analysisField.setInfo(fieldObj.optString("info"));
            analysisField.setRed_dot(fieldObj.optString("red_dot"));
            fieldList.add(analysisField);
        }
        resp.setFieldList(fieldList);
        return resp;
    }
}
