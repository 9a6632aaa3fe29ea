package com.galvavex.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static com.galvavex.standin.StandInServer.ok;

/** The account paths: login, the user's own or another doctor's information. */
class UserPaths {

    static void register(StandInServer s) {
        s.open("/user/login", call -> {
            JSONObject user = s.find("users", "username", call.param("username"));
            if (user == null) {
                throw new StandInServer.Refusal(10001, "用户不存在");
            }
            if (!user.getString("password").equals(call.param("password"))) {
                throw new StandInServer.Refusal(10011, "密码错误");
            }
            return ok(info(s, user).fluentPut("token", s.signIn(user)));
        });
        s.route("/user/info", call -> {
            JSONObject user = call.param("userid").isEmpty() ? call.user() : s.find("users", "userid", call.param("userid"));
            if (user == null) {
                throw new StandInServer.Refusal(10001, "用户不存在");
            }
            return ok(info(s, user));
        });
    }

    /** What UserInfoParser reads of a user: the stored fields, the title names and the user's databases with their case counts. */
    static JSONObject info(StandInServer s, JSONObject user) {
        JSONObject info = new JSONObject(true);
        for (String field : new String[]{"userid", "username", "avatar", "nickname", "email", "phone", "group_id", "group",
                "intro", "title", "gender", "hid", "add_time", "out_time"}) {
            info.put(field, user.get(field));
        }
        info.put("doctor_title_dict", s.list("doctor_titles"));
        JSONArray dbs = new JSONArray();
        for (Object name : user.getJSONArray("dbs")) {
            JSONObject db = s.find("databases", "dbname", (String) name);
            int total = 0;
            for (Object c : s.list("cases")) {
                total += name.equals(((JSONObject) c).getString("dbname")) ? 1 : 0;
            }
            dbs.add(new JSONObject(true).fluentPut("dbname", name).fluentPut("disease_word", db.getString("disease_word"))
                    .fluentPut("total", String.valueOf(total)));
        }
        info.put("dbs", dbs);
        return info;
    }
}
