/*
 * Handles accounts against the users list of the in-memory state. Login hands out a token that
 * only this server knows, registration only adds an entry to "applications", and the
 * password-reset code is printed rather than texted.
 */
package com.galvavex.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static com.galvavex.standin.StandInServer.ok;

/** The account paths: login and logout, applying for an account, passwords, the user's own or another doctor's information. */
class UserPaths {

    static void register(StandInServer s) {
        s.open("/user/login", call -> {
            JSONObject user = s.find("users", "username", call.param("username"));
            if (user == null) {
                throw new StandInServer.Refusal(10002, "用户不存在"); // LoginActivity reads this message in onSuccess
            }
            if (!user.getString("password").equals(call.param("password"))) {
                throw new StandInServer.Refusal(10011, "密码错误");
            }
            return ok(info(s, user).fluentPut("token", s.signIn(user)));
        });
        s.route("/user/loginout", call -> {
            s.signOut(call.param("token"));
            return ok(null);
        });
        s.open("/user/Register", call -> {
            JSONObject application = new JSONObject(true);
            for (String field : new String[]{"name", "phone", "hospital", "section", "title"}) {
                application.put(field, call.need(field));
            }
            if (s.find("users", "phone", application.getString("phone")) != null
                    || s.find("applications", "phone", application.getString("phone")) != null) {
                throw new StandInServer.Refusal(10001, "该手机号已注册或已申请");
            }
            s.list("applications").add(application.fluentPut("addtime", StandInServer.now()));
            return ok(null, "申请已提交，审核通过后会通知您");
        });
        s.open("/recaptcha/ReCaptcha", call -> {
            if (s.find("users", "phone", call.need("phone")) == null) {
                throw new StandInServer.Refusal(10001, "该手机号未注册");
            }
            String code = String.valueOf(100000 + new Random().nextInt(900000));
            s.list("captchas").removeIf(c -> call.param("phone").equals(((JSONObject) c).getString("phone")));
            s.list("captchas").add(new JSONObject(true).fluentPut("phone", call.param("phone")).fluentPut("code", code)
                    .fluentPut("verified", false));
            // The code reaches no phone; a run or a test has to take it from this console line.
            s.say("SMS to " + call.param("phone") + ": 验证码 " + code);
            return ok(null, "验证码已发送");
        });
        s.open("/recaptcha/ReUpdata", call -> {
            JSONObject captcha = s.find("captchas", "phone", call.need("phone"));
            if (captcha == null || !captcha.getString("code").equals(call.param("rec"))) {
                throw new StandInServer.Refusal(10001, "验证码错误");
            }
            captcha.put("verified", true);
            return ok(null);
        });
        s.open("/updatapass/UpdataPass", call -> {
            JSONObject captcha = s.find("captchas", "phone", call.need("phone"));
            if (captcha == null || !captcha.getBooleanValue("verified")) {
                throw new StandInServer.Refusal(10004, "请先验证手机号");
            }
            setPassword(s.find("users", "phone", call.param("phone")), call.need("pass"), call.need("n_pass"));
            s.list("captchas").remove(captcha);
            return ok(null, "密码已重置，请重新登录");
        });
        s.route("/user/updatepass", call -> {
            JSONObject user = call.user();
            if (!call.param("oldpass").isEmpty()) {
                if (!user.getString("password").equals(call.param("oldpass"))) {
                    throw new StandInServer.Refusal(10001, "当前密码错误");
                }
                user.put("oldpass_checked", true);
                return ok(null);
            }
            if (!Boolean.TRUE.equals(user.remove("oldpass_checked"))) {
                throw new StandInServer.Refusal(10004, "请先验证当前密码");
            }
            setPassword(user, call.need("newpass"), call.need("newrepass"));
            return ok(null, "密码已修改，请重新登录");
        });
        s.route("/user/info", call -> {
            JSONObject user = call.param("userid").isEmpty() ? call.user() : s.find("users", "userid", call.param("userid"));
            if (user == null) {
                throw new StandInServer.Refusal(10001, "用户不存在");
            }
            return ok(info(s, user));
        });
    }

    private static void setPassword(JSONObject user, String password, String again) {
        if (!password.equals(again)) {
            throw new StandInServer.Refusal(10001, "两次输入的密码不一致");
        }
        user.put("password", password);
    }

    /** The doctor's out-patient half days as text, e.g. "周一上午、周二下午". */
    static String outTime(JSONArray days) {
        List<String> halves = new ArrayList<>();
        for (int day = 0; days != null && day < days.size(); day++) {
            for (String half : Arrays.asList("1", "2")) {
                if ("Y".equals(days.getJSONObject(day).getString(half))) {
                    halves.add("周" + "一二三四五六日".charAt(day) + ("1".equals(half) ? "上午" : "下午"));
                }
            }
        }
        return String.join("、", halves);
    }

    /** What UserInfoParser reads of a user: the stored fields, the title names and the user's databases with their case counts. */
    static JSONObject info(StandInServer s, JSONObject user) {
        JSONObject info = new JSONObject(true);
        for (String field : new String[]{"userid", "username", "avatar", "nickname", "email", "phone", "group_id", "group",
                "intro", "title", "gender", "add_time", "out_time", "word_form"}) {
            info.put(field, user.get(field));
        }
        // the screens show hid and sid as the hospital's and the department's names
        info.put("hid", s.state.getJSONObject("hospital").getString("name"));
        info.put("sid", s.find("departments", "gid", user.getString("group_id")).getString("section"));
        info.put("outtimeformat", outTime(user.getJSONArray("out_time")));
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
