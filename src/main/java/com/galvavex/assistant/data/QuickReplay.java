/*
 * Mutable record for one saved quick reply with its owner and creation and update times. Only id
 * and replay can be read back; the user and time fields, raw and string forms alike, have setters
 * only.
 */
package com.galvavex.assistant.data;

public class QuickReplay {
    private String id;
    private String userid;
    private String username;
    private String replay;
    private String addtime;
    private String addtime_str;
    private String uptime;
    private String uptime_str;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getReplay() {
        return replay;
    }

    public void setReplay(String replay) {
        this.replay = replay;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setAddtime_str(String addtime_str) {
        this.addtime_str = addtime_str;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }

    public void setUptime_str(String uptime_str) {
        this.uptime_str = uptime_str;
    }
}
