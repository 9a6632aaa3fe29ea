package com.galvavex.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.galvavex.standin.StandInServer.ok;

/**
 * The case label paths: the doctor's labels (own ones and the department labels of the doctor's
 * department) listed, added, renamed, deleted, and put on cases. A case carries its labels in
 * cases[].label_ids.
 */
class LabelPaths {

    static void register(StandInServer s) {
        s.route("/Labels/Label_list", call -> {
            JSONArray normal = new JSONArray();
            JSONArray dynamic = new JSONArray();
            for (JSONObject label : visible(s, call.user())) {
                JSONObject value = new JSONObject(true);
                for (String field : new String[]{"id", "label_name", "userid", "addtime", "uptime", "depart", "is_default",
                        "remark", "rules", "rules_desc", "category"}) {
                    value.put(field, label.get(field));
                }
                value.put("group_id", s.find("users", "userid", label.getString("userid")).getString("group_id"));
                value.put("num", tagged(s, label.getString("id"), call.param("dbname")));
                ("1".equals(label.getString("category")) ? normal : dynamic).add(value);
            }
            JSONArray groups = new JSONArray();
            groups.add(new JSONObject(true).fluentPut("key", "普通标签").fluentPut("values", normal));
            groups.add(new JSONObject(true).fluentPut("key", "动态标签").fluentPut("values", dynamic));
            return ok(null).fluentPut("label", groups);
        });
        s.route("/Labels/LabelAdd", call -> {
            JSONObject label = add(s, call.user(), call.need("label_name"), "2".equals(call.param("label_type")) ? "2" : "1",
                    "1".equals(call.param("depart")) ? "1" : "0");
            return ok(new JSONObject().fluentPut("label_id", label.getString("id")));
        });
        s.route("/Labels/UpLabelAll", call -> {
            for (Object item : JSON.parseArray(call.need("data"))) {
                JSONObject change = (JSONObject) item;
                JSONObject label = label(s, call, change.getString("label_id"));
                label.put("label_name", change.getString("label_name"));
                label.put("uptime", StandInServer.now());
            }
            return ok("");
        });
        s.route("/Labels/Label_del", call -> {
            JSONObject label = label(s, call, call.need("label_id"));
            s.list("labels").remove(label);
            for (Object c : s.list("cases")) {
                ((JSONObject) c).getJSONArray("label_ids").remove(label.getString("id"));
            }
            return ok("");
        });
        s.route("/labels/Labeltosearch", call -> {
            List<String> labelIds = Arrays.asList(call.need("label_id").split(","));
            for (String id : labelIds) {
                label(s, call, id);
            }
            JSONArray cases = new JSONArray();
            if ("all".equals(call.param("label_all"))) {
                List<String> leftOut = Arrays.asList(call.param("filter_pid").split(","));
                for (Object c : s.list("cases")) {
                    JSONObject record = (JSONObject) c;
                    if (call.param("dbname").equals(record.getString("dbname")) && !leftOut.contains(record.getString("id"))
                            && CasePaths.meets(s, record, JSON.parseArray(call.need("forms")))) {
                        cases.add(record);
                    }
                }
            } else {
                JSONObject record = s.find("cases", "id", call.need("pid"));
                if (record == null) {
                    throw new StandInServer.Refusal(10001, "病历不存在");
                }
                cases.add(record);
            }
            for (Object c : cases) {
                JSONArray carried = ((JSONObject) c).getJSONArray("label_ids");
                for (String id : labelIds) {
                    if (!carried.contains(id)) {
                        carried.add(id);
                    }
                }
            }
            return ok(String.valueOf(cases.size()));
        });
        s.route("/Labels/GetAllDBLabel", call -> {
            JSONArray value = new JSONArray();
            for (JSONObject label : visible(s, call.user())) {
                value.add(new JSONObject(true).fluentPut("label_id", label.getString("id"))
                        .fluentPut("label_name", label.getString("label_name")));
            }
            JSONArray data = new JSONArray();
            for (Object name : call.user().getJSONArray("dbs")) {
                JSONObject db = s.find("databases", "dbname", (String) name);
                data.add(new JSONObject(true).fluentPut("db", new JSONObject(true).fluentPut("key", name)
                        .fluentPut("name", db.getString("disease_word"))).fluentPut("value", value));
            }
            return ok(data);
        });
    }

    /** The user's own labels and the department labels of doctors of the user's department. */
    /** A new label of the user's: category "1" normal or "2" dynamic, depart "1" for the department. */
    static JSONObject add(StandInServer s, JSONObject user, String name, String category, String depart) {
        JSONObject label = new JSONObject(true);
        label.put("id", s.nextId("labels"));
        label.put("label_name", name);
        label.put("userid", user.getString("userid"));
        label.put("category", category);
        label.put("rules", "");
        label.put("rules_desc", "");
        label.put("depart", depart);
        label.put("is_default", "0");
        label.put("remark", "");
        label.put("addtime", StandInServer.now());
        label.put("uptime", StandInServer.now());
        s.list("labels").add(label);
        return label;
    }

    static List<JSONObject> visible(StandInServer s, JSONObject user) {
        List<JSONObject> labels = new ArrayList<>();
        for (Object item : s.list("labels")) {
            JSONObject label = (JSONObject) item;
            JSONObject owner = s.find("users", "userid", label.getString("userid"));
            if (user.getString("userid").equals(label.getString("userid")) || "1".equals(label.getString("depart"))
                    && owner != null && user.getString("group_id").equals(owner.getString("group_id"))) {
                labels.add(label);
            }
        }
        return labels;
    }

    /** A label the user sees, or code 10001. */
    private static JSONObject label(StandInServer s, StandInServer.Call call, String id) {
        for (JSONObject label : visible(s, call.user())) {
            if (label.getString("id").equals(id)) {
                return label;
            }
        }
        throw new StandInServer.Refusal(10001, "标签不存在");
    }

    /** How many cases of the database carry the label. */
    private static int tagged(StandInServer s, String labelId, String dbname) {
        int count = 0;
        for (Object c : s.list("cases")) {
            JSONObject record = (JSONObject) c;
            count += dbname.equals(record.getString("dbname")) && record.getJSONArray("label_ids").contains(labelId) ? 1 : 0;
        }
        return count;
    }
}
