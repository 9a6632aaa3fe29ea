package com.galvavex.assistant.data;

/**
 * Plain holder pairing a key string with a URL string, with no validation in either setter.
 */
public class MonthReport {
    private String key;
    private String url;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
