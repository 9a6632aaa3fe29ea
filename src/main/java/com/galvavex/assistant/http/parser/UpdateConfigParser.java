/*
 * Reads a config reply into an UpdateConfigResponse. Code and message are copied first. Then the
 * "data" object supplies the app_comment, app_url, app_title, app_cancel and app_enter strings
 * plus the status and force_update flags. parseJson delegates to parseResponse.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.response.UpdateConfigResponse;
import com.galvavex.assistant.http.BaseCallback;

import org.json.JSONObject;

public abstract class UpdateConfigParser extends BaseCallback<UpdateConfigResponse>
{
    @Override
    public UpdateConfigResponse parseJson(JSONObject response) throws Exception
    {
        return parseResponse(response);
    }


    public UpdateConfigResponse parseResponse(JSONObject response) throws Exception
    {
        UpdateConfigResponse resp = new UpdateConfigResponse();

        resp.setCode(response.optInt("code"));
        resp.setMessage(response.optString("message"));

        JSONObject obj = response.optJSONObject("data");
        // Without a "data" object only code and message are set, and the remaining fields keep
        // their defaults.
        if (obj != null)
        {
            resp.setApp_comment(obj.optString("app_comment"));
            resp.setApp_url(obj.optString("app_url"));
            resp.setApp_title(obj.optString("app_title"));
            resp.setApp_cancel(obj.optString("app_cancel"));
            resp.setApp_enter(obj.optString("app_enter"));
            // Both flags are true only for a numeric 1 or the text "1"; absent keys give 0 and so
            // false.
            resp.setStatus(obj.optInt("status") == 1 ? true : false);
            resp.setForce_update(obj.optInt("force_update") == 1 ? true : false);
        }

        return resp;
    }

}
