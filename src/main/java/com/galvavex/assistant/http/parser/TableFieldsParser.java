/*
 * Parses a form schema reply into a TableFieldsListResponse with three levels. Each "data" entry
 * becomes a TableFields whose "table" object gives the head (form id, front name, table name) and
 * whose "fields" array gives TableFieldItems. Each field's "field_value_mean" array then gives its
 * FieldItem options as mean and value pairs. parseJson delegates to parseResponse. Below the top
 * level every list is set, and a list is empty when its array is missing.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.FieldItem;
import com.galvavex.assistant.data.TableFieldHead;
import com.galvavex.assistant.data.TableFieldItems;
import com.galvavex.assistant.data.TableFields;
import com.galvavex.assistant.data.TableFieldsListResponse;
import com.galvavex.assistant.http.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 字段列表解析器
 */
public abstract class TableFieldsParser extends BaseCallback<TableFieldsListResponse>
{
    @Override
    public TableFieldsListResponse parseJson(JSONObject response) throws Exception
    {
        return parseResponse(response);
    }

    public TableFieldsListResponse parseResponse(JSONObject response) throws Exception
    {
        TableFieldsListResponse resp = new TableFieldsListResponse();
        resp.setCode(response.optInt("code"));
        resp.setMessage(response.optString("message"));

        JSONArray array = response.optJSONArray("data");
        // Only the top level returns early: a missing or empty "data" leaves the table list unset.
        if (array == null || array.length() == 0)
        {
            return resp;
        }
        List<TableFields> list = new ArrayList<>();
        // Example: one data entry with 2 fields, the first with 3 options, gives one TableFields
        // holding 2 TableFieldItems, with 3 FieldItem options on the first and none on the second.
        for (int i = 0; i < array.length(); i++)
        {
            TableFields tableFields = new TableFields();
            JSONObject object = array.optJSONObject(i);
            JSONObject table = object.optJSONObject("table");
            // 获取表头
            TableFieldHead head = new TableFieldHead();
            head.setForm_id(table.optString("form_id"));
            head.setFront_name(table.optString("front_name"));
            head.setTable_name(table.optString("table_name"));
            // The head and the fields are read independently, so an entry with no "fields" still
            // keeps its head.
            tableFields.setTable(head);
            // 获取该表头的字段
            JSONArray fields = object.optJSONArray("fields");
            ArrayList<TableFieldItems> itemsList = new ArrayList<>();
            // A missing or empty "fields" array yields an empty items list, so setFields always
            // receives a list.
            if (fields != null && fields.length() > 0)
            {
                for (int j = 0; j < fields.length(); j++)
                {
                    TableFieldItems fieldItems = new TableFieldItems();
                    JSONObject jsonObject = fields.optJSONObject(j);
                    fieldItems.setField_id(jsonObject.optString("field_id"));
                    fieldItems.setForm_id(jsonObject.optString("form_id"));
                    fieldItems.setField_key(jsonObject.optString("field_key"));
                    fieldItems.setField_name(jsonObject.optString("field_name"));
                    fieldItems.setField_value_type(jsonObject.optString("field_value_type"));
                    fieldItems.setType(jsonObject.optString("type"));

                    // 获取该字段下的备选项
                    JSONArray valuesMean = jsonObject.optJSONArray("field_value_mean");
                    List<FieldItem> fieldItemList = new ArrayList<>();
                    // Options follow the same rule: a field without "field_value_mean" gets an
                    // empty option list, never null.
                    if (valuesMean != null && valuesMean.length()>0)
                    {
                        for (int k = 0; k < valuesMean.length(); k++)
                        {
                            FieldItem fields_value = new FieldItem();
                            JSONObject jsonObject1 = valuesMean.optJSONObject(k);
                            fields_value.setMean(jsonObject1.optString("mean"));
                            fields_value.setValue(jsonObject1.optString("value"));
                            fieldItemList.add(fields_value);
                        }
                    }
                    fieldItems.setField_value_mean(fieldItemList);
                    itemsList.add(fieldItems);
                }
            }
            tableFields.setFields(itemsList);
            list.add(tableFields);
        }
        resp.setmTableFields(list);
        return resp;
    }
}
