/*
 * Holds a q id, q name and url. It implements Serializable so instances can go where Java
 * serialization is used; its String fields serialize without extra work.
 */
package com.galvavex.assistant.data;

import java.io.Serializable;

public class DepartTable implements Serializable {
    private String q_id;
    private String q_name;
    private String url;

    public String getQ_id() {
        return q_id;
    }

    public void setQ_id(String q_id) {
        this.q_id = q_id;
    }

    public String getQ_name() {
        return q_name;
    }

    public void setQ_name(String q_name) {
        this.q_name = q_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
