/*
 * Answers the follow-up tool paths from the in-memory state alone. Lists are filtered by the
 * signed-in doctor's userid or group_id, and every change stays in that state, which ends when the
 * server stops. The report, tool and department pages are plain one-paragraph HTML built here, and
 * SMS invitations are stored and printed instead of sent to a phone.
 */
package com.galvavex.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static com.galvavex.standin.StandInServer.now;
import static com.galvavex.standin.StandInServer.ok;

/**
 * The follow-up tool paths: the patient message inbox, report and tool pages, patient education, survey tables,
 * the department home page with its notices, quick replies, patients by label for a mass message, the
 * department QR code and SMS invitations (kept in "invitations" and printed, never sent).
 */
class ToolPaths {

    static void register(StandInServer s) {
        s.route("/wxpatients/messagelist", call -> {
            List<JSONObject> books = new ArrayList<>();
            for (Object item : s.list("wxpatients")) {
                JSONObject patient = (JSONObject) item;
                List<JSONObject> messages = messages(s, patient.getString("wx_pid"));
                if (!patient.getString("userid").equals(call.user().getString("userid")) || messages.isEmpty()) {
                    continue;
                }
                JSONObject last = messages.get(messages.size() - 1);
                String unread = "N";
                for (JSONObject message : messages) {
                    unread = "1".equals(message.getString("left_or_right")) && "N".equals(message.getString("read")) ? "Y" : unread;
                }
                books.add(new JSONObject(true).fluentPut("wx_pid", patient.get("wx_pid")).fluentPut("img", patient.get("img"))
                        .fluentPut("name", patient.get("name")).fluentPut("is_especially", patient.get("is_especially"))
                        .fluentPut("screen", patient.get("screen")).fluentPut("unread", unread)
                        .fluentPut("content", last.get("content")).fluentPut("sort", last.getLongValue("time"))
                        .fluentPut("time", new SimpleDateFormat("MM-dd HH:mm").format(new Date(last.getLongValue("time") * 1000))));
            }
            books.sort(Comparator.comparingLong((JSONObject book) -> book.getLongValue("sort")).reversed());
            books.forEach(book -> book.remove("sort"));
            return ok(books);
        });
        s.route("/wxpatients/delmessage", call -> {
            patient(s, call, call.need("wx_pid"));
            boolean all = "all".equals(call.param("act"));
            String id = all ? "" : call.need("m_id");
            if (!s.list("messages").removeIf(m -> call.param("wx_pid").equals(((JSONObject) m).getString("wx_pid"))
                    && (all || id.equals(((JSONObject) m).getString("id"))))) {
                throw new StandInServer.Refusal(10001, "消息不存在");
            }
            return ok(null);
        });

        s.route("/Chart/Follow_chart", call -> {
            int patients = 0;
            int messages = 0;
            for (Object item : s.list("wxpatients")) {
                JSONObject patient = (JSONObject) item;
                if (call.need("dbname").equals(patient.getString("database")) && patient.getString("userid").equals(call.user().getString("userid"))) {
                    patients++;
                    messages += messages(s, patient.getString("wx_pid")).size();
                }
            }
            return page("随访报表", call.param("dbname") + "：随访患者 " + patients + " 位，随访消息 " + messages + " 条");
        });
        s.open("/Medical/MedicalTools", call -> page("医学工具", "常用医学计算工具"));

        s.route("/patientsedu/PatientsEduList", call -> {
            JSONArray educations = new JSONArray();
            for (Object item : s.list("educations")) {
                if (((JSONObject) item).getString("group_id").equals(call.user().getString("group_id"))) {
                    educations.add(education(s, (JSONObject) item));
                }
            }
            return ok(educations);
        });
        s.route("/patientsedu/PatientsEduShowGroup", call -> {
            manager(call);
            for (String id : call.need("id").split(",")) {
                education(s, call, id).fluentPut("show_group", "1").fluentPut("show_group_index", now());
            }
            return ok(null);
        });
        s.route("/patientsedu/PatientsEduGroupDel", call -> {
            manager(call);
            education(s, call, call.need("id")).put("show_group", "0");
            return ok(null);
        });

        s.route("/survey/lists", call -> {
            JSONArray tables = new JSONArray();
            for (Object item : s.list("surveys")) {
                if (((JSONObject) item).getString("group_id").equals(call.user().getString("group_id"))) {
                    tables.add(item);
                }
            }
            return ok(tables);
        });

        s.route("/Departments/Depart", call -> {
            JSONObject department = department(s, call.need("gid"));
            JSONArray outtimes = new JSONArray();
            for (Object item : s.list("users")) {
                JSONObject doctor = (JSONObject) item;
                if (department.getString("gid").equals(doctor.getString("group_id"))) {
                    outtimes.add(new JSONObject(true).fluentPut("userid", doctor.get("userid")).fluentPut("nickname", doctor.get("nickname"))
                            .fluentPut("title", doctor.get("title")).fluentPut("out_time", UserPaths.outTime(doctor.getJSONArray("out_time"))));
                }
            }
            JSONArray notices = new JSONArray();
            for (Object item : s.list("notices")) {
                if (department.getString("gid").equals(((JSONObject) item).getString("group_id"))) {
                    notices.add(item);
                }
            }
            List<JSONObject> educations = new ArrayList<>();
            for (Object item : s.list("educations")) {
                JSONObject education = (JSONObject) item;
                if (department.getString("gid").equals(education.getString("group_id")) && "1".equals(education.getString("show_group"))) {
                    educations.add(education(s, education));
                }
            }
            educations.sort(Comparator.comparingLong(education -> education.getLongValue("show_group_index")));
            // group_show_url points back at this server's open /Departments/show path, whose page
            // holds only the department's section and intro.
            return ok(null).fluentPut("depar", new JSONObject(true).fluentPut("hospital", s.state.getJSONObject("hospital").get("name"))
                    .fluentPut("section", department.get("section")).fluentPut("intro", department.get("intro"))
                    .fluentPut("pic", department.get("pic")).fluentPut("group_show_url", s.baseUrl() + "/Departments/show?gid=" + department.get("gid"))
                    .fluentPut("outtimes", outtimes).fluentPut("notice", notices).fluentPut("patientsEdu", educations));
        });
        s.open("/Departments/show", call -> {
            JSONObject department = department(s, call.param("gid"));
            return page(department.getString("section"), department.getString("intro"));
        });
        s.route("/Departments/intro", call -> {
            manager(call);
            department(s, call.need("gid")).put("intro", call.need("intro"));
            return ok(null);
        });
        s.route("/departments/departavatar", call -> {
            manager(call);
            if (!call.files.containsKey("avatar")) {
                throw new StandInServer.Refusal(10001, "请选择图片");
            }
            // The avatar bytes are kept in this server's memory, so the pic URL works only while
            // this server runs.
            department(s, call.user().getString("group_id")).put("pic", s.keep(call.files.get("avatar"), call.fileNames.get("avatar")));
            return ok(null);
        });
        s.route("/departments/depart_img", call -> {
            JSONObject department = department(s, call.need("gid"));
            return ok(new JSONObject(true).fluentPut("hospital", s.state.getJSONObject("hospital").get("name"))
                    .fluentPut("pic", department.get("pic")).fluentPut("qrcode_src", department.get("qrcode_src"))
                    .fluentPut("sid", department.get("section")));
        });

        s.route("/mgnotice/Notice_add", call -> {
            manager(call);
            s.list("notices").add(new JSONObject(true).fluentPut("id", s.nextId("notices")).fluentPut("group_id", call.user().get("group_id"))
                    .fluentPut("notice", call.need("notice")).fluentPut("add_time", now()).fluentPut("update_time", now()));
            return ok(null);
        });
        s.route("/mgnotice/Notice_edit", call -> {
            manager(call);
            notice(s, call).fluentPut("notice", call.need("notice")).fluentPut("update_time", now());
            return ok(null);
        });
        s.route("/mgnotice/Notice_del", call -> {
            manager(call);
            s.list("notices").remove(notice(s, call));
            return ok(null);
        });

        s.route("/qreplay/lists", call -> {
            JSONArray replies = new JSONArray();
            for (Object item : s.list("quick_replies")) {
                if (((JSONObject) item).getString("userid").equals(call.user().getString("userid"))) {
                    replies.add(reply(call, (JSONObject) item));
                }
            }
            return ok(replies);
        });
        s.route("/qreplay/getone", call -> ok(reply(call, reply(s, call))));
        s.route("/qreplay/add", call -> {
            s.list("quick_replies").add(new JSONObject(true).fluentPut("id", s.nextId("quick_replies")).fluentPut("userid", call.user().get("userid"))
                    .fluentPut("replay", call.need("replay")).fluentPut("addtime", now()).fluentPut("uptime", now()));
            return ok(null);
        });
        s.route("/qreplay/edit", call -> {
            reply(s, call).fluentPut("replay", call.need("replay")).fluentPut("uptime", now());
            return ok(null);
        });
        s.route("/qreplay/del", call -> {
            s.list("quick_replies").remove(reply(s, call));
            return ok(null);
        });

        s.route("/subgroup/WxPatientLabel", call -> {
            String userid = call.user().getString("userid");
            JSONArray labels = new JSONArray();
            for (Object item : s.list("labels")) {
                JSONObject label = (JSONObject) item;
                JSONArray patients = new JSONArray();
                for (Object p : s.list("wxpatients")) {
                    JSONObject patient = (JSONObject) p;
                    JSONObject linked = s.find("cases", "id", patient.getString("pid"));
                    if (userid.equals(patient.getString("userid")) && linked != null && call.need("wx_dbname").equals(linked.getString("dbname"))
                            && linked.getJSONArray("label_ids").contains(label.getString("id"))) {
                        patients.add(new JSONObject(true).fluentPut("wx_pid", patient.get("wx_pid")).fluentPut("name", patient.get("name"))
                                .fluentPut("img", patient.get("img")).fluentPut("disease", patient.get("disease")).fluentPut("addtime", patient.get("addtime"))
                                .fluentPut("sex", patient.get("sex")).fluentPut("qxguanzhu", patient.get("qxguanzhu")).fluentPut("is_especially", patient.get("is_especially")));
                    }
                }
                if (!patients.isEmpty() && (userid.equals(label.getString("userid")) || "1".equals(label.getString("depart")))) {
                    labels.add(new JSONObject(true).fluentPut("label_name", label.get("label_name")).fluentPut("label_id", label.get("id"))
                            .fluentPut("num", String.valueOf(patients.size())).fluentPut("category", label.get("category")).fluentPut("patients", patients));
                }
            }
            return ok(labels);
        });

        s.route("/invited/GetInvited", call -> ok(null).fluentPut("content", "我是" + s.state.getJSONObject("hospital").getString("name")
                + department(s, call.user().getString("group_id")).getString("section") + call.user().getString("nickname")
                + "，请关注科室随访公众号，方便复诊随访与咨询。"));
        s.route("/invited/Invited", call -> {
            if (!call.need("phone").matches("1\\d{10}")) {
                throw new StandInServer.Refusal(10001, "手机号码格式不正确");
            }
            s.list("invitations").add(new JSONObject(true).fluentPut("id", s.nextId("invitations")).fluentPut("userid", call.user().get("userid"))
                    .fluentPut("name", call.need("name")).fluentPut("phone", call.param("phone")).fluentPut("content", call.need("content"))
                    .fluentPut("database", call.param("database")).fluentPut("time", now()));
            // No SMS goes out; the invitation text appears only on the console line that say
            // prints.
            s.say("SMS to " + call.param("phone") + ": " + call.param("content"));
            return ok(null);
        });
    }

