/*
 * Parses the reply to an affair edit into an EditAffairResponse. The response always carries one
 * EditAffair, built from the "data" object's id, schedule time, schedule name, remind settings and
 * comment.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.EditAffair;
import com.galvavex.assistant.data.response.EditAffairResponse;
import com.galvavex.assistant.http.BaseCallback;

import org.json.JSONObject;

/**
 *	医生事务列表编辑的返回数据
 */
public abstract class EditAffairParser extends BaseCallback<EditAffairResponse>{

    @Override
    public EditAffairResponse parseJson(JSONObject result) throws Exception {
        return parseEditAffair(result);
    }
    /**
     * Parses the edit-affair reply. A missing or null "data" is read as an empty object, so the
     * attached EditAffair then holds default values.
     */
    public EditAffairResponse parseEditAffair(JSONObject result) throws Exception {
        EditAffairResponse mEditAffairResponse=new EditAffairResponse();
        mEditAffairResponse.setCode(result.optInt("code"));
        mEditAffairResponse.setMessage(result.optString("message"));

        JSONObject mJsonObject=result.optJSONObject("data");
        // Substituting an empty object keeps the field reads below uniform: strings come back
        // empty and schedule_time comes back as 0.
        if (mJsonObject == null) mJsonObject = new JSONObject();
        //事务信息
        EditAffair mEditAffair=new EditAffair();
        mEditAffair.setId(mJsonObject.optString("id"));
        // schedule_time is the only numeric field. The remind fields, including remind_time, stay
        // strings, so "remind_time": 30 becomes "30".
        mEditAffair.setSchedule_time(mJsonObject.optLong("schedule_time"));
        mEditAffair.setSchedule_name(mJsonObject.optString("schedule_name"));
        mEditAffair.setRemind_user(mJsonObject.optString("remind_user"));
        mEditAffair.setRemind_patient(mJsonObject.optString("remind_patient"));
        mEditAffair.setRemind_time(mJsonObject.optString("remind_time"));
        mEditAffair.setComment(mJsonObject.optString("comment"));
        mEditAffairResponse.setEditAffair(mEditAffair);
        return mEditAffairResponse;
    }
}
