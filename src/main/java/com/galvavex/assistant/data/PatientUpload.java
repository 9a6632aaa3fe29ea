/*
 * Holds one uploaded case record: a case time as a long and as text, two type strings, a comment,
 * a list of image entries, an int status and an id. Fields are only stored and returned; nothing
 * links the time value to its text.
 */
package com.galvavex.assistant.data;

import java.util.ArrayList;
import java.util.Map;

/**
 * 上传记录
 */
public class PatientUpload {
    /**
     * A primitive long, so it is 0 until set.
     */
    private long case_time;

    private String case_time_str;

    private String case_list_type;

    private String case_type_input;

    private String case_comment;

    /**
     * Each entry is a string-to-string map whose keys are decided by whoever fills the list. The
     * getter returns this same list object, so changes made through it change the record.
     */
    private ArrayList<Map<String, String>> img_url;

    public long getCase_time() {
        return case_time;
    }

    public void setCase_time(long case_time) {
        this.case_time = case_time;
    }

    public String getCase_time_str() {
        return case_time_str;
    }

    public void setCase_time_str(String case_time_str) {
        this.case_time_str = case_time_str;
    }

    public String getCase_list_type() {
        return case_list_type;
    }

    public void setCase_list_type(String case_list_type) {
        this.case_list_type = case_list_type;
    }

    public String getCase_type_input() {
        return case_type_input;
    }

    public void setCase_type_input(String case_type_input) {
        this.case_type_input = case_type_input;
    }

    public String getCase_comment() {
        return case_comment;
    }

    public void setCase_comment(String case_comment) {
        this.case_comment = case_comment;
    }

    public ArrayList<Map<String, String>> getImg_url() {
        return img_url;
    }

    public void setImg_url(ArrayList<Map<String, String>> img_url) {
        this.img_url = img_url;
    }

    /**
     * Reads 0 until set; no value passed to setStatus is checked.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
