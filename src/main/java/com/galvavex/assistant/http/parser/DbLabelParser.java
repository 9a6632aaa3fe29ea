/*
 * Turns a JSON reply into a GetAllDbLabelResponse that holds a list of DbLabel entries, each
 * pairing a DbName with its list of DbLabelProperty values. parseJson is the BaseCallback hook and
 * hands the object straight to parseDbLabels, which can also be called directly. The class is
 * abstract, so callers subclass it to complete the callback.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.DbLabel;
import com.galvavex.assistant.data.DbLabelProperty;
import com.galvavex.assistant.data.DbName;
import com.galvavex.assistant.data.response.GetAllDbLabelResponse;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DbLabelParser extends BaseCallback<GetAllDbLabelResponse> {
    @Override // com.galvavex.assistant.http.BaseCallback
    public GetAllDbLabelResponse parseJson(JSONObject jsonObject) throws Exception {
        return parseDbLabels(jsonObject);
    }

    /**
     * code and message are read with opt getters, so a missing key gives 0 or an empty string
     * instead of an exception.
     */
    public GetAllDbLabelResponse parseDbLabels(JSONObject jsonObject) throws Exception {
        GetAllDbLabelResponse getAllDbLabelResponse = new GetAllDbLabelResponse();
        getAllDbLabelResponse.setCode(jsonObject.optInt("code"));
        getAllDbLabelResponse.setMessage(jsonObject.optString("message"));
        JSONArray dataArray = jsonObject.optJSONArray("data");
        // The label list is set only when data is a present, non-empty array; if it is missing or
        // empty the setter is never called and the response keeps its own default.
        if (dataArray != null) {
            if (dataArray.length() != 0) {
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < dataArray.length(); i++) {
                    DbLabel dbLabel = new DbLabel();
                    JSONObject itemObject = dataArray.optJSONObject(i);
                    JSONObject dbObject = itemObject.optJSONObject("db");
                    DbName dbName = new DbName();
                    dbName.setKey(dbObject.optString("key"));
                    dbName.setName(dbObject.optString("name"));
                    dbLabel.setDbName(dbName);
                    JSONArray valueArray = itemObject.optJSONArray("value");
                    // Unlike the outer list, each label's property list is always set, so a
                    // missing or empty value array leaves an empty list rather than an unset one.
                    ArrayList arrayList2 = new ArrayList();
                    if (valueArray != null && valueArray.length() > 0) {
                        for (int i2 = 0; i2 < valueArray.length(); i2++) {
                            DbLabelProperty dbLabelProperty = new DbLabelProperty();
                            JSONObject valueObject = valueArray.optJSONObject(i2);
                            dbLabelProperty.setLabel_id(valueObject.optString("label_id"));
                            dbLabelProperty.setLabel_name(valueObject.optString("label_name"));
                            arrayList2.add(dbLabelProperty);
                        }
                    }
                    dbLabel.setDbLabelProperties(arrayList2);
                    arrayList.add(dbLabel);
                }
                getAllDbLabelResponse.setDbLabels(arrayList);
            }
        }
        return getAllDbLabelResponse;
    }
}
