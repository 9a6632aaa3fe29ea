/*
 * Stores a wx_pid together with seven book_ values, all as strings, through plain getters and
 * setters. Nothing here checks, formats or links the values.
 */
package com.galvavex.assistant.data;

public class PatientBookInfo {
    private String wx_pid;

    private String book_name;

    private String book_relation;

    /**
     * Held as a String, so leading zeros or a plus sign stay as given, and no format check is
     * made.
     */
    private String book_phone;

    /**
     * Kept as text with no length or character check, so whatever the caller sets is returned
     * unchanged.
     */
    private String book_idcard;

    private String book_hnum;

    private String book_znum;

    /**
     * A free string rather than an enum, so any value, null included, is stored as is.
     */
    private String book_sex;

    public String getWx_pid() {
        return wx_pid;
    }

    public void setWx_pid(String wx_pid) {
        this.wx_pid = wx_pid;
    }

    public String getBook_name() {
        return book_name;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public String getBook_relation() {
        return book_relation;
    }

    public void setBook_relation(String book_relation) {
        this.book_relation = book_relation;
    }

    public String getBook_phone() {
        return book_phone;
    }

    public void setBook_phone(String book_phone) {
        this.book_phone = book_phone;
    }

    public String getBook_idcard() {
        return book_idcard;
    }

    public void setBook_idcard(String book_idcard) {
        this.book_idcard = book_idcard;
    }

    public String getBook_hnum() {
        return book_hnum;
    }

    public void setBook_hnum(String book_hnum) {
        this.book_hnum = book_hnum;
    }

    public String getBook_znum() {
        return book_znum;
    }

    public void setBook_znum(String book_znum) {
        this.book_znum = book_znum;
    }

    public String getBook_sex() {
        return book_sex;
    }

    public void setBook_sex(String book_sex) {
        this.book_sex = book_sex;
    }
}
