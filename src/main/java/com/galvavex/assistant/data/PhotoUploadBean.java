/*
 * Serializable bundle describing one photo upload request: a pid, a sign, an optional name, a time
 * mark, the list of result strings and a state. Everything except state is fixed at construction,
 * since only state has a setter.
 */
package com.galvavex.assistant.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoUploadBean implements Serializable {
    private String pid;
    private String sign;
    private String name;
    private String timeMark;
    private ArrayList<String> resultList;
    private String state;

    /**
     * This constructor sets state but leaves name null.
     */
    public PhotoUploadBean(String pid, String sign, String timeMark, ArrayList<String> resultList, String state) {
        this.pid = pid;
        this.sign = sign;
        this.timeMark = timeMark;
        this.resultList = resultList;
        this.state = state;
    }

    /**
     * This constructor sets name but leaves state null until setState is called.
     */
    public PhotoUploadBean(String pid, String sign, String name, String timeMark, ArrayList<String> resultList) {
        this.pid = pid;
        this.sign = sign;
        this.name = name;
        this.timeMark = timeMark;
        this.resultList = resultList;
    }

    public String getPid() {
        return pid;
    }

    public String getSign() {
        return sign;
    }

    public String getName() {
        return name;
    }

    public String getTimeMark() {
        return timeMark;
    }

    /**
     * Returns the stored list itself, so edits through it change this bean.
     */
    public ArrayList<String> getResultList() {
        return resultList;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
