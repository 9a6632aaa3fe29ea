/*
 * Turns the JSON reply for a single affair into an AffairDetailResponse: code and message come
 * from the top level, and an AffairDetail is filled field by field from the "data" object.
 * parseJson delegates to parseAffairDetail, which callers can also invoke directly. Missing fields
 * fall back to the org.json defaults: an empty string for text fields and 0 for schedule_time.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.AffairDetail;
import com.galvavex.assistant.data.response.AffairDetailResponse;
import com.galvavex.assistant.http.BaseCallback;

import org.json.JSONObject;

public abstract class AffairDetailParser extends BaseCallback<AffairDetailResponse> {
    /**
     * Points at the result of the most recent parse and is null before the first one; each call
     * replaces it with a fresh object.
     */
    private AffairDetailResponse response;

    @Override
    public AffairDetailResponse parseJson(JSONObject jsonObject) throws Exception {
        return parseAffairDetail(jsonObject);
    }

    public AffairDetailResponse parseAffairDetail(JSONObject jsonObject) throws Exception {
        response = new AffairDetailResponse();

        response.setCode(jsonObject.optInt("code"));
        response.setMessage(jsonObject.optString("message"));
        // A reply without a "data" object is read as an empty one, so the detail holds defaults.
        JSONObject object1 = jsonObject.optJSONObject("data");
        if (object1 == null) object1 = new JSONObject();

        AffairDetail affairDetail = new AffairDetail();
        affairDetail.setWx_img(object1.optString("wx_img"));
        affairDetail.setWx_username(object1.optString("wx_username"));
        // schedule_time is the only numeric field here. It is read as a long, so a missing or
        // non-numeric value becomes 0, while every other field stays a string.
        affairDetail.setSchedule_time(object1.optLong("schedule_time"));
        affairDetail.setSchedule_name(object1.optString("schedule_name"));
        affairDetail.setRemind_user(object1.optString("remind_user"));
        affairDetail.setRemind_patient(object1.optString("remind_patient"));
        affairDetail.setRemind_time(object1.optString("remind_time"));
        affairDetail.setComment(object1.optString("comment"));
        affairDetail.setRemind_text(object1.optString("remind_text"));
        affairDetail.setFp_name(object1.optString("fp_name"));
        affairDetail.setFp_url(object1.optString("fp_url"));
        // The detail is attached even when "data" was absent, so callers always receive a non-null
        // AffairDetail from a successful parse.
        response.setAffairDetail(affairDetail);
        return response;
    }
}
