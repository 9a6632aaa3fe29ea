/*
 * Maps the submitted form records in the "data" array into a PatientFormDataResponse, one
 * PatientFormData per entry with its id and creation time.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.PatientFormData;
import com.galvavex.assistant.data.response.PatientFormDataResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PatientFormDataParser extends BaseCallback<PatientFormDataResponse>{
    @Override
    public PatientFormDataResponse parseJson(JSONObject object) throws Exception {
        return parsePatientFormData(object);
    }

    public PatientFormDataResponse parsePatientFormData(JSONObject object) throws Exception {
        PatientFormDataResponse response = new PatientFormDataResponse();
        response.setCode(object.optInt("code"));
        response.setMessage(object.optString("message"));

        JSONArray data = object.optJSONArray("data");
        // A missing or empty "data" array leaves the list unset on the response.
        if(data != null && data.length() != 0){
            List<PatientFormData> formDataList = new ArrayList<PatientFormData>();
            for(int i = 0; i < data.length(); i++){
                JSONObject temp = data.optJSONObject(i);
                PatientFormData entry = new PatientFormData();
                // "ctime" is read twice. It is kept once as the raw string and once as a long
                // passed to DateUtils.formatDateTime for display. A missing key gives an empty
                // string and 0 respectively.
                entry.setCtime(temp.optString("ctime"));
                entry.setCtime_str(DateUtils.formatDateTime(temp.optLong("ctime")));
                entry.setData_id(temp.optString("data_id"));

                formDataList.add(entry);
            }
            response.setFormDataList(formDataList);
        }
        return response;
    }
}
