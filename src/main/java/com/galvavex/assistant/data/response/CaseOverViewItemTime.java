/*
 * Serializable entry pairing a time value and a data_id with a list of CaseOverViewItemkeys
 * values.
 */
package com.galvavex.assistant.data.response;

import java.io.Serializable;
import java.util.List;

public class CaseOverViewItemTime implements Serializable {
    /**
     * Boxed Long, so it is null until set, and unboxing it while null throws NullPointerException.
     */
    private Long ctime;

    public String getData_id() {
        return data_id;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }

    private String data_id;
    private List<CaseOverViewItemkeys> value;

    public Long getCtime() {
        return ctime;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }

    public List<CaseOverViewItemkeys> getValue() {
        return value;
    }

    public void setValue(List<CaseOverViewItemkeys> value) {
        this.value = value;
    }
}