    /** The messages between the doctor and a patient, oldest first. */
    private static List<JSONObject> messages(StandInServer s, String wxPid) {
        List<JSONObject> messages = new ArrayList<>();
        for (Object item : s.list("messages")) {
            if (wxPid.equals(((JSONObject) item).getString("wx_pid"))) {
                messages.add((JSONObject) item);
            }
        }
        messages.sort(Comparator.comparingLong(message -> message.getLongValue("time")));
        return messages;
    }

    /** A follow-up patient of the signed-in doctor. */
    private static JSONObject patient(StandInServer s, StandInServer.Call call, String wxPid) {
        JSONObject patient = s.find("wxpatients", "wx_pid", wxPid);
        if (patient == null || !patient.getString("userid").equals(call.user().getString("userid"))) {
            throw new StandInServer.Refusal(10001, "患者不存在");
        }
        return patient;
    }

    /** Only a department manager (group "1") changes the department's page. */
    private static void manager(StandInServer.Call call) {
        if (!"1".equals(call.user().getString("group"))) {
            throw new StandInServer.Refusal(10004, "没有权限");
        }
    }

    private static JSONObject department(StandInServer s, String gid) {
        JSONObject department = s.find("departments", "gid", gid);
        if (department == null) {
            throw new StandInServer.Refusal(10001, "科室不存在");
        }
        return department;
    }

