/*
 * Reads a reply whose "data" array holds groups, each with a "key" and its own nested "data" array
 * of affair entries, into a PatientAffairResponse. Each group becomes a PatientAffair whose Data
 * list is built from the nested array. The response receives both the full list of groups and,
 * separately, the last group parsed. The group under construction lives in the affair field, so
 * after a parse that field holds the final group.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.PatientAffair;
import com.galvavex.assistant.data.response.PatientAffairResponse;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PatientAffairParser extends BaseCallback<PatientAffairResponse> {
    /**
     * Reassigned for each group, so once the loop finishes it refers to the last group.
     * setPatientAffair at the end depends on this.
     */
    private PatientAffair affair;

    @Override
    public PatientAffairResponse parseJson(JSONObject jsonObject) throws Exception {
        return parsePatientAffairs(jsonObject);
    }

    public PatientAffairResponse parsePatientAffairs(JSONObject jsonObject) throws Exception {
        PatientAffairResponse response = new PatientAffairResponse();

        response.setCode(jsonObject.optInt("code"));
        response.setMessage(jsonObject.optString("message"));
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray == null || jsonArray.length() == 0) {
            return response;
        }
        List<PatientAffair> affairList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            affair = new PatientAffair();
            JSONObject data = jsonArray.getJSONObject(i);
            affair.setKey(data.optString("key"));
            JSONArray jsonArray1 = data.optJSONArray("data");
            // A group whose nested array is missing or empty gets null data rather than an empty
            // list, so readers of getData must check for null.
            if (jsonArray1 == null || jsonArray1.length() == 0) {
                affair.setData(null);
            } else {
                List<PatientAffair.Data> affairDataList = new ArrayList<>();
                for (int j = 0; j < jsonArray1.length(); j++) {
                    // Entries are created through the build() factory rather than a constructor.
                    PatientAffair.Data affairData = PatientAffair.Data.build();
                    JSONObject data1 = jsonArray1.getJSONObject(j);
                    affairData.setId(data1.optString("id"));
                    affairData.setUserId(data1.optString("userid"));
                    affairData.setGroup_id(data1.optString("group_id"));
                    affairData.setWx_pid(data1.optString("wx_pid"));
                    // schedule_time is read as a long, so a missing or non-numeric value becomes
                    // 0. The remaining entry fields stay strings.
                    affairData.setScheduleTime(data1.optLong("schedule_time"));
                    affairData.setScheduleName(data1.optString("schedule_name"));
                    affairData.setRemind_patient(data1.optString("remind_patient"));
                    affairData.setRemind_user(data1.optString("remind_user"));
                    affairData.setRemind_time(data1.optString("remind_time"));
                    affairData.setComment(data1.optString("comment"));
                    affairData.setSchedule_status(data1.optString("schedule_status"));
                    affairData.setStatus(data1.optString("status"));
                    affairDataList.add(affairData);
                }
                affair.setData(affairDataList);
            }
            affairList.add(affair);
        }
        response.setPatientAffairList(affairList);
        // Stores the final group only. For example, groups keyed "a" then "b" leave the "b" group
        // here. When "data" is empty, the method returns earlier, and neither this nor the list is
        // set.
        response.setPatientAffair(affair);
        return response;
    }
}
