/*
 * Holds a follow-up plan: id, name, userid, message, preview text, an in_fplan flag, add and
 * update times as longs, and a details list. fp_details is typed List<Object>, so its elements
 * carry no static type and must be cast or converted when read.
 */
package com.galvavex.assistant.data;

import java.util.List;

public class FollowUpPlan {
    private String fp_id;
    private String fp_name;
    private String userid;
    private String msg;
    private String preview;
    private boolean in_fplan;
    private long addtime;
    private long uptime;
    /**
     * Stored and returned by reference without copying, and null until set.
     */
    private List<Object> fp_details;

    public String getFp_id() {
        return fp_id;
    }

    public void setFp_id(String fp_id) {
        this.fp_id = fp_id;
    }

    public String getFp_name() {
        return fp_name;
    }

    public void setFp_name(String fp_name) {
        this.fp_name = fp_name;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public boolean isIn_fplan() {
        return in_fplan;
    }

    public void setIn_fplan(boolean in_fplan) {
        this.in_fplan = in_fplan;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public void setUptime(long uptime) {
        this.uptime = uptime;
    }

    public List<Object> getFp_details() {
        return fp_details;
    }

    public void setFp_details(List<Object> fp_details) {
        this.fp_details = fp_details;
    }
}
