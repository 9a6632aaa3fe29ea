/*
 * Maps a department doctor-list reply into a DepDoctorResponse with one DepDoctor per "data"
 * entry, carrying user id, nickname and num as strings.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.DepDoctor;
import com.galvavex.assistant.data.response.DepDoctorResponse;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *	科室医生列表
 */
public abstract class DepDoctorParser extends BaseCallback<DepDoctorResponse>{
	@Override
	public DepDoctorResponse parseJson(JSONObject result) throws Exception {
		return parseDepDoctor(result);
	}
	public DepDoctorResponse parseDepDoctor(JSONObject result) throws Exception{
		DepDoctorResponse response=new DepDoctorResponse();
		response.setCode(result.optInt("code"));
		response.setMessage(result.optString("message"));
		JSONArray mJSONArrayData = result.optJSONArray("data");
		// Missing or empty "data" returns without calling setmDoctorList, leaving that list as
		// DepDoctorResponse starts it.
		if (mJSONArrayData ==null||mJSONArrayData.length()==0)
			return response;
		List<DepDoctor> mDoctorList = new ArrayList<DepDoctor>();
		for (int i = 0; i < mJSONArrayData.length(); i++) {
			DepDoctor mDoctor = new DepDoctor();
			JSONObject mJSONObject = mJSONArrayData.optJSONObject(i);
			mDoctor.setUserid(mJSONObject.optString("userid"));
			mDoctor.setNickname(mJSONObject.optString("nickname"));
			// Fields are read as strings even when numeric, so "num": 3 becomes "3".
			mDoctor.setNum(mJSONObject.optString("num"));
			mDoctorList.add(mDoctor);
		}
		response.setmDoctorList(mDoctorList);
		return response;
	}
}
