/*
 * Turns a department form-table reply into a DepartTableResponse, with one DepartTable per "data"
 * entry holding its id, name and url.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.DepartTable;
import com.galvavex.assistant.data.response.DepartTableResponse;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *	科室表格列表
 */
public abstract class DepartTableParser extends BaseCallback<DepartTableResponse>{
	@Override
	public DepartTableResponse parseJson(JSONObject result) throws Exception {
		return parseDepartTable(result);
	}
	public DepartTableResponse parseDepartTable(JSONObject result) throws Exception{
		DepartTableResponse response=new DepartTableResponse();
		response.setCode(result.optInt("code"));
		response.setMessage(result.optString("message"));
		JSONArray mJSONArrayData = result.optJSONArray("data");
		// Empty or missing "data" returns early, so setDepartTableList is not called in that case.
		// A non-empty array sets a list of the same length, in array order.
		if (mJSONArrayData ==null||mJSONArrayData.length()==0)
			return response;
		List<DepartTable> mListDepartTable=new ArrayList<DepartTable>();
		for (int i = 0; i < mJSONArrayData.length(); i++) {
			DepartTable mDepartTable=new DepartTable();
			JSONObject mJSONObject = mJSONArrayData.optJSONObject(i);
			// Every field is read with optString, so a missing key becomes an empty string rather
			// than failing.
			mDepartTable.setQ_id(mJSONObject.optString("q_id"));
			mDepartTable.setQ_name(mJSONObject.optString("q_name"));
			mDepartTable.setUrl(mJSONObject.optString("url"));
			mListDepartTable.add(mDepartTable);
		}
		response.setDepartTableList(mListDepartTable);
		return response;
	}
}
