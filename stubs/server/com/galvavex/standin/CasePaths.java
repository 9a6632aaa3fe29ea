/*
 * Serves case lists from the shared "cases" state. Each request first narrows to one database,
 * then filters, sorts newest first and cuts a page of ten. The home list groups its page by month
 * and merges all but the three most recent months into group 0. The label route checks every case
 * of the database against the new rules and edits its label_ids in place, so later list calls see
 * the change.
 */
package com.galvavex.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import static com.galvavex.standin.StandInServer.ok;

/**
 * The case database paths: the home list grouped by month, the filtered case lists, the search
 * fields and the rules of a dynamic label. Cases belong to the database the request names
 * ("database", else the current "dbname").
 */
class CasePaths {
    private static final int PAGE_SIZE = 10;
    /** The months with cases that get a group of their own on the home list; older cases go under date_time 0. */
    private static final int RECENT_MONTHS = 3;

    static void register(StandInServer s) {
        s.route("/record/App_index", call -> {
            List<JSONObject> cases = casesOf(s, call);
            cases.sort(newest("update_time"));
            TreeSet<Long> recent = recentMonths(cases);
            JSONArray groups = new JSONArray();
            JSONObject group = null;
            for (JSONObject c : page(cases, call)) {
                long month = monthOf(c.getLongValue("update_time"));
                // With cases in May, April, March and January, January's cases fall into group 0.
                // Groups split only where the month changes, and the newest-first sort keeps each
                // month together.
                month = recent.contains(month) ? month : 0;
                if (group == null || group.getLongValue("date_time") != month) {
                    group = new JSONObject(true).fluentPut("date_time", month).fluentPut("month_group_case", new JSONArray());
                    groups.add(group);
                }
                group.getJSONArray("month_group_case").add(row(s, c));
            }
            // the statistics dot: cases added since the user last looked at the statistics
            long seen = call.user().getLongValue("chart_seen");
            boolean fresh = cases.stream().anyMatch(c -> c.getLongValue("add_time") > seen);
            return ok(groups).fluentPut("total", String.valueOf(cases.size())).fluentPut("red_dot", fresh ? "1" : "0")
                    .fluentPut("banner_data", s.list("banners"));
        });
        s.route("/record/AllPatientsList", call -> {
            List<JSONObject> cases = casesOf(s, call);
            String userid = call.user().getString("userid");
            String month = call.param("case_datetime");
            TreeSet<Long> recent = recentMonths(cases);
            JSONObject label = s.find("labels", "id", call.param("label_id"));
            JSONArray forms = call.param("case_forms_code").isEmpty() ? null : JSON.parseArray(call.param("case_forms_code"));
            String keyword = call.param("keyword");
            // Each clause removes a case that fails one given filter; case_datetime "0" selects
            // the cases outside the recent months.
            cases.removeIf(c -> !month.isEmpty() && (month.equals("0") ? recent.contains(monthOf(c.getLongValue("update_time")))
                    : monthOf(c.getLongValue("update_time")) != Long.parseLong(month))
                    || !call.param("label_id").isEmpty() && !has(c, "label_ids", call.param("label_id"))
                    || call.param("case_is_colletion").equals("1") && !has(c, "collected_by", userid)
                    || !call.param("group_id").isEmpty() && !call.param("group_id").equals(groupOf(s, c))
                    || call.param("case_is_followup").equals("1") && !followed(s, c, userid)
                    || forms != null && !meets(s, c, forms)
                    || !keyword.isEmpty() && !(c.getOrDefault("name", "") + "\n" + c.getOrDefault("bl", "")).contains(keyword));
            cases.sort(newest(call.param("order_field").equals("2") ? "update_time" : "add_time"));
            JSONArray rows = new JSONArray();
            for (JSONObject c : page(cases, call)) {
                rows.add(row(s, c).fluentPut("add_time", c.getString("add_time")));
            }
            JSONObject answer = ok(rows).fluentPut("total", cases.size());
            if (label != null) {
                answer.put("new_data", new JSONObject(true).fluentPut("label_type", label.getString("category"))
                        .fluentPut("label_desc", label.getString("rules_desc")));
            }
            JSONObject patient = s.find("wxpatients", "wx_pid", call.param("wx_pid"));
            if (patient != null) {
                answer.put("book_info", new JSONObject(true).fluentPut("wx_pid", patient.getString("wx_pid"))
                        .fluentPut("book_name", patient.getString("name"))
                        .fluentPut("book_sex", "1".equals(patient.getString("sex")) ? "男" : "女")
                        .fluentPut("book_phone", patient.getString("phone")));
            }
            return answer;
        });
        s.route("/search/fields", call -> ok(s.list("search_forms")));
        s.route("/Labels/UpRulesLabelPatient", call -> {
            JSONObject label = s.find("labels", "id", call.need("label_up_id"));
            if (label == null) {
                throw new StandInServer.Refusal(20003, "标签不存在");
            }
            JSONArray forms = JSON.parseArray(call.need("forms"));
            label.fluentPut("rules", call.param("forms")).fluentPut("rules_desc", call.param("rules_desc"))
                    .fluentPut("uptime", StandInServer.now());
            int added = 0;
            int removed = 0;
            int total = 0;
            for (JSONObject c : casesOf(s, call)) {
                JSONArray ids = listOf(c, "label_ids");
                boolean had = ids.contains(label.getString("id"));
                if (meets(s, c, forms)) {
                    total++;
                    if (!had) {
                        ids.add(label.getString("id"));
                        added++;
                    }
                } else if (had) {
                    ids.remove(label.getString("id"));
                    removed++;
                }
            }
            return ok(null).fluentPut("add_count", String.valueOf(added)).fluentPut("del_count", String.valueOf(removed))
                    .fluentPut("zong_count", String.valueOf(total));
        });
    }

