/*
 * Parses a message-list reply into a MessageBodyListResponse that holds the top-level code and
 * message, an optional wx_info block copied into a WxInfo, and the data array turned into
 * MessageBody objects in array order. parseJson hands the object to parseMessageBodyList, and any
 * exception thrown there propagates to the BaseCallback caller.
 */
package com.galvavex.assistant.http.parser;

import android.text.TextUtils;

import com.galvavex.assistant.data.Constant;
import com.galvavex.assistant.data.MessageBody;
import com.galvavex.assistant.data.response.MessageBodyListResponse;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MessageBodyListParser extends BaseCallback<MessageBodyListResponse> {
    @Override // com.galvavex.assistant.http.BaseCallback
    public MessageBodyListResponse parseJson(JSONObject jsonObject) throws Exception {
        return parseMessageBodyList(jsonObject);
    }

    public MessageBodyListResponse parseMessageBodyList(JSONObject jsonObject) throws Exception {
        MessageBodyListResponse messageBodyListResponse = new MessageBodyListResponse();
        messageBodyListResponse.setCode(jsonObject.optInt("code"));
        messageBodyListResponse.setMessage(jsonObject.optString("message"));
        // wx_info is optional; when it is absent or not an object, setInfo is never called. Note
        // that the source key wx_pid is stored through setEx_pid.
        JSONObject wxInfoObject = jsonObject.optJSONObject("wx_info");
        if (wxInfoObject != null) {
            MessageBodyListResponse.WxInfo wxInfo = MessageBodyListResponse.WxInfo.build();
            wxInfo.setEx_pid(wxInfoObject.optString("wx_pid"));
            wxInfo.setName(wxInfoObject.optString("name"));
            wxInfo.setImg(wxInfoObject.optString("img"));
            // The flag is true only for the exact string Y; N, lower-case y or a missing key all
            // give false.
            wxInfo.setQxguanzhu(TextUtils.equals("Y", wxInfoObject.optString("qxguanzhu")));
            messageBodyListResponse.setInfo(wxInfo);
        }
        JSONArray dataArray = jsonObject.optJSONArray("data");
        if (dataArray != null) {
            if (dataArray.length() != 0) {
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < dataArray.length(); i++) {
                    // Unlike the opt getters, getJSONObject throws a JSONException when an element
                    // is not an object, which aborts the whole parse instead of skipping that
                    // entry.
                    JSONObject itemObject = dataArray.getJSONObject(i);
                    MessageBody messageBody = new MessageBody();
                    messageBody.setId(itemObject.optString("id"));
                    messageBody.setWx_pid(itemObject.optString("wx_pid"));
                    messageBody.setName(itemObject.optString("name"));
                    messageBody.setImg(itemObject.optString("img"));
                    messageBody.setUserid(itemObject.optString("userid"));
                    messageBody.setTime(itemObject.optLong("time"));
                    messageBody.setMessage(itemObject.optString("message"));
                    messageBody.setMessage_duration(itemObject.optInt("message_duration"));
                    messageBody.setMessage_url(itemObject.optString("message_url"));
                    // The title comes from the key message_url_title, not message_title.
                    messageBody.setMessage_title(itemObject.optString("message_url_title"));
                    // Both enum values are looked up from integer codes, and a missing key passes
                    // 0 to valueOf.
                    messageBody.setMessage_type(Constant.MessageType.valueOf(itemObject.optInt("message_type")));
                    messageBody.setLeft_or_right(Constant.MessageDirect.valueOf(itemObject.optInt("left_or_right")));
                    messageBody.setTimestamp(itemObject.optString("timestamp"));
                    // Missing image sizes come through as 0.
                    messageBody.setImg_width(itemObject.optInt("img_width"));
                    messageBody.setImg_height(itemObject.optInt("img_height"));
                    arrayList.add(messageBody);
                }
                messageBodyListResponse.setMessageBodyList(arrayList);
            }
        }
        return messageBodyListResponse;
    }
}
