/*
 * Mutable record for one educational article: title, URL and share text plus ownership and
 * timestamp fields. Only id, title, url and shareContent are readable; the user, group, hospital,
 * author and time fields are write-only, so anything needing them must add getters first.
 */
package com.galvavex.assistant.data;

public class PatientEducation {
    private String id;
    private String userid;
    private String group_id;
    private String group_name;
    private String hospital_name;
    private String author;
    private String title;
    private String url;
    /**
     * Camel-cased unlike the other fields; its getter and setter names follow that spelling.
     */
    private String shareContent;
    private String add_time;
    private String update_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }

    public void setAuthor(String author) {
        this.author = author;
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

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
