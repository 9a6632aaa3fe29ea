package com.galvavex.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.galvavex.standin.StandInServer.ok;

/**
 * The WeChat follow-up patients of the signed-in doctor: their groups (the first, "未分组", holds those in
 * none), special attention, profile, remark, message screening, the link to a case record, the records
 * they uploaded (entered into the linked case as a photo batch of case_imgs) and the surveys they filled.
 */
class PatientPaths {

    static void register(StandInServer s) {
        s.route("/subgroup/lists", call -> {
            List<JSONObject> patients = new ArrayList<>();
            int unlinked = 0;
            for (JSONObject p : patients(s, call)) {
                unlinked += linked(p) ? 0 : 1;
                if (shown(s, p, call)) {
                    patients.add(p);
                }
            }
            JSONObject mover = s.find("wxpatients", "wx_pid", call.param("wx_pid"));
            JSONArray groups = new JSONArray();
            List<JSONObject> all = new ArrayList<>();
            all.add(new JSONObject().fluentPut("sub_gid", "0").fluentPut("userid", call.user().getString("userid"))
                    .fluentPut("sub_gname", "未分组"));
            all.addAll(mine(s, "subgroups", call));
            for (JSONObject g : all) {
                JSONArray members = new JSONArray();
                for (JSONObject p : patients) {
                    if (groupOf(p).equals(g.getString("sub_gid"))) {
                        members.add(new JSONObject(true).fluentPut("wx_pid", p.get("wx_pid")).fluentPut("name", p.get("name"))
                                .fluentPut("img", p.get("img")).fluentPut("disease", p.get("disease"))
                                .fluentPut("addtime", date(p.getString("addtime"), "yyyy-MM-dd")).fluentPut("sex", p.get("sex"))
                                .fluentPut("qxguanzhu", p.get("qxguanzhu")).fluentPut("is_especially", p.get("is_especially")));
                    }
                }
                groups.add(new JSONObject(true).fluentPut("sub_gid", g.get("sub_gid")).fluentPut("userid", g.get("userid"))
                        .fluentPut("sub_gname", g.get("sub_gname")).fluentPut("pnum", String.valueOf(members.size()))
                        .fluentPut("in_subgroup", mover != null && groupOf(mover).equals(g.getString("sub_gid")) ? "Y" : "N")
                        .fluentPut("patients", members));
            }
            return ok(groups).fluentPut("glnum", String.valueOf(patients.size())).fluentPut("num", unlinked);
        });
        s.route("/subgroup/add", call -> {
            long max = 0;
            for (Object g : s.list("subgroups")) {
                max = Math.max(max, ((JSONObject) g).getLongValue("sub_gid"));
            }
            s.list("subgroups").add(new JSONObject(true).fluentPut("sub_gid", String.valueOf(max + 1))
                    .fluentPut("userid", call.user().getString("userid")).fluentPut("sub_gname", call.need("sub_gname")));
            return ok(null);
        });
        s.route("/subgroup/del", call -> {
            JSONObject group = group(s, call);
            s.list("subgroups").remove(group);
            for (JSONObject p : patients(s, call)) {
                if (groupOf(p).equals(group.getString("sub_gid"))) {
                    p.put("sub_gid", "");
                }
            }
            return ok(null);
        });
        s.route("/subgroup/edit", call -> {
            group(s, call).put("sub_gname", call.need("sub_gname"));
            return ok(null);
        });
        s.route("/subgroup/patient", call -> {
            String gid = call.need("sub_gid");
            patient(s, call).put("sub_gid", gid.equals("0") ? "" : group(s, call).getString("sub_gid"));
            return ok(null);
        });
        s.route("/Especially/EspeciallyList", call -> {
            JSONArray list = new JSONArray();
            for (JSONObject p : patients(s, call)) {
                if ("1".equals(p.getString("is_especially"))) {
                    list.add(new JSONObject(true).fluentPut("addtime", date(p.getString("especially_time"), "yyyy-MM-dd"))
                            .fluentPut("sex", p.get("sex")).fluentPut("disease", p.get("disease")).fluentPut("wx_img", p.get("img"))
                            .fluentPut("wx_pid", p.get("wx_pid")).fluentPut("wx_username", p.get("name")));
                }
            }
            return ok(list);
        });
        // wx_pid is one id or a comma list (patients picked in PatientListActivity)
        s.route("/Especially/EspeciallyUP", call -> {
            for (String wxPid : call.need("wx_pid").split(",")) {
                JSONObject p = patient(s, call, wxPid);
                p.put("is_especially", "1".equals(call.param("is_especially")) ? "1" : "0");
                p.put("especially_time", StandInServer.now());
            }
            return ok(null);
        });
        // patients without a linked case, newest month first (a month without such patients is left out)
        s.route("/wxpatients/lists", call -> {
            Map<String, JSONArray> months = new LinkedHashMap<>();
            List<JSONObject> patients = patients(s, call);
            patients.sort((a, b) -> Long.compare(b.getLongValue("addtime"), a.getLongValue("addtime")));
            for (JSONObject p : patients) {
                if (!linked(p)) {
                    int matches = matches(s, call, p).size();
                    months.computeIfAbsent(date(p.getString("addtime"), "yyyy年MM月"), m -> new JSONArray())
                            .add(new JSONObject(true).fluentPut("wx_pid", p.get("wx_pid")).fluentPut("name", p.get("name"))
                                    .fluentPut("addtime", p.get("addtime")).fluentPut("img", p.get("img"))
                                    .fluentPut("msg", matches > 0 ? matches + "份病历姓名一致" : "未关联病历")
                                    .fluentPut("haspid", matches > 0 ? "Y" : "N"));
                }
            }
            JSONArray data = new JSONArray();
            months.forEach((month, list) -> data.add(new JSONObject(true).fluentPut("date", month).fluentPut("patients", list)));
            return ok(data);
        });
        s.route("/wxpatients/info", call -> {
            JSONObject p = patient(s, call);
            JSONObject c = linkedCase(s, p);
            JSONObject group = s.find("subgroups", "sub_gid", groupOf(p));
            JSONArray labels = new JSONArray();
            for (Object id : c == null ? new JSONArray() : c.getJSONArray("label_ids")) {
                labels.add(new JSONObject().fluentPut("label_name", s.find("labels", "id", (String) id).getString("label_name")));
            }
            List<JSONObject> schedules = s.findAll("schedules", "wx_pid", p.getString("wx_pid"));
            List<JSONObject> plans = s.findAll("patientplans", "wx_pid", p.getString("wx_pid"));
            JSONObject plan = plans.isEmpty() ? null : s.find("followupplans", "fp_id", plans.get(plans.size() - 1).getString("fp_id"));
            JSONObject data = new JSONObject(true);
            for (String field : new String[]{"database", "wx_pid", "name", "sex", "age", "pid", "img", "addtime", "phone",
                    "relation", "comment", "is_especially"}) {
                data.put(field, p.get(field));
            }
            return ok(data.fluentPut("gl_name", c == null ? "" : c.getString("name"))
                    .fluentPut("sub_gname", group == null ? "未分组" : group.getString("sub_gname"))
                    .fluentPut("haspid", matches(s, call, p).isEmpty() ? "N" : "Y")
                    .fluentPut("fp_name", plan == null ? "" : plan.getString("fp_name"))
                    .fluentPut("shech_num", schedules.size())
                    .fluentPut("shech_name", schedules.isEmpty() ? "" : schedules.get(0).getString("schedule_name"))
                    .fluentPut("upImg_num", s.findAll("patient_uploads", "wx_pid", p.getString("wx_pid")).size())
                    .fluentPut("survey_num", s.findAll("patient_surveys", "wx_pid", p.getString("wx_pid")).size())
                    .fluentPut("label", labels));
        });
        s.route("/wxpatients/updatecomment", call -> {
            patient(s, call).put("comment", call.param("comment"));
            return ok(null);
        });
        // without screen: the patient's messages are screened or not; with screen=Y|N: set it
        s.route("/wxpatients/screenstatus", call -> {
            JSONObject p = patient(s, call);
            if (!call.param("screen").isEmpty()) {
                p.put("screen", "Y".equals(call.param("screen")) ? "Y" : "N");
            }
            return ok(new JSONObject().fluentPut("screen", p.getString("screen")));
        });
        // haslu=Y when records the patient uploaded were already entered into a case (name: that case's)
        s.route("/wxpatients/checkenter", call -> {
            for (JSONObject u : s.findAll("patient_uploads", "wx_pid", patient(s, call).getString("wx_pid"))) {
                if ("3".equals(u.getString("status"))) {
                    return ok(null).fluentPut("haslu", "Y").fluentPut("name", s.find("cases", "id", u.getString("pid")).getString("name"));
                }
            }
            return ok(null).fluentPut("haslu", "N").fluentPut("name", "");
        });
        // cases of the doctor's databases with the patient's name; same = how many of name, sex, age agree
        s.route("/wxpatients/casematch", call -> {
            JSONObject p = patient(s, call);
            JSONArray data = new JSONArray();
            for (JSONObject c : matches(s, call, p)) {
                int same = 1 + (c.getString("sex").equals(p.getString("sex")) ? 1 : 0) + (c.getString("age").equals(p.getString("age")) ? 1 : 0);
                JSONArray labels = new JSONArray();
                for (Object id : c.getJSONArray("label_ids")) {
                    labels.add(new JSONObject(true).fluentPut("pid", c.get("id"))
                            .fluentPut("label_name", s.find("labels", "id", (String) id).getString("label_name")));
                }
                data.add(new JSONObject(true).fluentPut("id", c.get("id")).fluentPut("sex", c.get("sex"))
                        .fluentPut("update_time", c.get("update_time")).fluentPut("name", c.get("name")).fluentPut("age", c.get("age"))
                        .fluentPut("lq", c.get("lq")).fluentPut("bl", c.get("bl"))
                        .fluentPut("disease_word", s.find("databases", "dbname", c.getString("dbname")).getString("disease_word"))
                        .fluentPut("same", String.valueOf(same)).fluentPut("database", c.get("dbname")).fluentPut("label", labels));
            }
            JSONObject book = new JSONObject(true).fluentPut("wx_pid", p.get("wx_pid")).fluentPut("book_name", p.get("name"))
                    .fluentPut("book_relation", p.get("relation")).fluentPut("book_phone", p.get("phone")).fluentPut("book_sex", p.get("sex"));
            for (String field : new String[]{"book_idcard", "book_hnum", "book_znum"}) {
                book.put(field, p.getString(field) == null ? "" : p.get(field));
            }
            return ok(data).fluentPut("book_info", book);
        });
        s.route("/wxpatients/dblist", call -> {
            JSONArray data = new JSONArray();
            for (Object name : call.user().getJSONArray("dbs")) {
                data.add(new JSONObject(true).fluentPut("database", name)
                        .fluentPut("disease_word", s.find("databases", "dbname", (String) name).getString("disease_word")));
            }
            return ok(data);
        });
        // links the case; a case linked to another patient answers hasguan=Y until qxforce=Y moves the link
        s.route("/wxpatients/casepatient", call -> {
            JSONObject p = patient(s, call);
            JSONObject c = s.find("cases", "id", call.need("pid"));
            if (c == null || !c.getString("dbname").equals(call.need("database")) || !call.user().getJSONArray("dbs").contains(c.getString("dbname"))) {
                throw new StandInServer.Refusal(20003, "病历不存在");
            }
            for (JSONObject other : patients(s, call)) {
                if (other != p && c.getString("id").equals(other.getString("pid")) && c.getString("dbname").equals(other.getString("database"))) {
                    if (!"Y".equals(call.param("qxforce"))) {
                        return ok(null).fluentPut("hasguan", "Y").fluentPut("wx_username", other.get("name")).fluentPut("wx_img", other.get("img"));
                    }
                    other.put("pid", "");
                    other.put("database", "");
                }
            }
            p.put("pid", c.getString("id"));
            p.put("database", c.getString("dbname"));
            return ok(null).fluentPut("hasguan", "N");
        });
        s.route("/record/PatientsUpImgList", call -> {
            List<JSONObject> uploads = s.findAll("patient_uploads", "wx_pid", patient(s, call).getString("wx_pid"));
            uploads.sort((a, b) -> Long.compare(b.getLongValue("case_time"), a.getLongValue("case_time")));
            JSONArray data = new JSONArray();
            for (JSONObject u : uploads) {
                JSONArray imgs = new JSONArray();
                for (Object img : u.getJSONArray("imgs")) {
                    imgs.add(new JSONObject(true).fluentPut("smImg", s.baseUrl() + img).fluentPut("bigImg", s.baseUrl() + img));
                }
                data.add(new JSONObject(true).fluentPut("id", u.get("id")).fluentPut("case_time", u.get("case_time"))
                        .fluentPut("case_type", u.get("case_type")).fluentPut("case_type_input", u.get("case_type_input"))
                        .fluentPut("case_comment", u.get("case_comment")).fluentPut("status", u.get("status")).fluentPut("case_img", imgs));
            }
            return ok(data);
        });
        s.route("/record/PatientsUpImgConfig", call -> ok(s.list("upload_case_types")));
        // type 1: the uploads (id, a comma list) go into the patient's linked case as one photo batch each
        s.route("/record/PatientsInputCase", call -> {
            JSONObject p = patient(s, call);
            JSONObject c = linkedCase(s, p);
            if (c == null) {
                throw new StandInServer.Refusal(10001, "该患者还未关联病历");
            }
            for (String id : call.need("id").split(",")) {
                JSONObject u = s.find("patient_uploads", "id", id);
                if (u == null || !u.getString("wx_pid").equals(p.getString("wx_pid"))) {
                    throw new StandInServer.Refusal(20003, "资料不存在");
                }
                if (!"3".equals(u.getString("status"))) {
                    u.put("status", "3");
                    u.put("pid", c.getString("id"));
                    s.list("case_imgs").add(new JSONObject(true).fluentPut("id", s.nextId("case_imgs")).fluentPut("pid", c.getString("id"))
                            .fluentPut("userid", call.user().getString("userid")).fluentPut("addtime", StandInServer.now())
                            .fluentPut("timestamp", StandInServer.now() + "000").fluentPut("sign", "upload" + id)
                            .fluentPut("is_input", "1").fluentPut("imgs", u.getJSONArray("imgs")));
                }
            }
            return ok(null);
        });
        s.route("/survey/PatientsSL", call -> {
            JSONArray data = new JSONArray();
            for (JSONObject t : s.findAll("patient_surveys", "wx_pid", patient(s, call).getString("wx_pid"))) {
                data.add(new JSONObject(true).fluentPutAll(t).fluentPut("survey_url", s.baseUrl() + "/survey/answer?id=" + t.get("id"))
                        .fluentPut("followupplan_url", s.baseUrl() + "/followupplan/preview?fp_id=" + t.get("qp_id")));
            }
            return ok(data);
        });
        // the page of a filled survey that PatientTableAdapter opens
        s.route("/survey/answer", call -> {
            JSONObject t = s.find("patient_surveys", "id", call.param("id"));
            if (t == null) {
                throw new StandInServer.Refusal(20003, "调查表不存在");
            }
            StringBuilder page = new StringBuilder("<html><body><h3>" + t.getString("name") + "</h3>");
            for (Object answer : t.getJSONArray("answers")) {
                page.append("<p>").append(answer).append("</p>");
            }
            return page.append("</body></html>").toString();
        });
    }

