/*
 * Holds a department's hospital, section, intro, picture and group show url, and nests three
 * related holders. DepNotice carries a notice with its group id and add and update times. OutTime
 * carries a user's nickname, title and out time. PatientEducation extends the top-level
 * PatientEducation with status and show_group_index. Each nested class has a static build() that
 * returns a new empty instance.
 */
package com.galvavex.assistant.data;

public class DepartInfo {
    private String hospital;
    private String section;
    private String intro;
    private String pic;
    private String group_show_url;

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getGroup_show_url() {
        return group_show_url;
    }

    public void setGroup_show_url(String group_show_url) {
        this.group_show_url = group_show_url;
    }

    public static class DepNotice {
        private String id;
        private String group_id;
        private String notice;
        private String add_time;
        /**
         * add_time_str is a separate field from add_time, and nothing here derives one from the
         * other. Both must be set to stay consistent.
         */
        private String add_time_str;
        private String update_time;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        public String getNotice() {
            return notice;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public String getAdd_time_str() {
            return add_time_str;
        }

        public void setAdd_time_str(String add_time_str) {
            this.add_time_str = add_time_str;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public static DepNotice build() {
            return new DepNotice();
        }
    }

    public static class OutTime {
        private String userId;
        private String nickname;
        private String title;
        private String out_time;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getOut_time() {
            return out_time;
        }

        public void setOut_time(String out_time) {
            this.out_time = out_time;
        }

        public static OutTime build() {
            return new OutTime();
        }
    }

    /**
     * The fully qualified superclass name is needed because this nested class shares the simple
     * name, which would otherwise refer to itself.
     */
    public static class PatientEducation extends com.galvavex.assistant.data.PatientEducation {
        private String status;
        private String show_group_index;

        public void setStatus(String status) {
            this.status = status;
        }

        public void setShow_group_index(String show_group_index) {
            this.show_group_index = show_group_index;
        }

        /**
         * Returns the nested type, so callers get the status and show_group_index setters as well
         * as the inherited ones.
         */
        public static PatientEducation build() {
            return new PatientEducation();
        }
    }
}
