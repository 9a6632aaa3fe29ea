/*
 * Mutable profile of the signed-in user, holding the session token, account details, group
 * membership, timestamps in raw and string form, and several collections: word forms, weekly out
 * times, a doctor-title map and a list of databases. The nested DB and OutTime classes describe
 * entries of those lists. Many raw fields, including password, encrypt, login and update times,
 * are write-only here, while the collection getters hand back the stored references directly.
 */
package com.galvavex.assistant.data;

import java.util.List;
import java.util.Map;

public class UserInfo {
    /**
     * Session token; nothing in this class checks that it is set before use.
     */
    private String token;
    private String userid;
    private String username;
    private String password;
    private String avatar;
    private String nickname;
    private String email;
    private String phone;
    private String group_id;
    private String group;
    /**
     * g_id sits alongside group_id and group, but only its setter exists.
     */
    private String g_id;
    private String intro;
    private String title;
    private String encrypt;
    private String add_time;
    private String add_time_str;
    /**
     * Primitive flags read as false until set, and neither has a getter.
     */
    private boolean islock;
    private String last_login_time;
    private String last_login_time_str;
    private String last_login_ip;
    private boolean isupdates;
    private String update_time;
    private String update_time_str;
    private String gender;
    private String hid;
    private String sid;
    /**
     * Kept as a string; nothing here relates it to the outTimes list.
     */
    private String outtimeformat;
    private List<String> word_form;
    private List<OutTime> outTimes;
    /**
     * Map of string to string with no default, so it is null until setDoctorTitles runs.
     */
    private Map<String, String> doctorTitles;
    private List<DB> dbList;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setG_id(String g_id) {
        this.g_id = g_id;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public void setAdd_time_str(String add_time_str) {
        this.add_time_str = add_time_str;
    }

    public void setIslock(boolean islock) {
        this.islock = islock;
    }

    public void setLast_login_time(String last_login_time) {
        this.last_login_time = last_login_time;
    }

    public void setLast_login_time_str(String last_login_time_str) {
        this.last_login_time_str = last_login_time_str;
    }

    public void setLast_login_ip(String last_login_ip) {
        this.last_login_ip = last_login_ip;
    }

    public void setIsupdates(boolean isupdates) {
        this.isupdates = isupdates;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setUpdate_time_str(String update_time_str) {
        this.update_time_str = update_time_str;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getOuttimeformat() {
        return outtimeformat;
    }

    public void setOuttimeformat(String outtimeformat) {
        this.outtimeformat = outtimeformat;
    }

    public List<String> getWord_form() {
        return word_form;
    }

    public void setWord_form(List<String> word_form) {
        this.word_form = word_form;
    }

    /**
     * Returns the stored list reference, so edits through it change this user's out times.
     */
    public List<OutTime> getOutTimes() {
        return outTimes;
    }

    public void setOutTimes(List<OutTime> outTimes) {
        this.outTimes = outTimes;
    }

    /**
     * Returns the stored map reference rather than a copy.
     */
    public Map<String, String> getDoctorTitles() {
        return doctorTitles;
    }

    public void setDoctorTitles(Map<String, String> doctorTitles) {
        this.doctorTitles = doctorTitles;
    }

    public List<DB> getDbList() {
        return dbList;
    }

    public void setDbList(List<DB> dbList) {
        this.dbList = dbList;
    }

    /**
     * One database entry: name, disease word and a total kept as a string. total has only a
     * setter.
     */
    public static class DB {
        private String dbName;
        private String disease_word;
        private String total;

        public String getDbName() {
            return dbName;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public String getDisease_word() {
            return disease_word;
        }

        public void setDisease_word(String disease_word) {
            this.disease_word = disease_word;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        /**
         * Static factory equal to the no-argument constructor, letting callers chain setters on a
         * new entry.
         */
        public static DB build() {
            return new DB();
        }
    }

    /**
     * Morning and afternoon out flags for one weekday; both read false until set.
     */
    public static class OutTime {
        private String weekDay;
        /**
         * The boolean fields are named with an is prefix, so the setters become setIsAMOut and
         * setIsPMOut while the getters are isAMOut and isPMOut.
         */
        private boolean isAMOut;
        private boolean isPMOut;

        public String getWeekDay() {
            return weekDay;
        }

        public void setWeekDay(String weekDay) {
            this.weekDay = weekDay;
        }

        public void setIsAMOut(boolean isAMOut) {
            this.isAMOut = isAMOut;
        }

        public void setIsPMOut(boolean isPMOut) {
            this.isPMOut = isPMOut;
        }

        /**
         * Static factory equal to the no-argument constructor.
         */
        public static OutTime build() {
            return new OutTime();
        }

        public boolean isAMOut() {
            return isAMOut;
        }

        public boolean isPMOut() {
            return isPMOut;
        }
    }
}
