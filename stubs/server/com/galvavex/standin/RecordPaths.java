/*
 * Registers handlers on the given StandInServer for one case and everything attached to it: its
 * overview, collecting, deletion, form records and their HTML form pages, basic fields, photo
 * batches and labels. Each handler reads the call's parameters and looks up or edits JSON objects
 * in the server's named lists, such as "cases", "form_records", "case_imgs" and "labels". It then
 * returns either an ok(...) envelope or an HTML string. Form records and photo batches point to
 * their case through "pid", and RecordDel removes them along with it. Photo uploads depend on call
 * order: GetImgSign creates the batch and its sign, and RecordUpload finds that batch again by the
 * sign.
 */
package com.galvavex.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.galvavex.standin.StandInServer.ok;

/**
 * One case and what hangs on it: the case with its forms and overview, collecting, deleting, the form
 * records (with the form pages the app shows in a WebView), the basic fields, the photo batches and
 * their uploads, and the labels a case carries.
 */
class RecordPaths {

    static void register(StandInServer s) {
        s.route("/patients/Patients_info", call -> {
            JSONObject c = s.find("cases", "id", call.need("pid"), "病历不存在");
            JSONObject wx = null;
            for (Object w : s.list("wxpatients")) {
                wx = c.getString("id").equals(((JSONObject) w).getString("pid"))
                        && c.getString("dbname").equals(((JSONObject) w).getString("database")) ? (JSONObject) w : wx;
            }
            JSONObject patient = new JSONObject(true);
            for (String field : new String[]{"id", "name", "update_time", "sex", "bl", "lq", "age", "zhuzhi", "fvd"}) {
                patient.put(field, c.getString(field) == null ? "" : c.getString(field));
            }
            patient.put("wx_pid", wx == null ? "" : wx.getString("wx_pid"));
            patient.put("wx_img", wx == null ? "" : wx.getString("img"));
            patient.put("database", c.getString("dbname"));
            JSONArray states = new JSONArray();
            for (JSONObject batch : s.findAll("case_imgs", "pid", c.getString("id"))) {
                states.add(new JSONObject(true).fluentPut("c_id", batch.getString("id")).fluentPut("is_input", batch.getString("is_input")));
            }
            patient.put("is_input", states.isEmpty() ? 1 : 0);
            patient.put("is_input_data", states);
            JSONArray labels = new JSONArray();
            for (Object id : c.getJSONArray("label_ids")) {
                JSONObject label = s.find("labels", "id", (String) id);
                if (label != null) {
                    labels.add(new JSONObject(true).fluentPut("label_name", label.getString("label_name")).fluentPut("pid", c.getString("id")));
                }
            }
            patient.put("label", labels);
            JSONArray data = new JSONArray();
            JSONArray table = new JSONArray();
            for (JSONObject form : s.findAll("forms", "dbname", c.getString("dbname"))) {
                JSONArray records = records(s, c.getString("id"), form.getString("key"));
                JSONObject item = new JSONObject(true).fluentPut("key", form.getString("key")).fluentPut("name", form.getString("name"))
                        .fluentPut("type", "form").fluentPut("add", form.getIntValue("add"))
                        .fluentPut("is_hidden", form.getIntValue("is_hidden")).fluentPut("app_form_single", form.getString("app_form_single"))
                        .fluentPut("data_id", "1".equals(form.getString("app_form_single")) && !records.isEmpty()
                                ? records.getJSONObject(0).getString("id") : "0");
                JSONObject group = form.getString("group").isEmpty() ? null : StandInServer.find(data, "name", form.getString("group"));
                if (form.getString("group").isEmpty()) {
                    data.add(item);
                } else if (group == null) {
                    data.add(new JSONObject(true).fluentPut("name", form.getString("group")).fluentPut("key", "").fluentPut("type", "group")
                            .fluentPut("value", new JSONArray().fluentAdd(item)));
                } else {
                    group.getJSONArray("value").add(item);
                }
                JSONArray times = new JSONArray();
                for (Object r : records) {
                    JSONArray keys = new JSONArray();
                    for (Object f : form.getJSONArray("fields")) {
                        keys.add(new JSONObject(true).fluentPut("k", ((JSONObject) f).getString("name"))
                                .fluentPut("v", ((JSONObject) r).getJSONObject("values").getString(((JSONObject) f).getString("k"))));
                    }
                    times.add(new JSONObject(true).fluentPut("ctime", ((JSONObject) r).getLongValue("ctime"))
                            .fluentPut("data_id", ((JSONObject) r).getString("id")).fluentPut("value", keys));
                }
                table.add(new JSONObject(true).fluentPut("key", form.getString("key")).fluentPut("name", form.getString("name"))
                        .fluentPut("index", 0).fluentPut("mnut_table", times));
            }
            boolean collected = c.getJSONArray("collected_by").contains(call.user().getString("userid"));
            return ok(data).fluentPut("is_c", collected ? 1 : 0).fluentPut("patient", patient).fluentPut("data_table", table);
        });
        s.route("/Collection/Collection", call -> {
            JSONArray by = s.find("cases", "id", call.need("pid"), "病历不存在").getJSONArray("collected_by");
            String userid = call.user().getString("userid");
            by.remove(userid);
            if ("1".equals(call.need("status"))) {
                by.add(userid);
            }
            return ok(null);
        });
        s.route("/record/RecordDel", call -> {
            JSONObject c = s.find("cases", "id", call.need("pid"), "病历不存在");
            s.list("cases").remove(c);
            s.list("form_records").removeAll(s.findAll("form_records", "pid", c.getString("id")));
            s.list("case_imgs").removeAll(s.findAll("case_imgs", "pid", c.getString("id")));
            return ok(null);
        });
        s.route("/patients/FormDateList", call -> {
            JSONArray list = new JSONArray();
            for (Object r : records(s, s.find("cases", "id", call.need("pid"), "病历不存在").getString("id"), call.need("table_name"))) {
                list.add(new JSONObject(true).fluentPut("ctime", ((JSONObject) r).getString("ctime")).fluentPut("data_id", ((JSONObject) r).getString("id")));
            }
            return ok(list);
        });
        s.route("/record/DelFormData", call -> {
            JSONObject record = s.find("form_records", "id", call.need("data_id"), "记录不存在");
            if (!record.getString("pid").equals(call.need("pid")) || !record.getString("form").equals(call.need("table_name"))) {
                throw new StandInServer.Refusal(20003, "记录不存在");
            }
            s.list("form_records").remove(record);
            return ok(null);
        });
        s.route("/record/GetPatientsInfo", call -> {
            JSONObject record = s.find("form_records", "id", call.need("data_id"), "记录不存在");
            StringBuilder page = new StringBuilder("<html><body>");
            for (Object f : s.find("forms", "key", call.need("table_name"), "表单不存在").getJSONArray("fields")) {
                page.append("<p>").append(((JSONObject) f).getString("name")).append(": ")
                        .append(record.getJSONObject("values").getString(((JSONObject) f).getString("k"))).append("</p>");
            }
            return page.append(button("关闭", "2")).append(button("删除", "3")).append(button("编辑", "4")).append("</body></html>").toString();
        });
        // The form page: shows the fields of a form record (none for a new one: action add or no id; the case itself for form "home"); posted back with save=1 it stores them
        s.route("/htdocs/htdocs", call -> {
            boolean home = "home".equals(call.need("form"));
            JSONArray fields = home ? s.list("basic_fields") : s.find("forms", "key", call.param("form"), "表单不存在").getJSONArray("fields");
            String key = home ? "key" : "k";
            String pid = home ? call.need("id") : call.need("pid");
            JSONObject c = s.find("cases", "id", pid, "病历不存在");
            JSONObject values = home ? c : "add".equals(call.param("action")) || call.param("id").isEmpty() ? null : s.find("form_records", "id", call.need("id"), "记录不存在").getJSONObject("values");
            if ("1".equals(call.param("save"))) {
                if (values == null) {
                    values = new JSONObject(true);
                    s.list("form_records").add(new JSONObject(true).fluentPut("id", s.nextId("form_records")).fluentPut("pid", pid)
                            .fluentPut("form", call.param("form")).fluentPut("ctime", StandInServer.now()).fluentPut("values", values));
                }
                for (Object f : fields) {
                    values.put(((JSONObject) f).getString(key), call.param(((JSONObject) f).getString(key)));
                }
                c.put("update_time", StandInServer.now());
                return "<html><body><script>JsInterface.form_event_function('1');</script></body></html>";
            }
            StringBuilder page = new StringBuilder("<html><body><form method='post'>");
            for (Map.Entry<String, String> p : call.params.entrySet()) {
                page.append("<input type='hidden' name='").append(p.getKey()).append("' value='").append(p.getValue()).append("'>");
            }
            for (Object f : fields) {
                String k = ((JSONObject) f).getString(key);
                page.append("<p>").append(((JSONObject) f).getString("name")).append(" <input name='").append(k).append("' value='")
                        .append(values == null || values.getString(k) == null ? "" : values.getString(k)).append("'></p>");
            }
            return page.append("<button name='save' value='1'>保存</button></form></body></html>").toString();
        });
        s.route("/patients/PatientsBasic", call -> {
            JSONObject c = call.param("p_id").isEmpty() ? new JSONObject() : s.find("cases", "id", call.param("p_id"), "病历不存在");
            JSONArray list = new JSONArray();
            for (Object f : s.list("basic_fields")) {
                JSONObject field = (JSONObject) ((JSONObject) f).clone();
                field.put("sort_pos", String.valueOf(list.size()));
                field.put("value", c.getString(field.getString("key")) == null ? "" : c.getString(field.getString("key")));
                list.add(field);
            }
            return ok(list);
        });
        s.route("/record/PatientsUpdata", call -> {
            String dbname = call.param("database").isEmpty() ? call.need("dbname") : call.param("database");
            JSONObject c = call.param("p_id").isEmpty() ? null : s.find("cases", "id", call.param("p_id"), "病历不存在");
            JSONObject values = new JSONObject();
            for (Object f : JSON.parseArray(call.need("data"))) {
                values.put(((JSONObject) f).getString("name"), ((JSONObject) f).getString("value"));
            }
            String name = values.getString("name");
            if (!"Y".equals(call.param("force")) && name != null && (c == null || !name.equals(c.getString("name")))) {
                JSONArray same = new JSONArray();
                for (JSONObject other : s.findAll("cases", "dbname", dbname)) {
                    if (name.equals(other.getString("name"))) {
                        same.add(new JSONObject(true).fluentPut("name", name).fluentPut("sex", other.getString("sex"))
                                .fluentPut("idcard", "").fluentPut("hnum", other.getString("id")).fluentPut("znum", ""));
                    }
                }
                if (!same.isEmpty()) {
                    return ok(null).fluentPut("hassame", "Y").fluentPut("info", same).fluentPut("name", name)
                            .fluentPut("disease_word", s.find("databases", "dbname", dbname).getString("disease_word"));
                }
            }
            if (c == null) {
                c = newCase(s, call, dbname);
            }
            for (Object f : s.list("basic_fields")) {
                String key = ((JSONObject) f).getString("key");
                if (values.containsKey(key)) {
                    c.put(key, values.getString(key));
                }
            }
            c.put("update_time", StandInServer.now());
            return ok(null).fluentPut("pid", c.getString("id"));
        });
        s.route("/caseImgs/CaseImgList", call -> {
            JSONArray list = new JSONArray();
            for (JSONObject batch : s.findAll("case_imgs", "pid", s.find("cases", "id", call.need("pid"), "病历不存在").getString("id"))) {
                JSONArray urls = new JSONArray();
                for (Object url : batch.getJSONArray("imgs")) {
                    String full = ((String) url).startsWith("/") ? s.baseUrl() + url : (String) url;
                    urls.add(new JSONObject(true).fluentPut("smImg", full).fluentPut("bigImg", full));
                }
                list.add(0, new JSONObject(true).fluentPut("id", batch.getString("id")).fluentPut("addtime", batch.getString("addtime"))
                        .fluentPut("is_input", batch.getString("is_input")).fluentPut("userid", batch.getString("userid"))
                        .fluentPut("nickname", s.find("users", "userid", batch.getString("userid")).getString("nickname"))
                        .fluentPut("timestamp", batch.getString("timestamp")).fluentPut("img_url", urls));
            }
            return ok(list);
        });
        s.route("/caseImgs/CaseImgDel", call -> {
            JSONObject batch = s.find("case_imgs", "id", call.need("c_id"));
            if (batch == null || !batch.getString("userid").equals(call.user().getString("userid"))) {
                throw new StandInServer.Refusal(10004, "只能删除自己上传的照片");
            }
            if ("1".equals(call.need("type")) && Long.parseLong(StandInServer.now()) - batch.getLongValue("addtime") > 600) {
                throw new StandInServer.Refusal(10004, "上传超过十分钟，不能删除");
            }
            s.list("case_imgs").remove(batch);
            return ok(null);
        });
        // A batch of photos: a new case first in type 1, then the sign that the upload of the batch carries
        s.route("/caseimgs/GetImgSign", call -> {
            JSONObject c = "1".equals(call.need("type")) ? newCase(s, call, call.need("dbname")) : s.find("cases", "id", call.need("pid"), "病历不存在");
            JSONObject batch = new JSONObject(true).fluentPut("id", s.nextId("case_imgs")).fluentPut("pid", c.getString("id"))
                    .fluentPut("userid", call.user().getString("userid")).fluentPut("addtime", StandInServer.now())
                    .fluentPut("timestamp", call.need("timestamp")).fluentPut("sign", UUID.randomUUID().toString().replace("-", ""))
                    .fluentPut("is_input", "3").fluentPut("imgs", new JSONArray());
            s.list("case_imgs").add(batch);
            return ok(null).fluentPut("pid", c.getString("id")).fluentPut("sign", batch.getString("sign"));
        });
        s.route("/caseimgs/RecordUpload", call -> {
            JSONObject batch = s.find("case_imgs", "sign", call.need("sign"));
            if (batch == null || !batch.getString("pid").equals(call.need("pid"))) {
                throw new StandInServer.Refusal(10001, "签名无效");
            }
            if (call.files.isEmpty() || call.files.values().stream().anyMatch(f -> f.length == 0)) {
                throw new StandInServer.Refusal(10001, "图片为空，请重新上传");
            }
            for (int i = 1; call.files.containsKey("img" + i); i++) {
                batch.getJSONArray("imgs").add(s.keep(call.files.get("img" + i), call.fileNames.get("img" + i)));
            }
            batch.put("is_input", "0");
            s.find("cases", "id", batch.getString("pid"), "病历不存在").put("update_time", StandInServer.now());
            return ok(null);
        });
        s.route("/labels/labelpatient", call -> {
            JSONObject c = s.find("cases", "id", call.need("pid"), "病历不存在");
            JSONArray list = new JSONArray();
            for (JSONObject label : tags(s, call.user())) {
                list.add(new JSONObject(true).fluentPut("label_id", label.getString("id")).fluentPut("label_name", label.getString("label_name"))
                        .fluentPut("in", c.getJSONArray("label_ids").contains(label.getString("id")) ? "Y" : "N"));
            }
            return ok(list);
        });
        s.route("/labels/labeltopatient", call -> {
            JSONObject c = s.find("cases", "id", call.need("pid"), "病历不存在");
            JSONArray ids = c.getJSONArray("label_ids");
            for (JSONObject label : tags(s, call.user())) {
                ids.remove(label.getString("id"));
            }
            for (String id : call.param("label_id").split(",")) {
                if (!id.isEmpty() && !ids.contains(id)) {
                    ids.add(id);
                }
            }
            for (Object name : JSON.parseArray(call.param("label_names").isEmpty() ? "[]" : call.param("label_names"))) {
                ids.add(LabelPaths.add(s, call.user(), (String) name, "1", "0").getString("id"));
            }
            return ok(null);
        });
    }

