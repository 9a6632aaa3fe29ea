package com.galvavex.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.galvavex.standin.StandInServer.ok;

/**
 * The mine tab's paths: the app's release, the doctor's own profile (title, gender, name, email,
 * avatar, intro, out-times), system messages, the FAQ, feedback, the statistics charts and the
 * department's monthly reports.
 */
class MinePaths {
    private static final int MESSAGE_PAGE = 20;

    static void register(StandInServer s) {
        s.route("/systems/version", call -> {
            JSONObject release = s.state.getJSONObject("app_release");
            JSONObject data = new JSONObject(true);
            boolean newer = compareVersions(release.getString("version"), call.param("version")) > 0;
            data.put("status", newer ? 1 : 0);
            if (newer) {
                for (String field : new String[]{"app_title", "app_comment", "app_cancel", "app_enter", "force_update"}) {
                    data.put(field, release.get(field));
                }
                if (release.getString("app_url") == null) { // the package is served back by the stand-in itself
                    release.put("app_url", s.keep(release.getString("apk").getBytes(StandardCharsets.UTF_8),
                            "galvavex-" + release.getString("version") + ".apk"));
                }
                data.put("app_url", release.getString("app_url"));
            }
            return ok(data);
        });
        s.route("/user/updateinfo", call -> {
            JSONObject user = call.user();
            if (!call.param("gender").isEmpty() || !call.param("title").isEmpty()) {
                if (!call.need("gender").matches("[12]")) {
                    throw new StandInServer.Refusal(10001, "性别不正确");
                }
                JSONObject title = s.find("doctor_titles", "key", call.need("title"));
                title = title != null ? title : s.find("doctor_titles", "title", call.param("title"));
                if (title == null) {
                    throw new StandInServer.Refusal(10001, "职称不存在");
                }
                user.put("title", title.getString("title"));
                user.put("gender", call.param("gender"));
            } else if (!call.param("email").isEmpty()) {
                if (!call.param("email").matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
                    throw new StandInServer.Refusal(10001, "邮箱格式不正确");
                }
                user.put("email", call.param("email"));
            } else {
                user.put("nickname", call.need("nickname"));
            }
            return ok(null);
        });
        s.route("/user/updateavatar", call -> {
            byte[] avatar = call.files.get("avatar");
            if (avatar == null || avatar.length == 0) {
                throw new StandInServer.Refusal(10001, "缺少参数 avatar");
            }
            call.user().put("avatar", s.keep(avatar, call.fileNames.get("avatar")));
            return ok(null);
        });
        s.route("/user/updateintro", call -> {
            if (call.need("intro").length() > 500) {
                throw new StandInServer.Refusal(10001, "简介内容最多500字");
            }
            call.user().put("intro", call.param("intro"));
            return ok(null);
        });
        s.route("/user/updateouttime", call -> {
            JSONArray outTime = JSON.parseArray(call.need("out_time"));
            for (Object day : outTime) {
                for (String half : new String[]{"1", "2"}) {
                    if (!String.valueOf(((JSONObject) day).get(half)).matches("[YN]")) {
                        throw new StandInServer.Refusal(10001, "停诊时间不正确");
                    }
                }
            }
            if (outTime.size() != 7) {
                throw new StandInServer.Refusal(10001, "停诊时间不正确");
            }
            call.user().put("out_time", outTime);
            return ok(null);
        });
        s.route("/systems/messageList", call -> {
            JSONObject user = call.user();
            List<JSONObject> mine = new ArrayList<>();
            for (Object item : s.list("system_messages")) {
                JSONObject message = (JSONObject) item;
                if (user.getString("userid").equals(message.getString("userid"))
                        || (message.getString("userid").isEmpty() && user.getString("group_id").equals(message.getString("group_id")))) {
                    mine.add(message);
                }
            }
            mine.sort(Comparator.comparingLong((JSONObject message) -> message.getLongValue("add_time")).reversed());
            int page = call.param("page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(call.param("page")));
            JSONArray data = new JSONArray();
            data.addAll(mine.subList(Math.min(mine.size(), (page - 1) * MESSAGE_PAGE), Math.min(mine.size(), page * MESSAGE_PAGE)));
            return ok(data);
        });
        s.route("/Popular/Popular", call -> {
            JSONArray faq = new JSONArray(new ArrayList<>(s.list("faq")));
            faq.sort(Comparator.comparingInt(item -> ((JSONObject) item).getIntValue("sort")));
            return ok(faq);
        });
        s.route("/Proposal/Proposal", call -> {
            JSONArray images = new JSONArray();
            for (int i = 1; call.files.containsKey("img" + i); i++) {
                images.add(s.keep(call.files.get("img" + i), call.fileNames.get("img" + i)));
            }
            s.list("proposals").add(new JSONObject(true).fluentPut("id", s.nextId("proposals"))
                    .fluentPut("userid", call.user().getString("userid")).fluentPut("phone", call.need("phone"))
                    .fluentPut("content", call.need("content")).fluentPut("imgs", images).fluentPut("add_time", StandInServer.now()));
            return ok(null, "感谢您的反馈");
        });
        s.route("/chart/get_fields", call -> {
            JSONObject user = call.user();
            user.put("chart_seen", StandInServer.now()); // the app hides the home's statistics dot when they open
            JSONArray reports = groupReports(s, user);
            JSONArray data = new JSONArray();
            boolean reportsShown = "1".equals(user.getString("group")) && !reports.isEmpty();
            if (reportsShown) {
                JSONArray info = new JSONArray();
                boolean unread = false;
                for (Object report : reports) {
                    info.add(reportEntry(s, (JSONObject) report));
                    unread |= !seenBy((JSONObject) report, user);
                }
                data.add(new JSONObject(true).fluentPut("title", "科室月报告").fluentPut("info", info.toJSONString())
                        .fluentPut("red_dot", unread ? "1" : "2"));
            }
            for (Object item : s.list("charts")) {
                JSONObject chart = (JSONObject) item;
                JSONObject field = new JSONObject(true);
                for (String name : new String[]{"title", "method", "form", "field", "url"}) {
                    field.put(name, chart.getString(name));
                }
                data.add(field.fluentPut("red_dot", seenBy(chart, user) ? "2" : "1"));
            }
            return ok(data).fluentPut("show_sysmessage", reportsShown ? "2" : "1");
        });
        s.route("/chart/show_data", call -> {
            JSONObject chart = null;
            for (Object item : s.list("charts")) {
                JSONObject c = (JSONObject) item;
                chart = call.need("form").equals(c.getString("form")) && call.need("field").equals(c.getString("field")) ? c : chart;
            }
            if (chart == null) {
                throw new StandInServer.Refusal(20003, "没有这个统计项");
            }
            chart.getJSONArray("seen_by").add(call.user().getString("userid"));
            Map<String, Integer> counts = new TreeMap<>();
            for (Object item : s.list(chart.getString("form"))) {
                JSONObject row = (JSONObject) item;
                if (call.param("dbname").equals(row.getString("dbname"))) {
                    counts.merge(String.valueOf(row.get(chart.getString("field"))), 1, Integer::sum);
                }
            }
            StringBuilder html = new StringBuilder("<html><head><title>" + chart.getString("title") + "</title></head><body><table>");
            for (Map.Entry<String, Integer> count : counts.entrySet()) {
                html.append("<tr><td>").append(count.getKey()).append("</td><td>").append(count.getValue()).append("</td></tr>");
            }
            return ok(html.append("</table></body></html>").toString());
        });
        s.route("/systems/GroupMessList", call -> {
            JSONArray data = new JSONArray();
            for (Object report : groupReports(s, call.user())) {
                data.add(reportEntry(s, (JSONObject) report));
                ((JSONObject) report).getJSONArray("seen_by").add(call.user().getString("userid"));
            }
            return ok(data);
        });
    }

    /** The monthly reports of the user's department, newest first. */
    private static JSONArray groupReports(StandInServer s, JSONObject user) {
        JSONArray reports = new JSONArray();
        for (Object item : s.list("month_reports")) {
            if (user.getString("group_id").equals(((JSONObject) item).getString("group_id"))) {
                reports.add(0, item);
            }
        }
        return reports;
    }

    /** What MonthReport reads: its title and the URL of the report page, which the stand-in serves. */
    private static JSONObject reportEntry(StandInServer s, JSONObject report) {
        if (report.getString("url") == null) {
            report.put("url", s.keep(report.getString("page").getBytes(StandardCharsets.UTF_8), "report.html"));
        }
        return new JSONObject(true).fluentPut("key", report.getString("key")).fluentPut("url", report.getString("url"));
    }

    private static boolean seenBy(JSONObject entry, JSONObject user) {
        return entry.getJSONArray("seen_by").contains(user.getString("userid"));
    }

    /** Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"). */
    private static int compareVersions(String a, String b) {
        String[] left = a.split("\\."), right = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = (i < left.length ? Integer.parseInt(left[i]) : 0) - (i < right.length ? Integer.parseInt(right[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }
}
