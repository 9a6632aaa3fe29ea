/*
 * Reads a reply's "data" array into a PatientDbListResponse, keeping only the database and
 * disease_word strings from each element and ignoring any other keys. parseJson delegates to
 * parsePatientDbList.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.PatientDbData;
import com.galvavex.assistant.data.response.PatientDbListResponse;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PatientDbListParser extends BaseCallback<PatientDbListResponse> {

    @Override
    public PatientDbListResponse parseJson(JSONObject jsonObject) throws Exception {
        return parsePatientDbList(jsonObject);
    }

    public PatientDbListResponse parsePatientDbList(JSONObject jsonObject) throws Exception {
        PatientDbListResponse response = new PatientDbListResponse();
        response.setCode(jsonObject.optInt("code"));
        response.setMessage(jsonObject.optString("message"));
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        // A missing or empty array returns with only code and message set, and the data list stays
        // unset.
        if (jsonArray == null || jsonArray.length() == 0) {
            return response;
        }
        List<PatientDbData> dataList = new ArrayList<PatientDbData>();
        for (int i = 0; i < jsonArray.length(); i++) {
            PatientDbData data = new PatientDbData();
            // Elements are expected to be objects, because optJSONObject yields null for anything
            // else.
            JSONObject object=jsonArray.optJSONObject(i);
            data.setDatabase(object.optString("database"));
            data.setDisease_word(object.optString("disease_word"));
            dataList.add(data);
        }
        // Entries keep the order of the JSON array.
        response.setPatientDbDataList(dataList);
        return response;
    }
}
