/*
 * Converts a reply's "data" array into a MyMessageResponse holding one MyMessage per element,
 * along with the reply's code and message. parseJson delegates to parseMyMessages. Every field is
 * copied as a string, including add_time, status and share_status, so no dates or flags are
 * interpreted here.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.MyMessage;
import com.galvavex.assistant.data.response.MyMessageResponse;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MyMessageParser extends BaseCallback<MyMessageResponse> {

    @Override
    public MyMessageResponse parseJson(JSONObject jsonObject) throws Exception {
        return parseMyMessages(jsonObject);
    }


    public MyMessageResponse parseMyMessages(JSONObject jsonObject) throws Exception {
        MyMessageResponse response = new MyMessageResponse();
        response.setCode(jsonObject.optInt("code"));
        response.setMessage(jsonObject.optString("message"));
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        // When "data" is missing or empty, setMyMessage is never called and only code and message
        // are filled.
        if (jsonArray == null || jsonArray.length() == 0) {
            return response;
        }
        List<MyMessage> myMessages = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element is expected to be a JSON object: optJSONObject returns null for
            // anything else, and the optString calls below need an object to read from.
            JSONObject data=jsonArray.optJSONObject(i);
            MyMessage message=new MyMessage();
            message.setId(data.optString("id"));
            message.setUserid(data.optString("userid"));
            message.setGroup_id(data.optString("group_id"));
            message.setMessage_title(data.optString("message_title"));
            message.setMessage(data.optString("message"));
            message.setUrl_message(data.optString("url_message"));
            message.setAdd_time(data.optString("add_time"));
            message.setUrl(data.optString("url"));
            message.setStatus(data.optString("status"));
            message.setShare_status(data.optString("share_status"));
            myMessages.add(message);
        }
        response.setMyMessage(myMessages);
        return response;
    }
}
