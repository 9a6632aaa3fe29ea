/*
 * Maps a follow-up plan list reply into a FollowUpPlanListResponse with one FollowUpPlan per
 * "data" entry.
 */
package com.galvavex.assistant.http.parser;

import android.text.TextUtils;

import com.galvavex.assistant.data.FollowUpPlan;
import com.galvavex.assistant.data.response.FollowUpPlanListResponse;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *	随访方案列表
 */
public abstract class FollowUpPlanListParser extends BaseCallback<FollowUpPlanListResponse> {
	@Override
	public FollowUpPlanListResponse parseJson(JSONObject result) throws Exception {
		return parseFollowUpPlanList(result);
	}
	public FollowUpPlanListResponse parseFollowUpPlanList(JSONObject result) throws Exception{
		FollowUpPlanListResponse response=new FollowUpPlanListResponse();
		response.setCode(result.optInt("code"));
		response.setMessage(result.optString("message"));
		JSONArray data = result.optJSONArray("data");
		// Missing or empty "data" returns before setPlanList is called. getJSONObject below throws
		// if an entry is not an object.
		if (data ==null||data.length()==0)
			return response;
		List<FollowUpPlan> list=new ArrayList<FollowUpPlan>();
		for (int i=0;i<data.length();i++){
			JSONObject inner=data.getJSONObject(i);
			FollowUpPlan plan=new FollowUpPlan();
			plan.setFp_id(inner.optString("fp_id"));
			plan.setFp_name(inner.optString("fp_name"));
			// Only the exact string "Y" counts as in the plan. "y", "N", "" and a missing key all
			// give false, because TextUtils.equals compares case-sensitively.
			plan.setIn_fplan(TextUtils.equals("Y", inner.optString("in_fplan")));
			// addtime and uptime are read as longs, and are 0 when absent.
			plan.setAddtime(inner.optLong("addtime"));
			plan.setUptime(inner.optLong("uptime"));
			plan.setUserid(inner.optString("userid"));
			plan.setMsg(inner.optString("msg"));
			list.add(plan);
		}
		response.setPlanList(list);
		return response;
	}
}