    /** The signed-in doctor's patients. */
    private static List<JSONObject> patients(StandInServer s, StandInServer.Call call) {
        return mine(s, "wxpatients", call);
    }

    private static List<JSONObject> mine(StandInServer s, String list, StandInServer.Call call) {
        List<JSONObject> found = new ArrayList<>();
        for (Object item : s.list(list)) {
            if (call.user().getString("userid").equals(((JSONObject) item).getString("userid"))) {
                found.add((JSONObject) item);
            }
        }
        return found;
    }

    private static JSONObject patient(StandInServer s, StandInServer.Call call) {
        return patient(s, call, call.need("wx_pid"));
    }

    private static JSONObject patient(StandInServer s, StandInServer.Call call, String wxPid) {
        for (JSONObject p : patients(s, call)) {
            if (p.getString("wx_pid").equals(wxPid)) {
                return p;
            }
        }
        throw new StandInServer.Refusal(20003, "患者不存在");
    }

    private static JSONObject group(StandInServer s, StandInServer.Call call) {
        for (JSONObject g : mine(s, "subgroups", call)) {
            if (g.getString("sub_gid").equals(call.need("sub_gid"))) {
                return g;
            }
        }
        throw new StandInServer.Refusal(20003, "分组不存在");
    }

    private static String groupOf(JSONObject p) {
        String gid = p.getString("sub_gid");
        return gid == null || gid.isEmpty() ? "0" : gid;
    }

