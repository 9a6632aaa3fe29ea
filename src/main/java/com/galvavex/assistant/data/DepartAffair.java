/*
 * Groups affair entries under one key. Each Data entry carries an id, a schedule name and time,
 * and a wx image, pid and username. Data.build() is a static factory returning a new, empty entry.
 */
package com.galvavex.assistant.data;

import java.util.List;

public class DepartAffair {
    private String key;
    /**
     * The list is stored and returned as given, not copied, so changes through getData() reach
     * this object. It stays null until set.
     */
    private List<Data> data;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {
        private String id;
        private String scheduleName;
        /**
         * A primitive long, so an unset time reads as 0 rather than null.
         */
        private long scheduleTime;
        private String wxImg;
        private String wxPid;
        private String wxUsername;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public String getWxImg() {
            return wxImg;
        }

        public void setWxImg(String wxImg) {
            this.wxImg = wxImg;
        }

        public String getWxPid() {
            return wxPid;
        }

        public void setWxPid(String wxPid) {
            this.wxPid = wxPid;
        }

        public String getWxUsername() {
            return wxUsername;
        }

        public void setWxUsername(String wxUsername) {
            this.wxUsername = wxUsername;
        }

        public static Data build() {
            return new Data();
        }
    }
}
