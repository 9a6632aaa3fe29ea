/*
 * Turns a JSON reply into an AffairNameManagerResponse by copying its code and message and turning
 * each object in the "data" array into an AffairNameManager with its num, schedule_name and
 * sys_flag strings. parseJson overrides the base class method and just delegates to parseResponse,
 * so both entry points give the same result.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.response.AffairNameManager;
import com.galvavex.assistant.data.response.AffairNameManagerResponse;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AffairNameManagerParser extends BaseCallback<AffairNameManagerResponse>
{
    @Override
    public AffairNameManagerResponse parseJson(JSONObject response) throws Exception
    {
        return parseResponse(response);
    }


    public AffairNameManagerResponse parseResponse(JSONObject response) throws Exception
    {
        AffairNameManagerResponse resp = new AffairNameManagerResponse();

        resp.setCode(response.optInt("code"));
        resp.setMessage(response.optString("message"));

        // A missing, non-array or empty "data" gives an empty list.
        JSONArray array = response.optJSONArray("data");
        ArrayList<AffairNameManager> list = new ArrayList<>();

        for (int i = 0; array != null && i < array.length(); i++)
        {
            AffairNameManager item = new AffairNameManager();
            // getJSONObject throws when an element is not an object, so the whole parse fails
            // instead of skipping that entry.
            JSONObject obj = array.getJSONObject(i);
            item.setNum(obj.optString("num"));
            item.setScheduleName(obj.optString("schedule_name"));
            item.setSys_flag(obj.optString("sys_flag"));
            list.add(item);
        }
        resp.setNameManagersList(list);
        return resp;
    }

}
