/*
 * Parses a patient's list of questionnaire records into a PatientTableListResponse. Each "data"
 * entry becomes a PatientTable holding ids, names, two timestamps with display strings, a source
 * code and two links.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.PatientTable;
import com.galvavex.assistant.data.response.PatientTableListResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PatientTableListParser extends BaseCallback<PatientTableListResponse> {
    @Override
    public PatientTableListResponse parseJson(JSONObject object) throws Exception {
        return parsePatientTableList(object);
    }

    public PatientTableListResponse parsePatientTableList(JSONObject object) throws Exception {
        PatientTableListResponse response = new PatientTableListResponse();
        response.setCode(object.optInt("code"));
        response.setMessage(object.optString("message"));

        JSONArray data = object.optJSONArray("data");
        // Without entries in "data", no list is set on the response.
        if (data != null && data.length() != 0) {
            List<PatientTable> patientTables = new ArrayList<PatientTable>();
            for (int i = 0; i < data.length(); i++) {
                PatientTable patientTable = new PatientTable();
                JSONObject temp = data.optJSONObject(i);
                patientTable.setId(temp.optString("id"));
                patientTable.setQ_id(temp.optString("q_id"));
                patientTable.setWx_pid(temp.optString("wx_pid"));
                // Both timestamps are stored as longs and also formatted by DateUtils.formatDate;
                // a missing key stores 0 and formats 0.
                patientTable.setAddtime(temp.optLong("addtime"));
                patientTable.setAddtime_str(DateUtils.formatDate(temp.optLong("addtime")));
                patientTable.setQp_id(temp.optString("qp_id"));
                patientTable.setName(temp.optString("name"));
                patientTable.setF_time(temp.optLong("f_time"));
                patientTable.setF_time_str(DateUtils.formatDate(temp.optLong("f_time")));
                patientTable.setFp_name(temp.optString("fp_name"));
                // "source" is read as an int code, 0 when absent.
                patientTable.setSource(temp.optInt("source"));
                // The survey and follow-up plan links are passed through unchanged; a missing key
                // gives an empty string.
                patientTable.setSurvey_url(temp.optString("survey_url"));
                patientTable.setFollowupplan_url(temp.optString("followupplan_url"));
                patientTables.add(patientTable);
            }
            response.setPatientTableList(patientTables);
        }
        return response;
    }
}
