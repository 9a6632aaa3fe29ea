/*
 * Stores sent messages in the shared "messages" list and serves a patient's history by paging
 * backwards from a time. Reading a page marks every matching message up to that time as read, not
 * only those returned. Sending checks every target patient before storing anything, then stores
 * one copy per patient.
 */
package com.galvavex.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.galvavex.standin.StandInServer.ok;

/**
 * The chat paths: a patient's conversation page by page, sending to one patient or several, the names of the
 * patients a group message goes to. Messages are the state list "messages" (content, message_type, left_or_right
 * 1 patient / 2 doctor, read flag, media url and size); what reaches a patient's WeChat is printed.
 */
class ChatPaths {
    /** The voice frame sizes of AMR-NB by frame type (header byte included); 0 = no such type. */
    private static final int[] AMR_FRAME = {13, 14, 16, 18, 20, 21, 27, 32, 6, 0, 0, 0, 0, 0, 0, 1};

    static void register(StandInServer s) {
        s.route("/wxpatients/patientmessage", call -> {
            JSONObject patient = s.find("wxpatients", "wx_pid", call.need("wx_pid"), "患者不存在");
            long time = Long.parseLong(call.need("time"));
            List<JSONObject> older = new ArrayList<>();
            for (Object item : s.list("messages")) {
                JSONObject m = (JSONObject) item;
                if (m.getString("wx_pid").equals(patient.getString("wx_pid")) && m.getLongValue("time") <= time) {
                    older.add(m);
                    m.put("read", "Y");
                }
            }
            older.sort((a, b) -> a.getLongValue("time") != b.getLongValue("time")
                    ? Long.compare(b.getLongValue("time"), a.getLongValue("time")) : Long.compare(b.getLongValue("id"), a.getLongValue("id")));
            // index counts back from the newest: with 25 messages, index 10 and count 10 take
            // sorted positions 10 to 19, and inserting each at 0 returns them oldest first.
            int from = Math.min(older.size(), Integer.parseInt(call.param("index").isEmpty() ? "0" : call.param("index")));
            int to = Math.min(older.size(), from + Integer.parseInt(call.param("count").isEmpty() ? "10" : call.param("count")));
            JSONArray page = new JSONArray();
            for (JSONObject m : older.subList(from, to)) {
                page.add(0, shown(s, m));
            }
            JSONObject info = new JSONObject(true).fluentPut("wx_pid", patient.get("wx_pid")).fluentPut("name", patient.get("name"))
                    .fluentPut("img", patient.get("img")).fluentPut("qxguanzhu", patient.getString("qxguanzhu"));
            return ok(page).fluentPut("wx_info", info);
        });
        s.route("/wxpatients/sendmessage", call -> {
            List<JSONObject> patients = new ArrayList<>();
            for (String wxPid : call.need("wx_pid").split(",")) {
                JSONObject patient = s.find("wxpatients", "wx_pid", wxPid, "患者不存在");
                if ("Y".equals(patient.getString("qxguanzhu"))) {
                    throw new StandInServer.Refusal(10004, patient.getString("name") + "已取消关注，无法发送消息");
                }
                patients.add(patient);
            }
            JSONObject sent = message(s, call);
            JSONObject last = null;
            for (JSONObject patient : patients) {
                last = new JSONObject(true).fluentPut("id", s.nextId("messages")).fluentPut("wx_pid", patient.getString("wx_pid"))
                        .fluentPut("userid", call.user().getString("userid")).fluentPut("time", StandInServer.now());
                // The per-patient fields and message()'s fields do not overlap. Only the last
                // target's copy is answered, with wx_pid renamed to wx_id.
                last.putAll(sent);
                s.list("messages").add(last);
                s.say("WeChat to " + patient.getString("name") + ": " + last.getString("content") + " " + last.getString("message_url"));
            }
            JSONObject data = shown(s, last);
            data.put("wx_id", data.remove("wx_pid"));
            return ok(data);
        });
        s.route("/wxpatients/getpatientrealname", call -> {
            JSONArray names = new JSONArray();
            for (String wxPid : call.need("wx_pid").split(",")) {
                JSONObject patient = s.find("wxpatients", "wx_pid", wxPid);
                if (patient != null) {
                    names.add(new JSONObject(true).fluentPut("wx_pid", wxPid).fluentPut("name", patient.get("name")));
                }
            }
            if (names.isEmpty()) {
                throw new StandInServer.Refusal(20003, "患者不存在");
            }
            return ok(names);
        });
    }

