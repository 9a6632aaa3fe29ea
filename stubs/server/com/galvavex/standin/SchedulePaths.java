package com.galvavex.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.galvavex.standin.StandInServer.ok;

/**
 * Follow-up plans (own templates and the plan assigned to a patient, state "followupplans" and
 * "patientplans") and the department schedule (state "schedules", with the types of
 * "schedule_types"). Times are in seconds; lists come grouped by "key" as the app shows them.
 */
class SchedulePaths {
    private static final long DAY = 24 * 3600;

    static void register(StandInServer s) {
        s.route("/followupplan/lists", call -> {
            String userid = call.param("userid").isEmpty() ? call.user().getString("userid") : call.param("userid");
            JSONArray plans = new JSONArray();
            for (Object item : s.list("followupplans")) {
                JSONObject plan = (JSONObject) item;
                if (userid.equals(plan.getString("userid")) && !"Y".equals(plan.getString("template"))) {
                    plans.add(new JSONObject(true).fluentPut("fp_id", plan.get("fp_id")).fluentPut("fp_name", plan.get("fp_name"))
                            .fluentPut("in_fplan", assigned(s, call.param("wx_pid"), plan.getString("fp_id")) == null ? "N" : "Y")
                            .fluentPut("addtime", plan.get("addtime")).fluentPut("uptime", plan.get("uptime"))
                            .fluentPut("userid", userid).fluentPut("msg", "共" + plan.getJSONArray("fp_details").size() + "次随访"));
                }
            }
            return ok(plans);
        });
        s.route("/followupplan/getone", call -> {
            JSONObject plan = "Y".equals(call.param("template")) ? s.find("followupplans", "template", "Y") : ownPlan(s, call);
            JSONObject given = assigned(s, call.param("wx_pid"), plan.getString("fp_id"));
            JSONArray details = new JSONArray();
            long time = dayStart(System.currentTimeMillis() / 1000);
            for (Object item : (given == null ? plan : given).getJSONArray("fp_details")) {
                JSONObject detail = (JSONObject) item;
                time = given != null ? detail.getLongValue("time")
                        : "Y".equals(detail.getString("first")) ? time : after(time, detail.getIntValue("num"), detail.getIntValue("unit"));
                JSONObject shown = new JSONObject(true).fluentPut("content", detail.get("content")).fluentPut("num", detail.get("num"))
                        .fluentPut("time", time).fluentPut("unit", detail.get("unit")).fluentPut("first", detail.get("first"));
                JSONObject table = detail.getJSONObject("table");
                if (table != null) {
                    JSONObject survey = s.find("surveys", "q_id", table.getString("q_id"));
                    shown.put("table", new JSONObject(true).fluentPut("q_id", table.get("q_id"))
                            .fluentPut("q_name", survey == null ? "" : survey.get("q_name"))
                            .fluentPut("q_url", survey == null ? "" : survey.get("url")));
                }
                details.add(shown);
            }
            JSONObject data = new JSONObject(true).fluentPut("fp_id", plan.get("fp_id")).fluentPut("fp_name", plan.get("fp_name"))
                    .fluentPut("in_plan", given == null ? "N" : "Y")
                    .fluentPut("preview", preview(s, call, plan.getString("fp_id"), call.param("wx_pid")))
                    .fluentPut("fp_details", details);
            return ok(data).fluentPut("remind_time", given == null ? "" : given.get("remind_time"))
                    .fluentPut("schdule_stauts", given == null ? "" : given.get("schdule_stauts"));
        });
        s.route("/followupplan/preview", call -> {
            JSONObject plan = s.find("followupplans", "fp_id", call.need("fp_id"));
            JSONObject given = assigned(s, call.param("wx_pid"), call.param("fp_id"));
            StringBuilder page = new StringBuilder("<html><body><h3>" + plan.getString("fp_name") + "</h3><ul>");
            for (Object item : (given == null ? plan : given).getJSONArray("fp_details")) {
                JSONObject detail = (JSONObject) item;
                page.append("<li>").append(given == null ? "" : day(detail.getLongValue("time")) + " ")
                        .append(detail.getString("content")).append("</li>");
            }
            return page.append("</ul></body></html>").toString();
        });
        s.route("/followupplan/del", call -> {
            s.list("followupplans").remove(ownPlan(s, call));
            return ok(null);
        });
        s.route("/followupplan/add", call -> {
            long max = 0;
            for (Object item : s.list("followupplans")) {
                max = Math.max(max, ((JSONObject) item).getLongValue("fp_id"));
            }
            JSONObject plan = new JSONObject(true).fluentPut("fp_id", String.valueOf(max + 1)).fluentPut("userid", call.user().getString("userid"))
                    .fluentPut("template", "N").fluentPut("addtime", StandInServer.now());
            JSONObject answer = savePlan(call, plan);
            s.list("followupplans").add(plan);
            return answer;
        });
        s.route("/followupplan/edit", call -> savePlan(call, ownPlan(s, call)));
        s.route("/followupplan/patient", call -> {
            JSONObject plan = ownPlan(s, call);
            JSONObject patient = patient(s, call.need("wx_pid"));
            s.list("patientplans").removeIf(item -> patient.get("wx_pid").equals(((JSONObject) item).get("wx_pid")));
            // the schedules of the plan given before go with it
            s.list("schedules").removeIf(item -> patient.get("wx_pid").equals(((JSONObject) item).get("wx_pid"))
                    && ((JSONObject) item).getIntValue("fp_id") != 0);
            JSONArray details = JSON.parseArray(call.need("fp_details"));
            s.list("patientplans").add(new JSONObject(true).fluentPut("wx_pid", patient.get("wx_pid")).fluentPut("fp_id", plan.get("fp_id"))
                    .fluentPut("remind_time", call.param("remind_time")).fluentPut("schdule_stauts", call.param("schdule_stauts"))
                    .fluentPut("fp_details", details));
            if ("1".equals(call.param("schdule_stauts"))) {
                for (Object item : details) {
                    JSONObject detail = (JSONObject) item;
                    long time = detail.getLongValue("time");
                    JSONObject schedule = schedule(s, call, patient.getString("wx_pid"), new JSONObject(true).fluentPut("schedule_name", "随访")
                            .fluentPut("schedule_time", time).fluentPut("remind_time", time - DAY * Integer.parseInt("0" + call.param("remind_time")))
                            .fluentPut("remind_patient", "1").fluentPut("remind_user", "0").fluentPut("comment", detail.getString("content")));
                    schedule.put("fp_id", plan.getString("fp_id"));
                }
            }
            s.say("微信 → " + patient.getString("name") + "：医生为您制定了随访计划「" + plan.getString("fp_name") + "」");
            return ok(null);
        });

        s.route("/schedule/ScheManageType", call -> {
            JSONArray types = new JSONArray();
            for (Object item : s.list("schedule_types")) {
                JSONObject type = (JSONObject) item;
                if ("1".equals(type.getString("sys_flag")) || call.user().getString("userid").equals(type.getString("userid"))) {
                    int num = 0;
                    for (JSONObject schedule : department(s, call)) {
                        num += type.getString("schedule_name").equals(schedule.getString("schedule_name")) ? 1 : 0;
                    }
                    types.add(new JSONObject(true).fluentPut("num", String.valueOf(num)).fluentPut("schedule_name", type.get("schedule_name"))
                            .fluentPut("sys_flag", type.get("sys_flag")));
                }
            }
            return ok(types);
        });
        s.route("/schedule/ScheType", call -> {
            String name = call.need("schedule_name");
            if (type(s, call, name) != null) {
                throw new StandInServer.Refusal(10001, "日程名称已存在");
            }
            s.list("schedule_types").add(new JSONObject(true).fluentPut("schedule_name", name).fluentPut("sys_flag", "0")
                    .fluentPut("userid", call.user().getString("userid")));
            return ok(null);
        });
        s.route("/schedule/ScheTypeEdit", call -> {
            JSONObject type = ownType(s, call, call.need("oldSchedule_name"));
            if (type(s, call, call.need("newSchedule_name")) != null) {
                throw new StandInServer.Refusal(10001, "日程名称已存在");
            }
            type.put("schedule_name", call.param("newSchedule_name"));
            return ok(null);
        });
        s.route("/schedule/ScheTypeDel", call -> {
            s.list("schedule_types").remove(ownType(s, call, call.need("schedule_name")));
            return ok(null);
        });
        s.route("/schedule/GroupSche", call -> ok(grouped(s, named(department(s, call), call.param("sche_name")), true)));
        s.route("/schedule/GroupCalSche", call -> ok(grouped(s, named(department(s, call), call.param("sche_name")), null)));
        s.route("/schedule/ScheRemid", call -> ok(grouped(s, ofPatient(s, call), true)));
        s.route("/schedule/ScheOutRemid", call -> ok(grouped(s, ofPatient(s, call), false)));
        s.route("/schedule/ScheDetail", call -> {
            JSONObject schedule = scheduleOf(s, call);
            JSONObject patient = patient(s, schedule.getString("wx_pid"));
            JSONObject plan = s.find("followupplans", "fp_id", schedule.getString("fp_id"));
            long before = (schedule.getLongValue("schedule_time") - schedule.getLongValue("remind_time")) / DAY;
            String whom = ("1".equals(schedule.getString("remind_patient")) ? "患者" : "")
                    + ("1".equals(schedule.getString("remind_user")) ? "医生" : "");
            JSONObject data = fields(schedule, "schedule_time", "schedule_name", "remind_user", "remind_patient", "remind_time", "comment")
                    .fluentPut("wx_img", patient.get("img")).fluentPut("wx_username", patient.get("name"))
                    .fluentPut("remind_text", whom.isEmpty() ? "不提醒"
                            : (before == 0 ? "当天" : "提前" + before + "天") + "提醒" + whom.replace("者医", "者、医"))
                    .fluentPut("fp_name", plan == null ? "" : plan.get("fp_name"))
                    .fluentPut("fp_url", plan == null ? "" : preview(s, call, plan.getString("fp_id"), schedule.getString("wx_pid")));
            return ok(data);
        });
        s.route("/schedule/ScheEdit", call -> ok(fields(scheduleOf(s, call), "id", "schedule_time", "schedule_name", "remind_user",
                "remind_patient", "remind_time", "comment")));
        s.route("/schedule/ScheDel", call -> {
            s.list("schedules").remove(scheduleOf(s, call));
            return ok(null);
        });
        s.route("/schedule/AddOrModify", call -> {
            JSONObject values = new JSONObject(true).fluentPut("schedule_name", call.need("schedule_name"))
                    .fluentPut("schedule_time", Long.parseLong(call.need("schedule_time")))
                    .fluentPut("remind_time", Long.parseLong(call.need("remind_time")))
                    .fluentPut("remind_patient", call.param("remind_patient")).fluentPut("remind_user", call.param("remind_user"))
                    .fluentPut("comment", call.param("comment"));
            if ("update".equals(call.param("type"))) {
                JSONObject schedule = s.find("schedules", "id", call.need("id"));
                if (schedule == null || !department(s, call).contains(schedule)) {
                    throw new StandInServer.Refusal(10001, "日程不存在");
                }
                schedule.putAll(values);
            } else {
                for (String wxPid : call.need("wx_pid").split(",")) {
                    schedule(s, call, patient(s, wxPid).getString("wx_pid"), values);
                }
            }
            return ok(null);
        });
    }

