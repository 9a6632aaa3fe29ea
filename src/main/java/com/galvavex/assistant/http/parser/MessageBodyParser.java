/*
 * Parses a single-message reply into a MessageBodyResponse, filling one MessageBody from the data
 * object when that object is present; parseJson hands the object to parseMessageBody. Unlike the
 * list parser, it reads no image width or height.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.Constant;
import com.galvavex.assistant.data.MessageBody;
import com.galvavex.assistant.data.response.MessageBodyResponse;
import com.galvavex.assistant.http.BaseCallback;

import org.json.JSONObject;

public abstract class MessageBodyParser extends BaseCallback<MessageBodyResponse> {
    @Override // com.galvavex.assistant.http.BaseCallback
    public MessageBodyResponse parseJson(JSONObject jsonObject) throws Exception {
        return parseMessageBody(jsonObject);
    }

    public MessageBodyResponse parseMessageBody(JSONObject jsonObject) throws Exception {
        MessageBodyResponse messageBodyResponse = new MessageBodyResponse();
        messageBodyResponse.setCode(jsonObject.optInt("code"));
        messageBodyResponse.setMessage(jsonObject.optString("message"));
        JSONObject dataObject = jsonObject.optJSONObject("data");
        if (dataObject != null) {
            MessageBody messageBody = new MessageBody();
            messageBody.setId(dataObject.optString("id"));
            // Here the patient id comes from the key wx_id, while the list parser uses wx_pid.
            messageBody.setWx_pid(dataObject.optString("wx_id"));
            messageBody.setName(dataObject.optString("name"));
            messageBody.setImg(dataObject.optString("img"));
            messageBody.setUserid(dataObject.optString("userid"));
            messageBody.setTime(dataObject.optLong("time"));
            messageBody.setMessage_duration(dataObject.optInt("message_duration"));
            // trim never receives null because optString returns an empty string for a missing
            // key, so "  hi " is stored as "hi". Only message and message_url are trimmed; the
            // title is kept as sent.
            messageBody.setMessage(dataObject.optString("message").trim());
            messageBody.setMessage_url(dataObject.optString("message_url").trim());
            messageBody.setMessage_title(dataObject.optString("message_url_title"));
            messageBody.setMessage_type(Constant.MessageType.valueOf(dataObject.optInt("message_type")));
            messageBody.setLeft_or_right(Constant.MessageDirect.valueOf(dataObject.optInt("left_or_right")));
            messageBody.setTimestamp(dataObject.optString("timestamp"));
            messageBodyResponse.setMessageBody(messageBody);
        }
        return messageBodyResponse;
    }
}
