/*
 * Groups a PhotoHistoryTitle with image data: a list of strings, a list of string maps in img_url,
 * and pid and sign strings. Three constructors exist: empty, title plus list, and title plus list
 * plus pid and sign. img_url is set by none of them, only by setImg_url.
 */
package com.galvavex.assistant.data;

import java.util.ArrayList;
import java.util.Map;

public class PhotoHistory {

    private PhotoHistoryTitle title;
    private ArrayList<Map<String,String>> img_url;
    private ArrayList<String> list;
    private String pid;
    private String sign;

    /**
     * Stores the caller's list reference without copying, so later changes to that list show here.
     * pid, sign and img_url stay null.
     */
    public PhotoHistory(PhotoHistoryTitle title,
                        ArrayList<String> list){
        this.list = list;
        this.title = title;
    }

    /**
     * Leaves every field null, for callers that fill the object through setters.
     */
    public PhotoHistory(){
    }

    public PhotoHistory(PhotoHistoryTitle title,
                        ArrayList<String> list,String pid,String sign){
        this.title = title;
        this.list = list;
        this.pid = pid;
        this.sign = sign;
    }

    public PhotoHistoryTitle getTitle() {
        return title;
    }

    public void setTitle(PhotoHistoryTitle title) {
        this.title = title;
    }

    public ArrayList<Map<String, String>> getImg_url() {
        return img_url;
    }

    public void setImg_url(ArrayList<Map<String, String>> img_url) {
        this.img_url = img_url;
    }

    public ArrayList<String> getList() {
        return list;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
