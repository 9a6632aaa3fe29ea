/*
 * Turns a label list reply into a PatientLabelListResponse, one PatientLabel per "data" entry with
 * its id, its name and whether the patient has that label.
 */
package com.galvavex.assistant.http.parser;

import android.text.TextUtils;

import com.galvavex.assistant.data.PatientLabel;
import com.galvavex.assistant.data.response.PatientLabelListResponse;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PatientLabelListParser extends BaseCallback<PatientLabelListResponse> {
    @Override
    public PatientLabelListResponse parseJson(JSONObject object) throws Exception {
        return parsePatientLabelList(object);
    }

    public PatientLabelListResponse parsePatientLabelList(JSONObject object) throws Exception {
        PatientLabelListResponse response = new PatientLabelListResponse();
        response.setCode(object.optInt("code"));
        response.setMessage(object.optString("message"));

        JSONArray data = object.optJSONArray("data");
        // An absent or empty "data" array leaves the label list unset.
        if(data != null && data.length() != 0) {
            List<PatientLabel> patientLabels = new ArrayList<PatientLabel>();
            for(int i = 0; i < data.length(); i++) {
                PatientLabel patientLabel = new PatientLabel();
                JSONObject temp = data.getJSONObject(i);

                patientLabel.setLabel_id(temp.optString("label_id"));
                patientLabel.setLabel_name(temp.optString("label_name"));
                // Membership is true only for the exact string "Y" under "in"; any other value or
                // a missing key means false.
                patientLabel.setIn(TextUtils.equals("Y",temp.optString("in")));

                patientLabels.add(patientLabel);
            }

            response.setPatientLabels(patientLabels);
        }

        return response;
    }
}
