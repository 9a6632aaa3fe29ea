/*
 * Serializable pair of two strings, k and v, each with a plain getter and setter.
 */
package com.galvavex.assistant.data.response;

import java.io.Serializable;

public class CaseOverViewItemkeys implements Serializable {
    private String k;
    private String v;

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }
}
