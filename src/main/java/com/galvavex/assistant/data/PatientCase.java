/*
 * Mutable record for one patient case: identity fields, several string-coded attributes, a raw and
 * a formatted update time, and a list of labels. Values are stored exactly as set, with no parsing
 * or defaults.
 */
package com.galvavex.assistant.data;

import com.galvavex.entity.PatientLabel2;

import java.util.List;

public class PatientCase {
    private String id;
    private String name;
    private String sex;
    private String age;
    /**
     * bl, lq, gltype and same are opaque strings passed through unchanged; no logic here reads
     * them.
     */
    private String bl;
    private String lq;
    private String database;
    private String disease_word;
    private String gltype;
    private String same;
    /**
     * Only the setter exists for update_time; readers use the formatted update_time_str instead.
     */
    private String update_time;
    private String update_time_str;
    /**
     * Labels use PatientLabel2 from another package, not either PatientLabel class in this
     * package.
     */
    private List<PatientLabel2> label;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBl() {
        return bl;
    }

    public void setBl(String bl) {
        this.bl = bl;
    }

    public String getLq() {
        return lq;
    }

    public void setLq(String lq) {
        this.lq = lq;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getDisease_word() {
        return disease_word;
    }

    public void setDisease_word(String disease_word) {
        this.disease_word = disease_word;
    }

    public String getGltype() {
        return gltype;
    }

    public void setGltype(String gltype) {
        this.gltype = gltype;
    }

    public String getSame() {
        return same;
    }

    public void setSame(String same) {
        this.same = same;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getUpdate_time_str() {
        return update_time_str;
    }

    public void setUpdate_time_str(String update_time_str) {
        this.update_time_str = update_time_str;
    }

    /**
     * Returns the stored list reference, so changes made through it affect this case directly.
     */
    public List<PatientLabel2> getLabel() {
        return label;
    }

    public void setLabel(List<PatientLabel2> label) {
        this.label = label;
    }
}