    /** A new schedule of the user's department for a patient. */
    private static JSONObject schedule(StandInServer s, StandInServer.Call call, String wxPid, JSONObject values) {
        JSONObject schedule = new JSONObject(true).fluentPut("id", s.nextId("schedules")).fluentPut("userid", call.user().getString("userid"))
                .fluentPut("group_id", call.user().getString("group_id")).fluentPut("wx_pid", wxPid).fluentPut("schedule_status", "0")
                .fluentPut("status", "1").fluentPut("fp_id", "");
        schedule.putAll(values);
        s.list("schedules").add(schedule);
        return schedule;
    }

    private static JSONObject savePlan(StandInServer.Call call, JSONObject plan) {
        if (call.param("fp_name").trim().isEmpty()) {
            throw new StandInServer.Refusal(10001, "请输入方案名称");
        }
        JSONArray details = new JSONArray();
        for (Object item : JSON.parseArray(call.need("fp_details"))) {
            JSONObject detail = (JSONObject) item;
            detail.remove("time");
            details.add(detail);
        }
        plan.fluentPut("fp_name", call.param("fp_name")).fluentPut("uptime", StandInServer.now()).fluentPut("fp_details", details);
        return ok(null);
    }

    /** The user's own plan named by fp_id. */
    private static JSONObject ownPlan(StandInServer s, StandInServer.Call call) {
        JSONObject plan = s.find("followupplans", "fp_id", call.need("fp_id"));
        if (plan == null || !call.user().getString("userid").equals(plan.getString("userid"))) {
            throw new StandInServer.Refusal(10001, "随访方案不存在");
        }
        return plan;
    }

