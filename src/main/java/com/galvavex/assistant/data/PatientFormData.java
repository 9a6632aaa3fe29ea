/*
 * Holds one form data entry: its data_id plus its creation time, both raw and as text.
 */
package com.galvavex.assistant.data;

public class PatientFormData {
    /**
     * This is a String, not a long as in PatientTable, so ordering entries by time needs parsing
     * first.
     */
    private String ctime;

    private String ctime_str;

    private String data_id;

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getCtime_str() {
        return ctime_str;
    }

    public void setCtime_str(String ctime_str) {
        this.ctime_str = ctime_str;
    }

    public String getData_id() {
        return data_id;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }
}
