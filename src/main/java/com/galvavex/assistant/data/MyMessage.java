package com.galvavex.assistant.data;

/**
 * Mutable holder for one message record: a title, a body, an optional link with its own text, a
 * share status and a creation time, all kept as strings.
 */
public class MyMessage {
    /**
     * The id, userid, group_id and status fields have setters but no getters, so nothing outside
     * this class can read them back.
     */
    private String id;
    private String userid;
    private String group_id;
    private String message_title;
    private String message;
    private String url;
    private String url_message;
    private String share_status;
    private String status;
    /**
     * Kept as an unparsed string; no date conversion happens here.
     */
    private String add_time;

    public void setId(String id) {
        this.id = id;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getMessage_title() {
        return message_title;
    }

    public void setMessage_title(String message_title) {
        this.message_title = message_title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_message() {
        return url_message;
    }

    public void setUrl_message(String url_message) {
        this.url_message = url_message;
    }

    public String getShare_status() {
        return share_status;
    }

    public void setShare_status(String share_status) {
        this.share_status = share_status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
}
