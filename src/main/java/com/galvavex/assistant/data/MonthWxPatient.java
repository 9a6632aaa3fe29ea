/*
 * Pairs a date string with a list of WxPatient entries; it stores only what callers set.
 */
package com.galvavex.assistant.data;

import com.galvavex.entity.WxPatient;

import java.util.List;

public class MonthWxPatient {

    /**
     * Kept as a String here, unlike the Long date_time in MonthGroupCase.
     */
    private String date_time;

    private List<WxPatient> wxPatients;

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public List<WxPatient> getWxPatients() {
        return wxPatients;
    }

    public void setWxPatients(List<WxPatient> wxPatients) {
        this.wxPatients = wxPatients;
    }
}
