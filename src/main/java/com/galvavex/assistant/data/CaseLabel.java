/*
 * Holds labels grouped under a key: a CaseLabel pairs one key string with a list of Data entries,
 * each describing a single label with its owner, group, name, rule text, category, count and edit
 * state. Both classes implement Serializable so a whole CaseLabel, list included, can be passed as
 * one serialized object, and toString on CaseLabel prints each Data through its own toString.
 */
package com.galvavex.assistant.data;

import java.io.Serializable;
import java.util.List;

public class CaseLabel implements Serializable {
    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    private String key;
    /**
     * Java serialization writes this list with its concrete class, so the list assigned here must
     * itself be serializable, as ArrayList is; the declared List type does not ensure it.
     */
    private List<Data> values;

    public List<Data> getValues() {
        return values;
    }

    public void setValues(List<Data> values) {
        this.values = values;
    }

    /**
     * Output nests each Data string inside the list's own bracketed form, e.g. CaseLabel{key='k',
     * values=[Data{...}, Data{...}]} for an ArrayList; a null list prints as values=null.
     */
    @Override
    public String toString() {
        return "CaseLabel{" +
                "key='" + key + '\'' +
                ", values=" + values +
                '}';
    }

    /**
     * Static nested class, so a Data carries no hidden reference to a CaseLabel and can be
     * serialized and created on its own.
     */
    public static class Data implements Serializable{
        private String id;
        private String userid;
        private String group_id;
        private String label_name;
        private boolean is_default;
        private String remark;
        private String addtime;
        private boolean depart;
        private String uptime;
        private int num;
        private String rules;
        private String rules_desc;
        private String category;

        public String getChangeAfterContent() {
            return changeAfterContent;
        }

        public void setChangeAfterContent(String changeAfterContent) {
            this.changeAfterContent = changeAfterContent;
        }

        /**
         * Edit state kept beside the label data: the flag and changeAfterContent are set
         * independently, and nothing here copies changeAfterContent into label_name or clears it
         * when the flag is reset.
         */
        private boolean isEdite;
        private String changeAfterContent;

        /**
         * Returns a fresh Data with every field at its default: null strings, false flags and num
         * of 0.
         */
        public static Data build(){
            Data data = new Data();
            return data;
        }
        public String  getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getGroup_id() {
            return group_id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        public String getLabel_name() {
            return label_name;
        }

        public void setLabel_name(String label_name) {
            this.label_name = label_name;
        }

        public boolean getIs_default() {
            return is_default;
        }

        public void setIs_default(boolean is_default) {
            this.is_default = is_default;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public boolean isDepart() {
            return depart;
        }

        public void setDepart(boolean depart) {
            this.depart = depart;
        }

        public String getUptime() {
            return uptime;
        }

        public void setUptime(String uptime) {
            this.uptime = uptime;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getRules() {
            return rules;
        }

        public void setRules(String rules) {
            this.rules = rules;
        }

        public String getRules_desc() {
            return rules_desc;
        }

        public void setRules_desc(String rules_desc) {
            this.rules_desc = rules_desc;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public boolean isEdite() {
            return isEdite;
        }

        public void setEdite(boolean edite) {
            this.isEdite = edite;
        }

        /**
         * Lists all fifteen fields, including the edit state, with strings in single quotes; a
         * null string prints as null inside the quotes, e.g. remark='null'.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "id='" + id + '\'' +
                    ", userid='" + userid + '\'' +
                    ", group_id='" + group_id + '\'' +
                    ", label_name='" + label_name + '\'' +
                    ", is_default=" + is_default +
                    ", remark='" + remark + '\'' +
                    ", addtime='" + addtime + '\'' +
                    ", depart=" + depart +
                    ", uptime='" + uptime + '\'' +
                    ", num=" + num +
                    ", rules='" + rules + '\'' +
                    ", rules_desc='" + rules_desc + '\'' +
                    ", category='" + category + '\'' +
                    ", isEdite=" + isEdite +
                    ", changeAfterContent='" + changeAfterContent + '\'' +
                    '}';
        }
    }
}
