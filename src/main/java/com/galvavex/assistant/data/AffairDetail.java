/*
 * Holds one scheduled affair's details as mutable fields. These are its name and time, a comment,
 * reminder text, time, user and patient, an fp name and url, and a wx image and username. Every
 * field starts null. schedule_time is a boxed Long, so unlike EditAffair's primitive long it can
 * be absent rather than 0.
 */
package com.galvavex.assistant.data;

public class AffairDetail {
    private String comment;
    private String fp_name;
    private String fp_url;
    private String remind_patient;
    private String remind_text;
    private String remind_time;
    private String remind_user;
    private String schedule_name;
    /**
     * Because the time is boxed, a missing value stays null, and unboxing it into a long needs a
     * null check first.
     */
    private Long schedule_time;
    private String wx_img;
    private String wx_username;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getFp_name() {
        return fp_name;
    }

    public void setFp_name(String fp_name) {
        this.fp_name = fp_name;
    }

    public String getFp_url() {
        return fp_url;
    }

    public void setFp_url(String fp_url) {
        this.fp_url = fp_url;
    }

    public void setRemind_patient(String remind_patient) {
        this.remind_patient = remind_patient;
    }

    public String getRemind_text() {
        return remind_text;
    }

    public void setRemind_text(String remind_text) {
        this.remind_text = remind_text;
    }

    public void setRemind_time(String remind_time) {
        this.remind_time = remind_time;
    }

    public void setRemind_user(String remind_user) {
        this.remind_user = remind_user;
    }

    public String getSchedule_name() {
        return schedule_name;
    }

    public void setSchedule_name(String schedule_name) {
        this.schedule_name = schedule_name;
    }

    public Long getSchedule_time() {
        return schedule_time;
    }

    public void setSchedule_time(Long schedule_time) {
        this.schedule_time = schedule_time;
    }

    public String getWx_img() {
        return wx_img;
    }

    public void setWx_img(String wx_img) {
        this.wx_img = wx_img;
    }

    public String getWx_username() {
        return wx_username;
    }

    public void setWx_username(String wx_username) {
        this.wx_username = wx_username;
    }
}
