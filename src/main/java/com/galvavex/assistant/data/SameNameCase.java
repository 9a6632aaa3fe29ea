/*
 * Mutable record of one same-name case match: name, sex, id card number and two further number
 * strings. All fields are plain strings with getters and setters and no validation or formatting.
 */
package com.galvavex.assistant.data;

public class SameNameCase {
    private String name;
    private String sex;
    private String idcard;
    private String hnum;
    private String znum;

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

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getHnum() {
        return hnum;
    }

    public void setHnum(String hnum) {
        this.hnum = hnum;
    }

    public String getZnum() {
        return znum;
    }

    public void setZnum(String znum) {
        this.znum = znum;
    }
}
