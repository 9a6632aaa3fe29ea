/*
 * Parses a patient-group reply into a MessageGroupResponse: first the header counts, then a data
 * array of groups, each holding its member patients as WxPatient objects. parseJson hands the
 * object to parseMessageGroups. Both levels read entries with getJSONObject, so any non-object
 * element raises a JSONException that ends the parse.
 */
package com.galvavex.assistant.http.parser;

import android.text.TextUtils;

import com.galvavex.assistant.data.response.MessageGroupResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.entity.PatientGroup;
import com.galvavex.entity.WxPatient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MessageGroupParser extends BaseCallback<MessageGroupResponse> {
    @Override // com.galvavex.assistant.http.BaseCallback
    public MessageGroupResponse parseJson(JSONObject jsonObject) throws Exception {
        return parseMessageGroups(jsonObject);
    }

    public MessageGroupResponse parseMessageGroups(JSONObject jsonObject) throws Exception {
        MessageGroupResponse messageGroupResponse = new MessageGroupResponse();
        messageGroupResponse.setCode(jsonObject.optInt("code"));
        messageGroupResponse.setMessage(jsonObject.optString("message"));
        // glnum is kept as a string through setPatientNumer, while num is read as an int and gives
        // 0 when missing.
        messageGroupResponse.setPatientNumer(jsonObject.optString("glnum"));
        messageGroupResponse.setNum(jsonObject.optInt("num"));
        JSONArray dataArray = jsonObject.optJSONArray("data");
        if (dataArray != null) {
            // The group list is set only when data is a non-empty array; otherwise the response
            // keeps its own default.
            if (dataArray.length() != 0) {
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < dataArray.length(); i++) {
                    PatientGroup patientGroup = new PatientGroup();
                    JSONObject groupObject = dataArray.getJSONObject(i);
                    patientGroup.setGroupId(groupObject.optString("sub_gid"));
                    patientGroup.setOwnerId(groupObject.optString("userid"));
                    patientGroup.setGroupName(groupObject.optString("sub_gname"));
                    // pnum stays a string as sent and is not checked against the size of the
                    // patients array.
                    patientGroup.setPatientCount(groupObject.optString("pnum"));
                    // in_subgroup becomes true only for the exact string Y, and Boolean.valueOf
                    // boxes it for setSelected.
                    patientGroup.setSelected(Boolean.valueOf(TextUtils.equals("Y", groupObject.optString("in_subgroup"))));
                    JSONArray patientArray = groupObject.optJSONArray("patients");
                    // Each group always gets a patient list, which is empty when patients is
                    // missing, not an array, or empty.
                    ArrayList arrayList2 = new ArrayList();
                    if (patientArray != null && patientArray.length() > 0) {
                        for (int i2 = 0; i2 < patientArray.length(); i2++) {
                            JSONObject patientObject = patientArray.getJSONObject(i2);
                            WxPatient wxPatient = new WxPatient();
                            wxPatient.setPatientId(patientObject.optString("wx_pid"));
                            wxPatient.setName(patientObject.optString("name"));
                            wxPatient.setAvatar(patientObject.optString("img"));
                            wxPatient.setDisease(patientObject.optString("disease"));
                            wxPatient.setReportDate(patientObject.optString("addtime"));
                            // sex is boxed as an Integer, so a missing key stores 0 rather than
                            // null.
                            wxPatient.setGender(Integer.valueOf(patientObject.optInt("sex")));
                            wxPatient.setUnfollowed(Boolean.valueOf(TextUtils.equals("Y", patientObject.optString("qxguanzhu"))));
                            // is_especially is passed through as the raw string, unlike the Y
                            // flags above, which are turned into booleans.
                            wxPatient.setSpecialAttention(patientObject.optString("is_especially"));
                            arrayList2.add(wxPatient);
                        }
                    }
                    patientGroup.setPatients(arrayList2);
                    arrayList.add(patientGroup);
                }
                messageGroupResponse.setPatientGroups(arrayList);
            }
        }
        return messageGroupResponse;
    }
}