    /** The labels a doctor tags cases with by hand: the normal ones among those the doctor sees (own and the department's). */
    private static List<JSONObject> tags(StandInServer s, JSONObject user) {
        List<JSONObject> labels = LabelPaths.visible(s, user);
        labels.removeIf(label -> !"1".equals(label.getString("category")));
        return labels;
    }

    private static JSONObject newCase(StandInServer s, StandInServer.Call call, String dbname) {
        JSONObject c = new JSONObject(true).fluentPut("id", s.nextId("cases")).fluentPut("dbname", dbname).fluentPut("name", "")
                .fluentPut("sex", "").fluentPut("age", "").fluentPut("bl", "").fluentPut("lq", "").fluentPut("update_time", StandInServer.now())
                .fluentPut("userid", call.user().getString("userid")).fluentPut("add_time", StandInServer.now())
                .fluentPut("label_ids", new JSONArray()).fluentPut("collected_by", new JSONArray());
        s.list("cases").add(c);
        return c;
    }

    /** The records of one form of a case, newest first. */
    private static JSONArray records(StandInServer s, String pid, String form) {
        JSONArray list = new JSONArray();
        for (JSONObject r : s.findAll("form_records", "pid", pid)) {
            if (form.equals(r.getString("form"))) {
                list.add(r);
            }
        }
        list.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("ctime"), ((JSONObject) a).getLongValue("ctime")));
        return list;
    }

    private static String button(String text, String code) {
        return "<button onclick=\"JsInterface.form_event_function('" + code + "')\">" + text + "</button>";
    }
}
