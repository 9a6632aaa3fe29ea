/*
 * Converts the reply to an education-message push into an EducationMessageResponse. Code and
 * message come from the top level. When "data" is an object, one EducationMessage is added,
 * carrying id, user, text, link, type, duration, image size, side and timestamp fields. parseJson
 * delegates directly to parseEducationMessage.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.EducationMessage;
import com.galvavex.assistant.data.response.EducationMessageResponse;
import com.galvavex.assistant.http.BaseCallback;

import org.json.JSONObject;

/**
 *	宣教信息推送的返回数据解析类
 */
public abstract class EducationMessageParser extends BaseCallback<EducationMessageResponse>{

    @Override
    public EducationMessageResponse parseJson(JSONObject result) throws Exception {
        return parseEducationMessage(result);
    }
    /**
     * Parses a pushed education message. When the reply has no "data" object, only the code
     * and message are returned.
     */
    public EducationMessageResponse parseEducationMessage(JSONObject result) throws Exception {
        EducationMessageResponse mEducationMessageResponse=new EducationMessageResponse();
        mEducationMessageResponse.setCode(result.optInt("code"));
        // This top-level "message" is the reply's status text. It is separate from the "message"
        // key inside "data", which goes to EducationMessage.setMessage.
        mEducationMessageResponse.setMessage(result.optString("message"));

        JSONObject mJSEducationMessage=result.optJSONObject("data");
        if (mJSEducationMessage == null) {
            return mEducationMessageResponse;
        }
        //信息实体数据
        EducationMessage mEducationMessage=new EducationMessage();
        mEducationMessage.setId(mJSEducationMessage.optString("id"));
        mEducationMessage.setWx_id(mJSEducationMessage.optString("wx_id"));
        mEducationMessage.setName(mJSEducationMessage.optString("name"));
        mEducationMessage.setImg(mJSEducationMessage.optString("img"));
        mEducationMessage.setUserid(mJSEducationMessage.optString("userid"));
        // All values, including time, timestamp, image width and height and duration, are kept as
        // strings, so "img_width": 320 becomes "320". Callers convert them if they need numbers.
        mEducationMessage.setTime(mJSEducationMessage.optString("time"));
        mEducationMessage.setMessage(mJSEducationMessage.optString("message"));
        mEducationMessage.setMessage_url(mJSEducationMessage.optString("message_url"));
        mEducationMessage.setMessage_url_title(mJSEducationMessage.optString("message_url_title"));
        mEducationMessage.setMessage_type(mJSEducationMessage.optString("message_type"));
        mEducationMessage.setMessage_duration(mJSEducationMessage.optString("message_duration"));
        mEducationMessage.setImg_width(mJSEducationMessage.optString("img_width"));
        mEducationMessage.setImg_height(mJSEducationMessage.optString("img_height"));
        // left_or_right is passed through as a raw string. No value is checked or mapped here.
        mEducationMessage.setLeft_or_right(mJSEducationMessage.optString("left_or_right"));
        mEducationMessage.setTimestamp(mJSEducationMessage.optString("timestamp"));
        // The message object is attached to the response whenever "data" is present.
        mEducationMessageResponse.setEducationMessage(mEducationMessage);
        return mEducationMessageResponse;
    }
}
