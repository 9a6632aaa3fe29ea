/*
 * Parses a list of patient subgroups and their members into a PatientGroupResponse. Top-level
 * counts come from "glnum" and "num". Each "data" entry then becomes a PatientGroup, and its
 * "patients" array is turned into WxPatient objects.
 */
package com.galvavex.assistant.http.parser;

import android.text.TextUtils;

import com.galvavex.assistant.data.response.PatientGroupResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.entity.PatientGroup;
import com.galvavex.entity.WxPatient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PatientGroupParser extends BaseCallback<PatientGroupResponse>{
    @Override
    public PatientGroupResponse parseJson(JSONObject object) throws Exception {
        return parsePatientGroup(object);
    }

    public PatientGroupResponse parsePatientGroup(JSONObject object) throws Exception {
        PatientGroupResponse response = new PatientGroupResponse();
        response.setCode(object.optInt("code"));
        response.setMessage(object.optString("message"));
        // "glnum" is kept as a string, while "num" is read as an int, 0 when absent.
        response.setPatientNumer(object.optString("glnum"));
        response.setNum(object.optInt("num"));
        JSONArray data = object.optJSONArray("data");
        if(data != null && data.length() != 0){
            List<PatientGroup> patientGroups = new ArrayList<PatientGroup>();
            for(int i = 0; i < data.length(); i++){
                PatientGroup patientGroup = new PatientGroup();
                JSONObject groupobj = data.getJSONObject(i);
                patientGroup.setGroupId(groupobj.optString("sub_gid"));
                patientGroup.setOwnerId(groupobj.optString("userid"));
                patientGroup.setGroupName(groupobj.optString("sub_gname"));
                patientGroup.setPatientCount(groupobj.optString("pnum"));
                // A group counts as selected only when "in_subgroup" is exactly "Y".
                patientGroup.setSelected(TextUtils.equals("Y",groupobj.optString("in_subgroup")));
                JSONArray patientobjs= groupobj.optJSONArray("patients");
                // The list is created before the check, so a group without a "patients" array
                // still gets an empty, non-null list, unlike MonthWxPatientParser, which stores
                // null.
                List<WxPatient> patients = new ArrayList<WxPatient>();
                if(patientobjs != null && patientobjs.length() > 0){
                    for(int j = 0; j < patientobjs.length(); j++){
                        JSONObject patientobj = patientobjs.getJSONObject(j);
                        WxPatient patient = new WxPatient();
                        patient.setPatientId(patientobj.optString("wx_pid"));
                        patient.setName(patientobj.optString("name"));
                        patient.setAvatar(patientobj.optString("img"));
                        patient.setDisease(patientobj.optString("disease"));
                        patient.setReportDate(patientobj.optString("addtime"));
                        // "sex" is stored as an integer code, 0 when the key is missing.
                        patient.setGender(patientobj.optInt("sex"));
                        // Only the exact string "Y" marks the patient as unfollowed.
                        patient.setUnfollowed(TextUtils.equals("Y", patientobj.optString("qxguanzhu")));
                        // "is_especially" is passed through as the raw string, not turned into a
                        // boolean like the flags above.
                        patient.setSpecialAttention(patientobj.optString("is_especially"));
                        patients.add(patient);
                    }
                }
                patientGroup.setPatients(patients);
                patientGroups.add(patientGroup);
            }
            response.setPatientGroups(patientGroups);
        }
        return response;
    }
}