    /** The plan given to the patient, when it is this one. */
    private static JSONObject assigned(StandInServer s, String wxPid, String fpId) {
        for (Object item : s.list("patientplans")) {
            JSONObject given = (JSONObject) item;
            if (wxPid.equals(given.getString("wx_pid")) && fpId.equals(given.getString("fp_id"))) {
                return given;
            }
        }
        return null;
    }

    private static String preview(StandInServer s, StandInServer.Call call, String fpId, String wxPid) {
        return s.baseUrl() + "/followupplan/preview?fp_id=" + fpId + "&wx_pid=" + wxPid + "&token=" + call.param("token");
    }

    private static JSONObject patient(StandInServer s, String wxPid) {
        JSONObject patient = s.find("wxpatients", "wx_pid", wxPid);
        if (patient == null) {
            throw new StandInServer.Refusal(10001, "患者不存在");
        }
        return patient;
    }

    /** A type the user sees (built-in or own) by name, or null. */
    private static JSONObject type(StandInServer s, StandInServer.Call call, String name) {
        for (Object item : s.list("schedule_types")) {
            JSONObject type = (JSONObject) item;
            if (name.equals(type.getString("schedule_name"))
                    && ("1".equals(type.getString("sys_flag")) || call.user().getString("userid").equals(type.getString("userid")))) {
                return type;
            }
        }
        return null;
    }

