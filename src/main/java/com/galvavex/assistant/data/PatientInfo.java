/*
 * Mutable profile of one patient: identifiers, contact details, group and assignment names,
 * counters and a label list. Primitive fields (sex, haspid and the three counters) read as 0 or
 * false when unset, while every string and the list read as null. Several fields (wx_pid, age,
 * addtime and mLabelList) are write-only.
 */
package com.galvavex.assistant.data;

import java.util.List;

public class PatientInfo {
    private String pid;
    private String wx_pid;
    private String name;
    /**
     * Stored as an int, unlike PatientCase where sex is a string; callers must convert between the
     * two.
     */
    private int sex;
    private String age;
    private String phone;
    private String headImg;
    private String relation;
    private String comment;
    private String database;
    private String gl_name;
    private String sub_gname;
    private String fp_name;
    private String is_especially;
    /**
     * Primitive flag held alongside pid; nothing here ties its value to whether pid is set.
     */
    private boolean haspid;
    private String addtime;
    private String addtime_str;
    private String shech_name;
    /**
     * The three counters are plain ints with no range checks, so negative values pass through
     * unchanged.
     */
    private int shech_num;
    private int survey_num;
    private int upImg_num;
    /**
     * Inside this class the name PatientLabel means the nested class below, not the top-level
     * PatientLabel in the same package; its setter has no matching getter.
     */
    private List<PatientLabel> mLabelList;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getGl_name() {
        return gl_name;
    }

    public void setGl_name(String gl_name) {
        this.gl_name = gl_name;
    }

    public String getSub_gname() {
        return sub_gname;
    }

    public void setSub_gname(String sub_gname) {
        this.sub_gname = sub_gname;
    }

    public String getFp_name() {
        return fp_name;
    }

    public void setFp_name(String fp_name) {
        this.fp_name = fp_name;
    }

    public String getIs_especially() {
        return is_especially;
    }

    public void setIs_especially(String is_especially) {
        this.is_especially = is_especially;
    }

    public boolean isHaspid() {
        return haspid;
    }

    public void setHaspid(boolean haspid) {
        this.haspid = haspid;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getAddtime_str() {
        return addtime_str;
    }

    public void setAddtime_str(String addtime_str) {
        this.addtime_str = addtime_str;
    }

    public String getShech_name() {
        return shech_name;
    }

    public void setShech_name(String shech_name) {
        this.shech_name = shech_name;
    }

    public int getShech_num() {
        return shech_num;
    }

    public void setShech_num(int shech_num) {
        this.shech_num = shech_num;
    }

    public int getSurvey_num() {
        return survey_num;
    }

    public void setSurvey_num(int survey_num) {
        this.survey_num = survey_num;
    }

    public int getUpImg_num() {
        return upImg_num;
    }

    public void setUpImg_num(int upImg_num) {
        this.upImg_num = upImg_num;
    }

    public void setmLabelList(List<PatientLabel> mLabelList) {
        this.mLabelList = mLabelList;
    }

    /**
     * Minimal nested label holding only a name; it shadows the package-level PatientLabel within
     * PatientInfo.
     */
    public static class PatientLabel {
        private String labelName;

        public void setLabelName(String labelName) {
            this.labelName = labelName;
        }

        /**
         * Static factory equal to the no-argument constructor, used to start a fresh label before
         * calling setLabelName.
         */
        public static PatientLabel build() {
            return new PatientLabel();
        }
    }
}
