/*
 * Maps a reply's "data" array to a PatientEducationResponse with one PatientEducation per element,
 * copying every field as a string. parseJson delegates to parsePatientEducation. A missing or
 * empty array leaves the list unset, with only code and message filled.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.PatientEducation;
import com.galvavex.assistant.data.response.PatientEducationResponse;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PatientEducationParser extends BaseCallback<PatientEducationResponse> {

    @Override
    public PatientEducationResponse parseJson(JSONObject jsonObject) throws Exception {
        return parsePatientEducation(jsonObject);
    }

    public PatientEducationResponse parsePatientEducation(JSONObject jsonObject) throws Exception {
        PatientEducationResponse response = new PatientEducationResponse();

        response.setCode(jsonObject.optInt("code"));
        response.setMessage(jsonObject.optString("message"));
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray == null || jsonArray.length() == 0) {
            return response;
        }
        List<PatientEducation> patientBooks = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            PatientEducation education=new PatientEducation();
            // getJSONObject throws for an element that is not an object, which stops the whole
            // parse.
            JSONObject data = jsonArray.getJSONObject(i);
            education.setId(data.optString("id"));
            education.setUserid(data.optString("userid"));
            education.setGroup_id(data.optString("group_id"));
            // add_time and update_time are kept as raw strings and are not formatted here.
            education.setAdd_time(data.optString("add_time"));
            education.setUpdate_time(data.optString("update_time"));
            education.setTitle(data.optString("title"));
            education.setUrl(data.optString("url"));
            education.setAuthor(data.optString("author"));
            education.setHospital_name(data.optString("hospital_name"));
            // This key is camelCase, unlike the snake_case keys around it. Lookups are exact, so
            // "share_content" would not match.
            education.setShareContent(data.optString("shareContent"));
            education.setGroup_name(data.optString("group_name"));
            patientBooks.add(education);
        }
        // The list keeps the same order as the JSON array.
        response.setPatientEducationList(patientBooks);
        return response;
    }
}
