/*
 * Parses one quick reply into a QuickReplayReponse, using the same fields and time formatting as
 * QuickReplayListParser.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.QuickReplay;
import com.galvavex.assistant.data.response.QuickReplayReponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.utils.DateUtils;

import org.json.JSONObject;

public abstract class QuickReplayParser extends BaseCallback<QuickReplayReponse> {
    @Override
    public QuickReplayReponse parseJson(JSONObject object) throws Exception {
        return parseQuickReplay(object);
    }

    public QuickReplayReponse parseQuickReplay(JSONObject object) throws Exception {
        QuickReplayReponse response = new QuickReplayReponse();
        response.setCode(object.optInt("code"));
        response.setMessage(object.optString("message"));

        JSONObject data = object.optJSONObject("data");
        // Without a "data" object only code and message are set, and no reply is attached.
        if (data == null) return response;
        QuickReplay replay = new QuickReplay();

        replay.setId(data.optString("id"));
        replay.setUserid(data.optString("userid"));
        replay.setUsername(data.optString("username"));
        replay.setReplay(data.optString("replay"));
        replay.setAddtime(data.optString("addtime"));
        replay.setUptime(data.optString("uptime"));
        // Update and add times are formatted from their numeric values, and absent keys format 0.
        replay.setUptime_str(DateUtils.formatDateTime(data.optLong("uptime")));
        replay.setAddtime_str(DateUtils.formatDateTime(data.optLong("addtime")));
        response.setReplay(replay);

        return response;
    }
}
