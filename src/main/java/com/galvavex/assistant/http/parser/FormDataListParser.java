/*
 * Parses a form-definition reply into a FormDataListResponse. Each "data" entry becomes a FormData
 * holding its key, sort position, name, the integer value, input and field type codes, a required
 * flag and a current value. For entries that list choices, it also gets k and v pairs read from
 * "items".
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.FormData;
import com.galvavex.assistant.data.response.FormDataListResponse;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FormDataListParser extends BaseCallback<FormDataListResponse> {
    @Override
    public FormDataListResponse parseJson(JSONObject json) throws Exception {
        return parseFormDataList(json);
    }

    public FormDataListResponse parseFormDataList(JSONObject json) throws Exception {
        FormDataListResponse response = new FormDataListResponse();

        response.setCode(json.optInt("code"));
        response.setMessage(json.optString("message"));

        JSONArray data = json.optJSONArray("data");
        // An empty or missing "data" returns before setFormList, so the form list is set only when
        // at least one entry exists.
        if (data == null || data.length() == 0) {
            return response;
        }

        ArrayList<FormData> formList = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            FormData obj = new FormData();

            //遍历JSONArray里面的每一个对象
            JSONObject current = data.getJSONObject(i);
            obj.setKey(current.optString("key"));
            obj.setSort_pos(current.optString("sort_pos"));
            obj.setName(current.optString("name"));
            // value_type, input_type and field_type are kept as integers. A missing or non-numeric
            // value becomes 0.
            obj.setValue_type(current.optInt("value_type"));

            int neccessaryInt = current.optInt("neccessary");   //1必填，0非必要
            // Any value other than exactly 1, including 2 or a missing key that reads as 0, maps
            // to false.
            obj.setNeccessary(neccessaryInt == 1);
            obj.setInput_type(current.optInt("input_type"));
            obj.setField_type(current.optInt("field_type"));
            obj.setValue(current.optString("value"));


            JSONArray items = current.optJSONArray("items");
            // setItems is skipped when "items" is absent or empty, so such entries keep FormData's
            // initial items value instead of an empty list.
            if (items != null && items.length() > 0) {
                List<FormData.FormItem> itemList = new ArrayList<>();
                for (int j = 0; j < items.length(); j++) {
                    JSONObject itemJson = items.optJSONObject(j);
                    FormData.FormItem item = FormData.FormItem.build();
                    // Each option keeps its k and v strings, in the order the array lists them.
                    item.setK(itemJson.optString("k"));
                    item.setV(itemJson.optString("v"));
                    itemList.add(item);
                }

                obj.setItems(itemList);
            }

            //do not forget to add it to the data list!!!!
            formList.add(obj);
        }

        response.setFormList(formList);
        return response;
    }


}
