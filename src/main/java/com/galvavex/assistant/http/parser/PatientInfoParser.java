/*
 * Parses a single patient's profile into a PatientInfoResponse holding one PatientInfo, with
 * identity, group and follow-up names, activity counts and an optional list of labels.
 */
package com.galvavex.assistant.http.parser;

import android.text.TextUtils;

import com.galvavex.assistant.data.PatientInfo;
import com.galvavex.assistant.data.response.PatientInfoResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PatientInfoParser extends BaseCallback<PatientInfoResponse> {
    @Override
    public PatientInfoResponse parseJson(JSONObject object) throws Exception {
        return parsePatientInfo(object);
    }

    public PatientInfoResponse parsePatientInfo(JSONObject object) throws Exception {
        PatientInfoResponse response = new PatientInfoResponse();
        response.setCode(object.optInt("code"));
        response.setMessage(object.optString("message"));

        JSONObject data = object.optJSONObject("data");
        // Substituting an empty object means a reply without "data" still yields a PatientInfo. In
        // it every string field is empty, every number 0 and haspid false.
        if (data == null) {
            data = new JSONObject();
        }
        PatientInfo patientInfo = new PatientInfo();
        patientInfo.setDatabase(data.optString("database"));
        patientInfo.setWx_pid(data.optString("wx_pid"));
        patientInfo.setName(data.optString("name"));
        patientInfo.setSex(data.optInt("sex"));
        patientInfo.setAge(data.optString("age"));
        patientInfo.setPid(data.optString("pid"));
        patientInfo.setGl_name(data.optString("gl_name"));
        patientInfo.setSub_gname(data.optString("sub_gname"));
        patientInfo.setFp_name(data.optString("fp_name"));
        patientInfo.setHeadImg(data.optString("img"));
        patientInfo.setAddtime(data.optString("addtime"));
        // "addtime" is stored as the raw string and, read again as a long, formatted by
        // DateUtils.formatDate; 0 is formatted when the key is absent.
        patientInfo.setAddtime_str(DateUtils.formatDate(data.optLong("addtime")));
        patientInfo.setHaspid(TextUtils.equals("Y", data.optString("haspid")));
        patientInfo.setPhone(data.optString("phone"));
        patientInfo.setRelation(data.optString("relation"));
        patientInfo.setComment(data.optString("comment"));
        patientInfo.setShech_num(data.optInt("shech_num"));
        patientInfo.setShech_name(data.optString("shech_name"));
        patientInfo.setUpImg_num(data.optInt("upImg_num"));
        patientInfo.setSurvey_num(data.optInt("survey_num"));
        patientInfo.setIs_especially(data.optString("is_especially"));
        JSONArray datas = data.optJSONArray("label");
        // Labels stay null when "label" is missing or empty, so the profile then carries null
        // rather than an empty list.
        List<PatientInfo.PatientLabel>  labels = null;
        if(datas != null && datas.length() > 0){
            labels = new ArrayList<PatientInfo.PatientLabel>();
            for(int i = 0; i < datas.length(); i++){
                JSONObject temp = datas.optJSONObject(i);
                // Entries are created through the PatientLabel.build factory; only "label_name" is
                // read from each.
                PatientInfo.PatientLabel entry = PatientInfo.PatientLabel.build();
                entry.setLabelName(temp.optString("label_name"));
                labels.add(entry);
            }
        }
        patientInfo.setmLabelList(labels);
        response.setPatientInfo(patientInfo);
        return response;
    }
}
