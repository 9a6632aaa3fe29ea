/*
 * Parses a case detail reply into a CaseInfoResponse in three parts. The first is the header:
 * code, message, the collected flag and the data_table list. The second is the "patient" object,
 * mapped to a MedicalRecord with its input states and labels. The third is the "data" array of
 * CaseItem entries, which nest up to three levels through their "value" arrays. parseJson
 * delegates to parseResponse. The patient is filled before the early return on empty data, so a
 * reply without items still carries the patient.
 */
package com.galvavex.assistant.http.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.galvavex.assistant.data.CaseItem;
import com.galvavex.assistant.data.PatientInputState;
import com.galvavex.assistant.data.response.CaseInfoResponse;
import com.galvavex.assistant.data.response.CaseOverViewItem;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.utils.DateUtils;
import com.galvavex.entity.MedicalRecord;
import com.galvavex.entity.PatientLabel2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 病历字段解析器
 */
public abstract class CaseInfoParser extends BaseCallback<CaseInfoResponse> {
    @Override
    public CaseInfoResponse parseJson(JSONObject response) throws Exception {
        return parseResponse(response);
    }


    public CaseInfoResponse parseResponse(JSONObject response) throws Exception {
        CaseInfoResponse resp = new CaseInfoResponse();
        resp.setCode(response.optInt("code"));
        resp.setMessage(response.optString("message"));
        // Only the number 1 in "is_c" marks the case as collected; a missing key gives 0 and so
        // false.
        resp.setCollected(response.optInt("is_c") == 1);
        // The data_table value is read back as text and re-parsed with fastjson into
        // CaseOverViewItem objects. A malformed value is only printed, which leaves data_table
        // unset while the rest of the parse continues.
        try {
            resp.setData_table(JSONArray.parseArray(response.optString("data_table"), CaseOverViewItem.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getJSONObject throws when "patient" is absent or not an object, so any reply handled
        // here must include it or the whole parse fails.
        JSONObject obj1 = response.getJSONObject("patient");
        MedicalRecord medicalRecord = new MedicalRecord();
        medicalRecord.setRecordNo(obj1.optString("id"));
        medicalRecord.setName(obj1.optString("name"));
        medicalRecord.setAvatar(obj1.optString("wx_img"));
        medicalRecord.setWxPid(obj1.optString("wx_pid"));
        medicalRecord.setUpdateTimestamp(obj1.optLong("update_time"));
        // update_time is kept both as the raw number and as text formatted by
        // DateUtils.formatTime; a missing key passes 0 to both.
        medicalRecord.setUpdateTime(DateUtils.formatTime(obj1.optLong("update_time")));
        medicalRecord.setSex(obj1.optString("sex"));
        medicalRecord.setDiagnosis(obj1.optString("bl"));
        medicalRecord.setStage(obj1.optString("lq"));
        medicalRecord.setAge(obj1.optString("age"));
        // The record's status reads is_input as an int, while each is_input_data entry below keeps
        // its own is_input as a string.
        medicalRecord.setStatus(obj1.optInt("is_input"));
        medicalRecord.setDoctorName(obj1.optString("zhuzhi"));
        // An absent or empty "fvd" stores a null first visit time instead of optLong's 0.
        if (TextUtils.isEmpty(obj1.optString("fvd"))) {
            medicalRecord.setFirstVisitTime(null);
        } else {
            medicalRecord.setFirstVisitTime(obj1.optLong("fvd"));
        }
        medicalRecord.setDatabase(obj1.optString("database"));

        org.json.JSONArray mArr = obj1.optJSONArray("is_input_data");
        List<PatientInputState> inputStatesList = new ArrayList<>();
        // Input states and labels always get a list, empty when their array is missing, so the
        // record never holds null for either.
        if (mArr != null && mArr.length() > 0) {

            for (int i = 0; i < mArr.length(); i++) {
                JSONObject jsonObject = mArr.getJSONObject(i);
                PatientInputState patientInputState = new PatientInputState();
                patientInputState.setC_id(jsonObject.optString("c_id"));
                patientInputState.setIs_input(jsonObject.optString("is_input"));
                inputStatesList.add(patientInputState);
            }
        }
        medicalRecord.setInputStates(inputStatesList);

        org.json.JSONArray labels = obj1.optJSONArray("label");
        List<PatientLabel2> patientLabels = new ArrayList<>();
        if (labels != null && labels.length() > 0) {
            for (int i = 0; i < labels.length(); i++) {
                JSONObject jsonObject = labels.getJSONObject(i);
                PatientLabel2 patientLabel = new PatientLabel2();
                patientLabel.setLabelName(jsonObject.optString("label_name"));
                patientLabel.setPid(jsonObject.optString("pid"));
                patientLabels.add(patientLabel);
            }
        }
        medicalRecord.setLabels(patientLabels);

        resp.setPatient(medicalRecord);
        org.json.JSONArray array = response.optJSONArray("data");
        // An empty or missing "data" returns here with the patient already set but setCaseItems
        // never called.
        if (array == null || array.length() == 0) {
            return resp;
        }
        ArrayList<CaseItem> itemList = new ArrayList<>();

        // Example: data [{id:"1", value:[{id:"2", value:[{id:"3"}]}]}] yields item 1, whose value
        // holds item 2, whose value holds item 3; item 3's value is never set.
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            CaseItem item = new CaseItem();
            item.setId(obj.optString("id"));
            item.setName(obj.optString("name"));
            item.setKey(obj.optString("key"));
            item.setType(obj.optString("type"));
            item.setAdd(obj.optInt("add"));
            // Only is_hidden equal to 1 sets the flag; any other value, or none, gives false.
            item.setIs_hidden(obj.optInt("is_hidden") == 1);
            item.setApp_form_single(obj.optString("app_form_single"));
            item.setData_id(obj.optString("data_id"));
            org.json.JSONArray subArray = obj.optJSONArray("value");
            // Unlike the patient lists, an item with no "value" children gets null here rather
            // than an empty list, so readers must check for null.
            if (subArray == null || subArray.length() == 0) {
                item.setValue(null);
            } else {
                ArrayList<CaseItem> subItemList = new ArrayList<>();
                for (int j = 0; j < subArray.length(); j++) {
                    JSONObject sub = subArray.getJSONObject(j);
                    CaseItem subItem = new CaseItem();
                    subItem.setId(sub.optString("id"));
                    subItem.setName(sub.optString("name"));
                    subItem.setKey(sub.optString("key"));
                    subItem.setType(sub.optString("type"));
                    subItem.setAdd(sub.optInt("add"));
                    subItem.setIs_hidden(sub.optInt("is_hidden") == 1);
                    org.json.JSONArray subValue = sub.optJSONArray("value");
                    subItem.setApp_form_single(sub.optString("app_form_single"));
                    subItem.setData_id(sub.optString("data_id"));
                    if(subValue==null||subValue.length()==0){
                        subItem.setValue(null);
                    }else {
                        ArrayList<CaseItem> subItemss = new ArrayList<>();
                        // Third-level entries are read flat and their own "value" arrays are
                        // ignored, so nesting stops at three levels.
                        for (int k=0;k<subValue.length();k++){
                            JSONObject subss = subValue.getJSONObject(k);
                            CaseItem subItemsValue = new CaseItem();
                            subItemsValue.setId(subss.optString("id"));
                            subItemsValue.setName(subss.optString("name"));
                            subItemsValue.setKey(subss.optString("key"));
                            subItemsValue.setType(subss.optString("type"));
                            subItemsValue.setAdd(subss.optInt("add"));
                            subItemsValue.setIs_hidden(subss.optInt("is_hidden") == 1);
                            subItemsValue.setApp_form_single(subss.optString("app_form_single"));
                            subItemsValue.setData_id(subss.optString("data_id"));
                            subItemss.add(subItemsValue);
                        }
                        subItem.setValue(subItemss);
                    }
                    subItemList.add(subItem);
                }
                item.setValue(subItemList);
            }
            itemList.add(item);
        }
        // itemList keeps the server's order at every level; nothing is sorted or de-duplicated.
        resp.setCaseItems(itemList);
        return resp;
    }
}
