/*
 * Converts the common-questions reply into a CommonProblemResponse holding code, message and a
 * list of entries, each with a sort, a question and an answer string.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.CommonProblem;
import com.galvavex.assistant.data.response.CommonProblemResponse;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常见问题解析类
 * */
public abstract class CommonProblemParser extends BaseCallback<CommonProblemResponse>{
	/**
	 * Holds the most recent parse result. Each parseCommonProblem call replaces it with a new
	 * object, so it reflects only the last reply parsed.
	 */
	CommonProblemResponse response;
	@Override
	public CommonProblemResponse parseJson(JSONObject result) throws Exception {
		return parseCommonProblem(result);
	}

	public CommonProblemResponse parseCommonProblem(JSONObject result) throws Exception{
		response = new CommonProblemResponse();
		response.setCode(result.optInt("code"));
		response.setMessage(result.optString("message"));

		JSONArray mJSONArrayData = result.optJSONArray("data");
		// An absent or empty "data" returns early, so the problem list is never set on the
		// response, rather than being set to an empty list.
		if (mJSONArrayData==null||mJSONArrayData.length()==0){
			return response;
		}
		List<CommonProblem> mProblemList = new ArrayList<CommonProblem>();
		for (int i = 0; i < mJSONArrayData.length(); i++) {
			JSONObject mJSONObject = mJSONArrayData.optJSONObject(i);
			CommonProblem mCommonProblem = new CommonProblem();
			mCommonProblem.setSort(mJSONObject.optString("sort"));
			mCommonProblem.setQuestion(mJSONObject.optString("question"));
			mCommonProblem.setAnswer(mJSONObject.optString("answer"));
			mProblemList.add(mCommonProblem);
		}
		response.setCommonProblemList(mProblemList);
		return response;
	}
}
