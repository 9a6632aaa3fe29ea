/*
 * Parses a date-grouped affair list into a DepartAffairResponse. Each top-level "data" entry has a
 * "key" and its own nested "data" array of schedule events. Each entry becomes a DepartAffair
 * holding a list of DepartAffair.Data items. parseDepartAffair builds this two-level structure in
 * one pass, and parseJson delegates to it.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.DepartAffair;
import com.galvavex.assistant.data.response.DepartAffairResponse;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *	医生日志列表返回的数据的解析类
 */
public abstract class DepartAffairParser extends BaseCallback<DepartAffairResponse>{

	@Override
	public DepartAffairResponse parseJson(JSONObject result) throws Exception {
		return parseDepartAffair(result);
	}
	public DepartAffairResponse parseDepartAffair(JSONObject result) throws Exception {
		DepartAffairResponse mDepartAffairResponse=new DepartAffairResponse();
		mDepartAffairResponse.setCode(result.optInt("code"));
		mDepartAffairResponse.setMessage(result.optString("message"));

		JSONArray mListArray=result.optJSONArray("data");
		// An absent or empty outer list returns with only code and message set.
		if (mListArray==null||mListArray.length()==0)
			return mDepartAffairResponse;
		List<DepartAffair> mDepartAffairList=new  ArrayList<DepartAffair>();
		for (int i=0;i<mListArray.length();i++){
			DepartAffair mDepartAffair=new DepartAffair();
			JSONObject mJSONObjectDate=mListArray.getJSONObject(i);
			mDepartAffair.setKey(mJSONObjectDate.optString("key"));
			JSONArray mEventList=mJSONObjectDate.optJSONArray("data");
			// A group without events gets null rather than an empty list, so consumers must handle
			// a null event list per group.
			if (mEventList==null||mEventList.length()==0){
				mDepartAffair.setData(null);
			}else{
				List<DepartAffair.Data> list=new ArrayList<>();
				for (int j=0;j<mEventList.length();j++){
					DepartAffair.Data data= DepartAffair.Data.build();
					JSONObject mJSonobject2=mEventList.getJSONObject(j);
					data.setId(mJSonobject2.optString("id"));
					// schedule_time is read as a long and defaults to 0 when missing. The other
					// event fields stay strings.
					data.setScheduleTime(mJSonobject2.optLong("schedule_time"));
					data.setScheduleName(mJSonobject2.optString("schedule_name"));
					data.setWxImg(mJSonobject2.optString("wx_img"));
					data.setWxUsername(mJSonobject2.optString("wx_username"));
					data.setWxPid(mJSonobject2.optString("wx_pid"));
					list.add(data);
				}
				mDepartAffair.setData(list);
			}
			mDepartAffairList.add(mDepartAffair);
		}
		mDepartAffairResponse.setDepartAffairList(mDepartAffairList);
		return mDepartAffairResponse;
	}

}
