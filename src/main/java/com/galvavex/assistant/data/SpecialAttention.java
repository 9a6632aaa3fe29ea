/*
 * Mutable entry in a special attention list: wx_pid, a wx_username, a wx_img, sex, disease and
 * added time, all strings. sex has only a setter, so it cannot be read through this class.
 */
package com.galvavex.assistant.data;

public class SpecialAttention {
    private String wx_pid;
    private String wx_username;
    private String wx_img;
    private String sex;
    private String disease;
    private String addtime;

    public String getWx_pid() {
        return wx_pid;
    }

    public void setWx_pid(String wx_pid) {
        this.wx_pid = wx_pid;
    }

    public String getWx_username() {
        return wx_username;
    }

    public void setWx_username(String wx_username) {
        this.wx_username = wx_username;
    }

    public String getWx_img() {
        return wx_img;
    }

    public void setWx_img(String wx_img) {
        this.wx_img = wx_img;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDisease() {
        return disease;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
