/*
 * Parses the label catalogue reply into a CaseLabelResponse. Each object in the "label" array
 * becomes a CaseLabel with a key and a list of CaseLabel.Data entries read from its "values"
 * array. Labels keep their grouping by key. Each entry carries its id, name, group, owner,
 * timestamps, department and default flags, remark, count, rules and category. parseJson delegates
 * to parseResponse.
 */
package com.galvavex.assistant.http.parser;

import android.text.TextUtils;

import com.galvavex.assistant.data.CaseLabel;
import com.galvavex.assistant.data.response.CaseLabelResponse;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 所有病历标签的数据解析
 */
public abstract class CaseLabelParser extends BaseCallback<CaseLabelResponse>
{
    @Override
    public CaseLabelResponse parseJson(JSONObject response) throws Exception
    {
        return parseResponse(response);
    }


    public CaseLabelResponse parseResponse(JSONObject response) throws Exception
    {
        CaseLabelResponse resp = new CaseLabelResponse();
        resp.setCode(response.optInt("code"));
        resp.setMessage(response.optString("message"));
        JSONArray array = response.optJSONArray("label");
        // A missing or empty "label" array returns before setLabelList, so the label list is left
        // unset rather than empty.
        if (array == null || array.length() == 0)
        {
            return resp;
        }

        List<CaseLabel> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
        {
            CaseLabel caseLabel = new CaseLabel();
            // getJSONObject throws on a non-object element, which fails the parse instead of
            // skipping that label.
            JSONObject object = array.getJSONObject(i);
            caseLabel.setKey(object.optString("key"));
            JSONArray values = object.optJSONArray("values");
            if (values == null || values.length() == 0)
            {
                // A key with no values gets an empty list: its callers read the size before any
                // null check.
                caseLabel.setValues(new ArrayList<CaseLabel.Data>());
            }
            else
            {
                List<CaseLabel.Data> datas = new ArrayList<>();
                for (int j = 0; j < values.length(); j++)
                {
                    CaseLabel.Data data = CaseLabel.Data.build();
                    JSONObject object1 = values.getJSONObject(j);
                    data.setId(object1.optString("id"));
                    data.setLabel_name(object1.optString("label_name"));
                    data.setGroup_id(object1.optString("group_id"));

                    data.setUserid(object1.optString("userid"));
                    data.setAddtime(object1.optString("addtime"));
                    data.setUptime(object1.optString("uptime"));
                    // depart is read as a number and is_default as text. optInt also accepts the
                    // string "1", but TextUtils.equals needs exactly "1", so a boolean true or
                    // "01" leaves is_default false.
                    data.setDepart(object1.optInt("depart") == 1);
                    data.setIs_default(TextUtils.equals("1",object1.optString("is_default")));
                    data.setRemark(object1.optString("remark"));

                    // num falls back to 0 when absent or not numeric.
                    data.setNum(object1.optInt("num"));
                    data.setRules(object1.optString("rules"));
                    data.setRules_desc(object1.optString("rules_desc"));

                    data.setCategory(object1.optString("category"));


                    datas.add(data);
                }
                caseLabel.setValues(datas);
            }
            list.add(caseLabel);
        }
        resp.setLabelList(list);
        return resp;
    }
}
