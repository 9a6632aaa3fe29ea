/*
 * Holds one message as strings: ids, sender name and image, user id, time and timestamp, text, a
 * linked url with its title, type and duration, image width and height, and left_or_right. Every
 * value is written through a setter, and all start null.
 */
package com.galvavex.assistant.data;

public class EducationMessage {
    private String id;
    private String wx_id;
    private String name;
    private String img;
    private String userid;
    private String time;
    private String message;
    private String message_url;
    private String message_url_title;
    private String message_type;
    private String message_duration;
    /**
     * Width and height are Strings, not numbers, so sizing an image from them needs parsing and
     * handling of null or non-numeric text.
     */
    private String img_width;
    private String img_height;
    private String left_or_right;
    private String timestamp;

    public void setId(String id) {
        this.id = id;
    }

    public void setWx_id(String wx_id) {
        this.wx_id = wx_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage_url(String message_url) {
        this.message_url = message_url;
    }

    public void setMessage_url_title(String message_url_title) {
        this.message_url_title = message_url_title;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public void setMessage_duration(String message_duration) {
        this.message_duration = message_duration;
    }

    public void setImg_width(String img_width) {
        this.img_width = img_width;
    }

    public void setImg_height(String img_height) {
        this.img_height = img_height;
    }

    public void setLeft_or_right(String left_or_right) {
        this.left_or_right = left_or_right;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
