/*
 * Carries the editable fields of one affair: id, schedule name and time, comment, and the reminder
 * time, user and patient. Unlike AffairDetail, schedule_time here is a primitive long, so an unset
 * time reads as 0 rather than null. Each reminder field has a getter as well as a setter.
 */
package com.galvavex.assistant.data;

public class EditAffair {
    private String id;
    private String comment;
    private String remind_patient;
    private String remind_time;
    private String remind_user;
    private String schedule_name;
    private long schedule_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getRemind_patient() {
        return remind_patient;
    }

    public void setRemind_patient(String remind_patient) {
        this.remind_patient = remind_patient;
    }

    public String getRemind_time() {
        return remind_time;
    }

    public void setRemind_time(String remind_time) {
        this.remind_time = remind_time;
    }

    public String getRemind_user() {
        return remind_user;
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

    public long getSchedule_time() {
        return schedule_time;
    }

    public void setSchedule_time(long schedule_time) {
        this.schedule_time = schedule_time;
    }
}