    private static boolean linked(JSONObject p) {
        String pid = p.getString("pid");
        return pid != null && !pid.isEmpty() && !pid.equals("0");
    }

    private static JSONObject linkedCase(StandInServer s, JSONObject p) {
        return linked(p) ? s.find("cases", "id", p.getString("pid")) : null;
    }

    /** Whether the label filter (type 1: a label's cases in sub_dbname, type 2: all of sub_dbname) keeps the patient. */
    private static boolean shown(StandInServer s, JSONObject p, StandInServer.Call call) {
        if (call.param("type").isEmpty()) {
            return true;
        }
        JSONObject c = linkedCase(s, p);
        if (c == null || !c.getString("dbname").equals(call.param("sub_dbname"))) {
            return false;
        }
        return call.param("type").equals("2") || c.getJSONArray("label_ids").contains(call.param("label_id"));
    }

    /** Cases of the doctor's databases bearing the patient's name, other than the one linked. */
    private static List<JSONObject> matches(StandInServer s, StandInServer.Call call, JSONObject p) {
        List<JSONObject> found = new ArrayList<>();
        for (Object item : s.list("cases")) {
            JSONObject c = (JSONObject) item;
            if (c.getString("name").equals(p.getString("name")) && call.user().getJSONArray("dbs").contains(c.getString("dbname"))
                    && !c.getString("id").equals(p.getString("pid"))) {
                found.add(c);
            }
        }
        return found;
    }

    private static String date(String seconds, String pattern) {
        return seconds == null || seconds.isEmpty() ? "" : new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds) * 1000));
    }
}
