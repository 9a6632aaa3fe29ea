/*
 * Groups schedule entries under one string key: the outer object holds the key and a list of
 * nested Data records, and each Data holds one scheduled item for a patient. Nothing checks that
 * the list is non-null or that entries are unique, so callers must handle an unset list
 * themselves.
 */
package com.galvavex.assistant.data;

import java.util.List;

public class PatientAffair {
    private String key;
    private List<Data> data;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding or removing entries through it
     * changes this object.
     */
    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * One schedule entry; only id, wx_pid, scheduleName and scheduleTime can be read back, the
     * rest are write-only through setters.
     */
    public static class Data {
        private String id;
        private String userId;
        private String group_id;
        private String wx_pid;
        private String scheduleName;
        /**
         * Stored as a primitive long, so an unset entry reads as 0 rather than null, unlike the
         * string-typed remind_time.
         */
        private long scheduleTime;
        private String remind_time;
        private String remind_user;
        private String remind_patient;
        private String comment;
        private String status;
        private String schedule_status;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        public String getWx_pid() {
            return wx_pid;
        }

        public void setWx_pid(String wx_pid) {
            this.wx_pid = wx_pid;
        }

        public String getScheduleName() {
            return scheduleName;
        }

        public void setScheduleName(String scheduleName) {
            this.scheduleName = scheduleName;
        }

        public long getScheduleTime() {
            return scheduleTime;
        }

        public void setScheduleTime(long scheduleTime) {
            this.scheduleTime = scheduleTime;
        }

        public void setRemind_time(String remind_time) {
            this.remind_time = remind_time;
        }

        public void setRemind_user(String remind_user) {
            this.remind_user = remind_user;
        }

        public void setRemind_patient(String remind_patient) {
            this.remind_patient = remind_patient;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setSchedule_status(String schedule_status) {
            this.schedule_status = schedule_status;
        }

        /**
         * Static factory equal to calling the no-argument constructor; it lets callers chain
         * setters from a fresh instance.
         */
        public static Data build() {
            return new Data();
        }
    }
}
