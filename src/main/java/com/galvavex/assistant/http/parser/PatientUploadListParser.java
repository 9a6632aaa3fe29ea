/*
 * Parses a patient's uploaded case records into a PatientUploadListResponse. Each "data" entry
 * becomes a PatientUpload with time, type, comment, status, id and a list of image maps. The full
 * list is set on the response, and the final entry is also set on its own.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.PatientUpload;
import com.galvavex.assistant.data.response.PatientUploadListResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PatientUploadListParser extends BaseCallback<PatientUploadListResponse> {

    /**
     * Holds the entry being built. After the loop it is the last entry parsed, and it keeps that
     * value between calls on the same parser instance.
     */
    private PatientUpload upload;
    @Override
    public PatientUploadListResponse parseJson(JSONObject object) throws Exception {
        return parsePatientUploadList(object);
    }

    public PatientUploadListResponse parsePatientUploadList(JSONObject object) throws Exception {
        PatientUploadListResponse response = new PatientUploadListResponse();
        response.setCode(object.optInt("code"));
        response.setMessage(object.optString("message"));
        JSONArray data = object.optJSONArray("data");

        if(data != null && data.length() != 0){
            List<PatientUpload> patientUploads = new ArrayList<PatientUpload>();
            for(int i = 0; i < data.length(); i++){
                JSONObject object1 = data.optJSONObject(i);
                upload = new PatientUpload();
                upload.setCase_time(object1.optLong("case_time"));
                // The display string is derived from the value just stored, so a missing
                // "case_time" formats 0.
                upload.setCase_time_str(DateUtils.formatDateTime(upload.getCase_time()));
                // The JSON key "case_type" is stored through setCase_list_type.
                upload.setCase_list_type(object1.optString("case_type"));
                upload.setCase_type_input(object1.optString("case_type_input"));
                upload.setCase_comment(object1.optString("case_comment"));
                upload.setStatus(object1.optInt("status"));
                upload.setId(object1.optString("id"));
                // Each image becomes a map with the keys "smImg" and "bigImg", and an entry
                // lacking either key gets an empty string for it. Without "case_img" the list is
                // empty, not null.
                ArrayList<Map<String, String>> smImgs=new ArrayList<Map<String, String>>();
                JSONArray smImg=object1.optJSONArray("case_img");
                if(smImg != null && smImg.length() > 0){
                    for(int j = 0;j < smImg.length();j++){
                        JSONObject item=smImg.optJSONObject(j);
                        Map<String, String> imglist = new HashMap<String, String >();
                        imglist.put("smImg",item.optString("smImg"));
                        imglist.put("bigImg",item.optString("bigImg"));
                        smImgs.add(imglist);
                    }
                }
                upload.setImg_url(smImgs);
                patientUploads.add(upload);

            }
            response.setPatientUploadList(patientUploads);
            // the last parsed entry is also exposed on its own
            response.setPatientUpload(upload);
        }
        return response;
    }
}