    /** The fields of the message a send makes, by m_type: 1 text, 2 image, 3 voice, 4 a reminder again, 5 upload-case, 8 survey, 9 education. */
    private static JSONObject message(StandInServer s, StandInServer.Call call) {
        JSONObject m = new JSONObject(true).fluentPut("left_or_right", "2").fluentPut("read", "Y")
                .fluentPut("timestamp", call.param("timestamp")).fluentPut("message_duration", "0").fluentPut("message_url", "")
                .fluentPut("message_url_title", "").fluentPut("img_width", "0").fluentPut("img_height", "0");
        String type = call.need("m_type");
        switch (type) {
            case "1":
                return m.fluentPut("message_type", "1").fluentPut("content", call.need("content"));
            case "2":
                byte[] image = upload(call, "img");
                int[] size = imageSize(image);
                return m.fluentPut("message_type", "2").fluentPut("content", "[图片]").fluentPut("message_url", s.keep(image, call.fileNames.get("img")))
                        .fluentPut("img_width", String.valueOf(size[0])).fluentPut("img_height", String.valueOf(size[1]));
            case "3":
                byte[] voice = upload(call, "audio");
                return m.fluentPut("message_type", "3").fluentPut("content", "[语音]").fluentPut("message_url", s.keep(voice, call.fileNames.get("audio")))
                        .fluentPut("message_duration", String.valueOf(amrSeconds(voice)));
            case "4":
                for (Object item : s.list("messages")) {
                    JSONObject remind = (JSONObject) item;
                    if ("4".equals(remind.getString("message_type")) && remind.getString("wx_pid").equals(call.param("wx_pid"))
                            && call.param("timestamp").equals(remind.getString("timestamp"))) {
                        return m.fluentPut("message_type", "4").fluentPut("left_or_right", "3").fluentPut("content", remind.get("content"))
                                .fluentPut("message_url_title", remind.get("message_url_title"));
                    }
                }
                throw new StandInServer.Refusal(20003, "提醒不存在");
            case "5":
                return m.fluentPut("message_type", "7").fluentPut("content", "请您上传近期的检查报告或病历资料，以便医生了解病情").fluentPut("message_url_title", "点击上传病历");
            case "8":
                JSONObject survey = s.find("surveys", "q_id", call.need("q_id"));
                return m.fluentPut("message_type", "8").fluentPut("content", survey.getString("q_name"))
                        .fluentPut("message_url", survey.getString("url")).fluentPut("message_url_title", "点击填写调查表");
            case "9":
                JSONObject education = s.find("educations", "id", call.need("id"));
                return m.fluentPut("message_type", "9").fluentPut("content", education.getString("title"))
                        .fluentPut("message_url", education.getString("url")).fluentPut("message_url_title", "点击查看患教资料");
            default:
                throw new StandInServer.Refusal(10001, "不支持的消息类型 " + type);
        }
    }

    private static byte[] upload(StandInServer.Call call, String name) {
        byte[] file = call.files.get(name);
        if (file == null || file.length == 0) {
            throw new StandInServer.Refusal(10001, "缺少文件 " + name);
        }
        return file;
    }

    /** A message as the parsers read it: the text under "message", the sender's name and picture, urls kept here made whole. */
    private static JSONObject shown(StandInServer s, JSONObject m) {
        JSONObject shown = new JSONObject(true);
        for (String field : new String[]{"id", "wx_pid", "userid", "time", "message_duration", "message_url", "message_url_title",
                "message_type", "left_or_right", "timestamp", "img_width", "img_height"}) {
            shown.put(field, m.get(field));
        }
        shown.put("message", m.get("content"));
        String url = m.getString("message_url");
        if (url != null && url.startsWith("/")) {
            shown.put("message_url", s.baseUrl() + url);
        }
        JSONObject sender = "1".equals(m.getString("left_or_right")) ? s.find("wxpatients", "wx_pid", m.getString("wx_pid"))
                : s.find("users", "userid", m.getString("userid"));
        if (sender != null) {
            shown.put("name", sender.containsKey("nickname") ? sender.get("nickname") : sender.get("name"));
            shown.put("img", sender.containsKey("avatar") ? sender.get("avatar") : sender.get("img"));
        }
        return shown;
    }

    private static int[] imageSize(byte[] data) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            return image == null ? new int[2] : new int[]{image.getWidth(), image.getHeight()};
        } catch (Exception e) {
            return new int[2];
        }
    }

    /** Seconds of an AMR-NB recording: 20 ms a frame after the "#!AMR\n" header. */
    private static int amrSeconds(byte[] data) {
        if (!new String(data, 0, Math.min(6, data.length), StandardCharsets.ISO_8859_1).equals("#!AMR\n")) {
            return 0;
        }
        int frames = 0;
        // The frame type is bits 3 to 6 of each frame's first byte, and the walk stops at the end
        // or at a type of size 0. For 500 frames, 500 × 0.02 gives 10 seconds.
        for (int at = 6; at < data.length && AMR_FRAME[(data[at] >> 3) & 0x0f] > 0; at += AMR_FRAME[(data[at] >> 3) & 0x0f]) {
            frames++;
        }
        return Math.round(frames * 0.02f);
    }
}