    /** An education item with the hospital and department names it is shown under. */
    private static JSONObject education(StandInServer s, JSONObject education) {
        return new JSONObject(true).fluentPutAll(education).fluentPut("hospital_name", s.state.getJSONObject("hospital").get("name"))
                .fluentPut("group_name", department(s, education.getString("group_id")).get("section"));
    }

    /** An education item of the signed-in doctor's department. */
    private static JSONObject education(StandInServer s, StandInServer.Call call, String id) {
        JSONObject education = s.find("educations", "id", id);
        if (education == null || !education.getString("group_id").equals(call.user().getString("group_id"))) {
            throw new StandInServer.Refusal(10001, "患教资料不存在");
        }
        return education;
    }

    private static JSONObject notice(StandInServer s, StandInServer.Call call) {
        JSONObject notice = s.find("notices", "id", call.need("notice_id"));
        if (notice == null || !notice.getString("group_id").equals(call.user().getString("group_id"))) {
            throw new StandInServer.Refusal(10001, "通告不存在");
        }
        return notice;
    }

    /** A quick reply of the signed-in doctor, by the parameter id. */
    private static JSONObject reply(StandInServer s, StandInServer.Call call) {
        JSONObject reply = s.find("quick_replies", "id", call.need("id"));
        if (reply == null || !reply.getString("userid").equals(call.user().getString("userid"))) {
            throw new StandInServer.Refusal(10001, "回复不存在");
        }
        return reply;
    }

    private static JSONObject reply(StandInServer.Call call, JSONObject reply) {
        return new JSONObject(true).fluentPutAll(reply).fluentPut("username", call.user().get("nickname"));
    }

    private static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
    }
}
