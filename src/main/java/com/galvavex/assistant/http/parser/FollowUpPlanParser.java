/*
 * Turns a follow-up plan reply into a FollowUpPlanResponse. parseJson, which overrides the
 * BaseCallback method, hands the JSON straight to parseFollowUpPlan. That method copies the
 * top-level status and reminder fields, then builds one FollowUpPlan from the "data" object, with
 * its detail steps kept in array order. Missing scalar keys fall back to org.json defaults, 0 or
 * an empty string.
 */
package com.galvavex.assistant.http.parser;

import android.text.TextUtils;

import com.galvavex.assistant.data.Constant;
import com.galvavex.assistant.data.DepartTable;
import com.galvavex.assistant.data.FollowUpPlan;
import com.galvavex.assistant.data.FollowUpPlanDetail;
import com.galvavex.assistant.data.response.FollowUpPlanResponse;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FollowUpPlanParser extends BaseCallback<FollowUpPlanResponse>{
    @Override
    public FollowUpPlanResponse parseJson(JSONObject object) throws Exception {
        return parseFollowUpPlan(object);
    }

    public FollowUpPlanResponse parseFollowUpPlan(JSONObject object) throws Exception {
        FollowUpPlanResponse response = new FollowUpPlanResponse();
        response.setCode(object.optInt("code"));
        response.setMessage(object.optString("message"));
        response.setRemind_time(object.optString("remind_time"));
        response.setSchdule_stauts(object.optString("schdule_stauts"));

        // When "data" is absent or not an object, only code, message and the two reminder fields
        // are set and no plan is attached to the response.
        JSONObject data = object.optJSONObject("data");
        if(data == null){
            return response;
        }
        FollowUpPlan plan = new FollowUpPlan();
        plan.setFp_id(data.optString("fp_id"));
        plan.setFp_name(data.optString("fp_name"));
        // The flag comes from the "in_plan" key; any value other than exactly "Y", including a
        // missing key, gives false.
        plan.setIn_fplan(TextUtils.equals("Y", data.optString("in_plan")));
        plan.setPreview(data.optString("preview"));

        JSONArray fp_details = data.optJSONArray("fp_details");
        // Details are read only when "fp_details" has entries; a plan without them keeps null
        // details.
        if(fp_details != null && fp_details.length() != 0){
            List<Object> details = new ArrayList<Object>();
            for(int i = 0; i < fp_details.length(); i++){
                // getJSONObject throws a JSONException when an entry is not an object, which
                // aborts the whole parse through the declared throws.
                JSONObject temp = fp_details.getJSONObject(i);
                FollowUpPlanDetail entry = new FollowUpPlanDetail();
                entry.setContent(temp.optString("content"));
                entry.setNum(temp.optInt("num"));
                entry.setTime(temp.optLong("time"));
                // The integer "unit" code, 0 when missing, is converted with
                // Constant.DateUnit.valueOf; "time" is kept as a long, 0 when absent.
                entry.setUnit(Constant.DateUnit.valueOf(temp.optInt("unit")));
                entry.setFirst(TextUtils.equals("Y", temp.optString("first")));

                // The attached questionnaire is optional: without a "table" object the entry gets
                // no table. Its link is read from "q_url".
                JSONObject table = temp.optJSONObject("table");
                if(table != null) {
                    DepartTable table1 = new DepartTable();
                    table1.setQ_id(table.optString("q_id"));
                    table1.setQ_name(table.optString("q_name"));
                    table1.setUrl(table.optString("q_url"));

                    entry.setTable(table1);
                }
                details.add(entry);
            }
            plan.setFp_details(details);
        }
        // The plan is attached whenever "data" was present, even when it carried no details.
        response.setPlan(plan);
        return response;
    }
}
