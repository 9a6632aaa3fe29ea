/*
 * Builds a DepartInfoResponse from a department-info reply. Everything beyond code and message
 * sits under the "depar" object. That object holds the department's basic fields, then three
 * arrays: clinic times under "outtimes", notices under "notice" and education articles under
 * "patientsEdu". Each array is mapped to a list of the matching DepartInfo nested type, and all
 * four results are stored on the response. When "depar" is absent none of these are set. When it
 * is present, each of the three lists is set, and is empty if its array is missing or empty.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.DepartInfo;
import com.galvavex.assistant.data.DepartInfo.DepNotice;
import com.galvavex.assistant.data.DepartInfo.OutTime;
import com.galvavex.assistant.data.DepartInfo.PatientEducation;
import com.galvavex.assistant.data.response.DepartInfoResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DepartInfoParser extends BaseCallback<DepartInfoResponse>{

    @Override
    public DepartInfoResponse parseJson(JSONObject result) throws Exception {
        return parseDepartInfo(result);
    }
    public DepartInfoResponse parseDepartInfo(JSONObject result) throws Exception {
        DepartInfoResponse mDepartInfoResponse=new DepartInfoResponse();
        mDepartInfoResponse.setCode(result.optInt("code"));
        mDepartInfoResponse.setMessage(result.optString("message"));
        // All department data hangs off "depar". Without it the response carries only code and
        // message.
        JSONObject mJsonobject=result.optJSONObject("depar");
        if (mJsonobject!=null){
            DepartInfo mDepartInfo=new DepartInfo();
            mDepartInfo.setHospital(mJsonobject.optString("hospital"));
            mDepartInfo.setSection(mJsonobject.optString("section"));
            mDepartInfo.setIntro(mJsonobject.optString("intro"));
            mDepartInfo.setPic(mJsonobject.optString("pic"));
            mDepartInfo.setGroup_show_url(mJsonobject.optString("group_show_url"));
            // The DepartInfo is attached before the lists are parsed. The three lists go on the
            // response itself, not inside DepartInfo.
            mDepartInfoResponse.setDepartInfo(mDepartInfo);
            //------医生出诊时间--------
            JSONArray mJSONArrayOut=mJsonobject.optJSONArray("outtimes");
            // The list is created before the check, so an empty list, not null, is stored when
            // "outtimes" is missing.
            List<OutTime> mOutTimeList=new ArrayList<DepartInfo.OutTime>();
            if (mJSONArrayOut!=null&&mJSONArrayOut.length()>0){
                for (int i = 0; i < mJSONArrayOut.length(); i++) {
                    // Elements come from OutTime.build() rather than a constructor. All values,
                    // including the clinic time, are kept as raw strings.
                    OutTime mOutTime=OutTime.build();
                    JSONObject mJSOutTimeObject=mJSONArrayOut.optJSONObject(i);
                    mOutTime.setUserId(mJSOutTimeObject.optString("userid"));
                    mOutTime.setNickname(mJSOutTimeObject.optString("nickname"));
                    mOutTime.setTitle(mJSOutTimeObject.optString("title"));
                    mOutTime.setOut_time(mJSOutTimeObject.optString("out_time"));
                    mOutTimeList.add(mOutTime);
                }
            }

            mDepartInfoResponse.setOutTimeList(mOutTimeList);
            //------科室公告--------
            JSONArray mJSONArrayNotice=mJsonobject.optJSONArray("notice");
            List<DepNotice> mNoticeList=new ArrayList<DepartInfo.DepNotice>();
            if (mJSONArrayNotice!=null&&mJSONArrayNotice.length()>0){
                for (int i = 0; i < mJSONArrayNotice.length(); i++) {
                    DepNotice mNotice=DepNotice.build();
                    JSONObject mJSNoticeObject=mJSONArrayNotice.optJSONObject(i);
                    mNotice.setId(mJSNoticeObject.optString("id"));
                    mNotice.setGroup_id(mJSNoticeObject.optString("group_id"));
                    mNotice.setNotice(mJSNoticeObject.optString("notice"));
                    // add_time is stored twice: the raw string as sent, and in add_time_str the
                    // result of formatting it as a long. A value that cannot be read as a number
                    // gives 0 for the formatted copy.
                    mNotice.setAdd_time(mJSNoticeObject.optString("add_time"));
                    mNotice.setAdd_time_str(DateUtils.formatTime(mJSNoticeObject.optLong("add_time")));
                    // update_time is kept only as the raw string, with no formatted copy.
                    mNotice.setUpdate_time(mJSNoticeObject.optString("update_time"));
                    mNoticeList.add(mNotice);
                }
            }

            mDepartInfoResponse.setNoticeList(mNoticeList);
            //-----宣教信息-----
            List<PatientEducation> mPatientEducationList=new ArrayList<DepartInfo.PatientEducation>();
            JSONArray mEducationArray=mJsonobject.optJSONArray("patientsEdu");
            if (mEducationArray!=null&&mEducationArray.length()>0){
                for (int i = 0; i < mEducationArray.length(); i++) {
                    PatientEducation mPatientEducation=PatientEducation.build();
                    JSONObject mEducationObject=mEducationArray.optJSONObject(i);
                    mPatientEducation.setId(mEducationObject.optString("id"));
                    // "userid" and "add_time" are stored in their own fields.
                    mPatientEducation.setUserid(mEducationObject.optString("userid"));
                    mPatientEducation.setGroup_id(mEducationObject.optString("group_id"));
                    mPatientEducation.setAdd_time(mEducationObject.optString("add_time"));
                    mPatientEducation.setUpdate_time(mEducationObject.optString("update_time"));
                    mPatientEducation.setTitle(mEducationObject.optString("title"));
                    mPatientEducation.setUrl(mEducationObject.optString("url"));
                    mPatientEducation.setAuthor(mEducationObject.optString("author"));
                    mPatientEducation.setStatus(mEducationObject.optString("status"));
                    // show_group_index and status stay strings. No conversion to a boolean or
                    // number happens here.
                    mPatientEducation.setShow_group_index(mEducationObject.optString("show_group_index"));
                    mPatientEducation.setHospital_name(mEducationObject.optString("hospital_name"));
                    // The key "shareContent" is camelCase, unlike the snake_case keys around it,
                    // so the reply must use exactly that spelling.
                    mPatientEducation.setShareContent(mEducationObject.optString("shareContent"));
                    mPatientEducation.setGroup_name(mEducationObject.optString("group_name"));
                    mPatientEducationList.add(mPatientEducation);
                }
            }

            mDepartInfoResponse.setEducationList(mPatientEducationList);
        }

        return mDepartInfoResponse;
    }
}
