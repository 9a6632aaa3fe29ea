/*
 * Turns the case-list reply JSON into a CaseListResponse. It carries the top-level code, message
 * and total, an optional booking-info block, a label block, and one MedicalRecord per "data" entry
 * with its own label list. parseJson only delegates to parseCaseList, which is public so the same
 * conversion can be called directly. The class is abstract, so it is used through a subclass.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.LabelNewData;
import com.galvavex.assistant.data.PatientBookInfo;
import com.galvavex.assistant.data.response.CaseListResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.utils.DateUtils;
import com.galvavex.entity.MedicalRecord;
import com.galvavex.entity.PatientLabel2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *	病历列表的解析类
 */
public abstract class CaseListParser extends BaseCallback<CaseListResponse> {

	@Override
	public CaseListResponse parseJson(JSONObject result) throws Exception {
		return parseCaseList(result);
	}
	public CaseListResponse parseCaseList(JSONObject result) throws Exception {
		CaseListResponse mCaseListResponse=new CaseListResponse();
		mCaseListResponse.setCode(result.optInt("code"));
		mCaseListResponse.setMessage(result.optString("message"));
		mCaseListResponse.setTotal(result.optInt("total"));
		JSONArray mJSONArrayData = result.optJSONArray("data");

		// Book info stays null when "book_info" is absent or not an object, so the response's book
		// info must be null-checked. Each field of a present block defaults to an empty string.
		PatientBookInfo mPatientBookInfo=null;
		JSONObject mJSONObject=result.optJSONObject("book_info");
		if (mJSONObject!=null){
			mPatientBookInfo=new PatientBookInfo();
			mPatientBookInfo.setWx_pid(mJSONObject.optString("wx_pid"));
			mPatientBookInfo.setBook_name(mJSONObject.optString("book_name"));
			mPatientBookInfo.setBook_sex(mJSONObject.optString("book_sex"));
			mPatientBookInfo.setBook_phone(mJSONObject.optString("book_phone"));
			mPatientBookInfo.setBook_idcard(mJSONObject.optString("book_idcard"));
			mPatientBookInfo.setBook_hnum(mJSONObject.optString("book_hnum"));
			mPatientBookInfo.setBook_znum(mJSONObject.optString("book_znum"));
		}
		mCaseListResponse.setBookInfo(mPatientBookInfo);
		// Unlike book info, a LabelNewData is always attached. Without "new_data" its fields are
		// simply never set.
		LabelNewData mLabelNewData=new LabelNewData();
		JSONObject mNewDataJo=result.optJSONObject("new_data");
		if(mNewDataJo!=null){
			mLabelNewData.setLabel_type(mNewDataJo.optString("label_type"));
			mLabelNewData.setLabel_desc(mNewDataJo.optString("label_desc"));
		}
		mCaseListResponse.setLabelNewData(mLabelNewData);
		List<MedicalRecord> mPatientList = new ArrayList<MedicalRecord>();
		// The null test sits in the loop condition, so a missing "data" array yields an empty,
		// non-null patient list rather than an early return. getJSONObject throws if an entry is
		// not an object, and that aborts the whole parse.
		for (int i = 0; mJSONArrayData != null && i < mJSONArrayData.length(); i++) {
			MedicalRecord mPatient = new MedicalRecord();
			JSONObject mJSONObject2 = mJSONArrayData.getJSONObject(i);
			mPatient.setRecordNo(mJSONObject2.optString("id"));
			mPatient.setName(mJSONObject2.optString("name"));
			mPatient.setAge(mJSONObject2.optString("age"));
			mPatient.setSex(mJSONObject2.optString("sex"));
			// Both the raw update timestamp and a formatted copy are kept. A missing "update_time"
			// reads as 0, and that 0 is what gets formatted.
			mPatient.setUpdateTimestamp(mJSONObject2.optLong("update_time"));
			mPatient.setAddTimestamp(mJSONObject2.optLong("add_time"));
			mPatient.setUpdateTime(DateUtils.formatTime(mJSONObject2.optLong("update_time")));
			mPatient.setDiagnosis(mJSONObject2.optString("bl"));
			mPatient.setStage(mJSONObject2.optString("lq"));
			mPatient.setStatus(mJSONObject2.optInt("is_input"));
				//标签列表
			List<PatientLabel2> mLabelArray=new ArrayList<PatientLabel2>();
			// Every record gets a label list, which is empty when "label" is missing or empty.
			JSONArray mJSONArrayLabel = mJSONObject2.optJSONArray("label");
			if(mJSONArrayLabel!=null&&mJSONArrayLabel.length()>0){
				for (int j=0; j<mJSONArrayLabel.length(); j++){
					PatientLabel2 mPatientLabel=new PatientLabel2();
					JSONObject mJSONObjectLabel=mJSONArrayLabel.getJSONObject(j);
					mPatientLabel.setLabelName(mJSONObjectLabel.optString("label_name"));
					mPatientLabel.setPid(mJSONObjectLabel.optString("pid"));
					mLabelArray.add(mPatientLabel);
				}
			}

			mPatient.setLabels(mLabelArray);
			mPatientList.add(mPatient);
		}
		mCaseListResponse.setmPatientList(mPatientList);
		return mCaseListResponse;
	}
}
