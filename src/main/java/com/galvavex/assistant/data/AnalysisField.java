/*
 * Describes one entry with a title, info text, url, method, field and form strings, and a red_dot
 * marker. red_dot is held as a String, not a boolean. All fields are null until set.
 */
package com.galvavex.assistant.data;

public class AnalysisField {
    private String field;
    private String form;
    private String info;
    private String method;
    private String red_dot;
    private String title;
    private String url;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRed_dot() {
        return red_dot;
    }

    public void setRed_dot(String red_dot) {
        this.red_dot = red_dot;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
