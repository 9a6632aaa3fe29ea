/*
 * Builds a MonthWxPatientResponse that groups patients by date. The "data" array holds one entry
 * per date, each with its own "patients" array, and the nested loops turn these into
 * MonthWxPatient groups of WxPatient items. The finished response is also kept in the
 * monthResponse field.
 */
package com.galvavex.assistant.http.parser;

import android.text.TextUtils;

import com.galvavex.assistant.data.MonthWxPatient;
import com.galvavex.assistant.data.response.MonthWxPatientResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.entity.WxPatient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MonthWxPatientParser extends BaseCallback<MonthWxPatientResponse>{
    /**
     * Holds the response of the latest parse; each call to parseMonthWxPatient replaces it with a
     * new object rather than adding to it.
     */
    MonthWxPatientResponse monthResponse = null;
    @Override
    public MonthWxPatientResponse parseJson(JSONObject object) throws Exception {
        return parseMonthWxPatient(object);
    }

    public MonthWxPatientResponse parseMonthWxPatient(JSONObject object) throws Exception {
        monthResponse = new MonthWxPatientResponse();
        monthResponse.setCode(object.optInt("code"));
        monthResponse.setMessage(object.optString("message"));

        JSONArray data = object.optJSONArray("data");
        // With a missing or empty "data" array no list is set on the response, so only code and
        // message carry information.
        if(data != null && data.length() != 0){
            List<MonthWxPatient> monthWxPatients = new ArrayList<MonthWxPatient>();
            for(int i = 0; i < data.length(); i++){
                MonthWxPatient monthWxPatient = new MonthWxPatient();
                JSONObject object2 = data.optJSONObject(i);
                monthWxPatient.setDate_time(object2.optString("date"));
                JSONArray obj2 = object2.optJSONArray("patients");
                // A date with no patients has its list set explicitly to null rather than to an
                // empty list.
                if(obj2 != null && obj2.length() !=0){
                    List<WxPatient> wxPatients = new ArrayList<WxPatient>();
                    for(int j = 0; j < obj2.length(); j++){
                        WxPatient wxPatient = new WxPatient();
                        // getJSONObject throws a JSONException if a patient entry is not an
                        // object, ending the whole parse.
                        JSONObject temp = obj2.getJSONObject(j);
                        wxPatient.setPatientId(temp.optString("wx_pid"));
                        wxPatient.setName(temp.optString("name"));
                        // The "addtime" string is stored as-is as the report date, and "msg" as
                        // the match note; neither is formatted here.
                        wxPatient.setReportDate(temp.optString("addtime"));
                        wxPatient.setMatchNote(temp.optString("msg"));
                        wxPatient.setAvatar(temp.optString("img"));
                        // The matching-cases flag is true only when "haspid" is exactly "Y".
                        wxPatient.setHasMatchingCases(TextUtils.equals("Y",temp.optString("haspid")));
                        wxPatients.add(wxPatient);
                    }
                    monthWxPatient.setWxPatients(wxPatients);
                }else{
                    monthWxPatient.setWxPatients(null);
                }
                 monthWxPatients.add(monthWxPatient);
            }
            monthResponse.setMonthWxPatients(monthWxPatients);
        }
        return monthResponse;
    }
}
