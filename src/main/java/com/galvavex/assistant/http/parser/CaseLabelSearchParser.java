/*
 * Parses the same label reply shape into a flat list for search. Every entry under each label's
 * "values" array becomes one CaseLabelForSearch, and the grouping key is dropped. parseJson
 * delegates to parseResponse, and the list keeps the server's order, label by label.
 */
package com.galvavex.assistant.http.parser;

import android.text.TextUtils;

import com.galvavex.assistant.data.CaseLabelForSearch;
import com.galvavex.assistant.data.response.CaseLabelResponseForSearch;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CaseLabelSearchParser extends BaseCallback<CaseLabelResponseForSearch> {

    @Override
    public CaseLabelResponseForSearch parseJson(JSONObject response) throws Exception {
        return parseResponse(response);
    }


    public CaseLabelResponseForSearch parseResponse(JSONObject response) throws Exception {
        CaseLabelResponseForSearch resp = new CaseLabelResponseForSearch();
        resp.setCode(response.optInt("code"));
        resp.setMessage(response.optString("message"));
        JSONArray array = response.optJSONArray("label");
        // No labels means an early return with the label list left unset.
        if (array == null || array.length() == 0) {
            return resp;
        }

        List<CaseLabelForSearch> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // getJSONArray throws when "values" is absent or not an array, so each label object
            // must carry one; an empty array is just skipped.
            JSONArray valuesList = object.getJSONArray("values");
            if (valuesList == null || valuesList.length()<=0){
                continue;
            }
            // Example: labels with 2 and 3 values produce one list of 5 entries, first the 2 and
            // then the 3.
            for (int j = 0; j < valuesList.length(); j++) {
                CaseLabelForSearch data = new CaseLabelForSearch();
                JSONObject object1 = valuesList.getJSONObject(j);
                data.setId(object1.optString("id"));
                data.setLabel_name(object1.optString("label_name"));
                data.setGroup_id(object1.optString("group_id"));
                data.setUserid(object1.optString("userid"));

                data.setRules(object1.optString("rules"));
                data.setRules_desc(object1.optString("rules_desc"));
                data.setCategory(object1.optString("category"));

                data.setAddtime(object1.optString("addtime"));
                data.setUptime(object1.optString("uptime"));
                data.setDepart(object1.optInt("depart") == 1);
                // is_default is true only for the exact text "1", while depart above also takes a
                // numeric 1.
                data.setIs_default(TextUtils.equals("1", object1.optString("is_default")));
                data.setRemark(object1.optString("remark"));
                data.setNum(object1.optInt("num"));
                list.add(data);
            }

        }
        resp.setLabelList(list);
        return resp;
    }
}
