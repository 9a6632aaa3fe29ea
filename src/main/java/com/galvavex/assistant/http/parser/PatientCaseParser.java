/*
 * Builds a PatientCaseResponse from a reply with two independent parts: an optional "book_info"
 * object about one patient, and a "data" array of matched cases. book_info is parsed first and is
 * set even when "data" is missing or empty, so a response can carry book info without any case
 * list. Each case keeps update_time in two forms, the raw string and a text produced by
 * DateUtils.formatTime. Each case's labels come from its own "label" array.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.PatientBookInfo;
import com.galvavex.assistant.data.PatientCase;
import com.galvavex.assistant.data.response.PatientCaseResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.utils.DateUtils;
import com.galvavex.entity.PatientLabel2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PatientCaseParser extends BaseCallback<PatientCaseResponse> {

    @Override
    public PatientCaseResponse parseJson(JSONObject jsonObject) throws Exception {
        return parsePatientCases(jsonObject);
    }

    public PatientCaseResponse parsePatientCases(JSONObject jsonObject) throws Exception {
        PatientCaseResponse response = new PatientCaseResponse();

        response.setCode(jsonObject.optInt("code"));
        response.setMessage(jsonObject.optString("message"));
        // book_info is optional: when it is absent, setBookInfo is never called.
        JSONObject object = jsonObject.optJSONObject("book_info");
        if (object != null) {
            PatientBookInfo bookInfo = new PatientBookInfo();
            bookInfo.setWx_pid(object.optString("wx_pid"));
            bookInfo.setBook_name(object.optString("book_name"));
            bookInfo.setBook_relation(object.optString("book_relation"));
            bookInfo.setBook_phone(object.optString("book_phone"));
            bookInfo.setBook_idcard(object.optString("book_idcard"));
            bookInfo.setBook_hnum(object.optString("book_hnum"));
            bookInfo.setBook_znum(object.optString("book_znum"));
            // Only a book_sex of 2 gives 女. Any other value, including a missing field read as 0,
            // gives 男. The case sex below follows the same rule.
            bookInfo.setBook_sex(object.optInt("book_sex")==2?"女":"男");
            response.setBookInfo(bookInfo);
        }

        // This check runs after book_info has been handled, so an empty case list does not discard
        // the book info.
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray == null || jsonArray.length() == 0) {
            return response;
        }

        List<PatientCase> patientCases = new ArrayList<PatientCase>();
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject data = jsonArray.optJSONObject(i);
            PatientCase case1 = new PatientCase();
            case1.setId(data.optString("id"));
            case1.setSex(data.optInt("sex") == 2 ? "女" : "男");
            case1.setUpdate_time(data.optString("update_time"));
            // The same update_time field is read again as a long, giving 0 if it is missing or
            // non-numeric, and passed to DateUtils.formatTime. The raw string from the line above
            // is kept alongside it.
            case1.setUpdate_time_str(DateUtils.formatTime(data.optLong("update_time")));
            case1.setName((data.optString("name")));
            case1.setAge((data.optString("age")));
            case1.setLq((data.optString("lq")));
            case1.setBl((data.optString("bl")));
            case1.setDisease_word((data.optString("disease_word")));
            case1.setSame((data.optString("same")));
            case1.setGltype((data.optString("gltype")));
            case1.setDatabase((data.optString("database")));
            JSONArray jsonArray1 = data.optJSONArray("label");
            List<PatientLabel2> labels = new ArrayList<PatientLabel2>();
            // A missing "label" array leaves the list empty. A present one adds one PatientLabel2
            // per element, keeping only pid and label_name.
            if (jsonArray1 != null) {
                for (int j = 0; j < jsonArray1.length(); j++) {
                    // Each label element should be an object, because optJSONObject returns null
                    // otherwise.
                    JSONObject object1 = jsonArray1.optJSONObject(j);
                    PatientLabel2 label2 = new PatientLabel2();
                    label2.setPid(object1.optString("pid"));
                    label2.setLabelName(object1.optString("label_name"));
                    labels.add(label2);
                }
            }
            // Every case receives a non-null label list, which is empty when no labels were sent.
            case1.setLabel(labels);
            patientCases.add(case1);
        }
        response.setMatchCaseList(patientCases);
        return response;
    }
}
