/*
 * Parses the stored quick replies into a QuickReplayListResponse, one QuickReplay per "data" entry
 * with its text, author and two times.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.QuickReplay;
import com.galvavex.assistant.data.response.QuickReplayListResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class QuickReplayListParser extends BaseCallback<QuickReplayListResponse>{
    @Override
    public QuickReplayListResponse parseJson(JSONObject object) throws Exception {
        return parseQuickReplayList(object);
    }

    public QuickReplayListResponse parseQuickReplayList(JSONObject object) throws Exception {
        QuickReplayListResponse response = new QuickReplayListResponse();
        response.setCode(object.optInt("code"));
        response.setMessage(object.optString("message"));

        JSONArray data = object.optJSONArray("data");
        // If "data" is missing or empty, no reply list is set on the response.
        if(data != null && data.length() != 0){
            List<QuickReplay> quickReplays = new ArrayList<QuickReplay>();
            for(int i = 0; i < data.length(); i++){
                QuickReplay quickReplay = new QuickReplay();
                JSONObject obj = data.optJSONObject(i);
                quickReplay.setId(obj.optString("id"));
                quickReplay.setUserid(obj.optString("userid"));
                quickReplay.setUsername(obj.optString("username"));
                quickReplay.setReplay(obj.optString("replay"));
                // Each time is kept as the raw string and also read as a long for
                // DateUtils.formatDateTime; a missing key gives an empty string and a formatted 0.
                quickReplay.setAddtime(obj.optString("addtime"));
                quickReplay.setUptime(obj.optString("uptime"));
                quickReplay.setUptime_str(DateUtils.formatDateTime(obj.optLong("uptime")));
                quickReplay.setAddtime_str(DateUtils.formatDateTime(obj.optLong("addtime")));

                quickReplays.add(quickReplay);
            }
            response.setmQuickList(quickReplays);
        }
        return response;
    }
}
