/*
 * Turns a reply's "data" array into a PatientBookListResponse with one PatientBook per element.
 * Text fields are copied as strings, while unread and screen become booleans. parseJson delegates
 * to parsePatientBooks, and a missing or empty array leaves only code and message set.
 */
package com.galvavex.assistant.http.parser;

import android.text.TextUtils;

import com.galvavex.assistant.data.PatientBook;
import com.galvavex.assistant.data.response.PatientBookListResponse;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PatientBookListParser extends BaseCallback<PatientBookListResponse> {

    @Override
    public PatientBookListResponse parseJson(JSONObject jsonObject) throws Exception {
        return parsePatientBooks(jsonObject);
    }

    public PatientBookListResponse parsePatientBooks(JSONObject jsonObject) throws Exception {
        PatientBookListResponse response = new PatientBookListResponse();

        response.setCode(jsonObject.optInt("code"));
        response.setMessage(jsonObject.optString("message"));
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray == null || jsonArray.length() == 0) {
            return response;
        }
        List<PatientBook> patientBooks = new ArrayList<PatientBook>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element should be a JSON object, because optJSONObject yields null otherwise
            // and the reads below need an object.
            JSONObject data = jsonArray.optJSONObject(i);
            PatientBook book = new PatientBook();
            book.setWx_pid(data.optString("wx_pid"));
            book.setImg(data.optString("img"));
            book.setTime(data.optString("time"));
            book.setContent(data.optString("content"));
            book.setName(data.optString("name"));
            // is_especially is kept as its raw string, not converted to a boolean like the two
            // flags that follow.
            book.setIs_especially(data.optString("is_especially"));
            // Only the exact string "Y" gives true. For example, "Y" becomes true, while "N", "y"
            // or a missing field become false. The same rule applies to screen.
            book.setUnread(TextUtils.equals("Y",data.optString("unread"))?true:false);
            book.setScreen(TextUtils.equals("Y",data.optString("screen"))?true:false);
            patientBooks.add(book);
        }
        response.setPatientBooks(patientBooks);
        return response;
    }
}