    private static List<JSONObject> casesOf(StandInServer s, StandInServer.Call call) {
        String db = call.param("database").isEmpty() ? call.param("dbname") : call.param("database");
        List<JSONObject> cases = new ArrayList<>();
        for (Object c : s.list("cases")) {
            if (db.equals(((JSONObject) c).getString("dbname"))) {
                cases.add((JSONObject) c);
            }
        }
        return cases;
    }

    private static Comparator<JSONObject> newest(String field) {
        return Comparator.comparingLong((JSONObject c) -> c.getLongValue(field)).reversed();
    }

    private static List<JSONObject> page(List<JSONObject> cases, StandInServer.Call call) {
        int page = call.param("page").isEmpty() ? 1 : Integer.parseInt(call.param("page"));
        // Pages are 1-based: page 3 of 25 cases gives from 20 and the five cases 20 to 24, and a
        // page past the end gives an empty list.
        int from = Math.min((page - 1) * PAGE_SIZE, cases.size());
        return cases.subList(from, Math.min(from + PAGE_SIZE, cases.size()));
    }

    /** What the list parsers read of a case, with the names of its labels. */
    private static JSONObject row(StandInServer s, JSONObject c) {
        JSONArray labels = new JSONArray();
        for (Object id : listOf(c, "label_ids")) {
            JSONObject label = s.find("labels", "id", (String) id);
            if (label != null) {
                labels.add(new JSONObject(true).fluentPut("label_name", label.getString("label_name")).fluentPut("pid", c.getString("id")));
            }
        }
        JSONObject row = new JSONObject(true);
        for (String field : new String[]{"id", "name", "age", "sex", "update_time", "bl", "lq"}) {
            row.put(field, c.getString(field));
        }
        return row.fluentPut("is_input", c.containsKey("is_input") ? c.getString("is_input") : "1").fluentPut("label", labels);
    }

    /** The first second of the month of a time, in seconds. */
    private static long monthOf(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    private static TreeSet<Long> recentMonths(List<JSONObject> cases) {
        TreeSet<Long> months = new TreeSet<>();
        for (JSONObject c : cases) {
            months.add(monthOf(c.getLongValue("update_time")));
            // Dropping the smallest month whenever the set grows past three keeps the three
            // latest.
            if (months.size() > RECENT_MONTHS) {
                months.pollFirst();
            }
        }
        return months;
    }

    private static boolean has(JSONObject c, String list, String value) {
        return listOf(c, list).contains(value);
    }

    /** A list field of a case (label_ids, collected_by), made empty where a case has none yet. */
    private static JSONArray listOf(JSONObject c, String name) {
        if (c.getJSONArray(name) == null) {
            c.put(name, new JSONArray());
        }
        return c.getJSONArray(name);
    }

    /** The group of the doctor who made the case. */
    private static String groupOf(StandInServer s, JSONObject c) {
        JSONObject maker = s.find("users", "userid", c.getString("userid"));
        return maker == null ? null : maker.getString("group_id");
    }

    /** A case is followed when one of the user's WeChat patients is linked to it. */
    private static boolean followed(StandInServer s, JSONObject c, String userid) {
        for (Object item : s.list("wxpatients")) {
            JSONObject patient = (JSONObject) item;
            if (userid.equals(patient.getString("userid")) && c.getString("id").equals(patient.getString("pid"))
                    && c.getString("dbname").equals(patient.getString("database"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the case meets every condition {forms, fields, types, values}: the field must be one
     * of the search fields of that form, and the case's value equal the condition's ("date" fields
     * hold seconds and are compared by their day).
     */
    static boolean meets(StandInServer s, JSONObject c, JSONArray forms) {
        for (Object item : forms) {
            JSONObject condition = (JSONObject) item;
            if (!searchable(s, condition.getString("forms"), condition.getString("fields"))) {
                return false;
            }
            String value = c.getString(condition.getString("fields"));
            if ("date".equals(condition.getString("types")) && value != null) {
                value = new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(value) * 1000));
            }
            if (!condition.getString("values").equals(value)) {
                return false;
            }
        }
        return true;
    }

    private static boolean searchable(StandInServer s, String table, String field) {
        for (Object item : s.list("search_forms")) {
            JSONObject form = (JSONObject) item;
            if (form.getJSONObject("table").getString("table_name").equals(table)) {
                for (Object f : form.getJSONArray("fields")) {
                    if (((JSONObject) f).getString("field_key").equals(field)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
