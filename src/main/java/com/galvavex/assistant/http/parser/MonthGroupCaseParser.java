/*
 * Parses a month-grouped case reply into a MonthGropCaseResponse. The top-level total and red_dot
 * are kept as strings. Each "data" entry becomes a MonthGroupCase holding its date_time, both raw
 * and formatted, and a list of MedicalRecord built from "month_group_case". Those records and
 * their labels are read the same way as in CaseListParser. A separate "banner_data" array is then
 * parsed into AdverBanner items, and both lists are attached at the end.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.AdverBanner;
import com.galvavex.assistant.data.MonthGroupCase;
import com.galvavex.assistant.data.response.MonthGropCaseResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.utils.DateUtils;
import com.galvavex.entity.MedicalRecord;
import com.galvavex.entity.PatientLabel2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MonthGroupCaseParser extends BaseCallback<MonthGropCaseResponse>{


    @Override
    public MonthGropCaseResponse parseJson(JSONObject result) throws Exception {
        return parseMonthGroupCase(result);
    }
    public MonthGropCaseResponse parseMonthGroupCase(JSONObject result) throws Exception{
        MonthGropCaseResponse mMonthGropCaseResponse=new MonthGropCaseResponse();
        mMonthGropCaseResponse.setCode(result.optInt("code"));
        mMonthGropCaseResponse.setMessage(result.optString("message"));
        // total is read as a string here, so 12 becomes "12", unlike the int total read by
        // CaseListParser.
        mMonthGropCaseResponse.setTotalCout(result.optString("total"));
        mMonthGropCaseResponse.setRedPot(result.optString("red_dot"));

        JSONArray mJSONArrayData = result.optJSONArray("data");
        List<MonthGroupCase> mMonthGroupCaseList = new ArrayList<MonthGroupCase>();
        // The null check in the loop condition makes a missing "data" yield an empty month list.
        for (int i = 0; mJSONArrayData != null && i < mJSONArrayData.length(); i++) {
            MonthGroupCase mMonthGroupCase=new MonthGroupCase();
            JSONObject mJSONObject = mJSONArrayData.getJSONObject(i);
            mMonthGroupCase.setDate_time(mJSONObject.optLong("date_time"));
            // date_time is stored as the raw long and as a formatted copy. A missing value reads
            // as 0 and is formatted as such.
            mMonthGroupCase.setData_time_str(DateUtils.formatTime(mJSONObject.optLong("date_time")));
            JSONArray monthGroupCaseArray=mJSONObject.optJSONArray("month_group_case");
            // The condition is true only when the array is null, since the right-hand part is then
            // always 0. A null array stores null, while an empty array takes the else branch and
            // stores an empty list.
            if (monthGroupCaseArray==null&&(monthGroupCaseArray!=null?monthGroupCaseArray.length():0)==0){
                mMonthGroupCase.setMonth_group_case(null);
            }else{
                List<MedicalRecord> mMonthGroupCaseArrayList = new ArrayList<MedicalRecord>();
                for (int j=0;j<monthGroupCaseArray.length();j++){
                    MedicalRecord mPatient = new MedicalRecord();
                    JSONObject mJSONObject2 = monthGroupCaseArray.getJSONObject(j);
                    // Unlike CaseListParser, no add_time is read here, so these records keep
                    // MedicalRecord's initial add timestamp.
                    mPatient.setRecordNo(mJSONObject2.optString("id"));
                    mPatient.setName(mJSONObject2.optString("name"));
                    mPatient.setAge(mJSONObject2.optString("age"));
                    mPatient.setSex(mJSONObject2.optString("sex"));
                    mPatient.setUpdateTimestamp(mJSONObject2.optLong("update_time"));
                    mPatient.setUpdateTime(DateUtils.formatTime(mJSONObject2.optLong("update_time")));
                    mPatient.setDiagnosis(mJSONObject2.optString("bl"));
                    mPatient.setStage(mJSONObject2.optString("lq"));
                    mPatient.setStatus(mJSONObject2.optInt("is_input"));
                    //标签列表
                    List<PatientLabel2> mLabelArray=new ArrayList<PatientLabel2>();
                    // Each record gets a label list, which is empty when "label" is missing or
                    // empty.
                    JSONArray mJSONArrayLabel = mJSONObject2.optJSONArray("label");
                    if(mJSONArrayLabel!=null&&mJSONArrayLabel.length()>0){
                        for (int z=0; z<mJSONArrayLabel.length(); z++){
                            PatientLabel2 mPatientLabel=new PatientLabel2();
                            JSONObject mJSONObjectLabel=mJSONArrayLabel.getJSONObject(z);
                            mPatientLabel.setLabelName(mJSONObjectLabel.optString("label_name"));
                            mPatientLabel.setPid(mJSONObjectLabel.optString("pid"));
                            mLabelArray.add(mPatientLabel);
                        }
                    }
                    mPatient.setLabels(mLabelArray);
                    mMonthGroupCaseArrayList.add(mPatient);
                }
                mMonthGroupCase.setMonth_group_case(mMonthGroupCaseArrayList);
            }
            mMonthGroupCaseList.add(mMonthGroupCase);
        }
        // 广告图
        JSONArray mBannerArray = result
                .optJSONArray("banner_data");
        // The banner list is always set on the response, empty when "banner_data" is missing or
        // empty.
        ArrayList<AdverBanner> mBannerArrayList = new ArrayList<AdverBanner>();
        if (mBannerArray != null && mBannerArray.length() > 0) {
            for (int i = 0; i < mBannerArray.length(); i++) {
                AdverBanner mBannerData = new AdverBanner();
                JSONObject mJSBannerObject = mBannerArray
                        .getJSONObject(i);
                // Both URLs are stored as given, defaulting to empty strings.
                mBannerData.setImg_url(mJSBannerObject
                        .optString("img_url"));
                mBannerData.setWeb_url(mJSBannerObject
                        .optString("web_url"));
                mBannerArrayList.add(mBannerData);
            }
        }

        mMonthGropCaseResponse.setBannerArrayList(mBannerArrayList);
        // The month list is attached only after every entry is parsed. A non-object entry makes
        // getJSONObject throw, and then no response is returned at all.
        mMonthGropCaseResponse.setMonthCaseList(mMonthGroupCaseList);
        return mMonthGropCaseResponse;
    }
}
