/*
 * Mutable row for a patient list entry, holding display name, image, preview content and time as
 * strings plus two flags. Every field has both a getter and a setter.
 */
package com.galvavex.assistant.data;

public class PatientBook {
    private String wx_pid;
    private String name;
    private String img;
    private String content;
    private String time;
    /**
     * Kept as a string rather than a boolean, so callers compare its text value themselves.
     */
    private String is_especially;
    /**
     * Both flags are primitive booleans and read as false until a setter is called.
     */
    private boolean unread;
    private boolean screen;

    public String getWx_pid() {
        return wx_pid;
    }

    public void setWx_pid(String wx_pid) {
        this.wx_pid = wx_pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIs_especially() {
        return is_especially;
    }

    public void setIs_especially(String is_especially) {
        this.is_especially = is_especially;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isScreen() {
        return screen;
    }

    public void setScreen(boolean screen) {
        this.screen = screen;
    }
}
