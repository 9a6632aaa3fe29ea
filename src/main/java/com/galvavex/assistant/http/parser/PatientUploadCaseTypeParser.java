/*
 * Parses the two-level catalogue of case types for patient uploads into a
 * PatientUploadCaseTypeResponse. Each "data" entry becomes a PatientUploadCaseType with a code and
 * a name. Its "items" array becomes the type's list of ItemsInfo subtypes.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.response.PatientUploadCaseType;
import com.galvavex.assistant.data.response.PatientUploadCaseTypeResponse;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PatientUploadCaseTypeParser extends BaseCallback<PatientUploadCaseTypeResponse> {
    @Override
    public PatientUploadCaseTypeResponse parseJson(JSONObject object) throws Exception {
        return parsePatientUploadCaseType(object);
    }
    public PatientUploadCaseTypeResponse parsePatientUploadCaseType(JSONObject object) throws Exception {
        PatientUploadCaseTypeResponse response = new PatientUploadCaseTypeResponse();
        response.setCode(object.optInt("code"));
        response.setMessage(object.optString("message"));
        JSONArray data = object.optJSONArray("data");
        // A missing or empty "data" array leaves the catalogue unset on the response.
        if(data != null && data.length() != 0){
            List<PatientUploadCaseType> uploadCaseTypes = new ArrayList<PatientUploadCaseType>();
            for(int i = 0; i < data.length(); i++){
                JSONObject obj= data.optJSONObject(i);
                PatientUploadCaseType uploadCaseType = new PatientUploadCaseType();
                uploadCaseType.setCase_type(obj.optString("case_type"));
                uploadCaseType.setName(obj.optString("name"));
                // The item list is created before "items" is read, so a type without subtypes
                // still gets an empty, non-null list.
                ArrayList<PatientUploadCaseType.ItemsInfo> iteminfo = new ArrayList<PatientUploadCaseType.ItemsInfo>();
                JSONArray itemArray = obj.optJSONArray("items");
                if(itemArray != null && itemArray.length()>0){
                    for(int k = 0;k < itemArray.length();k++){
                        JSONObject itemobj= itemArray.optJSONObject(k);
                        PatientUploadCaseType.ItemsInfo item = new PatientUploadCaseType.ItemsInfo();
                        // A subtype carries its own code under "case_type2"; it is neither
                        // combined with nor checked against the parent's "case_type".
                        item.setCase_type2(itemobj.optString("case_type2"));
                        item.setName(itemobj.optString("name"));
                        if(item!=null){
                            iteminfo.add(item);
                        }
                    }
                }
                uploadCaseType.setItems(iteminfo);
                uploadCaseTypes.add(uploadCaseType);
            }
            response.setPatientUploadCaseType(uploadCaseTypes);
        }
        return response;
    }
}
