/*
 * Reads a reply that lists label groups and their members into a MessageLabelResponse. Each
 * element of the top-level "data" array becomes one LabelChoose, and that element's "patients"
 * array becomes the WxPatient list attached to it. If "data" is missing or empty, the reply's code
 * and message are kept but no groups are set. A label with no patients still receives an empty
 * list.
 */
package com.galvavex.assistant.http.parser;

import android.text.TextUtils;

import com.galvavex.assistant.data.response.LabelChoose;
import com.galvavex.assistant.data.response.MessageLabelResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.entity.WxPatient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MessageLabelParser extends BaseCallback<MessageLabelResponse> {

    @Override
    public MessageLabelResponse parseJson(JSONObject jsonObject) throws Exception {
        return parseMessageLabels(jsonObject);
    }

    public MessageLabelResponse parseMessageLabels(JSONObject jsonObject) throws Exception {
        MessageLabelResponse response = new MessageLabelResponse();

        response.setCode(jsonObject.optInt("code"));
        response.setMessage(jsonObject.optString("message"));
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        // The early return skips setPatientGroups entirely, so the response keeps whatever group
        // value MessageLabelResponse starts with, rather than an empty list.
        if (jsonArray == null || jsonArray.length() == 0) {
            return response;
        }
        List<LabelChoose> labelChoose = new ArrayList<LabelChoose>();

        for (int i = 0; i < jsonArray.length(); i++) {
            LabelChoose labelChoose1 = new LabelChoose();
            // getJSONObject throws if an element is not a JSON object, which ends the whole parse
            // instead of skipping that one label.
            JSONObject object = jsonArray.getJSONObject(i);
            labelChoose1.setLabel_name(object.optString("label_name"));
            // JSON keys and setter names do not always match: label_id goes to LabelId, and below
            // wx_pid goes to PatientId, img to Avatar, addtime to ReportDate and sex to Gender.
            labelChoose1.setLabelId(object.optString("label_id"));
            labelChoose1.setNum(object.optString("num"));
            labelChoose1.setCategory(object.optString("category"));

            JSONArray jsonArray1 = object.optJSONArray("patients");
            List<WxPatient> patients = new ArrayList<WxPatient>();
            if (jsonArray1 != null && jsonArray1.length() > 0) {
                for (int j = 0; j < jsonArray1.length(); j++) {
                    JSONObject object1 = jsonArray1.getJSONObject(j);
                    WxPatient patient=new WxPatient();
                    patient.setPatientId( object1.optString("wx_pid"));
                    patient.setName( object1.optString("name"));
                    patient.setAvatar( object1.optString("img"));
                    patient.setDisease( object1.optString("disease"));
                    patient.setReportDate( object1.optString("addtime"));
                    // sex is read as an int, so a missing or non-numeric value gives a gender of
                    // 0.
                    patient.setGender( object1.optInt("sex"));
                    // Only the exact string "Y" counts as unfollowed; any other value or a missing
                    // field gives false.
                    boolean unfollowed = (TextUtils.equals("Y", object1.optString("qxguanzhu")) ? true : false);
                    patient.setUnfollowed(unfollowed);
                    // is_especially is stored as its raw string, unlike qxguanzhu, which is turned
                    // into a boolean above.
                    patient.setSpecialAttention(object1.optString("is_especially"));
                    patients.add(patient);
                }
            }
            // This is set whether or not the label had patients, so each LabelChoose carries a
            // non-null list, possibly empty.
            labelChoose1.setPatientsList(patients);
            labelChoose.add(labelChoose1);
        }
        response.setPatientGroups(labelChoose);

        return response;
    }
}