    private static JSONObject ownType(StandInServer s, StandInServer.Call call, String name) {
        JSONObject type = type(s, call, name);
        if (type == null || "1".equals(type.getString("sys_flag"))) {
            throw new StandInServer.Refusal(10001, type == null ? "日程类型不存在" : "系统日程类型不可修改");
        }
        return type;
    }

    /** The schedules of the user's department. */
    private static List<JSONObject> department(StandInServer s, StandInServer.Call call) {
        List<JSONObject> schedules = new ArrayList<>();
        for (Object item : s.list("schedules")) {
            if (call.user().getString("group_id").equals(((JSONObject) item).getString("group_id"))) {
                schedules.add((JSONObject) item);
            }
        }
        return schedules;
    }

    private static List<JSONObject> named(List<JSONObject> schedules, String name) {
        schedules.removeIf(schedule -> !name.isEmpty() && !name.equals(schedule.getString("schedule_name")));
        return schedules;
    }

    private static List<JSONObject> ofPatient(StandInServer s, StandInServer.Call call) {
        String wxPid = call.need("wx_pid");
        List<JSONObject> schedules = department(s, call);
        schedules.removeIf(schedule -> !wxPid.equals(schedule.getString("wx_pid")));
        return schedules;
    }

    /** The department's schedule named by schedule_id (and wx_pid). */
    private static JSONObject scheduleOf(StandInServer s, StandInServer.Call call) {
        for (JSONObject schedule : department(s, call)) {
            if (call.param("schedule_id").equals(schedule.getString("id")) && call.param("wx_pid").equals(schedule.getString("wx_pid"))) {
                return schedule;
            }
        }
        throw new StandInServer.Refusal(10001, "日程不存在");
    }

    /**
     * Groups schedules by time: coming ones (upcoming true) as "最近7天" (today and the six days
     * after) then by month; past ones (false) by month, latest first; all of them (null) by month.
     */
    private static JSONArray grouped(StandInServer s, List<JSONObject> schedules, Boolean upcoming) {
        long today = dayStart(System.currentTimeMillis() / 1000);
        schedules.removeIf(schedule -> upcoming != null && upcoming == schedule.getLongValue("schedule_time") < today);
        schedules.sort((a, b) -> Long.compare(a.getLongValue("schedule_time"), b.getLongValue("schedule_time"))
                * (Boolean.FALSE.equals(upcoming) ? -1 : 1));
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (JSONObject schedule : schedules) {
            long time = schedule.getLongValue("schedule_time");
            String key = upcoming == Boolean.TRUE && time < today + 7 * DAY ? "最近7天"
                    : new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(new Date(time * 1000));
            JSONObject patient = s.find("wxpatients", "wx_pid", schedule.getString("wx_pid"));
            groups.computeIfAbsent(key, k -> new JSONArray()).add(fields(schedule, "id", "userid", "group_id", "wx_pid", "schedule_time",
                    "schedule_name", "remind_patient", "remind_user", "remind_time", "comment", "schedule_status", "status")
                    .fluentPut("wx_img", patient == null ? "" : patient.get("img"))
                    .fluentPut("wx_username", patient == null ? "" : patient.get("name")));
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, JSONArray> group : groups.entrySet()) {
            data.add(new JSONObject(true).fluentPut("key", group.getKey()).fluentPut("data", group.getValue()));
        }
        return data;
    }

    private static JSONObject fields(JSONObject from, String... names) {
        JSONObject picked = new JSONObject(true);
        for (String name : names) {
            picked.put(name, from.get(name));
        }
        return picked;
    }

    private static long dayStart(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /** The time num units (1 day, 2 week, 3 month, 4 year) later. */
    private static long after(long seconds, int num, int unit) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        calendar.add(unit == 2 ? Calendar.WEEK_OF_YEAR : unit == 3 ? Calendar.MONTH : unit == 4 ? Calendar.YEAR : Calendar.DAY_OF_MONTH, num);
        return calendar.getTimeInMillis() / 1000;
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
    }
}
